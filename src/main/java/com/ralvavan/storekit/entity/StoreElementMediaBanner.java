/*
 * Persists a media banner as the banner columns plus two boolean columns: whether caching is
 * enabled and whether the user may interact with it. Both flags take part in equals and hashCode
 * on top of the inherited banner fields, so banners that differ only in a flag are not equal.
 */
package com.ralvavan.storekit.entity;

import com.ralvavan.storekit.entity.interfaces.StoreElementMediaBannerInterface;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A banner showing a web page (its reference). Stored in its own table with the banner columns.
 */
@DatabaseTable(tableName = StoreElementMediaBanner.DB_TABLE_NAME)
public class StoreElementMediaBanner extends StoreElementBanner implements StoreElementMediaBannerInterface {

    public static final String DB_TABLE_NAME = "StoreElementMediaBanner";
    /**
     * Column names shared with the field annotations below, so a query can name the same strings.
     */
    public static final String CACHE_ENABLE_FIELD_NAME = "cacheEnable";
    public static final String USER_INTERACTION_ENABLE_FIELD_NAME = "userInteractionEnable";

    @DatabaseField(columnName = CACHE_ENABLE_FIELD_NAME)
    private boolean _cacheEnable;

    @DatabaseField(columnName = USER_INTERACTION_ENABLE_FIELD_NAME)
    private boolean _userInteractionEnable;

    public boolean isCacheEnable() {
        return _cacheEnable;
    }

    public void setCacheEnable(final boolean cacheEnable) {
        _cacheEnable = cacheEnable;
    }

    public boolean isUserInteractionEnable() {
        return _userInteractionEnable;
    }

    public void setUserInteractionEnable(final boolean userInteractionEnable) {
        _userInteractionEnable = userInteractionEnable;
    }

    @Override
    public boolean equals(Object o) {
        // The casts only run after super.equals returned true, because && stops at the first
        // false.
        return super.equals(o) && _cacheEnable == ((StoreElementMediaBanner) o)._cacheEnable
                && _userInteractionEnable == ((StoreElementMediaBanner) o)._userInteractionEnable;
    }

    @Override
    public int hashCode() {
        // Folds in each flag as 0 or 1, multiplying by 31 at each step; with inherited hash h,
        // cache on and interaction off, the result is 31 * (31 * h + 1) + 0.
        return 31 * (31 * super.hashCode() + (_cacheEnable ? 1 : 0)) + (_userInteractionEnable ? 1 : 0);
    }
}
