/*
 * Fetches the full title list from the title service and decides which result to hand to a
 * TitleControllerListener. getAllTitles resets two answer flags and registers a callback through
 * getAllTitles. Unless the service reports the same request as already made, it also starts
 * requestAllTitles with a second callback, and both callbacks feed processTitleList. That method
 * uses the flags and the last error-free list, kept in instance fields across callbacks, to
 * forward the new titles, the earlier stored list, or nothing.
 */
package com.ralvavan.afdptemplatenextgen.controller;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.TitlesControllerInterface;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.service.title.interfaces.TitleServiceInterface;
import com.ralvavan.dp.kioskkit.service.title.listener.TitleServiceListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Retrieve all titles.
 */
public class LibraryTitlesController implements TitlesControllerInterface {

    /**
     * Passed as a Long to getAllTitles and through intValue() to the check and request calls; both
     * forms carry -1.
     */
    private static final Long REQUEST_LIMIT = -1L;

    /**
     * Set by any callback without an error; lets a later failing callback fall back to
     * _titlelistFromDB.
     */
    private boolean _hasDBAnswered = false;
    /**
     * Set by a callback carrying an error, or in getAllTitles when the request was already made;
     * once set, an error-free list is forwarded whatever its size.
     */
    private boolean _hasWSAnswered = false;
    /**
     * When set by processTitleList it is the same object handed to the listener, so
     * clearTitleCache empties that list.
     */
    private List<Title> _titlesList = new ArrayList<>();
    private TitleServiceInterface _titleService = NextGenApplication.getInstance().getKioskKitServiceFactory().getTitleService();
    /**
     * Used as the offset for every service call and never reassigned in this class.
     */
    private Long _offset = -1L;
    private List<Title> _titlelistFromDB = new ArrayList<>();

    /**
     * Constructor.
     */
    public LibraryTitlesController() {
        _hasDBAnswered = false;
        _hasWSAnswered = false;
    }

    @Override
    public void getAllTitles(final TitleControllerListener listener) {
        // Reset on each call so flags from an earlier getAllTitles do not steer this one;
        // _titlelistFromDB is kept.
        _hasDBAnswered = false;
        _hasWSAnswered = false;
        _titleService.getAllTitles(true, REQUEST_LIMIT, _offset, new TitleServiceListener() {

            @Override
            public void onRequestTitleGot(@Nullable Title title, @Nullable ConnectionError connectionError) {

            }

            @Override
            public void onRequestTitlesGot(@NonNull final List<Title> titles, final @Nullable ConnectionError connectionError) {
                processTitleList(titles, connectionError, listener);
            }
        });


        // This runs after getAllTitles has been called, so the flag set here only affects
        // callbacks that arrive after it.
        if (_titleService.hasAllTitleAlreadyBeenRequested(true, REQUEST_LIMIT.intValue(), _offset.intValue(), false)) {
            _hasWSAnswered = true;
        } else {
            _titleService.requestAllTitles(true, REQUEST_LIMIT.intValue(), _offset.intValue(), false, new TitleServiceListener() {

                @Override
                public void onRequestTitleGot(@Nullable Title title, @Nullable ConnectionError connectionError) {

                }

                @Override
                public void onRequestTitlesGot(@NonNull final List<Title> titles, final @Nullable ConnectionError connectionError) {
                    processTitleList(titles, connectionError, listener);
                }
            });
        }
    }

    /**
     * Call db important if ws fails
     * Call ws important to update if its better switch the currently displayed.
     *
     * @param titles
     *      All titles get
     * @param connectionError
     *      Connection Error if it exists
     * @param listener
     *      Listener notified with the resulting titles
     */
    private void processTitleList(@Nullable List<Title> titles, @Nullable ConnectionError connectionError, final TitleControllerListener listener) {

        // Any error-free callback, even with a null list, overwrites the stored list and marks the
        // DB as answered; a callback with an error marks the WS as answered instead.
        if (connectionError == null) {
            _titlelistFromDB = titles;
            _hasDBAnswered = true;
        } else {
            _hasWSAnswered = true;
        }

        if (connectionError == null && titles != null) {
            if (_hasWSAnswered) {
                _titlesList = titles;
                if (listener != null) {
                    listener.onAllTitlesGot(_titlesList, connectionError);
                }
            } else if (titles.size() > 1) {
                _titlelistFromDB = titles;
                _titlesList = titles;
                if (listener != null) {
                    listener.onAllTitlesGot(_titlesList, connectionError);
                }
            }
        } else if (connectionError != null && ConnectionError.ConnectionErrorType.NoError == connectionError.getType()) {
            _titlesList = titles;
            if (listener != null) {
                listener.onAllTitlesGot(_titlesList, connectionError);
            }
        } else if (_hasDBAnswered) {
            _titlesList = _titlelistFromDB;
            if (listener != null) {
                listener.onAllTitlesGot(_titlesList, connectionError);
            }
        } else {
            // Reached only with a real error and no earlier error-free answer; the listener gets
            // whatever titles came with the error.
            if (listener != null) {
                listener.onAllTitlesGot(titles, connectionError);
            }
        }

    }

    @Override
    public void clearTitleCache() {
        _titlesList.clear();
    }

}
