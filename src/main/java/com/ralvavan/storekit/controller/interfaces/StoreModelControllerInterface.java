/*
 * Declares a controller that loads store models by key, optionally for a given Locale, and reports
 * to a StoreModelControllerListener. It also receives StoreModelCoordinatorListener callbacks.
 */
package com.ralvavan.storekit.controller.interfaces;

import com.ralvavan.storekit.listener.StoreModelControllerListener;
import com.ralvavan.storekit.listener.StoreModelCoordinatorListener;

import java.util.Locale;

public interface StoreModelControllerInterface extends StoreModelCoordinatorListener {

    void loadStoreModel(String key, StoreModelControllerListener storeModelControllerListener);

    void loadStoreModel(String key, Locale locale, StoreModelControllerListener storeModelControllerListener);

    void loadStoreModelList(String key, StoreModelControllerListener storeModelControllerListener);
}
