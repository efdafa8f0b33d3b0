package com.ralvavan.dp.reader.model.layoutelements;

/**
 * The PDF page drawn as a page's background.
 */
public class LEBackgroundPDFDescription extends LEPDFDescription {
}
