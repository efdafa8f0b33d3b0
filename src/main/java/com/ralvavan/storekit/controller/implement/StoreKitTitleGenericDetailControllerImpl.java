/*
 * Loads a title and its issues for a generic title detail view, giving each request its own
 * anonymous callback so that separate loads share no state. loadTitleAndIssuesWithLimit chains the
 * two steps: it loads the title first and, when a title arrives, loads that title's issues with
 * the given limit and binding flag, passing both results to the caller's listener. loadTitle asks
 * the title service for the title and, if the id has not been requested yet, also asks for a
 * remote fetch whose answer re-enters the same callback. The issue loads report a title taken
 * either from the first returned issue or from the Title already loaded.
 */
package com.ralvavan.storekit.controller.implement;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.service.title.interfaces.TitleServiceInterface;
import com.ralvavan.dp.kioskkit.service.title.listener.TitleServiceListener;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.issue.listener.IssueManagerRequestListener;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.interfaces.StoreKitTitleGenericDetailControllerInterface;
import com.ralvavan.storekit.listener.StoreKitTitleGenericDetailControllerListener;

import java.util.List;
import java.util.Map;

public class StoreKitTitleGenericDetailControllerImpl implements StoreKitTitleGenericDetailControllerInterface
{
    private TitleServiceInterface _titleService;
    private IssueManagerInterface _issueManager;

    public StoreKitTitleGenericDetailControllerImpl(Context context)
    {
        _titleService = StoreKitApplication.getInstance().getKioskKitServiceFactory().getTitleService();
        _issueManager = StoreKitApplication.getInstance().getKioskKitManagerFactory().getIssueManager();
    }

    @Override
    public void loadTitleAndIssuesWithLimit(final @NonNull String titleId, final int limit, final boolean needIssueBinding, final @Nullable StoreKitTitleGenericDetailControllerListener storeKitTitleControllerListener)
    {
        // The wrapper listener both forwards to the caller's listener, which may be null, and
        // starts the issue step, so the chain runs even when nobody listens.
        loadTitle(titleId, new StoreKitTitleGenericDetailControllerListener()
        {
            @Override
            public void titleLoaded(Title title, ConnectionError error)
            {
                if (storeKitTitleControllerListener != null)
                {
                    storeKitTitleControllerListener.titleLoaded(title, error);
                }
                // With a null title no issue request is made, and the caller only receives
                // titleLoaded.
                if (title != null)
                {
                    // Passes the wrapper itself, so the issue results reach issuesTitleLoaded
                    // below and are forwarded from there.
                    loadIssuesForTitleWithLimit(title, this, limit, needIssueBinding);
                }
            }

            @Override
            public void issuesTitleLoaded(List<IssueKiosk> issuesKiosk, Title title, ConnectionError error)
            {
                if (storeKitTitleControllerListener != null)
                {
                    storeKitTitleControllerListener.issuesTitleLoaded(issuesKiosk, title, error);
                }
            }
        });
    }

    @Override
    public void loadTitle(final String titleId, final StoreKitTitleGenericDetailControllerListener storeKitTitleControllerListener)
    {
        _titleService.getTitleWithId(titleId, new TitleServiceListener()
        {
            // Belongs to this single lookup; it stops an error arriving after a success from
            // reaching the listener.
            private boolean _titleAlreadyNotified;

            @Override
            public void onRequestTitleGot(@Nullable Title title, @Nullable ConnectionError error)
            {
                // With a null listener the callback does nothing at all, including not requesting
                // a remote fetch.
                if (storeKitTitleControllerListener != null)
                {
                    // A null error or an error of type NoError counts as success.
                    if (error == null || error.getType() == ConnectionError.ConnectionErrorType.NoError)
                    {
                        boolean alreadyRequested = _titleService.hasTitleAlreadyBeenRequested(titleId);

                        if (title != null || alreadyRequested)
                        {
                            _titleAlreadyNotified = true;
                            // A null error on an id already requested is replaced by a NoError
                            // ConnectionError, so the listener gets a non-null error object in
                            // that case; in every other success it gets the error as received.
                            if (error == null && alreadyRequested)
                            {
                                notifyListener(title, new ConnectionError(ConnectionError.ConnectionErrorType.NoError, ""), storeKitTitleControllerListener);
                            }
                            else
                            {
                                notifyListener(title, error, storeKitTitleControllerListener);
                            }
                        }

                        // The fetched answer comes back to this same anonymous listener, whose
                        // _titleAlreadyNotified flag it then sees.
                        if (!alreadyRequested)
                        {
                            _titleService.requestTitleWithId(titleId, this);
                        }
                    }
                    else if (!_titleAlreadyNotified)
                    {
                        notifyListener(title, error, storeKitTitleControllerListener);
                    }
                }
            }

            @Override
            public void onRequestTitlesGot(@NonNull List<Title> titles, @Nullable ConnectionError error)
            {
            }
        });
    }

