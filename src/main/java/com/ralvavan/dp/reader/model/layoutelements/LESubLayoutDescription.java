package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;

import java.util.ArrayList;
import java.util.List;

/**
 * A frame on a page holding pages of its own.
 */
public class LESubLayoutDescription extends LayoutElementDescription {
    public List<Page> _pages = new ArrayList<>();

    public List<Page> getPages() {
        return _pages;
    }
}
