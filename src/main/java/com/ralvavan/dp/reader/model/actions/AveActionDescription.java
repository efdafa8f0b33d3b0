package com.ralvavan.dp.reader.model.actions;

/**
 * An action the document attaches to a menu item or an element; run by the reader.
 */
public class AveActionDescription {
}
