/*
 * Implements the title manager as a thin pass-through: each lookup, favorite and cache call is
 * forwarded unchanged to the TitleServiceInterface held in _titleService, and results reach the
 * caller through the callback it passed in. The constructor and initialize ignore their Context
 * and do nothing, so setTitleService is the only setup that matters and must run before any other
 * call. Until then _titleService is null, and each forwarding method throws NullPointerException.
 * The one method with logic of its own maps the unpaged retrieveTitles call onto the paged one.
 */
package com.ralvavan.dp.kioskwidgets.manager.title;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.listener.callbacks.Callback;
import com.ralvavan.dp.kioskkit.listener.callbacks.CallbackByIDs;
import com.ralvavan.dp.kioskkit.listener.callbacks.CallbackLimited;
import com.ralvavan.dp.kioskkit.listener.callbacks.CallbackSearch;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.service.title.interfaces.TitleServiceInterface;

import java.util.Date;
import java.util.List;

public class TitleManagerImpl implements TitleManagerInterface
{

    public TitleManagerImpl(Context ctx)
    {
    }

    @Override
    public void initialize(Context ctx)
    {
    }

    /**
     * Package-private and unset at construction; setTitleService replaces it on every call, so
     * later calls go to the newest service.
     */
    TitleServiceInterface _titleService;

    @Override
    public void setTitleService(TitleServiceInterface titleService) {
        _titleService = titleService;
    }

    @Override
    public void retrieveTitles(int flags, int limit, int offset, @NonNull CallbackLimited<Title> cb) {
        _titleService.retrieveTitles(flags, limit, offset, cb);
    }

    @Override
    public void retrieveTitles(int flags, @NonNull final Callback<Title> cb) {
        // Reuses the paged overload with -1 for both limit and offset, so the service decides what
        // those values mean.
        retrieveTitles(flags, -1, -1, new CallbackLimited<Title>() {
            @Override
            public void callback(@Nullable List<Title> result, int flags, int limit, int offset, @NonNull ConnectionError error) {
                cb.callback(result, flags, error);
            }
        });
    }

    @Override
    public void retrieveTitlesBySearchTerm(@NonNull String searchTerm, int flags, @NonNull CallbackSearch<Title> cb) {
        _titleService.retrieveTitlesBySearchTerm(searchTerm, flags, cb);
    }

    @Override
    public void retrieveLatestIssuesForTitleID(@NonNull String titleID, @Nullable Date date, int flags, @NonNull CallbackByIDs<Issue> cb) {
        _titleService.retrieveLatestIssuesForTitleID(titleID, date, flags, cb);
    }

    @Override
    public void retrieveIssueAndSourcesForTitleID(@NonNull String titleIDs, int flags, @NonNull CallbackByIDs<Issue> cb) {
        _titleService.retrieveIssueAndSourcesForTitleID(titleIDs, flags, cb);
    }

    @Override
    public void retrieveTitleByID(@NonNull String titleID, int flags, @NonNull CallbackByIDs<Title> cb) {
        _titleService.retrieveTitleByID(titleID, flags, cb);
    }

    @Override
    public void retrieveTitlesForBundleID(@NonNull String bundleID, int flags, @NonNull CallbackByIDs<Title> cb) {
        _titleService.retrieveTitlesForBundleID(bundleID, flags, cb);
    }

    /**
     * Maps onto the service's retrieveTitlesInCategory, whose name differs from this method's.
     */
    @Override
    public void retrieveTitlesInCategoryID(@NonNull String categoryID, int flags, @NonNull CallbackByIDs<Title> cb) {
        _titleService.retrieveTitlesInCategory(categoryID, flags, cb);
    }

    @Override
    public boolean isFavorite(@NonNull String titleID) {
        return _titleService.isFavorite(titleID);
    }

    @Override
    public void setFavorite(@NonNull String titleID, boolean favorite) {
        _titleService.setFavorite(titleID, favorite);
    }

    @Override
    public void invalidateRequestCache() {
        _titleService.invalidateRequestCache();
    }

    @Override
    public void invalidateQueriesCache() {
        _titleService.invalidateQueriesCache();
    }

    @Override
    public void invalidateCaches() {
        _titleService.invalidateCaches();
    }

}
