package com.ralvavan.afdptemplatenextgen.controller.interfaces;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Title;

import java.util.List;

/**
 * Controller for the title list; clearTitleCache drops the titles it has cached.
 */
public interface TitlesControllerInterface {

    interface TitleControllerListener {
        void onAllTitlesGot(List<Title> titleList, ConnectionError connectionError);
    }

    /**
     * Get all titles
     * @param listener the listener
     */
    void getAllTitles(TitleControllerListener listener);

    /**
     * Clear the title cache
     */
    void clearTitleCache();

}
