package com.ralvavan.storekit.dao.interfaces;

import com.ralvavan.storekit.entity.StoreElementVideo;

/**
 * StoreElementVideo Dao Interface
 */
public interface StoreElementVideoDaoInterface extends DaoBaseInterface<StoreElementVideo, String>, StoreElementDaoInterface {
}
