/*
 * Decides how the library screen starts: title view for more than one title, issue view for
 * exactly one, error view for none. Each call reads titles from the local store and, unless all
 * titles were already requested, also requests them from the service. Both answers arrive in
 * onRequestTitlesGot; one with no error object is handled as the database answer, and any other as
 * the service answer. The fields carry the database result and any service error between the two
 * answers, so whichever comes second can settle the view type.
 */
package com.ralvavan.afdptemplatenextgen.controller;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.LibraryInitControllerInterface;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.service.title.interfaces.TitleServiceInterface;
import com.ralvavan.dp.kioskkit.service.title.listener.TitleServiceListener;

import java.util.ArrayList;
import java.util.List;

public class LibraryInitController implements LibraryInitControllerInterface, TitleServiceListener {

    /**
     * View type codes handed to OnLibraryInitializedListener.
     */
    public static final int TITLE_VIEW_TYPE = 0;
    public static final int ISSUE_VIEW_TYPE = 1;
    public static final int ERROR_VIEW_TYPE = 2;

    private OnLibraryInitializedListener _listener;

    private boolean _hasDBresponded = false;
    private ConnectionError _error;
    private TitleServiceInterface _titleService = NextGenApplication.getInstance()
        .getKioskKitServiceFactory().getTitleService();
    private List<Title> _titlesFromDB = new ArrayList<>();

    @Override
    public void getLibraryViewType(final OnLibraryInitializedListener listener) {
        _listener = listener;
        // Reset so state left by an earlier call cannot decide this one.
        _hasDBresponded = false;
        _error = null;
        _titleService.getAllTitles(true, -1l, -1l, this);
        // The service request is skipped when all titles were already requested.
        if (!_titleService.hasAllTitleAlreadyBeenRequested(true, -1, -1, false)) {
            _titleService.requestAllTitles(true, -1, -1, false, this);
        }
    }

    @Override
    public void onRequestTitlesGot(@NonNull List<Title> titles, @Nullable ConnectionError error) {

        if (error == null) {
            handleDBResponse(titles);
        } else {
            handleWSResponse(titles, error);
        }
    }

    @Override
    public void onRequestTitleGot(@Nullable Title title, @Nullable ConnectionError connectionError) {

    }

    private void handleDBResponse(List<Title> titles) {
        _hasDBresponded = true;
        _titlesFromDB = titles;
        // More than one local title is enough: the local query is stopped and the title view
        // reported without waiting for the service.
        if (titles.size() > 1) {
            _titleService.stopGetAllTitles(true, -1, -1, this);
            _listener.onLibraryInitialized(TITLE_VIEW_TYPE, titles, null);
        } else if (_error != null || _titleService.hasAllTitleAlreadyBeenRequested(true, -1, -1, false)) {
            _listener.onLibraryInitialized(titles.size() == 1 ? ISSUE_VIEW_TYPE : ERROR_VIEW_TYPE, titles, _error);
        }

    }

    private void handleWSResponse(List<Title> titles, ConnectionError error) {

        // An error object of type NoError counts as a successful answer, and the title count picks
        // the view.
        if (ConnectionError.ConnectionErrorType.NoError == error.getType()) {
            if (titles.size() > 1) {
                _listener.onLibraryInitialized(TITLE_VIEW_TYPE, titles, error);
            } else if (titles.size() == 1) {
                _listener.onLibraryInitialized(ISSUE_VIEW_TYPE, titles, error);
            } else {
                _listener.onLibraryInitialized(ERROR_VIEW_TYPE, titles, error);
            }
        } else {
            // The failure is kept so a later database answer can report it. If the database
            // already answered with zero or one title, that result is reported now; with more, the
            // title view was already sent.
            _error = error;
            if (_hasDBresponded) {
                if (_titlesFromDB.size() == 1) {
                    _listener.onLibraryInitialized(ISSUE_VIEW_TYPE, _titlesFromDB, error);

                }
                if (_titlesFromDB.size() == 0) {
                    _listener.onLibraryInitialized(ERROR_VIEW_TYPE, _titlesFromDB, error);
                }
            }
        }
    }

    public interface OnLibraryInitializedListener {

        void onLibraryInitialized(int viewType, List<Title> titles, ConnectionError error);
    }
}
