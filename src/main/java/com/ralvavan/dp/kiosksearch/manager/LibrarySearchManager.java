/*
 * Searches the user's library. launchSearch asks the issue manager for library issues matching the
 * term and also queries notes and bookmarks, whose counts are only logged. When issues arrive they
 * are accumulated, the Issues tab count is reported, and the distinct titles of those issues are
 * requested from the title service. The titles answer is cached and triggers
 * requestResultsFromListener, which builds an id-to-name map and sends issues and titles to the
 * fragments; nothing is sent until titles have arrived.
 */
package com.ralvavan.dp.kiosksearch.manager;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.util.Log;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.service.category.listener.CategoryServiceListener;
import com.ralvavan.dp.kioskkit.service.title.listener.TitleServiceListener;
import com.ralvavan.dp.kiosksearch.R;
import com.ralvavan.dp.kiosksearch.SearchableActivity;
import com.ralvavan.dp.kiosksearch.fragmentinterface.SearchFragmentListener;
import com.ralvavan.dp.kiosksearch.fragmentinterface.SearchRecoveryListener;
import com.ralvavan.dp.kioskwidgets.manager.issue.listener.IssueManagerRequestListener;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.annotations.service.implementation.AnnotationServiceImpl;
import com.ralvavan.dp.reader.model.annotations.service.interfaces.AnnotationServiceInterface;
import com.ralvavan.dp.reader.model.annotations.service.interfaces.AnnotationServiceRequestListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LibrarySearchManager extends KioskSearchManagerImpl implements IssueManagerRequestListener, TitleServiceListener, CategoryServiceListener {

    /**
     * Running total of library issues for the current search. It is replaced by a new list on each
     * launch, and the Issues result holds this list itself.
     */
    private List<IssueKiosk> _issuesInLibrary;
    private AnnotationServiceInterface _annotationManager;

    public LibrarySearchManager(SearchableActivity searchableActivity) {
        super(searchableActivity);

        _issuesInLibrary = new ArrayList<>();

        _annotationManager = new AnnotationServiceImpl(searchableActivity);
    }

    @Override
    public void launchSearch(String query, SearchRecoveryListener searchRecoveryListener) {
        super.launchSearch(query, searchRecoveryListener);

        _issuesInLibrary = new ArrayList<>();

        // The issue manager answers through onRequestIssueKiosksGot on this object.
        _issueManager.retrieveLibraryIssuesWithTerm(query, this);
        _annotationManager.retrieveNotesWithTerm(query, new AnnotationServiceRequestListener() {
            @Override
            public void onRequestAnnotationGot(@NonNull List<IAnnotation> annotations) {
                Log.d("Search_Debug", "Notes = " + annotations.size());
            }
        });
        _annotationManager.retrieveBookmarksWithTerm(query, new AnnotationServiceRequestListener() {
            @Override
            public void onRequestAnnotationGot(@NonNull List<IAnnotation> annotations) {
                Log.d("Search_Debug", "Bookmarks = " + annotations.size());
            }
        });
    }

    @Override
    protected void retrieveWantedSections() {
        // The sections come from the search_in_library string array; the checks below compare them
        // with the literal names Issues, Titles and Categories.
        _allSectionsToDisplay = new ArrayList<>(Arrays.asList(_searchableActivity.getResources().getStringArray(R.array.search_in_library)));
    }

    @Override
    protected void requestResultsFromListener() {
        // Issues are given with the titles of the issues found, whose names head them, so both
        // wait for the titles.
        Pair<List<?>, ConnectionError> issuesGot = _resultsRetrieved.get("Issues");
        Pair<List<?>, ConnectionError> titlesGot = _resultsRetrieved.get("Titles");
        if (titlesGot == null) {
            return;
        }

        // Maps each title id to its name: a title with id t1 and name Daily gives the entry t1 to
        // Daily, so fragments can name the title of each issue.
        Map<String, String> titlesInfo = new HashMap<>();
        for (Title title : (List<Title>) titlesGot.first) {
            titlesInfo.put(title.getId(), title.getName());
        }

        // Both sections go through the issue listener list, which holds the same fragments as the
        // title list.
        for (SearchFragmentListener searchFragmentListener : _fragmentsListenerForIssues) {
            // Issues are sent only if they were stored, and they are stored only when the Issues
            // section is configured.
            if (issuesGot != null) {
                searchFragmentListener.retrieveSearchIssuesGot((List<IssueKiosk>) issuesGot.first, titlesInfo, _query, issuesGot.second);
            }
            if (_allSectionsToDisplay.contains("Titles")) {
                searchFragmentListener.retrieveSearchTitlesGot((List<Title>) titlesGot.first, _query, titlesGot.second);
            }
        }
    }

    @Override
    public void onRequestIssueKiosksGot(@NonNull List<IssueKiosk> issueKiosks, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error) {
        // Results are added to the list, so if this callback runs more than once for a search, the
        // tab count is the running total.
        if (issueKiosks != null && issueKiosks.size() > 0) {
            _issuesInLibrary.addAll(issueKiosks);
        }

        if (_allSectionsToDisplay.contains("Issues")) {
            // The stored pair holds the list itself, so issues added later show up in it.
            _searchRecoveryListener.updateTab("Issues", _issuesInLibrary.size());
            _resultsRetrieved.put("Issues", new Pair<List<?>, ConnectionError>(_issuesInLibrary, error));
        }

        // Titles are looked up when either section is shown, because the issues need the title
        // names too. The set removes duplicates: five issues from two titles give two ids.
        if (_allSectionsToDisplay.contains("Titles") || _allSectionsToDisplay.contains("Issues")) {
            Set<String> titlesId = new HashSet<>();
            for (IssueKiosk issue : _issuesInLibrary) {
                titlesId.add(issue.getTitleBundleId());
            }
            // Titles stored on the device, answered in onRequestTitlesGot.
            _titleManager.getTitleWithIds(new ArrayList<>(titlesId), this);
        }

        if (_allSectionsToDisplay.contains("Categories")) {
            Set<String> issuesId = new HashSet<>();
            for (IssueKiosk issue : _issuesInLibrary) {
                issuesId.add(issue.getId());
            }
        }
    }

    @Override
    public void onRequestTitlesGot(@NonNull List<Title> titles, @Nullable ConnectionError error) {
        // The Titles tab count is reported only if that section is shown. The titles are cached in
        // every case, since requestResultsFromListener needs them for the issue names.
        if (_allSectionsToDisplay.contains("Titles")) {
            _searchRecoveryListener.updateTab("Titles", titles.size());
        }
        _resultsRetrieved.put("Titles", new Pair<List<?>, ConnectionError>(titles, error));

        requestResultsFromListener();
    }

    /**
     * The remaining callbacks of the three listener interfaces do nothing in this manager.
     */
    @Override
    public void onRequestCategoriesGot(List<Category> categories, ConnectionError error) {

    }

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
    public void onRequestCategoryByIdGot(Category category, ConnectionError error) {

    }

    @Override
    public void onRequestSubcategoriesGot(List<Category> categories, ConnectionError error) {

    }
}
