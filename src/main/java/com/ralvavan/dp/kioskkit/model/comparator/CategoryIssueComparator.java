/*
 * Orders category issues by their order value, nulls first, through
 * ComparatorUtil.compareNullable.
 */
package com.ralvavan.dp.kioskkit.model.comparator;

import com.ralvavan.dp.kioskkit.model.CategoryIssue;

import java.util.Comparator;

public final class CategoryIssueComparator {

    public static final Comparator<CategoryIssue> ORDER_SORT = new Comparator<CategoryIssue>() {
        @Override
        public int compare(CategoryIssue first, CategoryIssue second) {
            // A null order on either side is handled by compareNullable rather than by compareTo.
            return ComparatorUtil.compareNullable(first.getOrder(), second.getOrder());
        }
    };

    private CategoryIssueComparator() {
    }
}
