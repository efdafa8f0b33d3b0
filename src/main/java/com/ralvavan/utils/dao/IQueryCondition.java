package com.ralvavan.utils.dao;

/**
 * One comparison of a query: attribute, comparator (such as "EQ", "GT") and value.
 */
public interface IQueryCondition {

    String getAttributeName();

    Object getValue();

    String getComparator();
}
