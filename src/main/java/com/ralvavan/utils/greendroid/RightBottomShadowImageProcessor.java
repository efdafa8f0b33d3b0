package com.ralvavan.utils.greendroid;

import android.graphics.Bitmap;

/**
 * Adds the shadow on the right and bottom sides only, as if lit from the top left.
 */
public class RightBottomShadowImageProcessor extends ShadowImageProcessor {

    @Override
    public Bitmap processImage(Bitmap bitmap) {
        return drawWithShadow(bitmap, 0, 0, _shadowSize, _shadowSize / 2);
    }
}
