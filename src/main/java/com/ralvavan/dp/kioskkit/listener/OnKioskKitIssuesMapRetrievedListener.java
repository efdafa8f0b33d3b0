/*
 * Callback giving lists of issues under string keys, named by title id, along with an info map and
 * an error.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Issue;

import java.util.HashMap;
import java.util.List;

public interface OnKioskKitIssuesMapRetrievedListener {

    /** infos is always null */
    void onIssuesRetrieved(HashMap<String, List<Issue>> issuesByTitleId, HashMap<String, Object> infos, ConnectionError error);
}
