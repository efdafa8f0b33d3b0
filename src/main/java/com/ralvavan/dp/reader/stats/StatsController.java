package com.ralvavan.dp.reader.stats;

/**
 * The reader's statistics switch: whether the user lets the app track their reading (set from the
 * analytics settings).
 */
public class StatsController {
    public static boolean sAppTrackingEnable = true;
}
