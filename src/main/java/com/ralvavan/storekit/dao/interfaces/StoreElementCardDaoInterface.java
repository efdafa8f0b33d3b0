package com.ralvavan.storekit.dao.interfaces;

import com.ralvavan.storekit.entity.StoreElementCard;

/**
 * StoreElementCard Dao Interface
 */
public interface StoreElementCardDaoInterface extends DaoBaseInterface<StoreElementCard, String>, StoreElementDaoInterface {
}
