/*
 * Implements an interface that declares no operation, so it only keeps the context it was built
 * with.
 */
package com.ralvavan.storekit.controller.implement;

import android.content.Context;

import com.ralvavan.storekit.controller.interfaces.StoreElementStoreModelListControllerInterface;

/**
 * StoreElementStoreModelListControllerInterface implementation.
 */
public class StoreElementStoreModelListControllerImpl implements StoreElementStoreModelListControllerInterface {

    /**
     * Kept for subclasses; this class itself never reads it.
     */
    protected Context _context;

    public StoreElementStoreModelListControllerImpl(Context context) {
        _context = context;
    }
}
