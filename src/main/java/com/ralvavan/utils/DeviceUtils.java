/*
 * Reads the screen configuration and display metrics of a context's resources to class the device
 * as a phone or a tablet, give the display size in pixels, and estimate the physical screen
 * diagonal in inches.
 */
package com.ralvavan.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

public class DeviceUtils {

    public enum DeviceType {
        PHONE,
        TABLET
    }

    /**
     * A tablet has a smallest screen width of at least 600 dp.
     */
    public static DeviceType getDeviceType(Context context) {
        // The smallest width does not change with rotation, so the answer holds in both
        // orientations; 600 dp gives TABLET and 599 gives PHONE.
        return getSmallestScreenWithDP(context) >= 600 ? DeviceType.TABLET : DeviceType.PHONE;
    }

    public static int getSmallestScreenWithDP(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp;
    }

    /**
     * The display size in pixels, in the current orientation.
     */
    public static Point getDisplaySize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public static float getDeviceDiagonalInches(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Pixels divided by the physical dots per inch on each axis give inches, and Pythagoras
        // joins them: a 3 by 4 inch screen gives 5.
        float widthInches = metrics.widthPixels / metrics.xdpi;
        float heightInches = metrics.heightPixels / metrics.ydpi;
        return (float) Math.sqrt(widthInches * widthInches + heightInches * heightInches);
    }
}
