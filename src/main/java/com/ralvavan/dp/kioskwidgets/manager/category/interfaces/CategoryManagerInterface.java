/*
 * Declares the contract for loading categories: setup calls, four lookups that each come with and
 * without a trailing useCache flag, and three cache-invalidation calls. Every method returns void,
 * so lookup results reach the caller only through the CategoryManagerRequestListener it passes in.
 * The Context and the backing CategoryServiceInterface are supplied separately, through initialize
 * and setCategoryService.
 */
package com.ralvavan.dp.kioskwidgets.manager.category.interfaces;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.kioskkit.service.category.interfaces.CategoryServiceInterface;
import com.ralvavan.dp.kioskwidgets.manager.category.listener.CategoryManagerRequestListener;

import java.util.Map;

public interface CategoryManagerInterface
{

    void initialize(Context ctx);

    void setCategoryService(CategoryServiceInterface categoryService);

    /**
     * Pages root categories with limit before offset, while the issue manager's category lookup
     * takes offset first.
     */
    void retrieveAllRootCategories(int limit, int offset, CategoryManagerRequestListener listener);

    void retrieveAllRootCategories(int limit, int offset, CategoryManagerRequestListener listener, boolean useCache);

    void retrieveCategoryWithId(@NonNull String categoryId, CategoryManagerRequestListener listener);

    void retrieveCategoryWithId(@NonNull String categoryId, CategoryManagerRequestListener listener, boolean useCache);

    void retrieveCategoriesWithTerm(@NonNull String term, @Nullable Map<String, Object> params, CategoryManagerRequestListener listener);

    void retrieveCategoriesWithTerm(@NonNull String term, @Nullable Map<String, Object> params, CategoryManagerRequestListener listener, boolean useCache);

    void retrieveSubcategoriesForCategory(@NonNull String categoryId, int limit, int offset, CategoryManagerRequestListener listener);

    void retrieveSubcategoriesForCategory(@NonNull String categoryId, int limit, int offset, CategoryManagerRequestListener listener, boolean useCache);

    void invalidateRequestCache();

    void invalidateQueriesCache();

    void invalidateCaches();

}
