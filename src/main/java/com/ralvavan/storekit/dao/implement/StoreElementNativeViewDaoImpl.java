/*
 * Binds the shared store element DAO to the StoreElementNative table; reads and deletes by store
 * model id come from StoreElementDaoImpl.
 */
package com.ralvavan.storekit.dao.implement;

import com.ralvavan.storekit.dao.interfaces.StoreElementNativeViewDaoInterface;
import com.ralvavan.storekit.entity.StoreElementNative;
import com.j256.ormlite.support.ConnectionSource;

/**
 * StoreElementNativeViewDaoInterface Implementation
 */
public class StoreElementNativeViewDaoImpl extends StoreElementDaoImpl<StoreElementNative> implements StoreElementNativeViewDaoInterface {

    public StoreElementNativeViewDaoImpl(ConnectionSource connectionSource) {
        // Fixes the entity class, so callers pass only the connection.
        super(connectionSource, StoreElementNative.class);
    }
}
