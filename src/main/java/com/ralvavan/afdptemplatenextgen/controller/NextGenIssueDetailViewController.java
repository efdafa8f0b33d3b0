/*
 * Wraps the issue manager so a NextGenIssueDetailViewListener receives either a single issue or
 * the issues of one title. Each public method passes an anonymous IssueManagerRequestListener to
 * the manager and forwards only the callback that matches its request. Every other callback is
 * left empty, so results reported through them never reach the listener. The requestInfo map is
 * dropped and the ConnectionError is forwarded unchanged alongside the result. No state is kept
 * between calls beyond the shared manager reference.
 */
package com.ralvavan.afdptemplatenextgen.controller;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.NextGenIssueDetailViewControllerInterface;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.issue.listener.IssueManagerRequestListener;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

import java.util.List;
import java.util.Map;

public class NextGenIssueDetailViewController implements NextGenIssueDetailViewControllerInterface {

    /**
     * Taken from the application's manager factory when the controller is constructed; both
     * methods share this one manager.
     */
    private IssueManagerInterface _issueManager = NextGenApplication.getInstance().getKioskKitManagerFactory().getIssueManager();

    @Override
    public void getIssueById(@NonNull String issueId, final NextGenIssueDetailViewListener listener) {
        // Only onRequestIssueKioskGot is forwarded for this request.
        _issueManager.retrieveIssueById(issueId, new IssueManagerRequestListener() {
            @Override
            public void onRequestSourceForIssueGot(@NonNull String issueId, @NonNull Source source, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError connectionError) {

            }

            @Override
            public void onRequestIssueKioskGot(@Nullable IssueKiosk issueKiosk, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError connectionError) {
                // A null listener is accepted and the result is then dropped; the kiosk is passed
                // on without a null check, so the listener must handle a null kiosk.
                if (listener != null) {
                    listener.onIssueGot(issueKiosk, connectionError);
                }
            }

            @Override
            public void onRequestIssueKiosksGot(@NonNull List<IssueKiosk> issueKiosks, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError connectionError) {

            }

            @Override
            public void onRequestIssueKiosksForCategoryGot(@NonNull String categoryId, @NonNull List<IssueKiosk> issueKiosks, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError connectionError) {

            }

            @Override
            public void onRequestIssueKiosksForTitleGot(@NonNull String titleId, @NonNull List<IssueKiosk> issueKiosks, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError connectionError) {

            }
        });
    }

    @Override
    public void getIssuesByTitleId(@NonNull String titleId, final NextGenIssueDetailViewListener listener) {
        // Here only onRequestIssueKiosksForTitleGot is forwarded; its titleId argument is not
        // compared with the requested titleId.
        _issueManager.retrieveIssuesForTitleId(titleId, new IssueManagerRequestListener() {
            @Override
            public void onRequestSourceForIssueGot(@NonNull String issueId, @NonNull Source source, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError connectionError) {

            }

            @Override
            public void onRequestIssueKioskGot(@Nullable IssueKiosk issueKiosk, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError connectionError) {

            }

            @Override
            public void onRequestIssueKiosksGot(@NonNull List<IssueKiosk> issueKiosks, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError connectionError) {

            }

            @Override
            public void onRequestIssueKiosksForCategoryGot(@NonNull String categoryId, @NonNull List<IssueKiosk> issueKiosks, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError connectionError) {

            }

            @Override
            public void onRequestIssueKiosksForTitleGot(@NonNull String titleId, @NonNull List<IssueKiosk> issueKiosks, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError connectionError) {
                // The list and error are forwarded as received, with no check on whether the list
                // is empty; a null listener drops the result.
                if (listener != null) {
                    listener.onIssuesGot(issueKiosks, connectionError);
                }
            }
        });
    }
}
