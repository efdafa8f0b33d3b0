/*
 * Shows one search tab as a MultiSectionView with an empty placeholder section for each section
 * name it was given, then fills those sections as a search manager pushes issues, titles and
 * categories through the SearchFragmentListener callbacks. informSearchLaunched empties the view
 * and the record of applied results. After that, each callback fills one section at most once per
 * query, and only when this tab is that section's tab or the All tab.
 */
package com.ralvavan.dp.kiosksearch.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kiosksearch.R;
import com.ralvavan.dp.kiosksearch.SearchableActivity;
import com.ralvavan.dp.kiosksearch.fragmentinterface.SearchFragmentListener;
import com.ralvavan.dp.kiosksearch.view.MultiSectionView;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchSectionFragment extends Fragment implements SearchFragmentListener {

    private static final String SECTIONS_TO_DISPLAY = "SSF_sections_to_display";
    private static final String TAB_NAME = "SSF_tab_name";
    private String _tabName;
    private List<String> _sectionsToDisplay;
    private SearchableActivity _activity;
    private MultiSectionView _multiSectionView;
    /**
     * Keys of section-and-query pairs already applied to the view. The managers resend every
     * stored result each time a new one arrives, so this list stops the same dataset from being
     * set again.
     */
    private List<String> _alreadySet;

    /**
     * Fields are set directly rather than through an arguments Bundle, so after the system
     * recreates the fragment they come back only from the state saved in onSaveInstanceState.
     */
    public static SearchSectionFragment newInstance(@NonNull SearchableActivity activity, @NonNull String tabName, @NonNull List<String> sectionsToDisplay) {
        SearchSectionFragment fragment = new SearchSectionFragment();

        fragment._tabName = tabName;
        fragment._sectionsToDisplay = sectionsToDisplay;
        fragment._alreadySet = new ArrayList<>();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // A recreated fragment did not go through newInstance, so _alreadySet must be built here
        // as well, or the clear below would have no list to work on.
        if (savedInstanceState != null) {
            _tabName = savedInstanceState.getString(TAB_NAME);
            _sectionsToDisplay = savedInstanceState.getStringArrayList(SECTIONS_TO_DISPLAY);
            _alreadySet = new ArrayList<>();
        }

        View view = inflater.inflate(R.layout.search_section_fragment, container, false);

        _multiSectionView = (MultiSectionView) view.findViewById(R.id.search_recycler_view);

        // A fresh view holds only empty sections, so the record of applied results is dropped and
        // the manager's next resend fills them again.
        _alreadySet.clear();

        // If a section is contained in the sectionsToDisplay, we load an empty category.
        // The real dataset will be loaded further using the datasets retrieved from different requests
        if (_sectionsToDisplay != null) {
            for (String section : _sectionsToDisplay) {
                _multiSectionView.createEmptyCategory(section);
            }
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(TAB_NAME, _tabName);
        // The cast requires the list given to newInstance to be an ArrayList.
        outState.putStringArrayList(SECTIONS_TO_DISPLAY, (ArrayList<String>) _sectionsToDisplay);
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        Log.d("Search_Debug", _tabName + " is now visible");
    }

    @Override
    public void onAttach(Activity activity) {
        // The host must be a SearchableActivity; any other host makes this cast throw
        // ClassCastException.
        _activity = (SearchableActivity) activity;

        super.onAttach(activity);
    }

    @TargetApi(23)
    @Override
    public void onAttach(Context context) {
        _activity = (SearchableActivity) context;

        super.onAttach(context);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public String getTab() {
        return _tabName;
    }

    /**
     * Builds one key from the section name and the query, so the pair Titles with query news is
     * applied once and a new query gives a new key.
     */
    private String alreadySetId(Object ... objItems) {
        return StringUtils.join(objItems, " ");
    }

    @Override
    public void informSearchLaunched(@NonNull String query) {
        // _alreadySet is cleared with the dataset, so results for this launch are applied even
        // when the query is the same as before.
        _alreadySet.clear();
        _multiSectionView.resetDataset();
    }

    @Override
    public void retrieveSearchIssuesGot(@NonNull List<IssueKiosk> issues, Map<String, String> titlesInfo, @NonNull String query, ConnectionError error) {
        String alreadySetId = alreadySetId("Issues", query);

        // Issue results are taken only by a tab named Issues or All; every other tab ignores them.
        if (!_alreadySet.contains(alreadySetId) && (_tabName.equals("Issues") || _tabName.equals("All"))) {
                _alreadySet.add(alreadySetId);
                _multiSectionView.setQuery(query);
                // Issues are the only section that also gets titlesInfo, the map of title ids to
                // names built by the managers.
                _multiSectionView.setDataset(issues, "Issues", titlesInfo, error);
        }
    }

    @Override
    public void retrieveSearchTitlesGot(@NonNull List<Title> titles, @NonNull String query, ConnectionError error) {
        String alreadySetId = alreadySetId("Titles", query);

        if (!_alreadySet.contains(alreadySetId) && (_tabName.equals("Titles") || _tabName.equals("All"))) {
            Log.e("Search_Debug", "REQUEST IT " + query + " : Titles for " + _tabName + " = " + titles.size());

            _alreadySet.add(alreadySetId);
            _multiSectionView.setQuery(query);
            _multiSectionView.setDataset(titles, "Titles", null, error);
        }
    }

    @Override
    public void retrieveSearchCategoriesGot(@NonNull List<Category> categories, @NonNull String query, ConnectionError error) {
        String alreadySetId = alreadySetId("Categories", query);

        // Categories reach only the Categories and All tabs, and they need no title map, so null
        // is passed.
        if (!_alreadySet.contains(alreadySetId) && (_tabName.equals("Categories") || _tabName.equals("All"))) {
            Log.e("Search_Debug", "REQUEST IT " + query + " : Categories for " + _tabName + " = " + categories.size());

            _alreadySet.add(alreadySetId);
            _multiSectionView.setQuery(query);
            _multiSectionView.setDataset(categories, "Categories", null, error);
        }
    }
}
