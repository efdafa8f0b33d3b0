package com.ralvavan.dp.connection.listener.issue;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.IssueInfo;
import java.util.ArrayList;
import java.util.Map;

/**
 * Callback of the ConnectionHelper, called on the main thread.
 */
public interface AllIssuesWithSimpleQueryListener
{
	void onAllIssuesWithSimpleQueryFinished(Map<String, ArrayList<IssueInfo>> titleIssuesInfoMap, ConnectionError error);
}
