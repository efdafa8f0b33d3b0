/*
 * Orders store elements by ascending getOrder value.
 */
package com.ralvavan.storekit.entity.comparator;

import com.ralvavan.storekit.entity.StoreElement;

import java.util.Comparator;

/**
 * Sorts store elements by their display order.
 */
public class StoreElementComparator implements Comparator<StoreElement> {

    @Override
    public int compare(StoreElement lhs, StoreElement rhs) {
        // Orders 2 and 5 give -1, 5 and 5 give 0, and 5 and 2 give 1.
        return lhs.getOrder() < rhs.getOrder() ? -1 : (lhs.getOrder() == rhs.getOrder() ? 0 : 1);
    }
}
