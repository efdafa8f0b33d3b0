/*
 * Reads the application's feature switches from bool resources, one method per switch. The value
 * is not cached, so each call reads the resource again for the context's current configuration.
 */
package com.ralvavan.afdptemplatemodule.utils;

import android.content.Context;

import com.ralvavan.afdptemplatemodule.R;

/**
 * The application's switches, each read from a bool resource (a qualified folder can override
 * one, e.g. app_is_tablet in values-sw600dp, app_is_landscape in values-land).
 */
public final class KioskParams {

    /**
     * Private, so only the static accessors are used.
     */
    private KioskParams() {
    }

    /**
     * Throws Resources.NotFoundException when a build defines no such bool.
     */
    private static boolean get(Context context, int boolRes) {
        return context.getResources().getBoolean(boolRes);
    }

    /**
     * Depends on the configuration of the given context; use an activity context for its current
     * screen.
     */
    public static boolean isTablet(Context context) {
        return get(context, R.bool.app_is_tablet);
    }

    /**
     * Read again after a rotation, which is needed whenever an orientation folder overrides the
     * value.
     */
    public static boolean isLandscape(Context context) {
        return get(context, R.bool.app_is_landscape);
    }

    public static boolean isPaletteEnable(Context context) {
        return get(context, R.bool.app_is_palette_enable);
    }

    public static boolean isPushEnabled(Context context) {
        return get(context, R.bool.app_is_push_enable);
    }

    public static boolean isPushSettingsByTitleEnabled(Context context) {
        return get(context, R.bool.app_is_push_settings_by_title_enable);
    }

    public static boolean isSearchEnable(Context context) {
        return get(context, R.bool.app_is_search_enable);
    }

    public static boolean isRestoreEnable(Context context) {
        return get(context, R.bool.app_is_restore_enable);
    }

    public static boolean isAnalyticsPopupViewEnable(Context context) {
        return get(context, R.bool.app_is_analytics_popup_view_enable);
    }

    public static boolean isAnalyticsSettingsViewEnable(Context context) {
        return get(context, R.bool.app_is_analytics_settings_view_enable);
    }

    public static boolean isMultiSource(Context context) {
        return get(context, R.bool.app_is_multi_source);
    }

    public static boolean isAccountEnable(Context context) {
        return get(context, R.bool.app_is_account_enable);
    }

    /**
     * Read separately from canSkipLogin and isAccountEnable, so a build sets each switch on its
     * own.
     */
    public static boolean isLoginForced(Context context) {
        return get(context, R.bool.app_is_login_forced);
    }

    public static boolean canSkipLogin(Context context) {
        return get(context, R.bool.app_can_skip_login);
    }

    public static boolean isPurchaseConsumable(Context context) {
        return get(context, R.bool.app_is_purchase_consumable);
    }

    public static boolean doesAppContainStoreModel(Context context) {
        return get(context, R.bool.app_contains_store_model);
    }
}
