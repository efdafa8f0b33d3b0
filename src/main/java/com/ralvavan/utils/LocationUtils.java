/*
 * Checks that a location permission is granted and the network provider is enabled, then gets one
 * location from that provider for a callback. It gives the last known fix when there is one,
 * otherwise it asks for a single update delivered on the main looper. Failure goes to
 * onGetCurrentLocationFailed: no access, an exception, or the provider turned off while waiting.
 */
package com.ralvavan.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

public class LocationUtils {

    public interface GetCurrentLocationListener {

        void onGetCurrentLocationFailed();

        void onGetCurrentLocation(Location location);
    }

    /**
     * True when the application may read the location and the network provider is on.
     */
    public static boolean isNetworkLocationAccessible(Context context) {
        // Either the coarse or the fine permission is enough; false comes back only when both are
        // missing.
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        try {
            // Any exception from the location service is read as not accessible.
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return locationManager != null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Answers on the main thread with the network provider's last known location, or else with
     * its next one. Fails at once when the network location is not accessible.
     */
    @SuppressWarnings({"MissingPermission", "deprecation"})
    public static void getCurrentLocationWithNetwork(Context context, final GetCurrentLocationListener listener) {
        // In this case and in the last-known case, the listener is called at once on the caller's
        // thread; only a fresh update arrives on the main thread.
        if (!isNetworkLocationAccessible(context)) {
            listener.onGetCurrentLocationFailed();
            return;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location lastKnown = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (lastKnown != null) {
                listener.onGetCurrentLocation(lastKnown);
                return;
            }
            // The single update comes at most once; if the provider stays on and no fix arrives,
            // neither callback is ever called.
            locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onGetCurrentLocation(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                    // Turning the network provider off while waiting ends the request as a
                    // failure.
                    listener.onGetCurrentLocationFailed();
                }
            }, Looper.getMainLooper());
        } catch (Exception e) {
            listener.onGetCurrentLocationFailed();
        }
    }
}
