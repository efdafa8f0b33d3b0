package com.ralvavan.dp.connection.listener.title;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Callback of the ConnectionHelper, called on the main thread.
 */
public interface OnSubscriptionAddedListener
{
	void onSubscriptionAdded(String titleId, String subscriptionId, ConnectionError error, String requestId);
}
