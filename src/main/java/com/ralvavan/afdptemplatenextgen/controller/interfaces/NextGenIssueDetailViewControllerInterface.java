package com.ralvavan.afdptemplatenextgen.controller.interfaces;

import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

import java.util.List;

/**
 * Controller backing the issue detail view.
 */
public interface NextGenIssueDetailViewControllerInterface {

    /**
     * One listener serves both lookups: onIssueGot answers getIssueById, onIssuesGot answers
     * getIssuesByTitleId.
     */
    interface NextGenIssueDetailViewListener {
        void onIssueGot(IssueKiosk issue, ConnectionError connectionError);
        void onIssuesGot(List<IssueKiosk> issues, ConnectionError connectionError);
    }

    /**
     * Get Issue
     *
     * @param issueClientId the issue client ID
     * @param listener listener
     */
    void getIssueById(@NonNull String issueClientId, NextGenIssueDetailViewListener listener);

    /**
     * Get the issues of a title
     *
     * @param titleClientId the title client ID
     * @param listener listener
     */
    void getIssuesByTitleId(@NonNull String titleClientId, NextGenIssueDetailViewListener listener);

}
