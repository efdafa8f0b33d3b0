package com.ralvavan.storekit.view.recyclerview;

import android.support.v7.widget.RecyclerView;

import java.util.List;

/**
 * Turns a list into another in place and reports each step to an adapter observer, so the
 * RecyclerView animates only what changed.
 */
public class RecyclerViewAdapterUtils {

    /**
     * Makes current[from, to) equal to target, item by item, comparing with equals. An equal item
     * is kept in place (replaced by the target instance, silently); an item found further on is
     * moved; an item that stays nowhere is replaced (a change); otherwise the target item is
     * inserted. Items left over at the end are removed. Positions reported are those of current.
     */
    public static <T> void updateItems(RecyclerView.AdapterDataObserver observer, List<T> current, List<T> target, int from, int to) {
        int end = to;
        for (int i = 0; i < target.size(); i++) {
            T item = target.get(i);
            int position = from + i;
            if (position < end && item.equals(current.get(position))) {
                current.set(position, item);
                continue;
            }
            int found = -1;
            for (int j = position + 1; j < end && found < 0; j++) {
                if (item.equals(current.get(j))) {
                    found = j;
                }
            }
            if (found >= 0) {
                current.add(position, current.remove(found));
                observer.onItemRangeMoved(found, position, 1);
            } else if (position < end && !target.contains(current.get(position))) {
                current.set(position, item);
                observer.onItemRangeChanged(position, 1);
            } else {
                current.add(position, item);
                end++;
                observer.onItemRangeInserted(position, 1);
            }
        }
        int removeStart = from + target.size();
        if (end > removeStart) {
            current.subList(removeStart, end).clear();
            observer.onItemRangeRemoved(removeStart, end - removeStart);
        }
    }
}
