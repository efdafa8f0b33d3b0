package com.ralvavan.storekit.controller.interfaces;

/**
 * Controller of the list elements that reference a store model. It has no operation yet.
 */
public interface StoreElementStoreModelListControllerInterface {
}
