package com.ralvavan.storekit.dao.interfaces;

import java.util.List;

/**
 * Common DAO operations. Database errors are printed, not thrown: a failed query gives an empty
 * list, a failed write gives null.
 */
public interface DaoBaseInterface<T, ID> {

    List<T> queryEqual(String columnName, Object value);

    T createIfNotExists(T data);

    void createOrUpdate(T data);

    void createOrUpdate(List<T> dataList);
}
