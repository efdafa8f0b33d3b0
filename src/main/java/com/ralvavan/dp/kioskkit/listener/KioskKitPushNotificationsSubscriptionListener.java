/*
 * Push subscription result: success carries nothing, failure carries the error.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;

public interface KioskKitPushNotificationsSubscriptionListener {

    void onPushNotificationsSubscriptionCompleted();

    void onPushNotificationsSubscriptionFailed(ConnectionError error);
}
