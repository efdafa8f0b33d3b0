/*
 * Callbacks reporting whether the store kit controller came up, with the connection error on
 * failure.
 */
package com.ralvavan.storekit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Interface method when storekit is initialized
 */
public interface StoreKitControllerInitializedListener {

    public void storeKitControllerInitialized();

    public void storeKitControllerNotInitialized(ConnectionError connectionError);
}
