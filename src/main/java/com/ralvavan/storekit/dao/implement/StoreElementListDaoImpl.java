/*
 * Binds the shared store element DAO to the StoreElementList table; reads and deletes by store
 * model id come from StoreElementDaoImpl.
 */
package com.ralvavan.storekit.dao.implement;

import com.ralvavan.storekit.dao.interfaces.StoreElementListDaoInterface;
import com.ralvavan.storekit.entity.StoreElementList;
import com.j256.ormlite.support.ConnectionSource;

/**
 * StoreElementListDaoInterface Implementation
 */
public class StoreElementListDaoImpl extends StoreElementDaoImpl<StoreElementList> implements StoreElementListDaoInterface {

    public StoreElementListDaoImpl(ConnectionSource connectionSource) {
        // Fixes the entity class, so callers pass only the connection.
        super(connectionSource, StoreElementList.class);
    }
}
