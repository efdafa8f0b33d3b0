package com.ralvavan.afdptemplatenextgen.data;

import com.ralvavan.storekit.data.StoreKitItem;

/**
 * An item of the NextGen lists; the type picks the view that shows it.
 */
public class NextGenItem<T> extends StoreKitItem<T> {

    public NextGenItem(String id, T data, int type) {
        super(id, data, type);
    }
}
