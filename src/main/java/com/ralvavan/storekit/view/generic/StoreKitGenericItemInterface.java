package com.ralvavan.storekit.view.generic;

/**
 * A view bound to one model item.
 */
public interface StoreKitGenericItemInterface<T> {

    void updateModel(T model);
}
