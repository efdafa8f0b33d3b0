package com.ralvavan.utils.dao;

import java.util.ArrayList;
import java.util.List;

/**
 * The conditions a found object must all meet.
 */
public class ObjectCriteria {

    private final List<IQueryCondition> _conditions = new ArrayList<>();

    public void add(IQueryCondition condition) {
        _conditions.add(condition);
    }

    public List<IQueryCondition> getConditions() {
        return _conditions;
    }
}
