/*
 * Callback giving the titles found, the search term they answer, and an error.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Title;

import java.util.List;

public interface KioskKitTitlesSearchListener {

    void onTitlesWithSearchTermRetrieved(List<Title> titles, String searchTerm, ConnectionError error);
}
