package com.ralvavan.dp.connection.listener.account;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.RemoteUserDataInfo;
import java.util.Collection;

/**
 * Callback of the ConnectionHelper, called on the main thread.
 */
public interface RemoteUserDataInfoRetrievedListener
{
	void onUserDataRetrieved(RemoteUserDataInfo.Types type, int offset, int limit, ConnectionError error, Collection<RemoteUserDataInfo> result);
}
