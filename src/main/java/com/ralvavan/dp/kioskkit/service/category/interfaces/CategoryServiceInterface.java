package com.ralvavan.dp.kioskkit.service.category.interfaces;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.kioskkit.service.category.listener.CategoryServiceListener;

import java.util.List;
import java.util.Map;

/**
 * Categories from the database (get) or from the web service (request). Every answer reaches the
 * listener on the main thread.
 */
public interface CategoryServiceInterface {

    /** Root categories of the navigation menu: onRequestCategoriesGot. */
    void requestCategoriesForNavigationMenu(CategoryServiceListener listener);

    /** Root categories: onRequestCategoriesGot. */
    void requestAllRootCategories(int limit, int offset, CategoryServiceListener listener);

    /** The stored category, or the web service's when none is stored: onRequestCategoryByIdGot. */
    void getCategoryWithId(@NonNull String categoryId, CategoryServiceListener listener);

    /** Stored categories with these ids: onRequestCategoriesGot. */
    void getCategoriesWithIdList(@NonNull List<String> categoryIds, CategoryServiceListener listener);

    /** onRequestCategoriesGot. */
    void requestCategoriesWithSearchTerm(@NonNull String term, @Nullable Map<String, Object> categoryFields, CategoryServiceListener listener);

    /** onRequestSubcategoriesGot. */
    void requestSubcategoriesForCategory(@NonNull String categoryId, int limit, int offset, CategoryServiceListener listener);
}
