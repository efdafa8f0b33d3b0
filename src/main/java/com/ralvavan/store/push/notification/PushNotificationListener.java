/*
 * Callback that receives one decoded PushData for each push.
 */
package com.ralvavan.store.push.notification;

import com.ralvavan.store.push.model.PushData;

public interface PushNotificationListener {

    void onPushNotificationReceived(PushData pushData);
}
