package com.ralvavan.dp.reader.sdk;

import android.support.annotation.NonNull;

import java.util.List;

/**
 * Implemented by NavigatorServiceImpl, which ReaderContext builds for SERVICE_NAVIGATOR. goTo
 * stays within the current reader, getCurrentLocation throws UnsupportedOperationException in both
 * reflow modes, and listeners receive one location per visible page.
 */
public interface NavigatorService extends EngineService {

    /**
     * Listen navigation events
     */
    interface NavigationListener {
        /**
         * Notify when the user is on a new location.
         *
         * @param locations current visible locations
         */
        void onNewLocation(@NonNull List<Location> locations);
    }

    /**
     * Navigate to some location with optional animation
     *
     * @param location     location to go
     * @param withAnimation <em>true</em> to enable transitions (like page-flip), <em>false</em> to disable
     */
    void goTo(@NonNull Location location, boolean withAnimation);

    /**
     * Get a location that approximate the current reading location in the publication.
     * <br/>
     * That means that the location is not fully guaranteed to be the real reading location at the moment the function is called.
     *
     * @return the current actual location
     */
    @NonNull
    Location getCurrentLocation();

    /**
     * Add a new listener
     *
     * @param listener the listener to add
     */
    void addNavigationListener(@NonNull NavigationListener listener);

    /**
     * Remove a listener.
     *
     * @param listener the listener to remove
     */
    void removeNavigationListener(@NonNull NavigationListener listener);
}
