/*
 * Declares the title lookup contract: paged and unpaged title listing, search, lookups by id,
 * bundle and category, favorite flags and cache invalidation, with the backing service injected
 * through setTitleService. Lookups report through typed callbacks, while isFavorite answers
 * synchronously with a boolean.
 */
package com.ralvavan.dp.kioskwidgets.manager.title;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.kioskkit.listener.callbacks.Callback;
import com.ralvavan.dp.kioskkit.listener.callbacks.CallbackByIDs;
import com.ralvavan.dp.kioskkit.listener.callbacks.CallbackLimited;
import com.ralvavan.dp.kioskkit.listener.callbacks.CallbackSearch;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.service.title.interfaces.TitleServiceInterface;

import java.util.Date;

public interface TitleManagerInterface
{

    void initialize(Context ctx);

    void setTitleService(TitleServiceInterface titleService);

    void retrieveTitles(int flags, int limit, int offset, @NonNull CallbackLimited<Title> cb);

    void retrieveTitles(int flags, @NonNull Callback<Title> cb);

    void retrieveTitlesBySearchTerm(@NonNull String searchTerm, int flags, @NonNull CallbackSearch<Title> cb);

    /**
     * Four lookups are deprecated, yet TitleManagerImpl still forwards each of them to the
     * service.
     */
    @Deprecated
    void retrieveLatestIssuesForTitleID(@NonNull String titleID, @Nullable Date date, int flags, @NonNull CallbackByIDs<Issue> cb);

    @Deprecated
    void retrieveIssueAndSourcesForTitleID(@NonNull String titleID, int flags, @NonNull CallbackByIDs<Issue> cb);

    @Deprecated
    void retrieveTitleByID(@NonNull String titleID, int flags, @NonNull CallbackByIDs<Title> cb);

    @Deprecated
    void retrieveTitlesForBundleID(@NonNull String bundleID, int flags, @NonNull CallbackByIDs<Title> cb);

    void retrieveTitlesInCategoryID(@NonNull String categoryID, int flags, @NonNull CallbackByIDs<Title> cb);

    /**
     * The only call here that answers directly instead of through a callback; setFavorite has no
     * callback either, so its outcome is never reported to the caller.
     */
    boolean isFavorite(@NonNull String titleID);

    void setFavorite(@NonNull String titleID, boolean favorite);

    void invalidateRequestCache();

    void invalidateQueriesCache();

    void invalidateCaches();

}
