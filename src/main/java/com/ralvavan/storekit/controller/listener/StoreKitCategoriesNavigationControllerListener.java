/*
 * Callbacks for category lookups, each carrying a ConnectionError alongside its result.
 */
package com.ralvavan.storekit.controller.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;

import java.util.List;

/**
 * Answers of the category navigation controller.
 */
public interface StoreKitCategoriesNavigationControllerListener {

    /**
     * Gives back the requested category id, so a listener can match each answer to its request.
     */
    void onSubcategoriesGot(List<Category> subcategories, String requestedCategoryId, ConnectionError connectionError);

    void onCategoryGot(Category category, ConnectionError connectionError);
}
