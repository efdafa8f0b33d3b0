package com.ralvavan.afdptemplatenextgen.controller.interfaces;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

import java.util.List;

/**
 * Controller for the issue list of one title, which can be loaded in several pages.
 */
public interface LibraryIssuesControllerInterface {

    /**
     * Receives the first result of getIssues and also later load-more results when set through
     * setListener.
     */
    interface LibraryIssuesListener {
        void onIssuesGot(List<IssueKiosk> issueKioskList, ConnectionError connectionError);
    }

    /**
     * Load the issues for a specific title
     * @param titleId the title client ID
     * @param listener listener
     */
    void getIssues(String titleId, LibraryIssuesListener listener);

    /**
     * Is there more to load in the library?
     * @return True if there is more to fetch.
     */
    boolean isMoreToLoad();

    /**
     * Set listener. Used for load more callbacks
     * @param listener listener
     */
    void setListener(LibraryIssuesListener listener);

}
