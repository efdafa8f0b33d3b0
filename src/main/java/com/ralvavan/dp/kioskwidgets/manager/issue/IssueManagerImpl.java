/*
 * Serves issues to the screens and carries out the actions on them. Each retrieve method builds a
 * Query whose key is made from its parameters. run answers from _queriesCache when that is allowed
 * and still fresh; otherwise it asks the web service, and on a web error it runs the same Query
 * again against the stored issues. The result is wrapped in IssueKiosk, cached if the web answer
 * succeeded, optionally bound to zave state, and then handed to the caller's listener.
 * setIssueService must be called before any retrieve call, because every Query calls _issueService
 * directly. download makes this manager the ZaveDownloadManager listener and records the issue in
 * _downloadingIssues, whose entry routes later progress, completion and cancel callbacks to that
 * issue's SourceKiosk.
 */
package com.ralvavan.dp.kioskwidgets.manager.issue;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.connection.model.request.PurchasedIssueFilter;
import com.ralvavan.dp.connection.model.request.PurchasedIssueOrder;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitPurchaseListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.service.issue.interfaces.IssueServiceInterface;
import com.ralvavan.dp.kioskkit.service.issue.listener.IssueServiceListener;
import com.ralvavan.dp.kioskwidgets.R;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskConstants;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.issue.listener.IssueManagerRequestListener;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.dp.kioskwidgets.push.TaskInfoPushFactory;
import com.ralvavan.dp.reader.services.search.IndexationManager;
import com.ralvavan.utils.cache.CacheRequestTimer;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.cache.CacheService;
import com.ralvavan.utils.zave.ZaveDownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Issues from the issue service, wrapped in IssueKiosk with the state of their zaves, and what can
 * be done with them: buy, read, download, cancel, delete.
 * <p>
 * An issue request goes to the web service; when it fails (offline), the stored issues answer.
 * An answer without error is kept by query: with useCache the same query is answered from it while
 * it is fresh (see CacheRequestTimer). The download of a zave reports to the IssueKiosk it was
 * started for, so the screen observing that instance follows its progress.
 */
public class IssueManagerImpl implements IssueManagerInterface {

    /**
     * When set, an issue unpacked by an earlier version in the legacy folder counts as downloaded.
     */
    public static boolean CHECK_LEGACY_FOLDER = false;

    /**
     * Called by read once a zave can be opened. It receives the path of the main file inside the
     * unpacked zave, null for both background and splash, and the caller's params.
     */
    public interface OnReaderCalledListener {
        void onReaderCalled(Activity activity, IssueKiosk issue, String mainFileInBundle, String background, String splash, Map<String, Object> params);
    }

    /**
     * The reader opens this file of the unpacked zave.
     */
    private static final String MAIN_FILE_IN_BUNDLE = "document.xml";
    /**
     * Key in the download tags map that holds the source id. Progress callbacks receive only the
     * zave id and the tags, so they use this key to find the SourceKiosk again.
     */
    private static final String TAG_SOURCE_ID = "sourceId";

    /**
     * Always an application context. initialize may replace it after construction.
     */
    private Context _context;
    /**
     * When null, read of a readable zave does nothing.
     */
    private OnReaderCalledListener _onReaderCalledListener;
    /**
     * When null, read of an unavailable zave shows nothing and does not notify observers.
     */
    private KioskDialogListener _readDialogListener;
    /**
     * Has no default. Query.request and Query.get call it directly, so it must be set before any
     * retrieve method runs.
     */
    private IssueServiceInterface _issueService;
    /**
     * Optional. When null, download passes no task info to the download manager.
     */
    private TaskInfoPushFactory _taskInfoPushFactory;
    /**
     * Query keys whose web answer came back without error. run reuses a cached list only while
     * isUpToDate holds for the key.
     */
    private final CacheRequestTimer<String> _requestedList = new CacheRequestTimer<>();
    /**
     * Lists of IssueKiosk by query key. Only web answers without error are stored here; database
     * answers never are.
     */
    private final CacheService<String, List<IssueKiosk>> _queriesCache = new CacheService<>(20);
    /**
     * Issue of each running download, by zave id. Used on the main thread only.
     */
    private final Map<String, IssueKiosk> _downloadingIssues = new HashMap<>();
    /**
     * Indexes a downloaded zave for search, and drops the index of a cancelled one.
     */
    private final ZaveDownloadManager.ZaveDownloadManagerListener _indexationListener;

