package com.ralvavan.dp.connection.listener;

/**
 * Callback of the ConnectionHelper, called on the main thread.
 */
public interface ResumeListener
{
	void onAccountRemotelyDisconnected();
}
