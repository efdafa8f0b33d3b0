/*
 * Push notifications update result: success carries nothing, failure carries the error.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;

public interface KioskKitPushNotificationsUpdateListener {

    void onPushNotificationsUpdateCompleted();

    void onPushNotificationsUpdateFailed(ConnectionError error);
}
