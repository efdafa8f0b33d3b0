/*
 * Single no-argument callback for the push notifications request completing.
 */
package com.ralvavan.dp.kioskkit.listener;

public interface KioskKitPushNotificationsRequestProgressingListener {

    void onPushNotificationsRequestProgressingCompleted();
}
