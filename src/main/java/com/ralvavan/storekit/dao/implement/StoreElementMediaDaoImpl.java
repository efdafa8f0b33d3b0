/*
 * Binds the shared store element DAO to the StoreElementMediaBanner table; reads and deletes by
 * store model id come from StoreElementDaoImpl.
 */
package com.ralvavan.storekit.dao.implement;

import com.ralvavan.storekit.dao.interfaces.StoreElementMediaDaoInterface;
import com.ralvavan.storekit.entity.StoreElementMediaBanner;
import com.j256.ormlite.support.ConnectionSource;

/**
 * StoreElementMediaDaoInterface Implementation
 */
public class StoreElementMediaDaoImpl extends StoreElementDaoImpl<StoreElementMediaBanner> implements StoreElementMediaDaoInterface {

    public StoreElementMediaDaoImpl(ConnectionSource connectionSource) {
        // Fixes the entity class, so callers pass only the connection.
        super(connectionSource, StoreElementMediaBanner.class);
    }
}
