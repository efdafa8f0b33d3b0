/*
 * Same shape as KioskKitFeaturedItemListener, but with the connection-model FeaturedItem and the
 * list passed first.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.FeaturedItem;

import java.util.List;

public interface KioskKitFeaturedItemsListener {

    void onFeaturedItemsRetrieved(List<FeaturedItem> featuredItems, String key, String locale, ConnectionError error);
}
