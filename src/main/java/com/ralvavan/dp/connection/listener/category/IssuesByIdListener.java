package com.ralvavan.dp.connection.listener.category;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.IssueInfo;
import java.util.List;

/**
 * Callback of the ConnectionHelper, called on the main thread.
 */
public interface IssuesByIdListener
{
	void onIssuesByIdFinished(List<IssueInfo> issues, ConnectionError error);
}
