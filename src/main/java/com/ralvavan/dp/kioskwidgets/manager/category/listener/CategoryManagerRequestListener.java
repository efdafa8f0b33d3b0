/*
 * Callback interface for category requests: it delivers a list of categories, a single category,
 * or the subcategories of a given category id, each together with a ConnectionError.
 */
package com.ralvavan.dp.kioskwidgets.manager.category.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;

import java.util.List;

public interface CategoryManagerRequestListener {

    void onRequestCategoriesGot(List<Category> categories, ConnectionError error);

    void onRequestCategoryGot(Category category, ConnectionError error);

    void onRequestSubCategoriesForCategoryGot(String categoryId, List<Category> categories, ConnectionError error);
}
