/*
 * Binds the shared store element DAO to the StoreElementPager table; reads and deletes by store
 * model id come from StoreElementDaoImpl.
 */
package com.ralvavan.storekit.dao.implement;

import com.ralvavan.storekit.dao.interfaces.StoreElementPagerDaoInterface;
import com.ralvavan.storekit.entity.StoreElementPager;
import com.j256.ormlite.support.ConnectionSource;

/**
 * StoreElementPagerDaoInterface Implementation
 */
public class StoreElementPagerDaoImpl extends StoreElementDaoImpl<StoreElementPager> implements StoreElementPagerDaoInterface {

    public StoreElementPagerDaoImpl(ConnectionSource connectionSource) {
        // Fixes the entity class, so callers pass only the connection.
        super(connectionSource, StoreElementPager.class);
    }
}
