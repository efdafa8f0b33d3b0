/*
 * Callbacks about login, the issue list and issue content, most of them receiving the
 * KioskKitController.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.model.Issue;

import java.util.List;

public interface KioskKitControllerListener {

    void onLoginCompleted(KioskKitController controller);

    void onLoginFailed(KioskKitController controller, ConnectionError error);

    void onIssueListUpdated(KioskKitController controller);

    void onIssueContentUpdated(KioskKitController controller, Issue issue);

    void onError(KioskKitController controller, ConnectionError error);

    /**
     * The only method here without the controller; it receives the list of issues alone.
     */
    void canRemoveDataForIssue(List<Issue> issues);
}
