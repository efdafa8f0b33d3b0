/*
 * Loads the purchased issues of one title a page at a time, ordered by publication date, and
 * passes each page to a listener. getIssues adds the title to the filter and requests
 * _requestLimit issues starting at _offset. The response callback reads the "MoreToLoad" flag from
 * the request info; when it is true, _offset moves forward one page so the next request continues
 * where this one stopped. The other manager callbacks are empty.
 */
package com.ralvavan.afdptemplatenextgen.controller;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.LibraryIssuesControllerInterface;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.request.PurchasedIssueFilter;
import com.ralvavan.dp.connection.model.request.PurchasedIssueOrder;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.issue.listener.IssueManagerRequestListener;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

import java.util.List;
import java.util.Map;

public class LibraryIssuesController implements LibraryIssuesControllerInterface, IssueManagerRequestListener {

    /**
     * Page size is MAX_GRID_COLUMNS × GRID_LINE_LIMIT = 6 × 6 = 36 issues.
     */
    protected static final int MAX_GRID_COLUMNS = 6;
    protected static final int GRID_LINE_LIMIT = 6;

    protected IssueManagerInterface _issueManager;
    protected LibraryIssuesListener _listener;

    /**
     * With the default limit, successive pages start at offsets 0, 36, 72 and so on.
     */
    protected int _requestLimit = MAX_GRID_COLUMNS * GRID_LINE_LIMIT;
    protected int _offset = 0;
    /**
     * Stays false until a response reports more issues.
     */
    protected boolean _moreToLoad;

    @Override
    public boolean isMoreToLoad() {
        return _moreToLoad;
    }

    private PurchasedIssueFilter _purchasedIssueFilter;
    private PurchasedIssueOrder _purchasedIssueOrder;

    public LibraryIssuesController(Context context) {
        _issueManager = NextGenApplication.getInstance().getKioskKitManagerFactory().getIssueManager();

        _purchasedIssueFilter = new PurchasedIssueFilter();
        _purchasedIssueOrder = new PurchasedIssueOrder();
        _purchasedIssueOrder.addPurchasedOrderField(PurchasedIssueOrder.PurchasedFieldOrderEnum.publicationDate);
    }

    @Override
    public void setListener(LibraryIssuesListener listener) {
        _listener = listener;
    }

    @Override
    public void getIssues(String titleId, LibraryIssuesListener listener) {
        // Cleared before each request and set again only by a response. Results go to the listener
        // given to setListener, not the one passed here.
        _moreToLoad = false;
        setPurchasedFilter(titleId);
        callRetrieveIssuesByTitleId(titleId);
    }

    protected void setPurchasedFilter(String titleId) {
        _purchasedIssueFilter.addTitleId(titleId);
    }

    protected void callRetrieveIssuesByTitleId(String titleId) {
        // _requestLimit and _offset select the page; the boolean argument is true only for the
        // first page, at offset 0.
        _issueManager.retrievePurchasedIssuesFiltered(_requestLimit, _offset, null, _purchasedIssueFilter, _purchasedIssueOrder, _offset == 0, this, false, false);
    }

    @Override
    public void onRequestSourceForIssueGot(@NonNull String issueId, @NonNull Source source, @Nullable Map<String, Object> map, @Nullable ConnectionError connectionError) {

    }

    @Override
    public void onRequestIssueKiosksForCategoryGot(@NonNull String categoryId, @NonNull List<IssueKiosk> issueKiosks, @Nullable Map<String, Object> map, @Nullable ConnectionError connectionError) {

    }

    @Override
    public void onRequestIssueKioskGot(@NonNull IssueKiosk issueKiosk, @Nullable Map<String, Object> map, @Nullable ConnectionError connectionError) {

    }

    @Override
    public void onRequestIssueKiosksForTitleGot(@NonNull String titleId, @NonNull List<IssueKiosk> list, @Nullable Map<String, Object> map, @Nullable ConnectionError connectionError) {

    }

    @Override
    public void onRequestIssueKiosksGot(@NonNull List<IssueKiosk> issueKiosks, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error) {

        // The offset moves only on a successful response (no error, or type NoError) that carries
        // "MoreToLoad". Otherwise _moreToLoad keeps its value. For example, offset 0 with
        // MoreToLoad true gives offset 36.
        if ((error == null || error.getType() == ConnectionError.ConnectionErrorType.NoError) && requestInfo != null && requestInfo.containsKey("MoreToLoad")) {
            _moreToLoad = (boolean) requestInfo.get("MoreToLoad");
            if (_moreToLoad) {
                _offset += _requestLimit;
            }
        }

        // The list is forwarded even when the request failed, together with the error.
        if (_listener != null) {
            _listener.onIssuesGot(issueKiosks, error);
        }
    }

}
