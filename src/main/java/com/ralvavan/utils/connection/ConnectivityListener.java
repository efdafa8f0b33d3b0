package com.ralvavan.utils.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralvavan.utils.Internet;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Receiver of android.net.conn.CONNECTIVITY_CHANGE (declared in the manifest). Each change is
 * passed to the registered listeners with whether a connection is now available.
 */
public class ConnectivityListener extends BroadcastReceiver {

    public interface OnConnectivityChangedListener {

        void onConnectivityChanged(boolean isAvailable);
    }

    private static final CopyOnWriteArrayList<OnConnectivityChangedListener> sListeners = new CopyOnWriteArrayList<>();

    public static void addOnConnectivityChangedListener(OnConnectivityChangedListener listener) {
        sListeners.addIfAbsent(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isAvailable = Internet.checkInternetConnection(context);
        for (OnConnectivityChangedListener listener : sListeners) {
            listener.onConnectivityChanged(isAvailable);
        }
    }
}
