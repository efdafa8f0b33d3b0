package com.ralvavan.dp.kiosksearch;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.ralvavan.dp.kiosksearch.fragment.SearchSectionFragment;
import com.ralvavan.dp.kiosksearch.fragmentinterface.SearchFragmentListener;
import com.ralvavan.dp.kiosksearch.fragmentinterface.SearchRecoveryListener;
import com.ralvavan.dp.kiosksearch.manager.LibrarySearchManager;
import com.ralvavan.dp.kiosksearch.manager.StoreSearchManager;
import com.ralvavan.dp.kiosksearch.managerinterface.IKioskSearchManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Results of one query (ACTION_SEARCH), in the tabs "All" and one per section. The store is
 * searched, or the library when the search's app data holds SEARCH_IN_LIBRARY. Each tab listens to
 * the search manager while its view exists; results received before are given to it at once.
 */
public class SearchableActivity extends AppCompatActivity implements SearchRecoveryListener {

    /**
     * Boolean of the search's app data (SearchManager.APP_DATA): search the library.
     */
    public static final String SEARCH_IN_LIBRARY = "SEARCH_IN_LIBRARY";

    /**
     * Set once results are shown, until the screen the search came from has cleared its search view.
     */
    private static boolean _hasToClearSearch;

    private IKioskSearchManager _searchManager;
    private TabLayout _tabLayout;
    private List<String> _tabNames;

    /**
     * Called when a screen builds its search view: a new search view has nothing to clear.
     */
    public static void initSearch(Activity activity) {
        _hasToClearSearch = false;
    }

    /**
     * Called when a screen with a search view comes back: after a search, its query is cleared, the
     * view closed and the keyboard hidden.
     */
    public static void clearSearchModuleIfNeeded(Activity activity, SearchView searchView, Window window) {
        if (_hasToClearSearch && searchView != null) {
            _hasToClearSearch = false;
            searchView.setQuery("", false);
            searchView.setIconified(true);
            searchView.clearFocus();
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(window.getDecorView().getWindowToken(), 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchable_activity);
        _hasToClearSearch = true;

        String query = getIntent().getStringExtra(SearchManager.QUERY);
        Bundle appData = getIntent().getBundleExtra(SearchManager.APP_DATA);
        boolean inLibrary = appData != null && appData.getBoolean(SEARCH_IN_LIBRARY);
        setTitle(query);

        _searchManager = inLibrary ? new LibrarySearchManager(this) : new StoreSearchManager(this);
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                _searchManager.addFragmentListener((SearchFragmentListener) f);
            }

            @Override
            public void onFragmentViewDestroyed(FragmentManager fm, Fragment f) {
                _searchManager.removeFragmentListener((SearchFragmentListener) f);
            }
        }, false);

        // The same sections as the manager's; "All" shows all of them.
        final ArrayList<String> sections = new ArrayList<>(Arrays.asList(getResources().getStringArray(inLibrary ? R.array.search_in_library : R.array.search_in_store)));
        _tabNames = new ArrayList<>(sections);
        _tabNames.add(0, "All");

        ViewPager viewPager = (ViewPager) findViewById(R.id.search_view_pager);
        viewPager.setOffscreenPageLimit(_tabNames.size());
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                String tabName = _tabNames.get(position);
                return SearchSectionFragment.newInstance(SearchableActivity.this, tabName, position == 0 ? sections : new ArrayList<>(Collections.singletonList(tabName)));
            }

            @Override
            public int getCount() {
                return _tabNames.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return _tabNames.get(position);
            }
        });
        _tabLayout = (TabLayout) findViewById(R.id.search_tab_layout);
        _tabLayout.setupWithViewPager(viewPager);

        _searchManager.launchSearch(query, this);
    }

    @Override
    public void updateTab(String tabName, int number) {
        TabLayout.Tab tab = _tabLayout.getTabAt(_tabNames.indexOf(tabName));
        if (tab != null) {
            tab.setText(tabName + " (" + number + ")");
        }
    }
}
