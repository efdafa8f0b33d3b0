/*
 * Each retrieve method builds an Answer keyed by the query type and its arguments. Answer first
 * tries the cache and, on a miss, is handed to the category service as its listener. When the
 * service replies, Answer stores a successful result under its key, records the key in the timer,
 * and forwards the result to the caller's listener. A hit needs both a stored result in
 * _queriesCache and a fresh key in _requestedList.
 */
package com.ralvavan.dp.kioskwidgets.manager.category;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.service.category.interfaces.CategoryServiceInterface;
import com.ralvavan.dp.kioskkit.service.category.listener.CategoryServiceListener;
import com.ralvavan.dp.kioskwidgets.manager.category.interfaces.CategoryManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.category.listener.CategoryManagerRequestListener;
import com.ralvavan.utils.cache.CacheRequestTimer;
import com.ralvavan.utils.cache.CacheService;

import java.util.List;
import java.util.Map;

/**
 * Category lookups through the category service. An answer without error is kept by query: with
 * useCache (the default) the same query is answered from it while it is fresh (see
 * CacheRequestTimer), without asking the service again.
 */
public class CategoryManagerImpl implements CategoryManagerInterface {

    private Context _context;
    private CategoryServiceInterface _categoryService;
    /**
     * Records when each key was answered; isUpToDate decides freshness, and clearing it forces new
     * requests while the stored results stay.
     */
    private final CacheRequestTimer<String> _requestedList = new CacheRequestTimer<>();
    /**
     * Holds the results by query key, read back by Answer.fromCache.
     */
    private final CacheService<String, Object> _queriesCache = new CacheService<>(20);

    public CategoryManagerImpl(Context context) {
        _context = context;
    }

    @Override
    public void initialize(Context ctx) {
        _context = ctx;
    }

    @Override
    public void setCategoryService(CategoryServiceInterface categoryService) {
        _categoryService = categoryService;
    }

    @Override
    public void retrieveAllRootCategories(int limit, int offset, CategoryManagerRequestListener listener) {
        retrieveAllRootCategories(limit, offset, listener, true);
    }

    @Override
    public void retrieveAllRootCategories(int limit, int offset, CategoryManagerRequestListener listener, boolean useCache) {
        // Each key starts with its query type so equal arguments of different queries never
        // collide, e.g. limit 10 and offset 0 give "root/10/0".
        Answer answer = new Answer("root/" + limit + "/" + offset, null, listener);
        if (!answer.fromCache(useCache)) {
            _categoryService.requestAllRootCategories(limit, offset, answer);
        }
    }

    @Override
    public void retrieveCategoryWithId(@NonNull String categoryId, CategoryManagerRequestListener listener) {
        retrieveCategoryWithId(categoryId, listener, true);
    }

    @Override
    public void retrieveCategoryWithId(@NonNull String categoryId, CategoryManagerRequestListener listener, boolean useCache) {
        // This query alone goes through getCategoryWithId rather than a request method of the
        // service.
        Answer answer = new Answer("id/" + categoryId, null, listener);
        if (!answer.fromCache(useCache)) {
            _categoryService.getCategoryWithId(categoryId, answer);
        }
    }

    @Override
    public void retrieveCategoriesWithTerm(@NonNull String term, @Nullable Map<String, Object> params, CategoryManagerRequestListener listener) {
        retrieveCategoriesWithTerm(term, params, listener, true);
    }

    @Override
    public void retrieveCategoriesWithTerm(@NonNull String term, @Nullable Map<String, Object> params, CategoryManagerRequestListener listener, boolean useCache) {
        // The key holds params through its toString, e.g. term "news" with null params gives
        // "term/news/null".
        Answer answer = new Answer("term/" + term + "/" + params, null, listener);
        if (!answer.fromCache(useCache)) {
            _categoryService.requestCategoriesWithSearchTerm(term, params, answer);
        }
    }

    @Override
    public void retrieveSubcategoriesForCategory(@NonNull String categoryId, int limit, int offset, CategoryManagerRequestListener listener) {
        retrieveSubcategoriesForCategory(categoryId, limit, offset, listener, true);
    }

    @Override
    public void retrieveSubcategoriesForCategory(@NonNull String categoryId, int limit, int offset, CategoryManagerRequestListener listener, boolean useCache) {
        // Only this query sets parentId, which sends cached lists to onRequestSubcategoriesGot and
        // is passed on to the listener.
        Answer answer = new Answer("sub/" + categoryId + "/" + limit + "/" + offset, categoryId, listener);
        if (!answer.fromCache(useCache)) {
            _categoryService.requestSubcategoriesForCategory(categoryId, limit, offset, answer);
        }
    }

    @Override
    public void invalidateRequestCache() {
        _requestedList.clear();
    }

    @Override
    public void invalidateQueriesCache() {
        _queriesCache.clear();
    }

    @Override
    public void invalidateCaches() {
        invalidateQueriesCache();
        invalidateRequestCache();
    }

    /**
     * One query: keeps its answer and passes it to the listener. parentId is set for subcategories.
     */
    private class Answer implements CategoryServiceListener {

        private final String _key;
        private final String _parentId;
        private final CategoryManagerRequestListener _listener;

        Answer(String key, String parentId, CategoryManagerRequestListener listener) {
            _key = key;
            _parentId = parentId;
            _listener = listener;
        }

        @SuppressWarnings("unchecked")
        boolean fromCache(boolean useCache) {
            Object cached = _queriesCache.get(_key);
            // A miss when caching is off, nothing is stored or the timer finds the key stale; a
            // stale result stays stored until a new answer overwrites it.
            if (!useCache || cached == null || !_requestedList.isUpToDate(_key)) {
                return false;
            }
            // The stored object picks the callback: a single Category comes from an id lookup, a
            // list with a parent from subcategories, and any other list from root or term queries.
            // These callbacks call keep again, which stores the result and adds the key to the
            // timer once more.
            if (cached instanceof Category) {
                onRequestCategoryByIdGot((Category) cached, null);
            } else if (_parentId != null) {
                onRequestSubcategoriesGot((List<Category>) cached, null);
            } else {
                onRequestCategoriesGot((List<Category>) cached, null);
            }
            return true;
        }

        private void keep(Object result, ConnectionError error) {
            // Keeps only a non-null result that has no error or an error of type NoError, so a
            // failed answer never replaces a cached one and the query is asked again.
            if (result != null && (error == null || error.getType() == ConnectionError.ConnectionErrorType.NoError)) {
                _queriesCache.put(_key, result);
                _requestedList.add(_key);
            }
        }

        @Override
        public void onRequestCategoriesGot(List<Category> categories, ConnectionError error) {
            keep(categories, error);
            // With a null listener, the result is still cached.
            if (_listener != null) {
                _listener.onRequestCategoriesGot(categories, error);
            }
        }

        @Override
        public void onRequestCategoryByIdGot(Category category, ConnectionError error) {
            keep(category, error);
            if (_listener != null) {
                _listener.onRequestCategoryGot(category, error);
            }
        }

        @Override
        public void onRequestSubcategoriesGot(List<Category> categories, ConnectionError error) {
            keep(categories, error);
            if (_listener != null) {
                // The parent id goes along so the listener can tell which category's children
                // arrived.
                _listener.onRequestSubCategoriesForCategoryGot(_parentId, categories, error);
            }
        }
    }
}
