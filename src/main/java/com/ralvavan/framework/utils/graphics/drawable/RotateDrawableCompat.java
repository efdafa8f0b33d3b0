/*
 * The turn is applied to the canvas only at draw time, so the wrapped drawable keeps unrotated
 * bounds and never knows it is turned; its size and opacity are reported as they are.
 */
package com.ralvavan.framework.utils.graphics.drawable;

import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;

/**
 * Draws another drawable turned by a fixed angle around its center. Bounds, alpha, color filter
 * and tint are passed on to it.
 */
public class RotateDrawableCompat extends Drawable {

    private final Drawable _drawable;
    private final float _degrees;

    public RotateDrawableCompat(Drawable drawable, float degrees) {
        _drawable = drawable;
        _degrees = degrees;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Restoring to this count removes exactly this rotation, so later drawing on the same
        // canvas is not turned.
        int saveCount = canvas.save();
        // For bounds (0, 0, 100, 50) and 90 degrees the pivot is (50, 25).
        canvas.rotate(_degrees, bounds.exactCenterX(), bounds.exactCenterY());
        _drawable.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Without this the wrapped drawable would keep its old bounds and draw off center.
        _drawable.setBounds(bounds);
    }

    @Override
    public int getIntrinsicWidth() {
        // The unrotated size: a 100x50 drawable turned 90 degrees still reports 100 wide, so its
        // picture can reach outside the bounds.
        return _drawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return _drawable.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        _drawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        _drawable.setColorFilter(colorFilter);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void setTintList(ColorStateList tint) {
        _drawable.setTintList(tint);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void setTintMode(PorterDuff.Mode tintMode) {
        _drawable.setTintMode(tintMode);
    }

    @Override
    public int getOpacity() {
        return _drawable.getOpacity();
    }
}
