package com.ralvavan.storekit.util.palette;

import android.support.annotation.Nullable;
import android.support.v7.graphics.Palette;

/**
 * Told when a palette has been generated; the palette is null when there was no image.
 */
public interface OnPaletteGeneratedListener {

    void onPaletteGenerated(@Nullable Palette palette);
}
