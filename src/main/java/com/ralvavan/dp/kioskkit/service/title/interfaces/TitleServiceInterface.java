/*
 * Declares the title service as families of methods that share their parameters. Each get query on
 * stored titles has a request counterpart sent to the web service. Stop methods detach a listener
 * from either kind, and has-methods tell whether a matching request was already made. Retrieve
 * methods answer through typed callbacks and take int flags instead of a TitleServiceListener. The
 * last methods handle favorites and the caches.
 */
package com.ralvavan.dp.kioskkit.service.title.interfaces;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.kioskkit.listener.callbacks.CallbackByIDs;
import com.ralvavan.dp.kioskkit.listener.callbacks.CallbackLimited;
import com.ralvavan.dp.kioskkit.listener.callbacks.CallbackSearch;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.service.title.listener.TitleServiceListener;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Titles from the database (get), from the web service (request), detaching a listener (stop).
 */
public interface TitleServiceInterface {

    void getTitleWithId(@NonNull String titleId, TitleServiceListener titleServiceListener);

    void getTitleWithIds(@NonNull List<String> titleIdList, TitleServiceListener titleServiceListener);

    void getAllTitles(TitleServiceListener titleServiceListener);

    /**
     * Takes limit and offset as Long, so they can be null, whereas requestAllTitles takes them as
     * int and adds clearDifferences.
     */
    void getAllTitles(boolean titlesWithPurchasesOnly, Long limit, Long offset, TitleServiceListener titleServiceListener);

    /**
     * issueFields and getCategories also appear in requestTitlesForCategory, but the matching stop
     * and has methods take only the category id and limit.
     */
    void getTitlesForCategory(@NonNull String categoryId, Map<String, Object> issueFields, int offset, int limit, boolean getCategories, TitleServiceListener titleServiceListener);

    void getTitlesWithSearchTerm(String searchTerms, Map<String, Object> titleFields, TitleServiceListener titleServiceListener);

    void requestTitleWithId(String titleId, TitleServiceListener titleServiceListener);

    void requestTitleWithIds(@NonNull List<String> titleIdList, TitleServiceListener titleServiceListener);

    void requestAllTitles(TitleServiceListener titleServiceListener);

    /**
     * clearDifferences appears again in stopRequestAllTitles and hasAllTitleAlreadyBeenRequested
     * with the same four values, while stopGetAllTitles takes only the first three.
     */
    void requestAllTitles(boolean titlesWithPurchasesOnly, int limit, int offset, boolean clearDifferences, TitleServiceListener titleServiceListener);

    void requestTitlesForCategory(String categoryId, Map<String, Object> issueFields, int offset, int limit, boolean getCategories, TitleServiceListener titleServiceListener);

    void requestTitlesWithSearchTerm(String searchTerms, Map<String, Object> titleFields, TitleServiceListener titleServiceListener);

    void stopGetAllTitles(TitleServiceListener titleServiceListener);

    void stopGetTitleWithId(@NonNull String titleId, TitleServiceListener titleServiceListener);

    void stopGetTitleWithIds(@NonNull List<String> titleIdList, TitleServiceListener titleServiceListener);

    /**
     * Matches getAllTitles(boolean, Long, Long, listener) by its first three values, but takes the
     * bounds as int rather than Long.
     */
    void stopGetAllTitles(boolean titlesWithPurchasesOnly, int limit, int offset, TitleServiceListener titleServiceListener);

    void stopGetTitlesForCategory(@NonNull String categoryId, int limit, TitleServiceListener titleServiceListener);

    void stopGetTitlesWithSearchTerm(String searchTerms, Map<String, Object> titleFields, TitleServiceListener titleServiceListener);

    void stopRequestTitleWithId(@NonNull String titleId, TitleServiceListener titleServiceListener);

    void stopRequestTitleWithIds(@NonNull List<String> titleIdList, TitleServiceListener titleServiceListener);

    void stopRequestAllTitles(TitleServiceListener titleServiceListener);

    void stopRequestAllTitles(boolean titlesWithPurchasesOnly, int limit, int offset, boolean clearDifferences, TitleServiceListener titleServiceListener);

    void stopRequestTitlesForCategory(@NonNull String categoryId, int limit, TitleServiceListener titleServiceListener);

    void stopRequestTitlesWithSearchTerm(String searchTerms, Map<String, Object> titleFields, TitleServiceListener titleServiceListener);

    /**
     * Each has-method takes the arguments of one request method without the listener;
     * hasTitleIdsAlreadyBeenRequested takes the whole id list at once.
     */
    boolean hasTitleAlreadyBeenRequested(@NonNull String titleId);

    boolean hasTitleIdsAlreadyBeenRequested(@NonNull List<String> titleIdList);

    boolean hasAllTitleAlreadyBeenRequested();

    boolean hasAllTitleAlreadyBeenRequested(boolean titlesWithPurchasesOnly, int limit, int offset, boolean clearDifferences);

    boolean hasTitlesForCategoryAlreadyBeenRequested(@NonNull String categoryId, int limit);

    boolean hasTitlesWithSearchTerm(String searchTerms, Map<String, Object> issueFields);

    /**
     * Limited lists come back through CallbackLimited, searches through CallbackSearch and id
     * lookups through CallbackByIDs, each typed by the model it returns.
     */
    void retrieveTitlesWithPurchases(int flags, int limit, int offset, @NonNull CallbackLimited<Title> cb);

    void retrieveTitles(int flags, int limit, int offset, @NonNull CallbackLimited<Title> cb);

    void retrieveTitlesBySearchTerm(@NonNull String searchTerm, int flags, @NonNull CallbackSearch<Title> cb);

    void retrieveTitlesInCategory(@NonNull String categoryID, int flags, @NonNull CallbackByIDs<Title> cb);

    /**
     * fromDate may be null; the lookup key is a title id, but the callback is typed for issues,
     * not titles.
     */
    void retrieveLatestIssuesForTitleID(@NonNull String titleID, @Nullable Date fromDate, int flags, @NonNull CallbackByIDs<Issue> cb);

    void retrieveIssueAndSourcesForTitleID(@NonNull String titleID, int flags, @NonNull CallbackByIDs<Issue> cb);

    void retrieveTitleByID(@NonNull String titleID, int flags, @NonNull CallbackByIDs<Title> cb);

    void retrieveTitlesForBundleID(@NonNull String bundleID, int flags, @NonNull CallbackByIDs<Title> cb);

    /**
     * isFavorite and setFavorite take only a title id and no listener or callback.
     */
    boolean isFavorite(@NonNull String titleID);

    void setFavorite(@NonNull String titleID, boolean favorite);

    /**
     * The request cache and the queries cache can be reset separately, or through
     * invalidateCaches.
     */
    void invalidateRequestCache();

    void invalidateQueriesCache();

    void invalidateCaches();
}
