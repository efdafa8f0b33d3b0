package com.ralvavan.utils.dao;

import java.util.List;

/**
 * Stored objects of one type.
 */
public interface IRepository<T> {

    List<T> find(ObjectCriteria criteria);

    List<T> getAll();

    boolean save(T object);

    boolean delete(T object);

    T findOneById(String id);

    /**
     * A new, unsaved object of the stored type.
     */
    T create();
}
