package com.ralvavan.dp.kiosksearch.view.item;

import com.ralvavan.storekit.data.StoreKitItem;

/**
 * Item with content as a data.
 */
public class GlobalSearchItem<T> extends StoreKitItem<T> {

    /**
     * Both values match GlobalSearchItemDowngrade, so the two item kinds share view-type ids.
     */
    public final static int ITEM_TYPE_LEFT = 10;   // A section of the search results.
    public final static int ITEM_TYPE_RIGHT = 11;   // A section of the search results.

    /**
     * The constructors only forward to StoreKitItem.
     */
    public GlobalSearchItem(String id, T data, int itemType) {
        super(id, data, itemType);
    }

    public GlobalSearchItem(String id, T data, int itemType, String headerForEntityType) {
        super(id, data, itemType, headerForEntityType);
    }

    public GlobalSearchItem(String id, T data, int itemType, String headerForEntityType, ItemListener listener) {
        super(id, data, itemType, headerForEntityType, listener);
    }

}
