package com.ralvavan.storekit.dao.interfaces;

import com.ralvavan.storekit.entity.StoreElementBanner;

/**
 * StoreElementBanner Dao Interface
 */
public interface StoreElementBannerDaoInterface extends DaoBaseInterface<StoreElementBanner, String>, StoreElementDaoInterface {
}
