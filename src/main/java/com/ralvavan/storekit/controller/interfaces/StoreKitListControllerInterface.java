/*
 * Declares a generic loading controller, typed by its request params, a container type and a
 * result type. Callers pass params and a listener, optionally with a limit count. Results come
 * back through one of the two nested listener interfaces, and stopLoading is keyed by the same
 * params.
 */
package com.ralvavan.storekit.controller.interfaces;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Generic controller
 */
public interface StoreKitListControllerInterface<Params, Container, Result> {

    /**
     * Callback for loadData; it receives the original params together with the result and a
     * ConnectionError, so each answer can be tied to its request.
     */
    public interface StoreKitSEListControllerListener<Params, Result> {

        public void onItemLoaded(Params params, Result result, ConnectionError error);
    }

    /**
     * Callback for loadDataContainer, carrying a Container in place of a Result.
     */
    public interface StoreKitSEListContainerControllerListener<Params, Container> {

        public void onContainerLoaded(Params params, Container result, ConnectionError error);

    }

    /**
     * Ask service to load data
     * @param params
     */
    public void loadData(Params params, StoreKitSEListControllerListener<Params, Result> storeKitSEListControllerListener);

    public void loadData(Params params, int limitCount, StoreKitSEListControllerListener<Params, Result> storeKitSEListControllerListener);

    public void loadDataContainer(Params params, StoreKitSEListContainerControllerListener<Params, Container> storeKitSEListControllerListener);

    public void stopLoading(Params params);

}
