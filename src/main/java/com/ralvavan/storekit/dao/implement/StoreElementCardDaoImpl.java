/*
 * Binds the shared store element DAO to the StoreElementCard table; reads and deletes by store
 * model id come from StoreElementDaoImpl.
 */
package com.ralvavan.storekit.dao.implement;

import com.ralvavan.storekit.dao.interfaces.StoreElementCardDaoInterface;
import com.ralvavan.storekit.entity.StoreElementCard;
import com.j256.ormlite.support.ConnectionSource;

/**
 * StoreElementCardDaoInterface Implementation
 */
public class StoreElementCardDaoImpl extends StoreElementDaoImpl<StoreElementCard> implements StoreElementCardDaoInterface {

    public StoreElementCardDaoImpl(ConnectionSource connectionSource) {
        // Fixes the entity class, so callers pass only the connection.
        super(connectionSource, StoreElementCard.class);
    }
}
