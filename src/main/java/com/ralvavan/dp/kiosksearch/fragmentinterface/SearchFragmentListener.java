/*
 * Callbacks a search manager uses to reset a result tab and then hand it each section's results.
 * Each call carries the query those results answer and the connection error of the request, if
 * any.
 */
package com.ralvavan.dp.kiosksearch.fragmentinterface;

import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

import java.util.List;
import java.util.Map;

public interface SearchFragmentListener {

    void informSearchLaunched(@NonNull String query);

    void retrieveSearchIssuesGot(@NonNull List<IssueKiosk> issues, Map<String, String> titlesInfo, @NonNull String query, ConnectionError error);

    void retrieveSearchTitlesGot(@NonNull List<Title> titles, @NonNull String query, ConnectionError error);

    void retrieveSearchCategoriesGot(@NonNull List<Category> categories, @NonNull String query, ConnectionError error);

}
