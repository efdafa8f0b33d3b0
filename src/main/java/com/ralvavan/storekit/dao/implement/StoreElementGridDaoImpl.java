/*
 * Binds the shared store element DAO to the StoreElementGrid table; reads and deletes by store
 * model id come from StoreElementDaoImpl.
 */
package com.ralvavan.storekit.dao.implement;

import com.ralvavan.storekit.dao.interfaces.StoreElementGridDaoInterface;
import com.ralvavan.storekit.entity.StoreElementGrid;
import com.j256.ormlite.support.ConnectionSource;

/**
 * StoreElementGridDaoInterface Implementation
 */
public class StoreElementGridDaoImpl extends StoreElementDaoImpl<StoreElementGrid> implements StoreElementGridDaoInterface {

    public StoreElementGridDaoImpl(ConnectionSource connectionSource) {
        // Fixes the entity class, so callers pass only the connection.
        super(connectionSource, StoreElementGrid.class);
    }
}
