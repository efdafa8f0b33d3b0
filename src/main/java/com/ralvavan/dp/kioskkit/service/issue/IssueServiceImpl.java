/*
 * Maps each issue call onto KioskKitController. Get methods read the database in a DatabaseTask,
 * or a plain BaseAsyncTask for one issue, and answer with NO_ERROR. Request methods wrap the
 * listener in an adapter for the controller's callback type. Every list answer passes through
 * nonNull, so onRequestIssuesGot is never given null, though a single issue may be null. Request
 * info reaches the listener only from requestIssuesForTitle, which builds a map with the
 * more-to-load flag, and from requestPurchasedIssues, which passes the controller's map through;
 * every other call sends null.
 */
package com.ralvavan.dp.kioskkit.service.issue;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.request.PurchasedIssueFilter;
import com.ralvavan.dp.connection.model.request.PurchasedIssueOrder;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitIssuesListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitIssuesPaginatedListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitIssuesSearchListener;
import com.ralvavan.dp.kioskkit.listener.OnKioskKitIssuesListRetrievedListener;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.service.category.CategoryServiceImpl;
import com.ralvavan.dp.kioskkit.service.issue.interfaces.IssueServiceInterface;
import com.ralvavan.dp.kioskkit.service.issue.listener.IssueServiceListener;
import com.ralvavan.utils.BaseAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Issue service over {@link KioskKitController}. Database reads run in the background; a list
 * the controller gives as null (on an error) is answered as an empty list.
 */
public class IssueServiceImpl implements IssueServiceInterface {

    private KioskKitController _kkController;

    public IssueServiceImpl(Context applicationContext) {
        _kkController = KioskKitController.getInstance(applicationContext);
    }

    @Override
    public void getIssueWithId(@NonNull final String issueId, final IssueServiceListener listener) {
        new BaseAsyncTask<Void, Void, Issue>() {
            @Override
            protected Issue doInBackground(Void... params) {
                return _kkController.getIssue(issueId);
            }

            @Override
            protected void onPostExecute(Issue issue) {
                // Unlike getCategoryWithId, there is no web fallback: a missing issue is answered
                // as null with NO_ERROR.
                listener.onRequestIssueGot(issue, ConnectionError.NO_ERROR);
            }
        }.submit();
    }

    @Override
    public void requestIssueWithId(@NonNull String issueId, final IssueServiceListener listener) {
        _kkController.requestIssuesById(Collections.singletonList(issueId), null, new KioskKitIssuesListener() {
            @Override
            public void onIssuesUpdated(Title title, List<Issue> issues, ConnectionError error) {
                // Only the first issue of the answer is passed on. An empty or null list gives a
                // null issue together with the controller's error.
                listener.onRequestIssueGot(issues != null && !issues.isEmpty() ? issues.get(0) : null, error);
            }
        });
    }

    @Override
    public void getIssuesWithIds(@NonNull final List<String> issueIds, IssueServiceListener listener) {
        new DatabaseTask(listener) {
            @Override
            protected List<Issue> doInBackground(Void... params) {
                // A HashSet drops repeated ids, so [x, x] reads one issue, and the caller's order
                // is not kept.
                return _kkController.getIssuesWithIds(new HashSet<String>(issueIds));
            }
        }.submit();
    }

    @Override
    public void requestIssuesWithIds(@NonNull List<String> issueIds, IssueServiceListener listener) {
        // Shares the issuesListener adapter with requestIssuesInLibrary.
        _kkController.requestIssuesById(issueIds, null, issuesListener(listener));
    }

    @Override
    public void getIssuesForTitle(@NonNull final String titleId, final int limit, IssueServiceListener listener) {
        new DatabaseTask(listener) {
            @Override
            protected List<Issue> doInBackground(Void... params) {
                return _kkController.getIssueForTitleWithIdAndlimit(titleId, limit);
            }
        }.submit();
    }

    @Override
    public void requestIssuesForTitle(@NonNull String titleId, int limit, int offset, final IssueServiceListener listener) {
        // Limit and offset go last here, after the adapter and a false flag, and the two arguments
        // after the title id are null.
        _kkController.requestIssuesForTitleWithId(titleId, null, null, new KioskKitIssuesPaginatedListener() {
            @Override
            public void onIssuesUpdated(Title title, List<Issue> issues, boolean moreToLoad, ConnectionError error) {
                // A new map is built on each answer, so the listener reads the callback's
                // moreToLoad unchanged under KioskKitController.REQUEST_INFOS_MORE_TO_LOAD.
                HashMap<String, Object> requestInfo = new HashMap<String, Object>();
                requestInfo.put(KioskKitController.REQUEST_INFOS_MORE_TO_LOAD, moreToLoad);
                listener.onRequestIssuesGot(nonNull(issues), requestInfo, error);
            }

            // The three-argument form is left empty, so only the paginated callback answers the
            // listener.
            @Override
            public void onIssuesUpdated(Title title, List<Issue> issues, ConnectionError error) {
            }
        }, false, limit, offset);
    }

    @Override
    public void getIssuesForCategory(@NonNull final String categoryId, final int limit, IssueServiceListener listener) {
        new DatabaseTask(listener) {
            @Override
            protected List<Issue> doInBackground(Void... params) {
                return _kkController.getIssuesForCategoryFromDatabase(categoryId, limit);
            }
        }.submit();
    }

