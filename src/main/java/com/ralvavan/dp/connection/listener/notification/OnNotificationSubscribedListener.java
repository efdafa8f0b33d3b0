package com.ralvavan.dp.connection.listener.notification;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Callback of the ConnectionHelper, called on the main thread.
 */
public interface OnNotificationSubscribedListener
{
	void onNotificationSubscribed(ConnectionError connectionError);
}
