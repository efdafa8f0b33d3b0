package com.ralvavan.storekit.dao.interfaces;

import com.ralvavan.storekit.entity.StoreElementMediaBanner;

/**
 * StoreElementMediaBanner Dao Interface
 */
public interface StoreElementMediaDaoInterface extends DaoBaseInterface<StoreElementMediaBanner, String>, StoreElementDaoInterface {
}
