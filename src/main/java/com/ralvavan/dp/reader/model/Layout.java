/*
 * One layout of an article: a description, holding its orientation and browse bar, and its pages.
 * Both are created with the layout and returned as live objects.
 */
package com.ralvavan.dp.reader.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The spreads of an article for one orientation.
 */
public class Layout {
    public LayoutDescription _layoutDescription = new LayoutDescription();
    public List<Page> _pages = new ArrayList<>();

    public List<Page> getPages() {
        return _pages;
    }

    public LayoutDescription getLayoutDescription() {
        return _layoutDescription;
    }
}