    /**
     * The indexation listener is created here from the constructor's context and the base issue
     * folder (the issue path built with an empty name). A later initialize does not rebuild it.
     */
    public IssueManagerImpl(Context context) {
        _context = context.getApplicationContext();
        _indexationListener = new IndexationManager(_context).addCompleteUnzipListener(KioskConstants.buildIssueFilePath(_context, ""));
    }

    /**
     * Replaces the context and both listeners. A null reader listener or dialog listener makes
     * read silent in the matching case.
     */
    @Override
    public void initialize(Context ctx, OnReaderCalledListener onReaderCalled, KioskDialogListener readDialogListener) {
        _context = ctx.getApplicationContext();
        _onReaderCalledListener = onReaderCalled;
        _readDialogListener = readDialogListener;
    }

    @Override
    public void setReadDialogListener(KioskDialogListener readDialogListener) {
        _readDialogListener = readDialogListener;
    }

    @Override
    public void setIssueService(IssueServiceInterface issueService) {
        _issueService = issueService;
    }

    @Override
    public void setTaskInfoFactory(TaskInfoPushFactory taskInfoPushFactory) {
        _taskInfoPushFactory = taskInfoPushFactory;
    }

    // Requests

    private static boolean isError(ConnectionError error) {
        // A null error and a NoError error both count as success.
        return error != null && error.getType() != ConnectionError.ConnectionErrorType.NoError;
    }

    /**
     * One query: the web service first, the stored issues when it fails (unless not available
     * offline). With bindIssues every answered issue gets the state of its zaves; with
     * purchasedOnly only acquired issues are kept.
     */
    private abstract class Query implements IssueServiceListener {

        /**
         * Used in both caches. Each retrieve method builds it from all its parameters, so
         * different parameters never share a cached answer.
         */
        private final String _key;
        private final boolean _bindIssues;
        private final boolean _purchasedOnly;
        final IssueManagerRequestListener _listener;
        /**
         * Defaults to true. retrieveIssueById sets it from its caller to turn off the fallback to
         * stored issues.
         */
        boolean _availableOffline = true;
        /**
         * Set as soon as the stored issues are queried. It stops a second fallback and keeps
         * database answers out of the cache.
         */
        private boolean _fromDatabase;
        /**
         * The web error that was kept when falling back. It is reported only if the stored issues
         * yield nothing.
         */
        private ConnectionError _requestError;

        Query(String key, boolean bindIssues, boolean purchasedOnly, IssueManagerRequestListener listener) {
            _key = key;
            _bindIssues = bindIssues;
            _purchasedOnly = purchasedOnly;
            _listener = listener;
        }

        /**
         * Asks the web service. The Query passes itself, so the answer comes back to
         * onRequestIssuesGot.
         */
        abstract void request(IssueServiceListener listener);

        /**
         * Reads the stored issues and reports to the same callbacks as request.
         */
        abstract void get(IssueServiceListener listener);

        /**
         * By default, routes to the list callback. Most retrieve methods override this to call
         * their own listener method.
         */
        void answer(List<IssueKiosk> issueKiosks, Map<String, Object> requestInfo, ConnectionError error) {
            _listener.onRequestIssueKiosksGot(issueKiosks, requestInfo, error);
        }

        /**
         * A cache hit needs three things: useCache, a stored list, and a fresh timer entry. A hit
         * is answered with null requestInfo and a null error. Clearing either cache alone forces
         * the web path.
         */
        void run(boolean useCache) {
            List<IssueKiosk> cached = _queriesCache.get(_key);
            if (useCache && cached != null && _requestedList.isUpToDate(_key)) {
                done(cached, null, null);
            } else {
                request(this);
            }
        }

        void runFromDatabase() {
            _fromDatabase = true;
            get(this);
        }

        @Override
        public void onRequestIssueGot(@Nullable Issue issue, @Nullable ConnectionError error) {
            // Turns a single issue into a list of zero or one element, so both service callbacks
            // share the same filtering, caching and error handling.
            onRequestIssuesGot(issue != null ? Collections.singletonList(issue) : new ArrayList<Issue>(), null, error);
        }

