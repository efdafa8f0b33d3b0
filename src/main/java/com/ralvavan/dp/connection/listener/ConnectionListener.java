/*
 * ConnectionListener gathers the account callbacks and the issue callbacks into one interface and
 * also inherits the connection-established and source-issue callbacks. Account operations report
 * only a ConnectionError, where type NoError marks success. Issue and subscription callbacks pass
 * their results next to that error.
 */
package com.ralvavan.dp.connection.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.listener.issue.SourceIssueListener;
import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.dp.connection.model.ProductInfo;
import java.util.HashMap;
import java.util.List;

/**
 * Callback of the ConnectionHelper, called on the main thread.
 */
public interface ConnectionListener extends OnConnectionEstablishedListener, SourceIssueListener
{
	void onAccountCreationFinished(ConnectionError connectionError);

	void onLookUpAccountFinished(ConnectionError connectionError);

	void onAccountLinked(ConnectionError connectionError);

	void onAccountUnlinked(ConnectionError connectionError);

	/**
	 * The titleId tells which title's request finished, since several may be pending.
	 */
	void onAllIssuesFinished(String titleId, List<IssueInfo> allIssues, ConnectionError connectionError);

	/**
	 * The thumb, mini thumb, preview and summary callbacks each receive the issue as a map, with
	 * no separate error.
	 */
	void onIssueThumbFinished(HashMap<String, Object> issueInfo);

	void onIssueMiniThumbFinished(HashMap<String, Object> issueInfo);

	void onIssuePreviewFinished(HashMap<String, Object> issueInfo);

	void onIssueSummaryFinished(HashMap<String, Object> issueInfo);

	/**
	 * The subscriptions are given per title, with titleId naming it.
	 */
	void onUserSubscriptionsFinished(String titleId, List<ProductInfo> userSubscriptions, ConnectionError error);

	void onIssuesMetadataFinished(HashMap<String, Object> metadataInfo, ConnectionError error);

	/**
	 * The payload comes with the error of the restore.
	 */
	void onTransactionRestored(ConnectionError error, String payload);

	void onNotificationSubscribed(ConnectionError error);

	void onNotificationUnsubscribed(ConnectionError error);
}
