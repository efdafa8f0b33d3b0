package com.ralvavan.afdptemplatenextgen.controller.interfaces;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

import java.util.List;

/**
 * Controller for the last-read issue and for fetching issues by their IDs.
 */
public interface LastReadControllerInterface {

    /**
     * Callback for getIssuesByIds; connectionError may be null.
     */
    interface LastReadListener {
        void onLastReadListGot(List<IssueKiosk> issueKioskList, @Nullable ConnectionError connectionError);
    }

    /**
     * Start last read
     * @param context context
     * @param issueClientID issue client ID
     * @param listener kiosk dialog listener
     */
    void read(Activity context, String issueClientID, KioskDialogListener listener);

    /**
     * Get issues by their IDs
     * @param issueIds issue ID list
     * @param listener listener
     */
    void getIssuesByIds(List<String> issueIds, LastReadListener listener);

}
