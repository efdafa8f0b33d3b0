/*
 * Callback giving the metadatas as one string, with an error.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;

public interface KioskKitMetadatasListener {

    void onMetadatasRetrieved(String metadatas, ConnectionError error);
}
