/*
 * Binds the generic base DAO to the StoreModel entity with String keys, satisfying
 * StoreModelDaoInterface through an ORMLite ConnectionSource.
 */
package com.ralvavan.storekit.dao.implement;

import com.ralvavan.storekit.dao.interfaces.StoreModelDaoInterface;
import com.ralvavan.storekit.entity.StoreModel;
import com.j256.ormlite.support.ConnectionSource;

/**
 * StoreModelDaoInterface Implementation
 */
public class StoreModelDaoImpl extends DaoBaseImpl<StoreModel, String> implements StoreModelDaoInterface {

    public StoreModelDaoImpl(ConnectionSource connectionSource) {
        // The entity class is passed up so the base works on StoreModel rows.
        super(connectionSource, StoreModel.class);
    }
}
