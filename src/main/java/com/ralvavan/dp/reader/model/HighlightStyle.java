package com.ralvavan.dp.reader.model;

import android.graphics.Color;

/**
 * Look of a highlighted search hit: fill colour and opacity (0..1), padding around the text in
 * pixels, optional border colour and its thickness.
 */
public class HighlightStyle {
    public int _color = Color.YELLOW;
    public float _alpha = 0.4f;
    public float _padding;
    public Integer _borderColor;
    public float _thickness = 1;

    public int getColor() {
        return _color;
    }

    public float getAlpha() {
        return _alpha;
    }

    public float getPadding() {
        return _padding;
    }

    public Integer getBorderColor() {
        return _borderColor;
    }

    public float getThickness() {
        return _thickness;
    }
}