        @Override
        public void onRequestIssuesGot(@NonNull List<Issue> issues, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error) {
            // A web error, with offline allowed and not yet from the database, switches to the
            // stored issues. Their answer re-enters this method with _fromDatabase true, so it
            // cannot fall back again.
            if (isError(error) && _availableOffline && !_fromDatabase) {
                _requestError = error;
                runFromDatabase();
                return;
            }
            List<IssueKiosk> issueKiosks = new ArrayList<>();
            for (Issue issue : issues) {
                // purchasedOnly keeps only acquired issues. An issue that is already an IssueKiosk
                // is reused so its observers stay attached; any other issue is wrapped.
                if (!_purchasedOnly || issue.isAcquired()) {
                    issueKiosks.add(issue instanceof IssueKiosk ? (IssueKiosk) issue : new IssueKiosk(issue));
                }
            }
            // Database answers and failed answers are never cached, so the next run of the same
            // key goes to the web again.
            if (!_fromDatabase && !isError(error)) {
                _queriesCache.put(_key, issueKiosks);
                _requestedList.add(_key);
            }
            // Example: the web fails with error E and the database returns 3 issues; the answer is
            // those 3 with the database's own error. If the database returns none, E is reported
            // with an empty list.
            done(issueKiosks, requestInfo, issueKiosks.isEmpty() && _requestError != null ? _requestError : error);
        }

        private void done(List<IssueKiosk> issueKiosks, Map<String, Object> requestInfo, ConnectionError error) {
            // Binding runs on cache hits too, so reused instances get the current zave state
            // before the caller is answered.
            if (_bindIssues) {
                for (IssueKiosk issueKiosk : issueKiosks) {
                    IssueKioskUtils.bindIssue(_context, issueKiosk);
                    issueKiosk.notifyObservers();
                }
            }
            answer(issueKiosks, requestInfo, error);
        }
    }

    @Override
    public void retrieveIssueById(@NonNull String issueId, IssueManagerRequestListener listener) {
        // Uses the cache, offline fallback and binding.
        retrieveIssueById(issueId, listener, true, true, true);
    }

    /**
     * Without availableOffline a failed request is answered with its error only, not with the
     * stored issue.
     */
    @Override
    public void retrieveIssueById(@NonNull final String issueId, final IssueManagerRequestListener listener, boolean useCache, boolean availableOffline, boolean bindIssue) {
        // Binding follows bindIssue and purchased filtering is off. The answer goes through the
        // single-issue callback.
        Query query = new Query("id/" + issueId, bindIssue, false, listener) {
            @Override
            void request(IssueServiceListener serviceListener) {
                _issueService.requestIssueWithId(issueId, serviceListener);
            }

            @Override
            void get(IssueServiceListener serviceListener) {
                _issueService.getIssueWithId(issueId, serviceListener);
            }

            @Override
            void answer(List<IssueKiosk> issueKiosks, Map<String, Object> requestInfo, ConnectionError error) {
                // The first issue, or null when nothing was found.
                listener.onRequestIssueKioskGot(issueKiosks.isEmpty() ? null : issueKiosks.get(0), requestInfo, error);
            }
        };
        // Must be set before run, which starts the request whose answer reads this flag.
        query._availableOffline = availableOffline;
        query.run(useCache);
    }

    @Override
    public void retrieveIssuesForCategoryId(@NonNull String categoryId, IssueManagerRequestListener listener) {
        // Offset 0, a limit of -1 passed through as is, and no binding.
        retrieveIssuesForCategoryId(categoryId, 0, -1, false, listener);
    }

    @Override
    public void retrieveIssuesForCategoryId(@NonNull String categoryId, int offset, int limit, IssueManagerRequestListener listener) {
        retrieveIssuesForCategoryId(categoryId, offset, limit, false, listener);
    }

