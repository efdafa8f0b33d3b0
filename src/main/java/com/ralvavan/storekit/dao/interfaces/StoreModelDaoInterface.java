package com.ralvavan.storekit.dao.interfaces;

import com.ralvavan.storekit.entity.StoreModel;

/**
 * StoreModel Dao Interface
 */
public interface StoreModelDaoInterface extends DaoBaseInterface<StoreModel, String> {
}
