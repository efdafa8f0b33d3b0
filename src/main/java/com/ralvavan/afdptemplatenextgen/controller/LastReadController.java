/*
 * Looks up issues for a last-read list and opens an issue for reading, both through the issue
 * manager taken from the application at construction. getIssuesByIds asks for issues by id. When
 * the batch arrives, an AsyncTask reorders it in the background to match the id list and then
 * reports it. read fetches one issue and picks its best content source. When there is one, it
 * records the reading, opens the issue and sends an analytics event. Each request passes an
 * anonymous listener that acts on one callback and leaves the others empty.
 */
package com.ralvavan.afdptemplatenextgen.controller;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.afdptemplatemodule.utils.KioskUtils;
import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.LastReadControllerInterface;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.issue.listener.IssueManagerRequestListener;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LastReadController implements LastReadControllerInterface {

    /**
     * Shared by both requests; read also installs a dialog listener on it.
     */
    private IssueManagerInterface _issueManager;

    public LastReadController() {
        _issueManager = NextGenApplication.getInstance().getKioskKitManagerFactory().getIssueManager();
    }

    @Override
    public void getIssuesByIds(final List<String> ids, final LastReadListener listener) {
        _issueManager.retrieveIssuesByIds(ids, new IssueManagerRequestListener() {

            @Override
            public void onRequestIssueKiosksForCategoryGot(@NonNull String categoryId, @NonNull List<IssueKiosk> list, @Nullable Map<String, Object> map, @Nullable ConnectionError connectionError) {

            }

            @Override
            public void onRequestSourceForIssueGot(@NonNull String issueId, @NonNull Source source, @Nullable Map<String, Object> map, @Nullable ConnectionError connectionError) {

            }

            @Override
            public void onRequestIssueKioskGot(@Nullable IssueKiosk issueKiosk, @Nullable Map<String, Object> map, @Nullable ConnectionError connectionError) {

            }

            @Override
            public void onRequestIssueKiosksForTitleGot(@NonNull String titleId, @NonNull List<IssueKiosk> list, @Nullable Map<String, Object> map, @Nullable ConnectionError connectionError) {

            }

            @Override
            public void onRequestIssueKiosksGot(@NonNull final List<IssueKiosk> issueKiosks, @Nullable Map<String, Object> map, @Nullable final ConnectionError connectionError) {
                // Sorting runs in doInBackground, off the main thread; onPostExecute runs on the
                // main thread. sortList removes matched items from issueKiosks, so that list is
                // changed.
                new AsyncTask<Void, Void, List<IssueKiosk>>() {
                    @Override
                    protected List<IssueKiosk> doInBackground(Void... params) {
                        return sortList(ids, issueKiosks);
                    }

                    @Override
                    protected void onPostExecute(List<IssueKiosk> list) {
                        // A null or empty result is not reported at all, even when connectionError
                        // is set.
                        if (listener != null && list != null && !list.isEmpty()) {
                            // The connection error, if any, is passed along with the sorted list.
                            listener.onLastReadListGot(list, connectionError);
                        }

                    }
                }.execute();

            }
        });
    }

    @Override
    public void read(final Activity activity, String issueId, final KioskDialogListener dialogListener) {

        _issueManager.retrieveIssueById(issueId, new IssueManagerRequestListener() {
            @Override
            public void onRequestIssueKiosksForCategoryGot(@NonNull String categoryId, @NonNull List<IssueKiosk> list, @Nullable Map<String, Object> map, @Nullable ConnectionError connectionError) {

            }

            @Override
            public void onRequestSourceForIssueGot(@NonNull String issueId, @NonNull Source source, @Nullable Map<String, Object> map, @Nullable ConnectionError connectionError) {

            }

            @Override
            public void onRequestIssueKioskGot(@Nullable IssueKiosk issueKiosk, @Nullable Map<String, Object> map, @Nullable ConnectionError connectionError) {
                if (issueKiosk != null) {
                    // Only a CONTENT source can be opened here; when none exists the request ends
                    // silently, with nothing saved, opened or logged.
                    SourceKiosk sourceKiosk = IssueKioskUtils.getBestSource(activity, issueKiosk, SourceInfo.SourceType.CONTENT);
                    if (sourceKiosk != null) {
                        // The reading is saved and the dialog listener set before read is called,
                        // so both are in place when the issue opens.
                        KioskUtils.saveLastReading(activity, issueKiosk);
                        _issueManager.setReadDialogListener(dialogListener);
                        _issueManager.read(activity, issueKiosk, sourceKiosk.getId(), null);
                        // The "/Read" analytics event is sent only after read has been called.
                        KioskUtils.sendAnalyticsEvents(issueKiosk, "/Read");
                    }
                }
            }

            @Override
            public void onRequestIssueKiosksForTitleGot(@NonNull String titleId, @NonNull List<IssueKiosk> list, @Nullable Map<String, Object> map, @Nullable ConnectionError connectionError) {

            }

            @Override
            public void onRequestIssueKiosksGot(@NonNull List<IssueKiosk> issueKiosks, @Nullable Map<String, Object> map, @Nullable ConnectionError connectionError) {

            }
        });
    }

    /**
     * Returns listToSort's issues in the order of sortedList. For each id it scans the remaining
     * issues, takes the first with that id and removes it, so a repeated id cannot pick the same
     * issue twice. Ids with no issue are skipped, and issues whose id is not listed are dropped.
     * For example, ids [b, a, c] and issues [a, b] give [b, a]. listToSort must be modifiable.
     */
    private List<IssueKiosk> sortList(@NonNull List<String> sortedList, @NonNull List<IssueKiosk> listToSort) {

        // Sized to the id count, which is the largest the result can be.
        List<IssueKiosk> result = new ArrayList<>(sortedList.size());

        for (String id : sortedList) {
            Iterator<IssueKiosk> iterator = listToSort.iterator();
            while (iterator.hasNext()) {
                IssueKiosk issue = iterator.next();
                if (id.equals(issue.getId())) {
                    result.add(issue);
                    iterator.remove();
                    break;
                }
            }
        }

        return result;
    }
}
