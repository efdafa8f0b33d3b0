package com.ralvavan.framework.utils.view;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class Pixels {

    /**
     * Screen density used by the conversions. The system one until initCache is given the
     * application's display metrics.
     */
    private static float sDensity = Resources.getSystem().getDisplayMetrics().density;

    public static void initCache(DisplayMetrics displayMetrics) {
        sDensity = displayMetrics.density;
    }

    /**
     * Rounds to the nearest pixel. For example 10 dips at density 1.5 give 15 pixels.
     */
    public static int convertDipsToPixels(int dips) {
        return (int) (dips * sDensity + 0.5f);
    }
}
