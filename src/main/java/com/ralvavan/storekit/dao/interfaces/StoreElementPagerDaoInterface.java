package com.ralvavan.storekit.dao.interfaces;

import com.ralvavan.storekit.entity.StoreElementPager;

/**
 * StoreElementPager Dao Interface
 */
public interface StoreElementPagerDaoInterface extends DaoBaseInterface<StoreElementPager, String>, StoreElementDaoInterface {
}
