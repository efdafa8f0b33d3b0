/*
 * Declares a controller that loads one issue by id, or issues similar to a given Issue, and
 * reports to a listener passed with each call. It also receives issue manager request callbacks.
 */
package com.ralvavan.storekit.controller.interfaces;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskwidgets.manager.issue.listener.IssueManagerRequestListener;
import com.ralvavan.storekit.listener.StoreKitIssueGenericDetailControllerListener;

public interface StoreKitIssueGenericDetailControllerInterface extends IssueManagerRequestListener {

    public void loadIssue(String issueId, StoreKitIssueGenericDetailControllerListener issuesDetailListener);

    public void loadSimilarIssues(Issue issue, StoreKitIssueGenericDetailControllerListener issuesDetailListener);


}
