/*
 * DisplayInLibraryIssuesListener receives the results of reading, adding and removing issues in
 * the user's library. Reading gives full IssueInfo objects, while adding and removing give issue
 * ids.
 */
package com.ralvavan.dp.connection.listener.issue;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.IssueInfo;
import java.util.List;

/**
 * Callback of the ConnectionHelper, called on the main thread.
 */
public interface DisplayInLibraryIssuesListener
{
	void onGetUserLibraryIssuesFinished(List<IssueInfo> userLibraryIssues, ConnectionError error);

	void onAddInUserLibraryIssuesFinished(List<String> userLibraryIssueIds, ConnectionError error);

	void onRemoveFromUserLibraryIssuesFinished(List<String> userLibraryIssueIds, ConnectionError error);
}
