/*
 * Callback giving a list of issues, an untyped info map and an error.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Issue;

import java.util.HashMap;
import java.util.List;

public interface OnKioskKitIssuesListRetrievedListener {

    void onIssuesRetrieved(List<Issue> issues, HashMap<String, Object> infos, ConnectionError error);
}
