/*
 * Binds the shared store element DAO to the StoreElementVideo table; reads and deletes by store
 * model id come from StoreElementDaoImpl.
 */
package com.ralvavan.storekit.dao.implement;

import com.ralvavan.storekit.dao.interfaces.StoreElementVideoDaoInterface;
import com.ralvavan.storekit.entity.StoreElementVideo;
import com.j256.ormlite.support.ConnectionSource;

/**
 * StoreElementVideoDaoInterface Implementation
 */
public class StoreElementVideoDaoImpl extends StoreElementDaoImpl<StoreElementVideo> implements StoreElementVideoDaoInterface {

    public StoreElementVideoDaoImpl(ConnectionSource connectionSource) {
        // Fixes the entity class, so callers pass only the connection.
        super(connectionSource, StoreElementVideo.class);
    }
}
