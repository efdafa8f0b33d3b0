/*
 * Callback giving an issue together with its SourceInfo and an error, in one call.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.model.Issue;

public interface KioskKitIssueAndSourceListener {

    void onIssueAndSourceRetrieved(Issue issue, SourceInfo sourceInfo, ConnectionError error);
}
