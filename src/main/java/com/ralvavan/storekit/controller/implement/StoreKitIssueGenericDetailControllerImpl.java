/*
 * Loads one issue by id, or the issues of the same title, for a generic issue detail view and
 * passes the issue manager's answers to a single listener. The listener is stored by the first
 * load call made while none is stored. Later calls still start their load, but they report to that
 * first listener even if they pass a different one. Only the single-issue callback and the
 * per-title callback forward anything; the other callbacks do nothing.
 */
package com.ralvavan.storekit.controller.implement;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.interfaces.StoreKitIssueGenericDetailControllerInterface;
import com.ralvavan.storekit.listener.StoreKitIssueGenericDetailControllerListener;

import java.util.List;
import java.util.Map;

public class StoreKitIssueGenericDetailControllerImpl implements StoreKitIssueGenericDetailControllerInterface
{
    protected Context _context;
    protected IssueManagerInterface _issueManager;

    /**
     * Kept from the first load call and never replaced, so any result callback reaches this
     * listener.
     */
    private StoreKitIssueGenericDetailControllerListener _storeKitIssueControllerListener;

    public StoreKitIssueGenericDetailControllerImpl(Context context)
    {
        this._context = context;
        _issueManager = StoreKitApplication.getInstance().getKioskKitManagerFactory().getIssueManager();
    }

    @Override
    public void loadIssue(String issueId, StoreKitIssueGenericDetailControllerListener storeKitIssueControllerListener)
    {
        if (_storeKitIssueControllerListener == null)
        {
            _storeKitIssueControllerListener = storeKitIssueControllerListener;
        }
        // The answer arrives in onRequestIssueKioskGot on this controller.
        _issueManager.retrieveIssueById(issueId, this);
    }

    @Override
    public void loadSimilarIssues(Issue issue, StoreKitIssueGenericDetailControllerListener storeKitIssueControllerListener)
    {
        if (_storeKitIssueControllerListener == null)
        {
            _storeKitIssueControllerListener = storeKitIssueControllerListener;
        }
        // Only the issue's title bundle id is used, and the results arrive in
        // onRequestIssueKiosksForTitleGot.
        _issueManager.retrieveIssuesForTitleId(issue.getTitleBundleId(), this, false, true);
    }

    @Override
    public void onRequestIssueKioskGot(@NonNull IssueKiosk issueKiosk, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error)
    {
        // The issue and the error are passed through unchanged, and the error may be null.
        _storeKitIssueControllerListener.issueLoaded(issueKiosk, error);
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
        // The whole list for the title is forwarded as it came, together with its error.
        _storeKitIssueControllerListener.similarIssuesLoaded(issueKiosks, error);
    }

    @Override
    public void onRequestSourceForIssueGot(@NonNull String issueId, @NonNull Source source, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error)
    {

    }
}
