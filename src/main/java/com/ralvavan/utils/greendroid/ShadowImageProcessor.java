package com.ralvavan.utils.greendroid;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Adds a soft shadow of shadowSize pixels all around the image, which grows by that much on each
 * side.
 */
public class ShadowImageProcessor implements ImageProcessor {

    protected int _shadowSize;
    protected int _shadowColor;

    public void setShadowSize(int shadowSize) {
        _shadowSize = shadowSize;
    }

    public void setShadowColor(int shadowColor) {
        _shadowColor = shadowColor;
    }

    @Override
    public Bitmap processImage(Bitmap bitmap) {
        return drawWithShadow(bitmap, _shadowSize, _shadowSize, 2 * _shadowSize, 0);
    }

    /**
     * Draws the image at (left, top) of a bitmap grown by extraSize, over its shadow moved by
     * shadowOffset.
     */
    protected Bitmap drawWithShadow(Bitmap bitmap, int left, int top, int extraSize, int shadowOffset) {
        if (_shadowSize <= 0) {
            return bitmap;
        }
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth() + extraSize, bitmap.getHeight() + extraSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColor(_shadowColor);
        shadowPaint.setMaskFilter(new BlurMaskFilter(_shadowSize, BlurMaskFilter.Blur.NORMAL));
        canvas.drawRect(left + shadowOffset, top + shadowOffset, left + shadowOffset + bitmap.getWidth(), top + shadowOffset + bitmap.getHeight(), shadowPaint);
        canvas.drawBitmap(bitmap, left, top, null);
        return result;
    }
}
