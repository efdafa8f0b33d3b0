/*
 * Orders category titles by their order value, nulls first, through
 * ComparatorUtil.compareNullable.
 */
package com.ralvavan.dp.kioskkit.model.comparator;

import com.ralvavan.dp.kioskkit.model.CategoryTitle;

import java.util.Comparator;

public final class CategoryTitleComparator {

    public static final Comparator<CategoryTitle> ORDER_SORT = new Comparator<CategoryTitle>() {
        @Override
        public int compare(CategoryTitle first, CategoryTitle second) {
            // A null order on either side is handled by compareNullable rather than by compareTo.
            return ComparatorUtil.compareNullable(first.getOrder(), second.getOrder());
        }
    };

    private CategoryTitleComparator() {
    }
}
