package com.ralvavan.dp.connection.listener.issue;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.SourceInfo;

/**
 * Callback of the ConnectionHelper, called on the main thread.
 */
public interface SourceListener
{
	void onSourceInfoRetrieved(String issueId, SourceInfo sourceInfo, ConnectionError error);
}
