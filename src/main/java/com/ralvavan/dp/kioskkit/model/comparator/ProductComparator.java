/*
 * Sorts products by subscription length, turning each interval text into a day count through days.
 */
package com.ralvavan.dp.kioskkit.model.comparator;

import com.ralvavan.dp.kioskkit.model.Product;

import java.util.Comparator;
import java.util.Locale;

public final class ProductComparator {

    /**
     * Shortest subscription interval first ("7 days", "1 month", ..., "1 year"); an interval that
     * cannot be read comes last.
     */
    public static final Comparator<Product> INTERVAL_SORT = new Comparator<Product>() {
        @Override
        public int compare(Product first, Product second) {
            // Integer.compareTo avoids the overflow that subtracting Integer.MAX_VALUE could
            // cause.
            return Integer.valueOf(days(first.getSubscriptionInterval())).compareTo(days(second.getSubscriptionInterval()));
        }
    };

    private ProductComparator() {
    }

    private static int days(String interval) {
        try {
            String[] parts = interval.trim().toLowerCase(Locale.US).split("\\s+");
            int count = Integer.parseInt(parts[0]);
            String unit = parts[1];
            // Example: "2 Weeks" gives 14 days and "1 season" gives 91. An unknown unit such as
            // "hours" gives MAX_VALUE, as does a null interval or a missing number or unit,
            // through the caught exception.
            int unitDays = unit.startsWith("day") ? 1 : unit.startsWith("week") ? 7 : unit.startsWith("month") ? 30
                    : unit.startsWith("season") ? 91 : unit.startsWith("year") ? 365 : -1;
            return unitDays > 0 ? count * unitDays : Integer.MAX_VALUE;
        } catch (Exception e) {
            return Integer.MAX_VALUE;
        }
    }
}
