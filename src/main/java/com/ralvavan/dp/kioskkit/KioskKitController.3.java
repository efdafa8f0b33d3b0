package com.ralvavan.dp.kioskkit;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.error.ConnectionErrorFactory;
import com.ralvavan.dp.connection.listener.ConnectionListener;
import com.ralvavan.dp.connection.listener.DemoListener;
import com.ralvavan.dp.connection.listener.OnApplicationUserSubscriptionsFinishedListener;
import com.ralvavan.dp.connection.listener.OnConnectionHelperInitializedListener;
import com.ralvavan.dp.connection.listener.account.AccountMetadatasListener;
import com.ralvavan.dp.connection.listener.issue.AllIssuesListener;
import com.ralvavan.dp.connection.listener.issue.AllIssuesPaginatedListener;
import com.ralvavan.dp.connection.listener.issue.DisplayInLibraryIssuesListener;
import com.ralvavan.dp.connection.listener.issue.ResetPurchasesListener;
import com.ralvavan.dp.connection.listener.issue.SourceIssueListener;
import com.ralvavan.dp.connection.listener.issue.SourceListener;
import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.dp.connection.model.ProductInfo;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.listener.KioskKitIssuesListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitIssuesPaginatedListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitMetadatasListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitSourceListener;
import com.ralvavan.dp.kioskkit.listener.OnKioskKitPurchasesResetListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.utils.BaseAsyncTask;
import com.j256.ormlite.stmt.QueryBuilder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Links ConnectionHelper requests with the local database held by KioskKitDataController. Service
 * calls go through executeDPConnectionTask, database work runs in BaseAsyncTask.doInBackground,
 * and listeners are called from onPostExecute. This class also receives connection, demo,
 * initialization and library callbacks itself.
 */
