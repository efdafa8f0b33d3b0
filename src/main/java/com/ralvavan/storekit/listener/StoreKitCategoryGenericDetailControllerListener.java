/*
 * Callbacks delivering a category, its sub-categories, its titles or its issues. Every method
 * passes a ConnectionError alongside the data, so the implementation decides success or failure
 * from that argument.
 */
package com.ralvavan.storekit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

import java.util.List;

/**
 * Callbacks delivering a category and its sub-categories, titles and issues
 */
public interface StoreKitCategoryGenericDetailControllerListener {

    public void categoryLoaded(Category category, ConnectionError connectionError);

    /**
     * Sub-categories arrive together with the parent category they were loaded for.
     */
    public void categorySubCategoriesLoaded(List<Category> categories, Category parentCategory, ConnectionError connectionError);

    public void categoryTitlesLoaded(List<Title> titles, Category category, ConnectionError connectionError);

    public void categoryIssuesLoaded(List<IssueKiosk> issues, Category category, ConnectionError connectionError);
}
