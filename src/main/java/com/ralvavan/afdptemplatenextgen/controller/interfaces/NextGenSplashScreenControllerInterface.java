/*
 * Contract for the splash screen's controller: start the download, look up a kiosk issue by id
 * with the result handed to a listener, and open the reader on an issue.
 */
package com.ralvavan.afdptemplatenextgen.controller.interfaces;

import android.app.Activity;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

import java.util.Map;

public interface NextGenSplashScreenControllerInterface {

    interface NextGenSplashScreenControllerListener {
        void onIssueKioskGot(ConnectionError connectionError, IssueKiosk issueKiosk);
    }

    void download();

    void retrieveIssueKioskById(String issueId, NextGenSplashScreenControllerListener listener);

    void startReader(Activity activity, Map<String, Object> readerExtras, IssueKiosk issueKiosk);
}
