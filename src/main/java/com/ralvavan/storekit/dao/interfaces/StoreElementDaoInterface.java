package com.ralvavan.storekit.dao.interfaces;

import com.ralvavan.storekit.entity.StoreElement;

import java.util.List;

/**
 * Access to the elements of one store model in one element table.
 */
public interface StoreElementDaoInterface {

    List<? extends StoreElement> queryStoreElements(String storeModelId);

    void deleteStoreElements(String storeModelId);
}
