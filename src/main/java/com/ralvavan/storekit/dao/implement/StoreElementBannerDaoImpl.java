/*
 * Binds the shared store element DAO to the StoreElementBanner table; reads and deletes by store
 * model id come from StoreElementDaoImpl.
 */
package com.ralvavan.storekit.dao.implement;

import com.ralvavan.storekit.dao.interfaces.StoreElementBannerDaoInterface;
import com.ralvavan.storekit.entity.StoreElementBanner;
import com.j256.ormlite.support.ConnectionSource;

/**
 * StoreElementBannerDaoInterface Implementation
 */
public class StoreElementBannerDaoImpl extends StoreElementDaoImpl<StoreElementBanner> implements StoreElementBannerDaoInterface {

    public StoreElementBannerDaoImpl(ConnectionSource connectionSource) {
        // Fixes the entity class, so callers pass only the connection.
        super(connectionSource, StoreElementBanner.class);
    }
}
