/*
 * Callback giving featured items of the kioskkit model for a key and locale, with an error.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.FeaturedItem;

import java.util.List;

public interface KioskKitFeaturedItemListener {

    void onFeaturedItemsRetrieved(String key, String locale, List<FeaturedItem> featuredItems, ConnectionError error);
}
