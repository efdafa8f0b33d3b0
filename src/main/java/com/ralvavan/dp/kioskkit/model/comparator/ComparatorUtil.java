/*
 * Helpers shared by the comparator classes. getComparator chains ComparatorCriteria into one
 * comparator, and compareNullable gives the null-first rule used by the ORDER_SORT and
 * TitleComparator constants.
 */
package com.ralvavan.dp.kioskkit.model.comparator;

import java.util.Comparator;

public final class ComparatorUtil {

    private ComparatorUtil() {
    }

    /**
     * @return a comparator sorting by the first criteria, then by the next ones on equality
     */
    public static Comparator getComparator(final ComparatorCriteria... criteria) {
        return new Comparator() {
            @Override
            @SuppressWarnings("unchecked")
            public int compare(Object first, Object second) {
                // Example: with a name criterion ascending, then a date criterion descending,
                // equal names fall through to the dates, where a result of -1 is negated to 1.
                // With no criteria, every pair compares equal.
                for (ComparatorCriteria criterion : criteria) {
                    int result = criterion.getComparator().compare(first, second);
                    if (result != 0) {
                        return criterion.isAscending() ? result : -result;
                    }
                }
                return 0;
            }
        };
    }

    /**
     * Nulls come first.
     */
    static <T extends Comparable<T>> int compareNullable(T first, T second) {
        if (first == null || second == null) {
            return first == second ? 0 : (first == null ? -1 : 1);
        }
        return first.compareTo(second);
    }
}
