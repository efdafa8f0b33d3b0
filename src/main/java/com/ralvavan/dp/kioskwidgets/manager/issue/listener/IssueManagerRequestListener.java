/*
 * Callbacks by which the issue manager hands back the result of a request: the source found for an
 * issue, one issue, or lists of issues overall, by category or by title. Each carries the
 * request's extra info map and an error that is null on success.
 */
package com.ralvavan.dp.kioskwidgets.manager.issue.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

import java.util.List;
import java.util.Map;

/**
 * Answers of the issue manager: one issue, a list, the issues of a category or of a title.
 */
public interface IssueManagerRequestListener {

    void onRequestSourceForIssueGot(@NonNull String issueId, @NonNull Source source, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error);

    void onRequestIssueKioskGot(@Nullable IssueKiosk issueKiosk, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error);

    /**
     * The list is declared non-null even when error is set, so only the error tells a failure
     * apart.
     */
    void onRequestIssueKiosksGot(@NonNull List<IssueKiosk> issueKiosks, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error);

    void onRequestIssueKiosksForCategoryGot(@NonNull String categoryId, @NonNull List<IssueKiosk> issueKiosks, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error);

    void onRequestIssueKiosksForTitleGot(@NonNull String titleId, @NonNull List<IssueKiosk> issueKiosks, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error);
}
