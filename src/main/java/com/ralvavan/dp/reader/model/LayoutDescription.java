/*
 * How a layout's pages are shown: an orientation, which is one of the two constants and vertical
 * by default, and a browse bar created with the description.
 */
package com.ralvavan.dp.reader.model;

import com.ralvavan.dp.reader.model.gui.BrowseBarDescription;

public class LayoutDescription {
    public static final int LAYOUT_ORIENTATION_VERTICAL = 0;
    public static final int LAYOUT_ORIENTATION_HORIZONTAL = 1;

    public int _orientation = LAYOUT_ORIENTATION_VERTICAL;
    public BrowseBarDescription _browseBar = new BrowseBarDescription();

    public int getOrientation() {
        return _orientation;
    }

    public BrowseBarDescription getBrowseBar() {
        return _browseBar;
    }
}
