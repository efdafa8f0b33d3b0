package com.ralvavan.dp.reader.model.gui;

/**
 * A browse bar showing the document's spreads, with its height in dp.
 */
public class SpreadBarDescription extends BrowseBarDescription {
    public int _height = 44;

    public int getHeight() {
        return _height;
    }
}
