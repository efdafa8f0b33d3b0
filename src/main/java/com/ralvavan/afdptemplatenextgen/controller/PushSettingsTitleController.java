/*
 * Fetches all titles for the push settings screen and forwards each result to a
 * TitleControllerListener. getAllTitles registers a callback with the title service and, when the
 * service reports the request as not yet made, also starts requestAllTitles; both callbacks go
 * through processTitleList. No answer flags are kept, so each callback is forwarded as it arrives.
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

public class PushSettingsTitleController implements TitlesControllerInterface {

    private TitleServiceInterface _titleService = NextGenApplication.getInstance().getKioskKitServiceFactory().getTitleService();
    private List<Title> _titlesList = new ArrayList<>();

    @Override
    public void clearTitleCache() {
        _titlesList.clear();
    }

    @Override
    public void getAllTitles(final TitleControllerListener listener) {
        // The first argument is false here, and the -1 values are passed as Long, while the check
        // and request below take them as int.
        _titleService.getAllTitles(false, -1L, -1L, new TitleServiceListener() {

            @Override
            public void onRequestTitleGot(@Nullable Title title, @Nullable ConnectionError connectionError) {

            }

            @Override
            public void onRequestTitlesGot(@NonNull final List<Title> titles, final @Nullable ConnectionError connectionError) {
                processTitleList(titles, connectionError, listener);
            }
        });


        // The request is started only when this exact argument combination, with true as the last
        // flag, has not been requested yet.
        if (!_titleService.hasAllTitleAlreadyBeenRequested(false, -1, -1, true)) {
            _titleService.requestAllTitles(false, -1, -1, true, new TitleServiceListener() {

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
     * Keeps the titles when there is no real error and forwards them to the listener.
     *
     * @param titles
     *      All titles get
     * @param connectionError
     *      Connection Error if it exists
     * @param listener
     *      Listener notified with the titles
     */
    private void processTitleList(@Nullable List<Title> titles, @Nullable ConnectionError connectionError, final TitleControllerListener listener) {

        // A null error or an error of type NoError counts as success, and only then is the stored
        // list replaced; with a real error the previous list stays.
        if (connectionError == null || ConnectionError.ConnectionErrorType.NoError == connectionError.getType()) {
            _titlesList = titles;
        }

        if (listener != null) {
            // The listener always gets this callback's titles, not the stored list, even when an
            // error is present.
            listener.onAllTitlesGot(titles, connectionError);
        }
    }
}