    @Override
    public void retrieveIssuesForCategoryId(@NonNull final String categoryId, final int offset, final int limit, boolean bindIssues, final IssueManagerRequestListener listener) {
        // The key includes offset and limit, so each page is cached separately. The cache is
        // always consulted here.
        new Query("category/" + categoryId + "/" + offset + "/" + limit, bindIssues, false, listener) {
            @Override
            void request(IssueServiceListener serviceListener) {
                _issueService.requestIssuesForCategory(categoryId, offset, limit, serviceListener);
            }

            @Override
            void get(IssueServiceListener serviceListener) {
                // The stored-issue read receives only the category id and the limit.
                _issueService.getIssuesForCategory(categoryId, limit, serviceListener);
            }

            @Override
            void answer(List<IssueKiosk> issueKiosks, Map<String, Object> requestInfo, ConnectionError error) {
                // The category id is passed back so the caller can match answers to requests.
                listener.onRequestIssueKiosksForCategoryGot(categoryId, issueKiosks, requestInfo, error);
            }
        }.run(true);
    }

    @Override
    public void retrieveIssuesForCategoryId(@NonNull String categoryId, int limit, IssueManagerRequestListener listener) {
        retrieveIssuesForCategoryId(categoryId, 0, limit, false, listener);
    }

    @Override
    public void retrieveIssuesForTitleId(@NonNull String titleId, IssueManagerRequestListener listener) {
        // Limit -1 is passed through, the cache is used, and no binding is done.
        retrieveIssuesForTitleId(titleId, -1, true, false, listener);
    }

    @Override
    public void retrieveIssuesForTitleId(@NonNull String titleId, IssueManagerRequestListener listener, boolean useCache, boolean bindIssues) {
        retrieveIssuesForTitleId(titleId, -1, useCache, bindIssues, listener);
    }

    @Override
    public void retrieveIssuesForTitleIdAndLimit(@NonNull String titleId, IssueManagerRequestListener listener, int limit) {
        retrieveIssuesForTitleId(titleId, limit, true, false, listener);
    }

    @Override
    public void retrieveIssuesForTitleIdAndLimit(@NonNull String titleId, IssueManagerRequestListener listener, int limit, boolean bindIssues) {
        retrieveIssuesForTitleId(titleId, limit, true, bindIssues, listener);
    }

    private void retrieveIssuesForTitleId(final String titleId, final int limit, boolean useCache, boolean bindIssues, final IssueManagerRequestListener listener) {
        // The key holds the title id and the limit. The web request always asks with 0 as its last
        // argument.
        new Query("title/" + titleId + "/" + limit, bindIssues, false, listener) {
            @Override
            void request(IssueServiceListener serviceListener) {
                _issueService.requestIssuesForTitle(titleId, limit, 0, serviceListener);
            }

            @Override
            void get(IssueServiceListener serviceListener) {
                _issueService.getIssuesForTitle(titleId, limit, serviceListener);
            }

            @Override
            void answer(List<IssueKiosk> issueKiosks, Map<String, Object> requestInfo, ConnectionError error) {
                // The title id is passed back with the list.
                listener.onRequestIssueKiosksForTitleGot(titleId, issueKiosks, requestInfo, error);
            }
        }.run(useCache);
    }

    @Override
    public void retrieveIssuesByIds(@NonNull final List<String> issueIds, final IssueManagerRequestListener listener) {
        // The key uses the list's string form, so only the same ids in the same order share a
        // cached answer. Issues are always bound.
        new Query("ids/" + issueIds, true, false, listener) {
            @Override
            void request(IssueServiceListener serviceListener) {
                _issueService.requestIssuesWithIds(issueIds, serviceListener);
            }

            @Override
            void get(IssueServiceListener serviceListener) {
                _issueService.getIssuesWithIds(issueIds, serviceListener);
            }
        }.run(true);
    }

    @Override
    public void retrievePurchasedIssues(int limit, int offset, @Nullable Map<String, Object> params, IssueManagerRequestListener listener, boolean asynchronous, boolean forceSynchronous) {
        // No filter and no order, and the answer is not restricted to a linked account. The
        // asynchronous flag is passed in the clearDifferences position.
        retrievePurchasedIssuesFiltered(limit, offset, params, null, null, asynchronous, listener, false, forceSynchronous);
    }

