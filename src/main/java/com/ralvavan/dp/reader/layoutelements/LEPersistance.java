/*
 * A lazily created, process-wide singleton that stores string, int and boolean values in a private
 * SharedPreferences file. Each value is keyed by element id and key joined with a slash.
 * setContext must run before any get or add, or the preferences are still null; LayoutElement's
 * constructor calls it.
 */
package com.ralvavan.dp.reader.layoutelements;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the page elements keep between readings (answers, tries), per element id and key, in the
 * application's preferences.
 */
public class LEPersistance {
    private static LEPersistance sInstance;
    private SharedPreferences _preferences;

    public static synchronized LEPersistance getInstance() {
        if (sInstance == null) {
            sInstance = new LEPersistance();
        }
        return sInstance;
    }

    void setContext(Context context) {
        // Taking the application context means the singleton keeps no activity alive, and every
        // call opens the same named file.
        _preferences = context.getApplicationContext().getSharedPreferences("LEPersistance", Context.MODE_PRIVATE);
    }

    public String getLEEntry(String id, String key, String defaultValue) {
        // The key joins id and key with a slash, e.g. id "q1" and key "answer" give "q1/answer";
        // reading a value stored under another type throws ClassCastException.
        return _preferences.getString(id + "/" + key, defaultValue);
    }

    public int getLEEntry(String id, String key, int defaultValue) {
        return _preferences.getInt(id + "/" + key, defaultValue);
    }

    public boolean getLEEntry(String id, String key, boolean defaultValue) {
        return _preferences.getBoolean(id + "/" + key, defaultValue);
    }

    public void addLEEntry(String id, String key, String value) {
        // apply saves in the background and reports no failure to the caller.
        _preferences.edit().putString(id + "/" + key, value).apply();
    }

    public void addLEEntry(String id, String key, int value) {
        _preferences.edit().putInt(id + "/" + key, value).apply();
    }

    public void addLEEntry(String id, String key, boolean value) {
        _preferences.edit().putBoolean(id + "/" + key, value).apply();
    }
}
