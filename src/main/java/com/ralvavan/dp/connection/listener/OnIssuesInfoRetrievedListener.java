package com.ralvavan.dp.connection.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.IssueInfo;
import java.util.HashMap;
import java.util.List;

/**
 * Callback of the ConnectionHelper, called on the main thread.
 */
public interface OnIssuesInfoRetrievedListener
{
	void onIssuesInfoRetrieved(List<IssueInfo> issuesInfo, HashMap<String, Object> dataInfo, ConnectionError error);
}
