package com.ralvavan.dp.kioskkit.model.comparator;

import java.util.Comparator;

/**
 * A sort key (one of the *Comparator constants) and its direction, ascending by default.
 */
public class ComparatorCriteria {

    private final Comparator _comparator;
    private final boolean _ascending;

    public ComparatorCriteria(Comparator comparator) {
        this(comparator, true);
    }

    public ComparatorCriteria(Comparator comparator, boolean ascending) {
        _comparator = comparator;
        _ascending = ascending;
    }

    public Comparator getComparator() {
        return _comparator;
    }

    public boolean isAscending() {
        return _ascending;
    }
}
