package com.ralvavan.dp.connection.listener.account;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Callback of the ConnectionHelper, called on the main thread.
 */
public interface OnTransactionRestoredListener
{
	void onTransactionRestored(ConnectionError error, String payload);
}
