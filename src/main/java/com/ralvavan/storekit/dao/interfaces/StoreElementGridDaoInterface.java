package com.ralvavan.storekit.dao.interfaces;

import com.ralvavan.storekit.entity.StoreElementGrid;

/**
 * StoreElementGrid Dao Interface
 */
public interface StoreElementGridDaoInterface extends DaoBaseInterface<StoreElementGrid, String>, StoreElementDaoInterface {
}