    @Override
    public void requestIssuesForCategory(@NonNull String categoryId, int offset, int limit, final IssueServiceListener listener) {
        // Offset precedes limit, as in the parameters. The flag is false where
        // requestSubcategoriesForCategory passes true, and the subcategories in the answer are
        // dropped.
        _kkController.requestItemsForCategory(categoryId, offset, limit, false, new CategoryServiceImpl.CategoriesListener() {
            @Override
            public void onRequestIssuesAndCategoriesGot(String caller, List<Issue> issues, List<Category> subcategories, ConnectionError error) {
                listener.onRequestIssuesGot(nonNull(issues), null, error);
            }

            // Error and no-items both answer a fresh empty list with null info; only the error
            // tells the two cases apart.
            @Override
            public void onError(ConnectionError error) {
                listener.onRequestIssuesGot(new ArrayList<Issue>(), null, error);
            }

            @Override
            public void onNoItems(ConnectionError error) {
                listener.onRequestIssuesGot(new ArrayList<Issue>(), null, error);
            }
        });
    }

    @Override
    public void getPurchasedIssues(@Nullable final PurchasedIssueFilter filter, final int limit, final int offset, IssueServiceListener listener) {
        new DatabaseTask(listener) {
            @Override
            protected List<Issue> doInBackground(Void... params) {
                // Offset is passed before limit, both widened to long, while this method's
                // parameters list limit first.
                return _kkController.getPurchasedIssues(filter, (long) offset, (long) limit);
            }
        }.submit();
    }

    @Override
    public void requestPurchasedIssues(int limit, int offset, @Nullable Map<String, Object> issueFields, @Nullable PurchasedIssueFilter filter,
                                       @Nullable PurchasedIssueOrder order, boolean clearDifferences, final IssueServiceListener listener) {
        _kkController.requestPurchasedIssuesFiltered(limit, offset, issueFields, filter, order, clearDifferences, new OnKioskKitIssuesListRetrievedListener() {
            @Override
            public void onIssuesRetrieved(List<Issue> issues, HashMap<String, Object> infos, ConnectionError error) {
                // The controller's infos map reaches the listener unchanged, possibly null.
                listener.onRequestIssuesGot(nonNull(issues), infos, error);
            }
        });
    }

    @Override
    public void getIssuesInLibrary(IssueServiceListener listener) {
        new DatabaseTask(listener) {
            @Override
            protected List<Issue> doInBackground(Void... params) {
                return _kkController.getInLibraryIssues();
            }
        }.submit();
    }

    @Override
    public void requestIssuesInLibrary(int limit, int offset, @Nullable Map<String, Object> issueFields, IssueServiceListener listener) {
        _kkController.requestUserLibrary(limit, offset, issueFields, issuesListener(listener));
    }

    @Override
    public void getIssuesWithSearchTerm(@NonNull final String term, final boolean inLibraryOnly, IssueServiceListener listener) {
        new DatabaseTask(listener) {
            @Override
            protected List<Issue> doInBackground(Void... params) {
                // inLibraryOnly picks which controller search runs; both answer through
                // DatabaseTask.
                return inLibraryOnly ? _kkController.performLibraryIssuesSearchWithTerm(term) : _kkController.performLocalIssueSearchWithTerm(term);
            }
        }.submit();
    }

    @Override
    public void requestIssuesWithSearchTerm(@NonNull String term, @Nullable Map<String, Object> issueFields, final IssueServiceListener listener) {
        _kkController.requestIssuesWithSearchTerm(term, issueFields, new KioskKitIssuesSearchListener() {
            @Override
            public void onIssuesWithSearchTermRetrieved(List<Issue> issues, String searchTerm, ConnectionError error) {
                // The echoed search term is dropped, and no request info is sent.
                listener.onRequestIssuesGot(nonNull(issues), null, error);
            }
        });
    }

    /**
     * The title of the answer is dropped and the info is always null.
     */
    private static KioskKitIssuesListener issuesListener(final IssueServiceListener listener) {
        return new KioskKitIssuesListener() {
            @Override
            public void onIssuesUpdated(Title title, List<Issue> issues, ConnectionError error) {
                listener.onRequestIssuesGot(nonNull(issues), null, error);
            }
        };
    }

    /**
     * Returns the given list itself when it is not null, not a copy; null gives a new ArrayList on
     * each call.
     */
    private static List<Issue> nonNull(List<Issue> issues) {
        return issues != null ? issues : new ArrayList<Issue>();
    }

    /**
     * Reads issues in the background and answers them without error.
     */
    private abstract static class DatabaseTask extends BaseAsyncTask<Void, Void, List<Issue>> {

        /**
         * Each task answers the one listener fixed at construction.
         */
        private final IssueServiceListener _listener;

        DatabaseTask(IssueServiceListener listener) {
            _listener = listener;
        }

        /**
         * Subclasses supply only doInBackground. This shared step turns a null read into an empty
         * list and sends null info.
         */
        @Override
        protected void onPostExecute(List<Issue> issues) {
            _listener.onRequestIssuesGot(nonNull(issues), null, ConnectionError.NO_ERROR);
        }
    }
}