    @Override
    public void loadIssuesForTitle(String titleId, StoreKitTitleGenericDetailControllerListener storeKitTitleControllerListener)
    {
        // Delegates with a limit of -1; how that value is handled is up to the issue manager.
        loadIssuesForTitleWithLimit(titleId, storeKitTitleControllerListener, -1);
    }

    @Override
    public void loadIssuesForTitleWithLimit(final String titleId, final StoreKitTitleGenericDetailControllerListener storeKitTitleControllerListener, int limit)
    {
        _issueManager.retrieveIssuesForTitleIdAndLimit(titleId, new IssueManagerRequestListener()
        {
            @Override
            public void onRequestSourceForIssueGot(@NonNull String issueId, @NonNull Source source, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error)
            {

            }

            @Override
            public void onRequestIssueKioskGot(@Nullable IssueKiosk issueKiosk, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error)
            {

            }

            @Override
            public void onRequestIssueKiosksGot(@NonNull List<IssueKiosk> issueKiosks, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error)
            {

            }

            @Override
            public void onRequestIssueKiosksForCategoryGot(@NonNull String categoryId, @NonNull List<IssueKiosk> issueKiosks, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error)
            {

            }

            @Override
            public void onRequestIssueKiosksForTitleGot(@NonNull String titleId, @NonNull List<IssueKiosk> issueKiosks, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error)
            {
                if (storeKitTitleControllerListener != null)
                {
                    // The reported title comes from the first issue, and an empty list reports a
                    // null title.
                    storeKitTitleControllerListener.issuesTitleLoaded(issueKiosks, issueKiosks.isEmpty() ? null : issueKiosks.get(0).getTitle(), error);
                }
            }
        }, limit);
    }

    /**
     * Unlike the public overload, this one takes the id from the given Title, passes
     * needIssueBinding on, and reports that Title instead of reading one from the issues.
     */
    private void loadIssuesForTitleWithLimit(final Title title, final StoreKitTitleGenericDetailControllerListener storeKitTitleControllerListener, int limit, boolean needIssueBinding)
    {
        _issueManager.retrieveIssuesForTitleIdAndLimit(title.getId(), new IssueManagerRequestListener()
        {
            @Override
            public void onRequestSourceForIssueGot(@NonNull String issueId, @NonNull Source source, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error)
            {

            }

            @Override
            public void onRequestIssueKioskGot(@Nullable IssueKiosk issueKiosk, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error)
            {

            }

            @Override
            public void onRequestIssueKiosksGot(@NonNull List<IssueKiosk> issueKiosks, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error)
            {

            }

            @Override
            public void onRequestIssueKiosksForCategoryGot(@NonNull String categoryId, @NonNull List<IssueKiosk> issueKiosks, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error)
            {

            }

            @Override
            public void onRequestIssueKiosksForTitleGot(@NonNull String titleId, @NonNull List<IssueKiosk> issueKiosks, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error)
            {
                if (storeKitTitleControllerListener != null)
                {
                    // Reports the Title passed in, even when the list is empty.
                    storeKitTitleControllerListener.issuesTitleLoaded(issueKiosks, title, error);
                }
            }
        }, limit, needIssueBinding);
    }

    protected void notifyListener(Title title, ConnectionError error, StoreKitTitleGenericDetailControllerListener listener)
    {
        // A null listener is skipped, so callers may pass null.
        if (listener != null)
        {
            listener.titleLoaded(title, error);
        }
    }
}
