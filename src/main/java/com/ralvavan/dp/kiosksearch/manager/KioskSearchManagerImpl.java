/*
 * Shared base of the search managers. At construction it fetches the issue, title and category
 * services from the application; it keeps the search fragments as listeners and caches the latest
 * results per section in _resultsRetrieved. Subclasses choose their sections in
 * retrieveWantedSections and start requests in launchSearch after calling super. They push cached
 * results to the listeners in requestResultsFromListener, which also runs whenever a fragment
 * registers, so a fragment added late catches up.
 */
package com.ralvavan.dp.kiosksearch.manager;

import android.support.v4.util.Pair;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.service.title.interfaces.TitleServiceInterface;
import com.ralvavan.dp.kiosksearch.SearchableActivity;
import com.ralvavan.dp.kiosksearch.fragmentinterface.SearchFragmentListener;
import com.ralvavan.dp.kiosksearch.fragmentinterface.SearchRecoveryListener;
import com.ralvavan.dp.kiosksearch.managerinterface.IKioskSearchManager;
import com.ralvavan.dp.kioskwidgets.manager.category.interfaces.CategoryManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.storekit.StoreKitApplication;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class KioskSearchManagerImpl implements IKioskSearchManager {

    protected SearchableActivity _searchableActivity;
    protected IssueManagerInterface _issueManager;
    protected TitleServiceInterface _titleManager;
    protected CategoryManagerInterface _categoryManager;
    /**
     * All three lists hold the same listeners, because add and remove update them together.
     * Copy-on-write lists let a loop remove an entry while iterating over them.
     */
    protected List<SearchFragmentListener> _fragmentsListenerForIssues;
    protected List<SearchFragmentListener> _fragmentsListenerForTitles;
    protected List<SearchFragmentListener> _fragmentsListenerForCategories;
    protected List<String> _allSectionsToDisplay;
    /**
     * Results keyed by section name, each paired with the error of its request; the map is cleared
     * when a new search starts.
     */
    protected Map<String, Pair<List<?>, ConnectionError>> _resultsRetrieved;

    protected String _query;
    protected SearchRecoveryListener _searchRecoveryListener;

    public KioskSearchManagerImpl(SearchableActivity searchableActivity) {
        _searchableActivity = searchableActivity;

        _issueManager = StoreKitApplication.getInstance().getKioskKitManagerFactory().getIssueManager();
        _titleManager = StoreKitApplication.getInstance().getKioskKitServiceFactory().getTitleService();
        _categoryManager = StoreKitApplication.getInstance().getKioskKitManagerFactory().getCategoryManager();

        _fragmentsListenerForIssues = new CopyOnWriteArrayList<>();
        _fragmentsListenerForTitles = new CopyOnWriteArrayList<>();
        _fragmentsListenerForCategories = new CopyOnWriteArrayList<>();
        _resultsRetrieved = new HashMap<>();

        // Runs before the subclass constructor body, so implementations may use only
        // _searchableActivity, which is assigned above.
        retrieveWantedSections();
    }

    @Override
    public void addFragmentListener(SearchFragmentListener fragmentListener) {
        _fragmentsListenerForIssues.add(fragmentListener);
        _fragmentsListenerForTitles.add(fragmentListener);
        _fragmentsListenerForCategories.add(fragmentListener);

        requestResultsFromListener();
    }

    @Override
    public void removeFragmentListener(SearchFragmentListener fragmentListener) {
        _fragmentsListenerForIssues.remove(fragmentListener);
        _fragmentsListenerForTitles.remove(fragmentListener);
        _fragmentsListenerForCategories.remove(fragmentListener);
    }

    @Override
    public void launchSearch(String query, SearchRecoveryListener searchRecoveryListener) {
        // Dropping old results keeps a fragment that registers later from receiving datasets of
        // the previous query.
        _resultsRetrieved.clear();

        _query = query;
        _searchRecoveryListener = searchRecoveryListener;
    }

    protected void resetDataset() {
        // This method resets the datasets of the fragments
        for(SearchFragmentListener searchFragmentListener : _fragmentsListenerForCategories) {
            if (searchFragmentListener != null) {
                searchFragmentListener.informSearchLaunched(_query);
            }
        }

    }

    protected abstract void retrieveWantedSections();

    protected abstract void requestResultsFromListener();

}
