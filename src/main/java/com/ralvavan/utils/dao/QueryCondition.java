/*
 * Holds one query comparison fixed at construction. The constructor stores the attribute,
 * comparator and value as given, without checks, and each getter returns its field unchanged.
 */
package com.ralvavan.utils.dao;

public class QueryCondition implements IQueryCondition {

    private final String _attributeName;
    private final String _comparator;
    private final Object _value;

    public QueryCondition(String attributeName, String comparator, Object value) {
        _attributeName = attributeName;
        _comparator = comparator;
        _value = value;
    }

    @Override
    public String getAttributeName() {
        return _attributeName;
    }

    @Override
    public Object getValue() {
        return _value;
    }

    @Override
    public String getComparator() {
        return _comparator;
    }
}
