package com.ralvavan.storekit.dao.interfaces;

import com.ralvavan.storekit.entity.StoreElementList;

/**
 * StoreElementList Dao Interface
 */
public interface StoreElementListDaoInterface extends DaoBaseInterface<StoreElementList, String>, StoreElementDaoInterface {
}
