package com.ralvavan.storekit.dao.interfaces;

import com.ralvavan.storekit.entity.StoreElementNative;

/**
 * StoreElementNative Dao Interface
 */
public interface StoreElementNativeViewDaoInterface extends DaoBaseInterface<StoreElementNative, String>, StoreElementDaoInterface {
}
