/*
 * Push unsubscription result: success carries nothing, and failure carries the error.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;

public interface KioskKitPushNotificationsUnsubscriptionListener {

    void onPushNotificationsUnsubscriptionCompleted();

    void onPushNotificationsUnsubscriptionFailed(ConnectionError error);
}