public final class KioskKitController
        implements ConnectionListener, DemoListener, OnConnectionHelperInitializedListener, DisplayInLibraryIssuesListener {

    /**
     * Shared by all instances and read at request time by requestSourceForIssue to pick the
     * "MULTI_PART" or "DEFAULT" access mode.
     */
    public static boolean MULTI_PART_ACCESS = false;

    private Date _issueRequestDate;
    private ControllerIssueRequestType _issueRequest;

    private KioskKitDataController _dataController;
    private ConnectionHelper _connectionHelper;
    private ConnectionErrorFactory _connectionErrorFactory;

    private Context _context;

    private ConnectionGlobals.IssueAvailability _issueAvailability;

    /**
     * Request account metadatas
     *
     * @param listener
     */
    public void requestAccountMetadatas(final KioskKitMetadatasListener listener) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                _connectionHelper.getAccountMetadatas(new AccountMetadatasListener() {
                    @Override
                    public void onAccountMetadatasRetrieved(ConnectionError error, String metadatas) {
                        // The metadata is stored in the user data whatever the error is, before
                        // the listener is called.
                        _connectionHelper.getUserData().setMetadatas(metadatas);
                        if (listener != null) {
                            listener.onMetadatasRetrieved(metadatas, error);
                        }
                    }
                });
            }
        };

        executeDPConnectionTask(task);
    }

    /**
     * Passes -1 for both limit and offset and no listener, so results are reported only through
     * the controller's own handling in onIssueInLibraryGot.
     */
    public void requestUserLibrary() {
        requestUserLibrary(-1, -1);
    }

    /**
     * Ask the user's library to be sent, returning a list of {@link Issue}
     * for all the issues saved in it.
     *
     * @param kioskKitIssuesListener
     */
    public void requestUserLibrary(final int limit, final int offset, final Map<String, Object> issueFields, final KioskKitIssuesListener kioskKitIssuesListener) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // These request fields are overwritten by each library request. This one marks a
                // request for all issues with no date limit.
                _issueRequest = ControllerIssueRequestType.ControllerIssueRequestAll;
                _issueRequestDate = null;
                // Only the get callback is used. The add and remove callbacks of this listener are
                // left empty because this request never triggers them.
                _connectionHelper.getUserLibrary(limit, offset, issueFields, new DisplayInLibraryIssuesListener() {
                    @Override
                    public void onGetUserLibraryIssuesFinished(List<IssueInfo> userLibraryIssues, ConnectionError error) {
                        onIssueInLibraryGot(userLibraryIssues, error, kioskKitIssuesListener);
                    }

                    @Override
                    public void onAddInUserLibraryIssuesFinished(List<String> userLibraryIssueIds, ConnectionError error) {

                    }

                    @Override
                    public void onRemoveFromUserLibraryIssuesFinished(List<String> userLibraryIssueIds, ConnectionError error) {

                    }
                });
            }
        };
        executeDPConnectionTask(task);
    }

    public void requestUserLibrary(final int limit, final int offset, final Map<String, Object> issueFields) {
        requestUserLibrary(limit, offset, issueFields, null);
    }

    public void requestUserLibrary(final int limit, final int offset) {
        requestUserLibrary(limit, offset, null);
    }

    /**
     * Remove the given issues from the library.
     *
     * @param issues
     */
    public void removeIssuesFromUserLibrary(final List<? extends Issue> issues) {
        // Passes this controller as the listener, so the result reaches its own
        // onRemoveFromUserLibraryIssuesFinished.
        removeIssuesFromUserLibrary(issues, this);
    }

    /**
     * Remove the given issues from the library.
     *
     * @param issues
     * @param displayInLibraryIssuesListener
     */
    public void removeIssuesFromUserLibrary(final List<? extends Issue> issues, final DisplayInLibraryIssuesListener displayInLibraryIssuesListener) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Local state is changed and saved before the server call. Issues without an id
                // are still marked and saved locally but are not sent to the service. An empty
                // input list still triggers a save and a service call with no ids.
                List<String> issueIds = new ArrayList<>();
                List<Issue> issueToSave = new ArrayList<>();
                for (Issue issue : issues) {
                    issue.setInLibrary(false);
                    issueToSave.add(issue);
                    if (issue.getId() != null) {
                        issueIds.add(issue.getId());
                    }
                }
                saveIssues(issueToSave);

                _connectionHelper.removeIssuesFromUserLibrary(issueIds, displayInLibraryIssuesListener);
            }
        };
        executeDPConnectionTask(task);
    }

    /**
     * Add the given issues to the library.
     *
     * @param issues
     */
    public void addIssuesToUserLibrary(final List<? extends Issue> issues) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                List<String> issueIds = new ArrayList<>();
                List<Issue> issueToSave = new ArrayList<>();
                for (Issue issue : issues) {
                    issue.setInLibrary(true);
                    issueToSave.add(issue);
                    if (issue.getId() != null) {
                        issueIds.add(issue.getId());
                    }
                }
                saveIssues(issueToSave);

                // The service result always comes back to this controller's own
                // DisplayInLibraryIssuesListener callbacks. There is no overload that takes a
                // caller listener.
                _connectionHelper.addIssuesToUserLibrary(issueIds, KioskKitController.this);
            }
        };
        executeDPConnectionTask(task);
    }

    /**
     * Ask the service to reset all purchases for the user.
     */
    public void resetPurchases(final OnKioskKitPurchasesResetListener listener) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                _connectionHelper.resetPurchases(new ResetPurchasesListener() {
                    @Override
                    public void onResetPurchasesWithError(final ConnectionError error) {
                        // The error object is expected to be non-null. Success is signalled by the
                        // NoError type, not by a null error.
                        if (error.getType() == ConnectionError.ConnectionErrorType.NoError) {

                            // Runs only after a successful reset. Every stored issue is marked not
                            // acquired, its read date is cleared, it is saved and then removed
                            // from the displayed lists, all before the listener hears about it.
                            BaseAsyncTask<Void, Void, Void> saveIssuesAsyncTask = new BaseAsyncTask<Void, Void, Void>() {
                                ArrayList<Issue> _allIssues;

                                @Override
                                protected Void doInBackground(Void... params) {

                                    _allIssues = new ArrayList<>();
                                    _allIssues.addAll(getAllIssues());
                                    // With no stored issues there is nothing to save or remove,
                                    // and the listener is still notified in onPostExecute.
                                    if (_allIssues.size() != 0) {
                                        for (Issue issue : _allIssues) {
                                            issue.setAcquired(false);
                                            issue.setReadDate(null);
                                        }
                                        // Saved with false as the second argument, unlike the
                                        // single-argument saveIssues used elsewhere in this class.
                                        saveIssues(_allIssues, false);
                                        performRemoveListIssue(_allIssues);
                                    }

                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void aVoid) {
                                    // Order matters here. The listener is told first, then the
                                    // session is closed and connect() opens a new one, so the next
                                    // session starts after the local data was reset.
                                    super.onPostExecute(aVoid);

                                    if (listener != null) {
                                        listener.onPurchasesReset(error);
                                    }
                                    _connectionHelper.closeSession();
                                    connect();
                                }
                            };
                            saveIssuesAsyncTask.submit();

                        } else {
                            if (listener != null) {
                                listener.onPurchasesReset(error);
                            }
                            requestAllTitles();
                        }
                    }
                });
            }
        };

        executeDPConnectionTask(task);
    }

    /**
     * Request the source of the issue with the given id.
     *
     * @param issueId
     * @param listener
     */
    @Deprecated
    public void requestSourceForIssue(@NonNull final String issueId, @Nullable final HashMap<String, Object> alternativeMedia, @Nullable final SourceIssueListener listener) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // The static flag is read when the task runs, not when this method is called, so a
                // change made in between affects this request.
                _connectionHelper.getSourceForIssue(issueId, MULTI_PART_ACCESS ? "MULTI_PART" : "DEFAULT", alternativeMedia, listener);
            }
        };
        executeDPConnectionTask(task);
    }

    public void requestSourceForIssue(@NonNull final Issue issue, @NonNull final String sourceId, @Nullable final KioskKitSourceListener sourceListener) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                _connectionHelper.getSourceFromZaveId(issue.getId(), sourceId, new SourceListener() {
                    @Override
                    public void onSourceInfoRetrieved(String forIssueId, SourceInfo sourceInfo, ConnectionError error) {

                        new BaseAsyncTask<Void, Void, Void>() {

                            // Stays null when the request failed, so the listener then receives a
                            // null source along with the error.
                            Source _source;

                            @Override
                            protected Void doInBackground(Void... params) {
                                if (error.getType() == ConnectionError.ConnectionErrorType.NoError) {
                                    _source = new Source(issue, sourceInfo);
                                    saveSource(_source);
                                    // Refreshing the foreign collection makes the issue see the
                                    // source just saved. An SQLException is only printed, and the
                                    // listener still reports success.
                                    try {
                                        issue.getForeignSources().refreshCollection();
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    }
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                // The global issue list is notified only on success. The caller's
                                // listener is told in both cases.
                                if (error.getType() == ConnectionError.ConnectionErrorType.NoError) {
                                    performIssueListUpdated();

                                }
                                if (sourceListener != null) {
                                    sourceListener.onSourceRetrieved(issue, _source, error);
                                }
                            }
                        }.execute(null, null, null);
                    }
                });
            }
        };
        executeDPConnectionTask(task);
    }

    /**
     * Compute the correct URL for getting the image in thumb format of the issue with ID "issueId"
     *
     * @param issueId
     * @return the final URL for the thumb image
     */
    @Deprecated
    public String getThumbUrlForIssue(String issueId) {
        // Thumb URL built by the helper from the issue id alone, without the issue's cover id.
        return _connectionHelper.getImageUrlForIssue(ConnectionGlobals.IssueImageType.AFDPConnectionIssueImageThumb, issueId);
    }

    /**
     * Compute the correct URL for getting the image in thumb format of the issue with ID "issueId"
     *
     * @param issueId
     * @param size
     * @return the final URL for the thumb image
     */
    @Deprecated
    public String getThumbUrlForIssue(String issueId, Point size) {
        return _connectionHelper.getImageUrlForIssue(ConnectionGlobals.IssueImageType.AFDPConnectionIssueImageThumb, issueId, size);
    }

    /**
     * Compute the correct URL for getting the cover image of the given issue
     *
     * @param issue
     * @return the final URL for the cover image
     */
    public String getCoverUrl(Issue issue) {
        // Built from the issue's cover id, not its issue id.
        return _connectionHelper.getImageUrl(issue.getCoverId());
    }

    /**
     * Compute the correct URL for getting the cover image of the given issue with the required size
     *
     * @param issue
     * @param size
     * @return the final URL for the cover image rended at the desired size
     */
    public String getCoverUrl(Issue issue, Point size) {
        return _connectionHelper.getImageUrl(issue.getCoverId(), size);
    }

    /**
     * Compute the correct URL for getting the  the image with the imageId of the service
     *
     * @param imageId
     * @return
     */
    public String getImageUrl(String imageId) {
        return _connectionHelper.getImageUrl(imageId);
    }

    /**
     * Compute the correct URL for getting the images with the given ids with the required size
     *
     * @param imageIds
     * @param size
     * @param operation
     * @param format
     * @return the final URL for the image rended at the desired size
     */
    public String getImageUrl(List<String> imageIds, Point size, @Nullable ConnectionHelper.KyashuOperation operation, @Nullable ConnectionHelper.KyashuImageFormat format) {
        return _connectionHelper.getImageUrl(imageIds, size, operation, format);
    }

    /**
     * Compute the correct URL for getting the image with the given id with the required size
     *
     * @param imageId
     * @param size
     * @return the final URL for the image rended at the desired size
     */
    public String getImageUrl(String imageId, Point size) {
        return _connectionHelper.getImageUrl(imageId, size);
    }

    /**
     * Compute the correct URL for getting the image with the given id with the required size
     *
     * @param imageId
     * @param size
     * @param scaleType
     * @return the final URL for the image rended at the desired size
     */
    public String getImageUrl(String imageId, Point size, @Nullable ConnectionHelper.KyashuOperation scaleType) {
        // Delegates with a null image format.
        return getImageUrl(imageId, size, scaleType, null);
    }

    /**
     * Compute the correct URL for getting the image with the given id with the required size
     *
     * @param imageId
     * @param size
     * @param scaleType
     * @return the final URL for the image rended at the desired size
     */
    public String getImageUrl(String imageId, Point size, @Nullable ConnectionHelper.KyashuOperation scaleType, @Nullable ConnectionHelper.KyashuImageFormat format) {
        return _connectionHelper.getImageUrl(imageId, size, scaleType, format);
    }

    /**
     * Compute the correct URL for getting the image of the title with the required size
     *
     * @param titleId
     * @param size
     * @return the final URL for the image rended at the desired size
     */
    public String getUrlForImageTitleWithId(String titleId, Point size) {
        return _connectionHelper.getImageUrlForTitle(titleId, size);
    }

    /**
     * Compute the correct URL for getting the image of the title with the required size
     *
     * @param titleId
     * @param size
     * @param operation
     * @return the final URL for the image rended at the desired size
     */
    public String getUrlForImageTitleWithId(String titleId, Point size, @Nullable ConnectionHelper.KyashuOperation operation) {
        return _connectionHelper.getImageUrlForTitle(titleId, size, operation);
    }

    /**
     * Compute the correct URL for getting the image of the title
     *
     * @param titleId
     * @return the final URL for the image
     */
    public String getUrlForImageTitleWithId(String titleId) {
        return _connectionHelper.getImageUrlForTitle(titleId);
    }

    /**
     * Compute the correct url from the given {@code intputUrl} with the required size {@code size}.
     * This method will change the size parameters of the given input Url to take into account the new given size.
     *
     * @param size
     * @param intputUrl
     * @return
     */
    public String getImageUrlWithSizeParam(Point size, String intputUrl) {
        // Rewrites the size parameters of an existing URL through the helper instead of building a
        // new one.
        return _connectionHelper.getImageUrlWithSizeParam(size, intputUrl);
    }

    /**
     * Request the user subscriptions for a specific title
     *
     * @param titleId
     */
    public void requestUserSubscriptionsForTitleId(final String titleId) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // A null or empty title id does nothing, and no callback is made.
                if (!TextUtils.isEmpty(titleId)) {
                    _connectionHelper.getUserSubscriptionsForTitle(titleId, KioskKitController.this);
                }
            }
        };
        executeDPConnectionTask(task);
    }

    /**
     * Ask for the list of user subscriptions directly from service.
     * Used to refresh.
     */
    public void requestApplicationUserSubscriptions() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                _connectionHelper.getApplicationUserSubscriptions(new OnApplicationUserSubscriptionsFinishedListener() {
                            @Override
                            public void onApplicationUserSubscriptionsFinished(final List<ProductInfo> newUserSubscriptions, ConnectionError error) {

                                new BaseAsyncTask<Void, Void, Void>() {
                                    @Override
                                    protected Void doInBackground(Void... voids) {
                                        // updating subscriptions
                                        _connectionHelper.getUserData().getSubscribedProducts().clear();
                                        for (ProductInfo newUserSubscriptiontitleInfo : newUserSubscriptions) {
                                            _connectionHelper.getUserData().getSubscribedProducts().add(newUserSubscriptiontitleInfo.getProductId());
                                        }
                                        _connectionHelper.getUserData().save(_context);
                                        updateProductsInDatabase(newUserSubscriptions, null);
                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(Void aVoid) {
                                        super.onPostExecute(aVoid);
                                        performSubscriptionsUpdated();
                                    }
                                }.execute();

                            }
                        }
                );
            }
        };
        executeDPConnectionTask(task);
    }

    /**
     * Request the latest released issue for the title given by it's ID.
     *
     * @param titleId
     * @param fromDate
     * @param kioskKitIssuesListener
     */
    public void requestLatestIssueForTitleWithId(final String titleId, Date fromDate, final KioskKitIssuesListener kioskKitIssuesListener, final boolean callGlobalListener) {
        // Without a date, nextDay is the current moment as-is. With a date, it is moved to
        // midnight at the start of the following day, so that whole day is excluded. For example,
        // day D at 15:30 becomes day D+1 at 00:00.
        Calendar c = Calendar.getInstance();
        if (fromDate != null) {

            c.setTime(fromDate);
            // Reset time to zero
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);

            // Add one to get the idea that "fromDate" is excluded, not included
            c.add(Calendar.DATE, 1);
        }
        final Date nextDay = c.getTime();
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // A null or empty title id is skipped silently, so the listener is never called.
                if (!TextUtils.isEmpty(titleId)) {
                    _connectionHelper.getLatestIssueForTitle(titleId, nextDay, _issueAvailability, new AllIssuesListener() {
                        @Override
                        public void onAllIssuesFinished(final String titleId, final List<IssueInfo> allIssues, final ConnectionError error) {
                            BaseAsyncTask<Void, Void, Void> saveIssueAsyncTask = new BaseAsyncTask<Void, Void, Void>() {
                                private ConnectionError _connectionError;
                                private Title _currentTitle;
                                private List<Issue> _issuesFromTitle;

                                @Override
                                protected Void doInBackground(Void... params) {
                                    _connectionError = error;
                                    _issuesFromTitle = new ArrayList<>();
                                    // The title is read from the database even when the request
                                    // failed, so the listener gets the stored title alongside the
                                    // error.
                                    _currentTitle = getTitleWithId(titleId);
                                    // A successful response with no issues is turned into a
                                    // NoIssuesError. The listener then gets an empty list, not
                                    // null, together with that error.
                                    if (error.getType() == ConnectionError.ConnectionErrorType.NoError) {
                                        if (!allIssues.isEmpty()) {
                                            _issuesFromTitle.addAll(updateIssuesInDatabase(_currentTitle, allIssues, true));
                                        } else {
                                            _connectionError = _connectionErrorFactory.getError(ConnectionError.ConnectionErrorType.NoIssuesError);
                                        }
                                    }
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void aVoid) {
                                    super.onPostExecute(aVoid);
                                    // Unlike requestIssuesForTitleWithId, this path notifies the
                                    // global listener and the caller even when the request failed,
                                    // because the background task always runs.
                                    if (callGlobalListener) {
                                        performIssueListUpdated();
                                    }
                                    if (kioskKitIssuesListener != null) {
                                        kioskKitIssuesListener.onIssuesUpdated(_currentTitle, _issuesFromTitle, _connectionError);
                                    }
                                }
                            };
                            saveIssueAsyncTask.submit();

                        }
                    });
                }
            }
        };
        executeDPConnectionTask(task);
    }

    /**
     * Read from the database the issues of the title published after the given date, newest first.
     *
     * @param titleId
     * @param fromDate
     * @return the issues found, or null if the query failed
     */
    @Nullable
    public List<Issue> getLatestIssueForTitleWithIdFromDatabase(String titleId, Date fromDate) {
        // Returns issues of the title published strictly after fromDate, newest first. Any
        // exception is printed and turns into a null result, so callers must check for null. The
        // column names are plain strings and must match the stored Issue columns.
        try {
            QueryBuilder<Issue, String> issueQB = _dataController.getIssueDao().queryBuilder();
            // gt excludes issues published exactly at fromDate.
            issueQB.where()
                    .eq("titleId", titleId)
                    .and()
                    .gt("publicationDate", fromDate);
            issueQB.orderBy("publicationDate", false);
            return issueQB.query();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Request all the available issues for a title, designated by it's ID.
     *
     * @param titleId
     * @param kioskKitIssuesListener
     */

    public void requestIssuesForTitleWithId(final String titleId, Date date, Map<String, Object> issueFields, final KioskKitIssuesListener kioskKitIssuesListener, final boolean callGlobalListener, final int limit, final int offset) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // A null or empty title id is skipped silently, so the listener is never called.
                if (!TextUtils.isEmpty(titleId)) {
                    // A null date becomes the epoch, so issues are not filtered by start date.
                    _connectionHelper.getIssuesForTitle(titleId, date != null ? date : new Date(0), _issueAvailability, issueFields, new AllIssuesPaginatedListener() {
                        @Override
                        public void onAllIssuesFinished(final String titleId, final List<IssueInfo> allIssues, final boolean moreToLoad, final ConnectionError error) {
                            // On error no background task runs and the global issue-list listener
                            // is not notified. The caller's listener gets a null title, a null
                            // list and, if paginated, moreToLoad false, so callers must handle
                            // nulls here.
                            if (error.getType() == ConnectionError.ConnectionErrorType.NoError) {
                                BaseAsyncTask<Void, Void, Void> saveIssueAsyncTask = new BaseAsyncTask<Void, Void, Void>() {
                                    private ConnectionError _connectionError;
                                    private Title _currentTitle;
                                    private List<Issue> _issuesFromTitle;

                                    @Override
                                    protected Void doInBackground(Void... params) {
                                        _connectionError = error;
                                        _issuesFromTitle = new ArrayList<>();
                                        _currentTitle = getTitleWithId(titleId);
                                        if (error.getType() == ConnectionError.ConnectionErrorType.NoError) {
                                            if (!allIssues.isEmpty()) {
                                                _issuesFromTitle.addAll(updateIssuesInDatabase(_currentTitle, allIssues, true));
                                            } else {
                                                _connectionError = _connectionErrorFactory.getError(ConnectionError.ConnectionErrorType.NoIssuesError);
                                            }
                                        }
                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(Void aVoid) {
                                        super.onPostExecute(aVoid);
                                        if (callGlobalListener) {
                                            performIssueListUpdated();
                                        }
                                        if (kioskKitIssuesListener != null) {
                                            // Paginated listeners also receive moreToLoad, while
                                            // plain listeners get only the title, issues and
                                            // error.
                                            if (kioskKitIssuesListener instanceof KioskKitIssuesPaginatedListener) {
                                                ((KioskKitIssuesPaginatedListener) kioskKitIssuesListener).onIssuesUpdated(_currentTitle, _issuesFromTitle, moreToLoad, _connectionError);
                                            } else {
                                                kioskKitIssuesListener.onIssuesUpdated(_currentTitle, _issuesFromTitle, _connectionError);
                                            }
                                        }
                                    }
                                };
                                saveIssueAsyncTask.submit();
                            } else {
                                if (kioskKitIssuesListener != null) {
                                    if (kioskKitIssuesListener instanceof KioskKitIssuesPaginatedListener) {
                                        ((KioskKitIssuesPaginatedListener) kioskKitIssuesListener).onIssuesUpdated(null, null, false, error);
                                    } else {
                                        kioskKitIssuesListener.onIssuesUpdated(null, null, error);
                                    }
                                }
                            }
                        }

                        // Only the paginated callback is handled. The non-paginated overload is
                        // required by the interface and left empty.
                        @Override
                        public void onAllIssuesFinished(String titleId, List<IssueInfo> allIssues, ConnectionError error) {

                        }
                    }, limit, offset);
                }
            }
        };
        executeDPConnectionTask(task);
    }


    public void requestIssuesForTitleWithId(final String titleId, final KioskKitIssuesListener kioskKitIssuesListener, final boolean callGlobalListener) {
        // Starts from the epoch with no extra issue fields and passes 0 for both limit and offset.
        requestIssuesForTitleWithId(titleId, new Date(0), null, kioskKitIssuesListener, callGlobalListener, 0, 0);
    }

    @Deprecated
    public void requestIssuesForTitleWithId(final String titleId, final KioskKitIssuesListener kioskKitIssuesListener) {
        requestIssuesForTitleWithId(titleId, kioskKitIssuesListener, true);
    }

}
