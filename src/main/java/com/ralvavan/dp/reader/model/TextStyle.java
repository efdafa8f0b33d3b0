/*
 * Holds a text style's attributes as the setters give them, with null strings and zero numbers
 * until set. When the colour is read, the stored colour string is turned into an Android colour
 * int.
 */
package com.ralvavan.dp.reader.model;

import android.graphics.Color;

/**
 * A named text style of the document.
 */
public class TextStyle {
    private String _name;
    private String _textAlignment;
    private String _textFont;
    private String _fontPath;
    private String _textColor;
    private float _lineSpacing;
    private float _textSize;
    private float _kern;

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getTextAlignment() {
        return _textAlignment;
    }

    public String getFontPath() {
        return _fontPath;
    }

    /** The color, black when it is missing or unreadable. */
    public int getIntTextColor() {
        // Color.parseColor throws IllegalArgumentException for a string it cannot read and fails
        // on null as well; both are RuntimeExceptions, so a style whose colour was never set gives
        // black.
        try {
            return Color.parseColor(_textColor);
        } catch (RuntimeException e) {
            return Color.BLACK;
        }
    }

    public float getLineSpacing() {
        return _lineSpacing;
    }

    public float getTextSize() {
        return _textSize;
    }

    public void setTextAlignment(String textAlignment) {
        _textAlignment = textAlignment;
    }

    /**
     * The name and the path are always replaced together, so a path from an earlier call is never
     * kept with a new name.
     */
    public void setTextFont(String name, String path) {
        _textFont = name;
        _fontPath = path;
    }

    public void setTextColor(String textColor) {
        _textColor = textColor;
    }

    public void setLineSpacing(float lineSpacing) {
        _lineSpacing = lineSpacing;
    }

    public void setTextSize(float textSize) {
        _textSize = textSize;
    }

    public void setKern(float kern) {
        _kern = kern;
    }
}
