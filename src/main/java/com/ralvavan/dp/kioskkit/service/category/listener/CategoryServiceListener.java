/*
 * Answers of the category service: lists come through onRequestCategoriesGot or
 * onRequestSubcategoriesGot, and one category through onRequestCategoryByIdGot. A subcategory list
 * may be null.
 */
package com.ralvavan.dp.kioskkit.service.category.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;

import java.util.List;

public interface CategoryServiceListener {

    void onRequestCategoriesGot(List<Category> categories, ConnectionError error);

    void onRequestCategoryByIdGot(Category category, ConnectionError error);

    void onRequestSubcategoriesGot(List<Category> categories, ConnectionError error);
}
