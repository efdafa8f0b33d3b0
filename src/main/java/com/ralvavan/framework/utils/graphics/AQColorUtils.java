package com.ralvavan.framework.utils.graphics;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;

public class AQColorUtils {

    /**
     * An opaque color of the background's hue that stands out on it: light on a dark background,
     * dark on a light one.
     */
    @ColorInt
    public static int getVibrantColorFromBackground(@ColorInt int backgroundColor) {
        float[] hsl = new float[3];
        ColorUtils.colorToHSL(backgroundColor, hsl);
        hsl[2] = ColorUtils.calculateLuminance(backgroundColor) < 0.5 ? 0.9f : 0.15f;
        return ColorUtils.HSLToColor(hsl);
    }

    public static boolean isOpaque(@ColorInt int color) {
        return Color.alpha(color) == 0xff;
    }

    /**
     * Multiplies the lightness of the color by the factor (0.8 darkens by a fifth), keeping its
     * hue, saturation and alpha.
     */
    @ColorInt
    public static int scaleLuminosity(@ColorInt int color, float factor) {
        float[] hsl = new float[3];
        ColorUtils.colorToHSL(color, hsl);
        hsl[2] = Math.min(1f, hsl[2] * factor);
        return ColorUtils.setAlphaComponent(ColorUtils.HSLToColor(hsl), Color.alpha(color));
    }

    /**
     * Moves the alpha byte from the top to the bottom: 0xAARRGGBB becomes 0xRRGGBBAA.
     */
    public static int ARGToRGBA(int argb) {
        return (argb << 8) | (argb >>> 24);
    }

    /**
     * Moves the alpha byte from the bottom to the top: 0xRRGGBBAA becomes 0xAARRGGBB.
     */
    public static int RGBAToARGB(int rgba) {
        return (rgba >>> 8) | (rgba << 24);
    }

    /**
     * A new instance of the drawable resource, painted in the color (its own colors are replaced,
     * its alpha kept). Other instances of the same resource are not affected.
     */
    public static Drawable forceColorFilter(Context context, @ColorInt int color, @DrawableRes int drawableResId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableResId).mutate();
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }
}
