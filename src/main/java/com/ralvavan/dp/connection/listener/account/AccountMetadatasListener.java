package com.ralvavan.dp.connection.listener.account;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Callback of the ConnectionHelper, called on the main thread.
 */
public interface AccountMetadatasListener
{
	void onAccountMetadatasRetrieved(ConnectionError error, String metadatas);
}