    @Override
    public void retrieveIssueInLibrary(final int limit, final int offset, @Nullable final Map<String, Object> params, final IssueManagerRequestListener listener, boolean asynchronous, boolean forceSynchronous) {
        // The key includes the string form of params. Issues are always bound.
        Query query = new Query("library/" + limit + "/" + offset + "/" + params, true, false, listener) {
            @Override
            void request(IssueServiceListener serviceListener) {
                _issueService.requestIssuesInLibrary(limit, offset, params, serviceListener);
            }

            @Override
            void get(IssueServiceListener serviceListener) {
                // The stored read takes none of limit, offset or params.
                _issueService.getIssuesInLibrary(serviceListener);
            }
        };
        // forceSynchronous reads the stored issues only. Otherwise the web is always asked
        // (run(false)), and a web error still falls back to the stored issues.
        if (forceSynchronous) {
            query.runFromDatabase();
        } else {
            query.run(false);
        }
    }

    /**
     * clearDifferences lets the stored purchases missing from the answer be removed (a first page);
     * forceSynchronous answers from the stored purchases only; onlyConnectedIssue answers nothing
     * while no account is linked.
     */
    @Override
    public void retrievePurchasedIssuesFiltered(final int limit, final int offset, @Nullable final Map<String, Object> params,
                                                @Nullable final PurchasedIssueFilter filter, @Nullable final PurchasedIssueOrder order,
                                                final boolean clearDifferences, final IssueManagerRequestListener listener, boolean onlyConnectedIssue, boolean forceSynchronous) {
        // Answers at once with an empty list and a null error, without calling the issue service.
        if (onlyConnectedIssue && !KioskKitController.getInstance(_context).isLinked()) {
            listener.onRequestIssueKiosksGot(new ArrayList<IssueKiosk>(), null, null);
            return;
        }
        // The key includes the string forms of params, filter and order.
        Query query = new Query("purchased/" + limit + "/" + offset + "/" + params + "/" + filter + "/" + order, true, false, listener) {
            @Override
            void request(IssueServiceListener serviceListener) {
                _issueService.requestPurchasedIssues(limit, offset, params, filter, order, clearDifferences, serviceListener);
            }

            @Override
            void get(IssueServiceListener serviceListener) {
                _issueService.getPurchasedIssues(filter, limit, offset, serviceListener);
            }
        };
        // Without forceSynchronous the cache is never read here, but a successful answer is still
        // stored under its key.
        if (forceSynchronous) {
            query.runFromDatabase();
        } else {
            query.run(false);
        }
    }

    @Override
    public void retrieveIssuesWithTerm(String term, IssueManagerRequestListener listener) {
        // No search options, cache used, all issues kept.
        retrieveIssuesWithTerm(term, null, listener, true, false);
    }

    @Override
    public void retrieveIssuesWithTerm(final String term, final Map<String, Object> searchOptions, final IssueManagerRequestListener listener, boolean useCache, boolean isPurchasedOnly) {
        // isPurchasedOnly is part of the key because filtering happens after the fetch. The same
        // term can therefore give two cached lists.
        new Query("term/" + term + "/" + searchOptions + "/" + isPurchasedOnly, true, isPurchasedOnly, listener) {
            @Override
            void request(IssueServiceListener serviceListener) {
                _issueService.requestIssuesWithSearchTerm(term, searchOptions, serviceListener);
            }

            @Override
            void get(IssueServiceListener serviceListener) {
                _issueService.getIssuesWithSearchTerm(term, false, serviceListener);
            }
        }.run(useCache);
    }

    @Override
    public void retrieveLibraryIssuesWithTerm(String term, IssueManagerRequestListener listener) {
        retrieveLibraryIssuesWithTerm(term, null, listener, true, false);
    }

    /**
     * The library is searched on the device.
     */
    @Override
    public void retrieveLibraryIssuesWithTerm(final String term, Map<String, Object> searchOptions, final IssueManagerRequestListener listener, boolean useCache, boolean isPurchasedOnly) {
        // request delegates to get, so a device search is treated as a web answer: a result
        // without error is cached. An error triggers runFromDatabase, which runs the same search
        // once more.
        new Query("libraryterm/" + term + "/" + isPurchasedOnly, true, isPurchasedOnly, listener) {
            @Override
            void request(IssueServiceListener serviceListener) {
                get(serviceListener);
            }

            @Override
            void get(IssueServiceListener serviceListener) {
                _issueService.getIssuesWithSearchTerm(term, true, serviceListener);
            }
        }.run(useCache);
    }

