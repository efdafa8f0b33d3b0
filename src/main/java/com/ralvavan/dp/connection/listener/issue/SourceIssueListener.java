package com.ralvavan.dp.connection.listener.issue;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.utils.zave.ZavePart;
import java.util.List;

/**
 * Callback of the ConnectionHelper, called on the main thread.
 */
public interface SourceIssueListener
{
	void onIssueSourceFinished(String issueId, String url, String hashUBIH, String kind, ConnectionError error, List<ZavePart> parts);
}
