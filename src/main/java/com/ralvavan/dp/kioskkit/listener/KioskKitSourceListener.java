/*
 * Callback giving the Source retrieved for an issue, with an error.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;

public interface KioskKitSourceListener {

    void onSourceRetrieved(Issue issue, Source source, ConnectionError error);
}
