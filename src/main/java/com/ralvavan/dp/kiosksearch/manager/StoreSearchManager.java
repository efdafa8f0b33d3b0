/*
 * Searches the store. launchSearch sends a request for each configured section (categories, titles
 * and issues), and each request is answered on this object. Every answer reports its count through
 * updateTab, is cached in _resultsRetrieved, and calls requestResultsFromListener. That method
 * resends every cached section to the registered fragments, which skip what they have already
 * applied. Issues need a second request for the names of their titles, so they are cached only
 * together with those titles under TitlesForIssues.
 */
package com.ralvavan.dp.kiosksearch.manager;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.service.title.listener.TitleServiceListener;
import com.ralvavan.dp.kiosksearch.R;
import com.ralvavan.dp.kiosksearch.SearchableActivity;
import com.ralvavan.dp.kiosksearch.fragmentinterface.SearchFragmentListener;
import com.ralvavan.dp.kiosksearch.fragmentinterface.SearchRecoveryListener;
import com.ralvavan.dp.kioskwidgets.manager.category.listener.CategoryManagerRequestListener;
import com.ralvavan.dp.kioskwidgets.manager.issue.listener.IssueManagerRequestListener;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StoreSearchManager extends KioskSearchManagerImpl implements IssueManagerRequestListener, TitleServiceListener, CategoryManagerRequestListener {

    public StoreSearchManager(SearchableActivity searchableActivity) {
        super(searchableActivity);
    }


    @Override
    public void launchSearch(String query, SearchRecoveryListener searchRecoveryListener) {
        super.launchSearch(query, searchRecoveryListener);

        // Requests start only for configured sections, so a section not in search_in_store never
        // gets a cached result.
        if (_allSectionsToDisplay.contains("Categories")) {
            _categoryManager.retrieveCategoriesWithTerm(query, null, this);
        }

        if (_allSectionsToDisplay.contains("Titles")) {
            _titleManager.requestTitlesWithSearchTerm(query, null, this);
        }

        // Issues are requested last, and their answer triggers a further title request before
        // anything is cached.
        if (_allSectionsToDisplay.contains("Issues")) {
            _issueManager.retrieveIssuesWithTerm(query, this);
        }
    }

    @Override
    protected void retrieveWantedSections() {
        // Sections come from the search_in_store string array and are matched against the literal
        // names used below.
        _allSectionsToDisplay = new ArrayList<>(Arrays.asList(_searchableActivity.getResources().getStringArray(R.array.search_in_store)));
    }

    @Override
    protected void requestResultsFromListener() {
        // Sections are walked in configured order, and those with no answer yet are skipped, so
        // each call sends whatever has arrived so far. For example, if only Titles has arrived,
        // only the title listeners are called.
        for (String section : _allSectionsToDisplay) {
            Pair<List<?>, ConnectionError> resultsGot = _resultsRetrieved.get(section);
            if (resultsGot == null) {
                continue;
            }

            if (section.equals("Issues")) {
                // Never null here, because Issues and TitlesForIssues are stored only together, in
                // the issue callback.
                Pair<List<?>, ConnectionError> titlesInfoGot = _resultsRetrieved.get("TitlesForIssues");

                Map<String, String> titlesInfo = new HashMap<>();
                for (Title title : (List<Title>) titlesInfoGot.first) {
                    titlesInfo.put(title.getId(), title.getName());
                }

                for (SearchFragmentListener searchFragmentListener : _fragmentsListenerForIssues) {
                    if (searchFragmentListener != null) {
                        searchFragmentListener.retrieveSearchIssuesGot((List<IssueKiosk>) resultsGot.first, titlesInfo, _query, resultsGot.second);
                    } else {
                        // Null entries are dropped so that later resends skip them.
                        _fragmentsListenerForIssues.remove(searchFragmentListener);
                    }
                }
            } else if (section.equals("Titles")) {
                // Titles and categories need no extra data, so their cached lists go straight to
                // the listeners.
                for(SearchFragmentListener searchFragmentListener : _fragmentsListenerForTitles) {
                    if (searchFragmentListener != null) {
                        searchFragmentListener.retrieveSearchTitlesGot((List<Title>) resultsGot.first, _query, resultsGot.second);
                    } else {
                        _fragmentsListenerForTitles.remove(searchFragmentListener);
                    }
                }
            } else if (section.equals("Categories")) {
                for(SearchFragmentListener searchFragmentListener : _fragmentsListenerForCategories) {
                    if (searchFragmentListener != null) {
                        searchFragmentListener.retrieveSearchCategoriesGot((List<Category>) resultsGot.first, _query, resultsGot.second);
                    } else {
                        _fragmentsListenerForCategories.remove(searchFragmentListener);
                    }
                }
            }
        }

    }

    /********************** RETRIEVE ISSUES **********************/
    @Override
    public void onRequestIssueKiosksGot(@NonNull final List<IssueKiosk> issueKiosks, @Nullable Map<String, Object> requestInfo, @Nullable final ConnectionError error) {
        // Distinct title bundle ids of the found issues: ten issues from three titles give three
        // ids for the title request.
        final Set<String> ids = new HashSet<>();
        for (IssueKiosk issueKiosk : issueKiosks) {
            ids.add(issueKiosk.getTitleBundleId());
        }

        // The issues are held back until their titles answer, so the tab count and both cached
        // entries are set together.
        _titleManager.requestTitleWithIds(new ArrayList<>(ids), new TitleServiceListener() {
            @Override
            public void onRequestTitlesGot(@NonNull List<Title> titles, @Nullable ConnectionError error) {
                // The count is the number of issues found, not the number of titles.
                _searchRecoveryListener.updateTab("Issues", issueKiosks.size());

                _resultsRetrieved.put("Issues", new Pair<List<?>, ConnectionError>(issueKiosks, error));
                // A null title list is stored as empty, so the name map can still be built.
                _resultsRetrieved.put("TitlesForIssues", new Pair<List<?>, ConnectionError>(titles != null ? titles : new ArrayList<Title>(), error));

                // Fragments that got other sections earlier receive them again here and ignore the
                // repeat.
                requestResultsFromListener();
            }

            @Override
            public void onRequestTitleGot(@Nullable Title title, @Nullable ConnectionError error) {
            }
        });
    }

    /********************** RETRIEVE TITLES **********************/
    @Override
    public void onRequestTitlesGot(@NonNull List<Title> titles, @Nullable ConnectionError error) {
        // On error the title service gives null: the section then shows its no-content row.
        if (titles == null) {
            titles = new ArrayList<>();
        }
        _searchRecoveryListener.updateTab("Titles", titles.size());

        // Replaces any earlier titles answer for this search; each fragment's record of applied
        // keys keeps it from applying the same query twice.
        _resultsRetrieved.put("Titles", new Pair<List<?>, ConnectionError>(titles, error));

        requestResultsFromListener();
    }

    /********************** RETRIEVE CATEGORIES **********************/
    @Override
    public void onRequestCategoriesGot(List<Category> categories, ConnectionError error) {
        // A null list becomes empty, so the tab shows zero and the fragments receive an empty
        // section.
        if (categories == null) {
            categories = new ArrayList<>();
        }
        _searchRecoveryListener.updateTab("Categories", categories.size());

        _resultsRetrieved.put("Categories", new Pair<List<?>, ConnectionError>(categories, error));

        requestResultsFromListener();
    }


    /**
     * The remaining listener callbacks do nothing in this manager.
     */
    @Override
    public void onRequestSourceForIssueGot(@NonNull String issueId, @NonNull Source source, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error) {
    }

    @Override
    public void onRequestIssueKioskGot(@Nullable IssueKiosk issueKiosk, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error) {
    }

    @Override
    public void onRequestIssueKiosksForCategoryGot(@NonNull String categoryId, @NonNull List<IssueKiosk> issueKiosks, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error) {
    }

    @Override
    public void onRequestIssueKiosksForTitleGot(@NonNull String titleId, @NonNull List<IssueKiosk> issueKiosks, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error) {
    }

    @Override
    public void onRequestTitleGot(@Nullable Title title, @Nullable ConnectionError error) {
    }

    @Override
    public void onRequestCategoryGot(@Nullable Category category, @Nullable ConnectionError error) {
    }

    @Override
    public void onRequestSubCategoriesForCategoryGot(@NonNull String categoryId, @NonNull List<Category> subcategories, @Nullable ConnectionError error) {
    }
}
