package com.ralvavan.afdptemplatemodule;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralvavan.dp.connection.model.SourceInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The module's preferences. Built with a user key, it reads and writes that user's own file (the
 * last readings are kept per user); without one, the application's common file.
 */
public class ModuleSharedPrefManager {

    public interface SharedPrefCategoryMenuListener {
        void onCategoryMenuGot(Set<String> idList);
    }

    protected static final String PREFS_NAME = "ModuleSharedPrefs";
    protected static final String ANALYTICS_ENABLE_KEY = "analyticsEnable";
    protected static final String FORMAT_USED_KEY = "formatUsed";
    protected static final String CATEGORY_MENU_IDS_KEY = "categoryMenuIds";
    protected static final String SUBSCRIBED_TITLES_KEY = "subscribedTitlesToNotifications";
    protected static final String LAST_READING_PREFIX = "lastReading_";
    protected static final int LAST_READING_LIMIT = 10;

    protected SharedPreferences _sharedPrefs;

    public ModuleSharedPrefManager(Context context) {
        _sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public ModuleSharedPrefManager(Context context, String userKey) {
        _sharedPrefs = context.getSharedPreferences(PREFS_NAME + "_" + userKey, Context.MODE_PRIVATE);
    }

    public SharedPreferences getSharedPrefs() {
        return _sharedPrefs;
    }

    /**
     * Tracking is on until the user turns it off.
     */
    public boolean isAnalyticsEnable() {
        return _sharedPrefs.getBoolean(ANALYTICS_ENABLE_KEY, true);
    }

    public void enableAnalytics(boolean enable) {
        _sharedPrefs.edit().putBoolean(ANALYTICS_ENABLE_KEY, enable).apply();
    }

    /**
     * True once the user has made a choice (or the settings view has written one).
     */
    public boolean isAnalyticsOptionInitialized() {
        return _sharedPrefs.contains(ANALYTICS_ENABLE_KEY);
    }

    public String getFormatUsed() {
        return _sharedPrefs.getString(FORMAT_USED_KEY, SourceInfo.SourceFormatType.AVEPDF.name());
    }

    public void setFormatUsed(String format) {
        _sharedPrefs.edit().putString(FORMAT_USED_KEY, format).apply();
    }

    public void setCategoryMenuIdList(Set<String> idList) {
        _sharedPrefs.edit().putStringSet(CATEGORY_MENU_IDS_KEY, idList).apply();
    }

    /**
     * Answers null when no list was saved.
     */
    public void getCategoryMenuIdList(SharedPrefCategoryMenuListener listener) {
        listener.onCategoryMenuGot(_sharedPrefs.getStringSet(CATEGORY_MENU_IDS_KEY, null));
    }

    public void setSubscribedTitlesToNotifications(Set<String> titleIds) {
        _sharedPrefs.edit().putStringSet(SUBSCRIBED_TITLES_KEY, titleIds).apply();
    }

    /**
     * A copy the caller may change.
     */
    public Set<String> getSubscribedTitlesToNotifications() {
        return new HashSet<>(_sharedPrefs.getStringSet(SUBSCRIBED_TITLES_KEY, new HashSet<String>()));
    }

    /**
     * @param date in the format of KioskDateUtils
     */
    public void setLastReadingDate(String issueId, String date) {
        _sharedPrefs.edit().putString(LAST_READING_PREFIX + issueId, date).apply();
    }

    public String getDateByIssueId(String issueId) {
        return _sharedPrefs.getString(LAST_READING_PREFIX + issueId, null);
    }

    /**
     * The ids of the last issues read, most recent first, at most LAST_READING_LIMIT.
     */
    public List<String> getSortedLastReadingIdsWithLimit() {
        List<Map.Entry<String, ?>> readings = new ArrayList<>();
        for (Map.Entry<String, ?> entry : _sharedPrefs.getAll().entrySet()) {
            if (entry.getKey().startsWith(LAST_READING_PREFIX)) {
                readings.add(entry);
            }
        }
        // The dates are fixed-width strings, so the string order is the date order.
        Collections.sort(readings, new Comparator<Map.Entry<String, ?>>() {
            @Override
            public int compare(Map.Entry<String, ?> first, Map.Entry<String, ?> second) {
                return String.valueOf(second.getValue()).compareTo(String.valueOf(first.getValue()));
            }
        });

        List<String> ids = new ArrayList<>();
        for (int i = 0; i < readings.size() && i < LAST_READING_LIMIT; i++) {
            ids.add(readings.get(i).getKey().substring(LAST_READING_PREFIX.length()));
        }
        return ids;
    }
}
