/*
 * Callbacks delivering a title and then the issues related to it, each paired with a
 * ConnectionError.
 */
package com.ralvavan.storekit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

import java.util.List;

/**
 * Callbacks delivering a title and its related issues
 */
public interface StoreKitTitleGenericDetailControllerListener {

    public void titleLoaded(Title title, ConnectionError connectionError);

    /**
     * Issues come back with the title they belong to.
     */
    public void issuesTitleLoaded(List<IssueKiosk> issues, Title title, ConnectionError connectionError);
}
