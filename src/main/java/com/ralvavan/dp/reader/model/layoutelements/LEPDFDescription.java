package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

/**
 * A page of a PDF file shown on a page.
 */
public class LEPDFDescription extends LayoutElementDescription {
    public FileSource _fileSource;
    public int _pageIndex;

    public FileSource getFileSource() {
        return _fileSource;
    }

    public int getPageIndex() {
        return _pageIndex;
    }
}