    @Override
    public void invalidateCaches() {
        // Either clear alone is enough to bypass cached answers, since run needs both a stored
        // list and a fresh timer entry.
        invalidateQueriesCache();
        invalidateRequestCache();
    }

    @Override
    public void invalidateQueriesCache() {
        _queriesCache.clear();
    }

    @Override
    public void invalidateRequestCache() {
        _requestedList.clear();
    }

    // Actions

    /**
     * The purchase checks (connection, free, subscription access, store) are the
     * KioskKitController's. Once bought, the issue is acquired and the cached answers are dropped.
     */
    @Override
    public void buy(@NonNull Activity activity, @NonNull final IssueKiosk issue, @NonNull SourceInfo.SourceType sourceType, @NonNull SourceInfo.SourceFormatType formatType, @NonNull final KioskKitPurchaseListener kioskKitPurchaseListener) {
        // Wraps the caller's listener. kioskKitPurchaseListener may be null (the two-argument buy
        // passes null), hence the checks below.
        KioskKitController.getInstance(_context).buyIssue(activity, issue, new KioskKitPurchaseListener() {
            @Override
            public void onPurchaseCompleted(String requestId, String productId) {
                // Order matters. The flag is set before the caches are cleared and observers
                // notified, so screens and later queries see the issue as acquired before the
                // caller's listener runs.
                issue.setAcquired(true);
                invalidateCaches();
                issue.notifyObservers();
                if (kioskKitPurchaseListener != null) {
                    kioskKitPurchaseListener.onPurchaseCompleted(requestId, productId);
                }
            }

            @Override
            public void onPurchaseFailed(String requestId, ConnectionError error, boolean errorMessageAlreadyShown) {
                if (kioskKitPurchaseListener != null) {
                    kioskKitPurchaseListener.onPurchaseFailed(requestId, error, errorMessageAlreadyShown);
                }
            }
        });
    }

    @Override
    public void buy(@NonNull Activity activity, @NonNull IssueKiosk issue) {
        // Content source type, unknown format, and no purchase listener.
        buy(activity, issue, SourceInfo.SourceType.CONTENT, SourceInfo.SourceFormatType.UNKNOW, null);
    }

    /**
     * A CONTENT source is read only for an acquired issue, a preview always; its zave must be
     * unpacked (its first part at least). Otherwise the read dialog listener asks whether to
     * download it, or tells that the issue is not acquired.
     */
    @Override
    public void read(@NonNull final Activity activity, @NonNull final IssueKiosk issueKiosk, @NonNull final String sourceId, @Nullable Map<String, Object> params) {
        // Example: a CONTENT source on an issue that is not acquired gives allowed false. No zave
        // path is resolved, and the dialog shows the not-acquired message.
        SourceKiosk source = issueKiosk.getSourceKiosk(sourceId);
        final boolean allowed = source != null && (source.getType() != SourceInfo.SourceType.CONTENT || issueKiosk.isAcquired());
        String zavePath = allowed ? IssueKioskUtils.getZavePath(activity, issueKiosk, sourceId, CHECK_LEGACY_FOLDER) : null;
        String zaveId = IssueKioskUtils.getZaveId(issueKiosk, sourceId);
        ZaveDownloadManager zaveDownloadManager = ZaveDownloadManager.getInstance(_context);
        // Readable once the first part is downloaded, or once the whole zave is present at the
        // resolved path.
        if (allowed && (zaveDownloadManager.isFirstPartDownloaded(zaveId) || zaveDownloadManager.isDownloaded(zaveId, zavePath))) {
            if (_onReaderCalledListener != null) {
                // The reader gets the zave path joined with document.xml.
                _onReaderCalledListener.onReaderCalled(activity, issueKiosk, new File(zavePath, MAIN_FILE_IN_BUNDLE).getPath(), null, null, params);
            }
        } else if (_readDialogListener != null) {
            // The message asks whether to download when allowed, and otherwise tells that the
            // issue is not acquired.
            _readDialogListener.showInfoDialog(android.R.drawable.ic_dialog_info, activity.getString(R.string.afdpkw_read_unavailable_title),
                    activity.getString(allowed ? R.string.afdpkw_read_download_question : R.string.afdpkw_read_not_acquired), new DialogUtils.SimpleQuestionListener() {
                        @Override
                        public void dialogCancelled(Object tag) {
                            // Observers are notified on cancel too, so screens can leave any
                            // pending state.
                            issueKiosk.notifyObservers();
                        }

                        @Override
                        public void dialogResponse(boolean positive, Object tag) {
                            // A positive answer downloads only when allowed. On the not-acquired
                            // message it just notifies observers.
                            if (positive && allowed) {
                                download(activity, issueKiosk, sourceId);
                            }
                            issueKiosk.notifyObservers();
                        }
                    });
        }
    }

