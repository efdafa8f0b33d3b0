/*
 * Reads and writes single values in one private SharedPreferences file through static helpers;
 * each call looks the file up again by name from the given context.
 */
package com.ralvavan.storekit.controller;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * StoreKit settings, copied at start-up from the default_app_settings file.
 */
public class StoreKitSharedPreferences {

    private static final String PREFERENCES_NAME = "StoreKitPreferences";

    /**
     * Every getter and setter goes through here, so all of them share this one file, and
     * MODE_PRIVATE keeps it to this app.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns defaultValue when the key is absent.
     */
    public static int getIntPref(Context context, String key, int defaultValue) {
        return getPreferences(context).getInt(key, defaultValue);
    }

    public static boolean getBooleanPref(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    /**
     * apply() writes to disk in the background, so this returns before the write ends, while reads
     * in the same process see the new value at once.
     */
    public static void setBooleanPref(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static void setIntPref(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static void setFloatPref(Context context, String key, float value) {
        getPreferences(context).edit().putFloat(key, value).apply();
    }

    public static void setStringPref(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }
}
