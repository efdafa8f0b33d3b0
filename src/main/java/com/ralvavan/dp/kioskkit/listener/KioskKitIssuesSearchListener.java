/*
 * Callback giving the issues found, the search term they answer, and an error.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Issue;

import java.util.List;

public interface KioskKitIssuesSearchListener {

    void onIssuesWithSearchTermRetrieved(List<Issue> issues, String searchTerm, ConnectionError error);
}
