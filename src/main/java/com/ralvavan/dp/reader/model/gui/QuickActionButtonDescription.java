package com.ralvavan.dp.reader.model.gui;

import android.graphics.Color;

/**
 * A floating button over the pages.
 */
public class QuickActionButtonDescription {
    public int _color = Color.DKGRAY;
}