    /**
     * The issue is stored as acquired, so the library shows it before the next purchases update.
     */
    @Override
    public void acquiredFromSubscription(@NonNull IssueKiosk issueKiosk) {
        // The passed instance is always marked. The stored copy is updated and saved only if one
        // exists.
        issueKiosk.setAcquired(true);
        KioskKitController kkController = KioskKitController.getInstance(_context);
        Issue storedIssue = kkController.getIssue(issueKiosk.getId());
        if (storedIssue != null) {
            storedIssue.setAcquired(true);
            kkController.saveIssue(storedIssue);
        }
        // Clears cached answers so the next queries fetch the issue's new state.
        invalidateCaches();
        issueKiosk.notifyObservers();
    }

    /**
     * Deletes the zaves of every source, a running download being cancelled first.
     */
    @Override
    public void deleteZaves(@NonNull IssueKiosk issueKiosk) {
        ZaveDownloadManager zaveDownloadManager = ZaveDownloadManager.getInstance(_context);
        // Each source is handled, not only the best one.
        for (SourceKiosk source : issueKiosk.getSourcesKiosk().values()) {
            String zaveId = IssueKioskUtils.getZaveId(issueKiosk, source.getId());
            // Removing the entry first makes any later callback for this zave find no issue, so it
            // is ignored.
            _downloadingIssues.remove(zaveId);
            // The zave is deleted twice: once with the resolved path and once with a null path.
            zaveDownloadManager.delete(zaveId, IssueKioskUtils.getZavePath(_context, issueKiosk, source.getId(), CHECK_LEGACY_FOLDER));
            zaveDownloadManager.delete(zaveId, null);
        }
        // Rebinding refreshes the source flags from what is now on disk.
        IssueKioskUtils.bindIssue(_context, issueKiosk);
        issueKiosk.notifyObservers();
    }

    /**
     * sourceId null: the best CONTENT source.
     */
    private SourceKiosk getSource(Context ctx, IssueKiosk issueKiosk, String sourceId) {
        // The given context, not the manager's, is used to pick the best source.
        return sourceId != null ? issueKiosk.getSourceKiosk(sourceId) : IssueKioskUtils.getBestSource(ctx, issueKiosk, SourceInfo.SourceType.CONTENT);
    }

    /**
     * Downloads the zave of the source from its URL (its parts for a multi-part source); the
     * CONTENT of an issue that is not acquired is not downloaded.
     */
    @Override
    public void download(@NonNull Context ctx, @NonNull IssueKiosk issueKiosk, @Nullable String sourceId) {
        SourceKiosk source = getSource(ctx, issueKiosk, sourceId);
        // Returns silently for an unknown source or for unacquired CONTENT, leaving flags and
        // observers untouched.
        if (source == null || (source.getType() == SourceInfo.SourceType.CONTENT && !issueKiosk.isAcquired())) {
            return;
        }
        String zaveId = IssueKioskUtils.getZaveId(issueKiosk, source.getId());
        HashMap<String, Object> tags = new HashMap<>();
        tags.put(TAG_SOURCE_ID, source.getId());
        // The issue is tracked only when the download manager accepts the request. This manager
        // receives its callbacks, and task info is included only if a factory was set.
        if (ZaveDownloadManager.getInstance(_context).download(zaveId, source.getUrl(), source.getParts(), tags,
                _taskInfoPushFactory != null ? _taskInfoPushFactory.getTaskInfo(issueKiosk, ctx) : null, this)) {
            // A later download of the same zave id with another instance replaces this entry, so
            // callbacks then update the newer instance.
            _downloadingIssues.put(zaveId, issueKiosk);
            // Reset first so progress left from an earlier download does not show, then mark the
            // download as started and running.
            resetSource(source);
            source.setDownloadStarted(true);
            source.setDownloading(true);
            issueKiosk.notifyObservers();
        }
    }

