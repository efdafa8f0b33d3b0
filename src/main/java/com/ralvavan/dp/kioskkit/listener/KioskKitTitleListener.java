/*
 * Callbacks for one title or a list of titles being updated, each with an error.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Title;

import java.util.List;

public interface KioskKitTitleListener {

    void onTitleUpdated(Title title, ConnectionError error);

    void onTitlesUpdated(List<Title> titles, ConnectionError error);
}
