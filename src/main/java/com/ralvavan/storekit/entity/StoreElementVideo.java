/*
 * Persists a video banner as the media banner columns plus four boolean playback columns: provider
 * public, autoplay, loop and resizable. All four flags take part in equals and hashCode with the
 * inherited fields.
 */
package com.ralvavan.storekit.entity;

import com.ralvavan.storekit.entity.interfaces.StoreElementVideoBannerInterface;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A banner playing a video (its reference). Stored in its own table with the media columns.
 */
@DatabaseTable(tableName = StoreElementVideo.DB_TABLE_NAME)
public class StoreElementVideo extends StoreElementMediaBanner implements StoreElementVideoBannerInterface {

    public static final String DB_TABLE_NAME = "StoreElementVideo";

    @DatabaseField(columnName = "providerPublic")
    private boolean _providerPublic;

    @DatabaseField(columnName = "autoPlay")
    private boolean _autoPlay;

    @DatabaseField(columnName = "loop")
    private boolean _loop;

    @DatabaseField(columnName = "resizable")
    private boolean _resizable;

    public void setProviderPublic(final boolean providerPublic) {
        _providerPublic = providerPublic;
    }

    public boolean isAutoPlay() {
        return _autoPlay;
    }

    public void setAutoPlay(final boolean autoPlay) {
        _autoPlay = autoPlay;
    }

    public boolean isLoop() {
        return _loop;
    }

    public void setLoop(final boolean loop) {
        _loop = loop;
    }

    public void setResizable(final boolean resizable) {
        _resizable = resizable;
    }

    @Override
    public boolean equals(Object o) {
        // Returns early when the inherited fields differ, so the cast below only runs once
        // super.equals has accepted o.
        if (!super.equals(o)) return false;
        StoreElementVideo that = (StoreElementVideo) o;
        return _providerPublic == that._providerPublic && _autoPlay == that._autoPlay && _loop == that._loop && _resizable == that._resizable;
    }

    @Override
    public int hashCode() {
        // Adds the four flags as the values 8, 4, 2 and 1 to 31 times the inherited hash h; with
        // only autoplay and loop on, the result is 31 * h + 6.
        return 31 * super.hashCode() + (_providerPublic ? 8 : 0) + (_autoPlay ? 4 : 0) + (_loop ? 2 : 0) + (_resizable ? 1 : 0);
    }
}
