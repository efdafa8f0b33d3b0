package com.ralvavan.dp.kiosksearch.view.item;

import com.ralvavan.storekit.data.StoreKitItem;

/**
 * Item with content as a data for the downgrade adapter.
 */
public class GlobalSearchItemDowngrade extends StoreKitItem{

    /**
     * Both values match GlobalSearchItem, so either adapter can map the same view types.
     */
    public final static int ITEM_TYPE_LEFT = 10;   // A section of the search results.
    public final static int ITEM_TYPE_RIGHT = 11;   // A section of the search results.

    /**
     * The raw StoreKitItem type lets data be any Object, unlike the generic GlobalSearchItem.
     */
    public GlobalSearchItemDowngrade(String id, Object data, int itemType) {
        super(id, data, itemType);
    }

    public GlobalSearchItemDowngrade(String id, Object data, int itemType, String headerForEntityType) {
        super(id, data, itemType, headerForEntityType);
    }

    public GlobalSearchItemDowngrade(String id, Object data, int itemType, String headerForEntityType, ItemListener listener) {
        super(id, data, itemType, headerForEntityType, listener);
    }

}
