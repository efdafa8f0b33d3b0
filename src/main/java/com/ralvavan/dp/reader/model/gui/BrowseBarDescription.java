/*
 * Colors, translucency and position of a reader bar, held in public fields that the parser writes
 * and getters read; a new bar has a dark gray background and white foreground.
 */
package com.ralvavan.dp.reader.model.gui;

import android.graphics.Color;

/**
 * Look of a bar of the reader. Position: 0 bottom, 1 top.
 */
public class BrowseBarDescription {
    public int _backgroundColor = Color.DKGRAY;
    public int _color = Color.WHITE;
    public boolean _translucent;
    /**
     * Defaults to 0; MenuBarDescription's constructor sets 1 instead.
     */
    public int _position;

    public int getBackgroundColor() {
        return _backgroundColor;
    }

    public int getColor() {
        return _color;
    }

    public boolean isTranslucent() {
        return _translucent;
    }

    public int getPosition() {
        return _position;
    }
}
