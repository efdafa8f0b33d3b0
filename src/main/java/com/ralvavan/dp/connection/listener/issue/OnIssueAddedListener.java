package com.ralvavan.dp.connection.listener.issue;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Callback of the ConnectionHelper, called on the main thread.
 */
public interface OnIssueAddedListener
{
	void onIssueAdded(String issueId, ConnectionError error, String requestId);
}
