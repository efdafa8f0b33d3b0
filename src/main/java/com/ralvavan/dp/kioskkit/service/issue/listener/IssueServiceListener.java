/*
 * Callbacks through which the issue service reports its results. One gives a single issue and one
 * gives a list of issues, and each comes with the request's connection error, if there was one.
 */
package com.ralvavan.dp.kioskkit.service.issue.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Issue;

import java.util.List;
import java.util.Map;

public interface IssueServiceListener {

    void onRequestIssueGot(@Nullable Issue issue, @Nullable ConnectionError error);

    /**
     * @param requestInfo may hold {@link com.ralvavan.dp.kioskkit.KioskKitController#REQUEST_INFOS_MORE_TO_LOAD}
     */
    void onRequestIssuesGot(@NonNull List<Issue> issues, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error);
}
