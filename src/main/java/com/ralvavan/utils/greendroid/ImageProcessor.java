package com.ralvavan.utils.greendroid;

import android.graphics.Bitmap;

/**
 * Changes an image after it is loaded, before it is shown.
 */
public interface ImageProcessor {

    Bitmap processImage(Bitmap bitmap);
}
