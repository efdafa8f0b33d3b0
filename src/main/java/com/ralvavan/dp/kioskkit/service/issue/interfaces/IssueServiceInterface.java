package com.ralvavan.dp.kioskkit.service.issue.interfaces;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.model.request.PurchasedIssueFilter;
import com.ralvavan.dp.connection.model.request.PurchasedIssueOrder;
import com.ralvavan.dp.kioskkit.service.issue.listener.IssueServiceListener;

import java.util.List;
import java.util.Map;

/**
 * Issues from the database (get) or from the web service (request, which also stores them). A
 * single issue is answered by onRequestIssueGot, lists by onRequestIssuesGot, on the main thread.
 * A limit or offset of 0 or less is not applied.
 */
public interface IssueServiceInterface {

    void getIssueWithId(@NonNull String issueId, IssueServiceListener listener);

    void requestIssueWithId(@NonNull String issueId, IssueServiceListener listener);

    void getIssuesWithIds(@NonNull List<String> issueIds, IssueServiceListener listener);

    void requestIssuesWithIds(@NonNull List<String> issueIds, IssueServiceListener listener);

    void getIssuesForTitle(@NonNull String titleId, int limit, IssueServiceListener listener);

    void requestIssuesForTitle(@NonNull String titleId, int limit, int offset, IssueServiceListener listener);

    void getIssuesForCategory(@NonNull String categoryId, int limit, IssueServiceListener listener);

    void requestIssuesForCategory(@NonNull String categoryId, int offset, int limit, IssueServiceListener listener);

    void getPurchasedIssues(@Nullable PurchasedIssueFilter filter, int limit, int offset, IssueServiceListener listener);

    void requestPurchasedIssues(int limit, int offset, @Nullable Map<String, Object> issueFields, @Nullable PurchasedIssueFilter filter,
                                @Nullable PurchasedIssueOrder order, boolean clearDifferences, IssueServiceListener listener);

    void getIssuesInLibrary(IssueServiceListener listener);

    void requestIssuesInLibrary(int limit, int offset, @Nullable Map<String, Object> issueFields, IssueServiceListener listener);

    /** Searches the names, descriptions and metadata of the stored issues, or of the library's only. */
    void getIssuesWithSearchTerm(@NonNull String term, boolean inLibraryOnly, IssueServiceListener listener);

    void requestIssuesWithSearchTerm(@NonNull String term, @Nullable Map<String, Object> issueFields, IssueServiceListener listener);
}