    @Override
    public void cancelDownload(@NonNull Context ctx, @NonNull IssueKiosk issueKiosk, @Nullable String sourceId) {
        // Only the cancelling flag is set here. The source is reset, and the tracking entry
        // removed, when onCanceled arrives.
        SourceKiosk source = getSource(ctx, issueKiosk, sourceId);
        if (source != null) {
            source.setDownloadCancelling(true);
            issueKiosk.notifyObservers();
            ZaveDownloadManager.getInstance(_context).cancel(IssueKioskUtils.getZaveId(issueKiosk, source.getId()));
        }
    }

    // Download progress (ZaveDownloadManagerListener)

    private static void resetSource(SourceKiosk source) {
        // Clears every state flag and sets both progress values to 0.
        source.setDownloadStarted(false);
        source.setDownloading(false);
        source.setDownloadCancelling(false);
        source.setDownloaded(false);
        source.setReadable(false);
        source.setExtracting(false);
        source.setGlobalDownloadProgress(0);
        source.setFirstPartDownloadProgress(0);
    }

    /**
     * Returns null when the zave is not tracked (deleted, finished or started elsewhere). Callers
     * then ignore the callback.
     */
    private SourceKiosk getDownloadingSource(String zaveId, HashMap<String, Object> tags) {
        IssueKiosk issueKiosk = _downloadingIssues.get(zaveId);
        return issueKiosk != null ? issueKiosk.getSourceKiosk((String) tags.get(TAG_SOURCE_ID)) : null;
    }

    private void notifyIssue(String zaveId, boolean finished) {
        // A finished download removes the entry, so later callbacks for that zave are ignored.
        // Progress only looks it up.
        IssueKiosk issueKiosk = finished ? _downloadingIssues.remove(zaveId) : _downloadingIssues.get(zaveId);
        if (issueKiosk != null) {
            issueKiosk.notifyObservers();
        }
    }

    @Override
    public void onProgressChanged(String zaveId, HashMap<String, Object> tags, int globalProgress, int firstPartProgress) {
        SourceKiosk source = getDownloadingSource(zaveId, tags);
        if (source != null) {
            // Both progress values are copied as reported, and observers are notified on each
            // change.
            source.setGlobalDownloadProgress(globalProgress);
            source.setFirstPartDownloadProgress(firstPartProgress);
            notifyIssue(zaveId, false);
        }
    }

    @Override
    public void onFirstPartCompleted(String zaveId, HashMap<String, Object> tags, boolean hasMultiplePart) {
        SourceKiosk source = getDownloadingSource(zaveId, tags);
        if (source != null) {
            // The first part is marked complete and readable in the flags observers see. read
            // itself checks the download manager instead.
            source.setFirstPartDownloadProgress(100);
            source.setReadable(true);
            notifyIssue(zaveId, false);
        }
    }

    @Override
    public void onCompleted(String zaveId, HashMap<String, Object> tags) {
        // Indexing is notified before the issue lookup, so it still runs for a zave that is no
        // longer tracked.
        _indexationListener.onCompleted(zaveId, tags);
        SourceKiosk source = getDownloadingSource(zaveId, tags);
        if (source != null) {
            // The reset clears the downloading and cancelling flags, and then the finished state
            // is set with both progress values at 100.
            resetSource(source);
            source.setDownloaded(true);
            source.setReadable(true);
            source.setGlobalDownloadProgress(100);
            source.setFirstPartDownloadProgress(100);
            notifyIssue(zaveId, true);
        }
    }

    @Override
    public void onCanceled(String zaveId, HashMap<String, Object> tags) {
        // The index is dropped even for an untracked zave. A tracked source returns to its initial
        // flags and its entry is removed.
        _indexationListener.onCanceled(zaveId, tags);
        SourceKiosk source = getDownloadingSource(zaveId, tags);
        if (source != null) {
            resetSource(source);
            notifyIssue(zaveId, true);
        }
    }

    @Override
    public void onExceptionOccurred(String zaveId, HashMap<String, Object> tags, Exception e) {
        // An exception is handled as a cancellation: the index is dropped, the source reset and
        // its entry removed.
        e.printStackTrace();
        onCanceled(zaveId, tags);
    }
}
