/*
 * Callbacks for category requests. Each kind of request (categories, subcategories, titles with
 * categories, issues with categories) has a Got and a Persisted method with the same parameters.
 * All but the plain category pair also take a caller string.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;

import java.util.HashMap;
import java.util.List;

public interface KioskKitCategoriesListener {

    void onRequestCategoriesGot(List<Category> categories, ConnectionError error);

    void onRequestCategoriesPersisted(List<Category> categories, ConnectionError error);

    void onRequestSubcategoriesGot(String caller, List<Category> subcategories, ConnectionError error);

    void onRequestSubcategoriesPersisted(String caller, List<Category> subcategories, ConnectionError error);

    void onRequestTitlesAndCategoriesGot(String caller, List<Title> titles, List<Category> subcategories, ConnectionError error);

    void onRequestTitlesAndCategoriesPersisted(String caller, List<Title> titles, List<Category> subcategories, ConnectionError error);

    void onRequestIssuesAndCategoriesGot(String caller, List<Issue> issues, List<Category> subcategories, ConnectionError error);

    void onRequestIssuesAndCategoriesPersisted(String caller, List<Issue> issues, List<Category> subcategories, ConnectionError error);

    /**
     * onError and onNoItems receive only the error, with no items.
     */
    void onError(ConnectionError error);

    void onNoItems(ConnectionError error);

    /**
     * The two metadata callbacks hand back untyped HashMaps with string keys, each with an error.
     */
    void onMetadataValuesGot(HashMap<String, Object> metadataValues, ConnectionError error);

    void onIssuesMetadataGot(HashMap<String, Object> issuesMetadata, ConnectionError error);
}
