/*
 * Callback giving a list of store ItemData and an error.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.store.inapp.model.ItemData;

import java.util.List;

public interface KioskKitRetrievePriceListener {

    void onPricesRetrieved(List<ItemData> itemDatas, ConnectionError error);
}
