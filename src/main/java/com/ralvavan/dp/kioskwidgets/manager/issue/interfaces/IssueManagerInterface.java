/*
 * Declares the contract for issue handling: fetching issues by id, category, title, search term,
 * and purchase or library state, plus buying, reading, downloading and deleting stored content for
 * an IssueKiosk. Every method returns void, so fetch results come back through an
 * IssueManagerRequestListener. The interface also extends
 * ZaveDownloadManager.ZaveDownloadManagerListener and MemoryUpdateListener, so any implementation
 * receives download and memory-update callbacks as well as the calls listed here. Collaborators
 * are injected through initialize and the setter methods.
 */
package com.ralvavan.dp.kioskwidgets.manager.issue.interfaces;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.connection.model.request.PurchasedIssueFilter;
import com.ralvavan.dp.connection.model.request.PurchasedIssueOrder;
import com.ralvavan.dp.kioskkit.listener.KioskKitPurchaseListener;
import com.ralvavan.dp.kioskkit.service.issue.interfaces.IssueServiceInterface;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.dp.kioskwidgets.manager.issue.IssueManagerImpl;
import com.ralvavan.dp.kioskwidgets.manager.issue.listener.IssueManagerRequestListener;
import com.ralvavan.dp.kioskwidgets.memory.MemoryUpdateListener;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.push.TaskInfoPushFactory;
import com.ralvavan.utils.zave.ZaveDownloadManager;

import java.util.List;
import java.util.Map;

public interface IssueManagerInterface extends ZaveDownloadManager.ZaveDownloadManagerListener, MemoryUpdateListener
{

    /**
     * Takes the reader-called callback type nested in IssueManagerImpl and the dialog listener
     * used for reading; setReadDialogListener can replace that listener later.
     */
    void initialize(Context ctx, IssueManagerImpl.OnReaderCalledListener onReaderCalled, KioskDialogListener readDialogListener);

    void setReadDialogListener(KioskDialogListener readDialogListener);

    void setIssueService(IssueServiceInterface issueService);

    void setTaskInfoFactory(TaskInfoPushFactory taskInfoPushFactory);

    void retrieveIssueById(@NonNull String issueId, IssueManagerRequestListener listener);

    /**
     * Full form, with useCache, availableOffline and bindIssue passed explicitly; the two-argument
     * overload leaves all three to the implementation.
     */
    void retrieveIssueById(@NonNull String issueId, IssueManagerRequestListener listener, boolean useCache, boolean availableOffline, boolean bindIssue);

    void retrieveIssuesForCategoryId(@NonNull String categoryId, IssueManagerRequestListener listener);

    /**
     * Offset comes before limit here, the reverse of the category manager's paging calls, so the
     * two ints are easy to swap by mistake.
     */
    void retrieveIssuesForCategoryId(@NonNull String categoryId, int offset, int limit, IssueManagerRequestListener listener);

    void retrieveIssuesForCategoryId(@NonNull String categoryId, int offset, int limit, boolean bindIssues, IssueManagerRequestListener listener);

    /**
     * This three-argument form takes only a limit and no offset, so an int passed here is never
     * read as an offset.
     */
    void retrieveIssuesForCategoryId(@NonNull String categoryId, int limit, IssueManagerRequestListener listener);

    void retrieveIssuesForTitleId(@NonNull String titleId, IssueManagerRequestListener listener);

    void retrieveIssuesForTitleId(@NonNull String titleId, IssueManagerRequestListener listener, boolean useCache, boolean bindIssues);

    /**
     * Limit comes after the listener here, unlike retrieveIssuesForCategoryId, where it comes
     * before it.
     */
    void retrieveIssuesForTitleIdAndLimit(@NonNull String titleId, IssueManagerRequestListener listener, int limit);

    void retrieveIssuesForTitleIdAndLimit(@NonNull String titleId, IssueManagerRequestListener listener, int limit, boolean bindIssues);

    void retrieveIssuesByIds(@NonNull List<String> issueIds, IssueManagerRequestListener listener);

    /**
     * Purchased and library fetches share one signature ending in two flags, asynchronous then
     * forceSynchronous. Both are boolean, so the compiler cannot catch a swap and callers must
     * keep that order.
     */
    void retrievePurchasedIssues(int limit, int offset, @Nullable Map<String, Object> params,
            IssueManagerRequestListener listener, boolean asynchronous, boolean forceSynchronous);

    void retrieveIssueInLibrary(int limit, int offset, @Nullable Map<String, Object> params,
            IssueManagerRequestListener listener, boolean asynchronous, boolean forceSynchronous);

    /**
     * Filter and order may be null. The boolean and listener positions differ from
     * retrievePurchasedIssues: clearDifferences (asynchronous there) comes before the listener,
     * and forceSynchronous is last.
     */
    void retrievePurchasedIssuesFiltered(int limit, int offset, @Nullable Map<String, Object> params,
            @android.support.annotation.Nullable PurchasedIssueFilter filter, @android.support.annotation.Nullable PurchasedIssueOrder order,
            boolean clearDifferences, IssueManagerRequestListener listener, boolean onlyConnectedIssue, boolean forceSynchronous);

    void retrieveIssuesWithTerm(String term, IssueManagerRequestListener listener);

    void retrieveIssuesWithTerm(String term, Map<String, Object> searchOptions, IssueManagerRequestListener listener, boolean useCache, boolean isPurchasedOnly);

    void retrieveLibraryIssuesWithTerm(String term, IssueManagerRequestListener listener);

    /**
     * Library counterpart of the term search, with the same parameter order.
     */
    void retrieveLibraryIssuesWithTerm(String term, Map<String, Object> searchOptions, IssueManagerRequestListener listener, boolean useCache, boolean isPurchasedOnly);

    void invalidateCaches();

    void invalidateQueriesCache();

    void invalidateRequestCache();

    /**
     * Purchase with an explicit source type, format type and a listener for the outcome; the
     * two-argument overload below takes only the activity and the issue.
     */
    void buy(@NonNull final Activity activity, @NonNull final IssueKiosk issue, @NonNull final SourceInfo.SourceType sourceType, @NonNull final SourceInfo.SourceFormatType formatType, @NonNull final KioskKitPurchaseListener kioskKitPurchaseListener);

    void buy(@NonNull final Activity activity, @NonNull final IssueKiosk issue);

    void read(@NonNull final Activity activity, @NonNull final IssueKiosk issueKiosk, @NonNull String sourceId, @Nullable Map<String, Object> params);

    void acquiredFromSubscription(@NonNull IssueKiosk issueKiosk);

    void deleteZaves(@NonNull IssueKiosk issueKiosk);

    /**
     * sourceId may be null for both download and cancelDownload: the best CONTENT source is used.
     */
    void download(@NonNull Context ctx, @NonNull IssueKiosk issueKiosk, @Nullable String sourceId);

    void cancelDownload(@NonNull Context ctx, @NonNull IssueKiosk issueKiosk, @Nullable String sourceId);


}
