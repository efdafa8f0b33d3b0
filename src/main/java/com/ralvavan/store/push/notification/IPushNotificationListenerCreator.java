package com.ralvavan.store.push.notification;

import android.content.Context;

/**
 * Creates the listener told of each push. Implementations are stored by class name and need a
 * public no-argument constructor.
 */
public interface IPushNotificationListenerCreator {

    PushNotificationListener getPushNotificationListener(Context context);
}
