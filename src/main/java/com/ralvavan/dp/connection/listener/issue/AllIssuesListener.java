package com.ralvavan.dp.connection.listener.issue;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.IssueInfo;
import java.util.List;

/**
 * Callback of the ConnectionHelper, called on the main thread.
 */
public interface AllIssuesListener
{
	void onAllIssuesFinished(String titleId, List<IssueInfo> allIssues, ConnectionError error);
}
