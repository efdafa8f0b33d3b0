package com.ralvavan.utils.adapter;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * A list row made by AFGenAdapter and reused for other models of the same list.
 */
public abstract class AFItemOptimized<T> extends LinearLayout {

    /**
     * Where the row sits in its list.
     */
    public enum ItemPosition {
        First,
        Middle,
        Last,
        Alone
    }

    private ItemPosition _itemTypePosition = ItemPosition.Alone;

    public AFItemOptimized(Context context) {
        super(context);
    }

    /**
     * Shows the model. Called each time the row is bound, after its position is set.
     */
    public abstract void updateModel(T model);

    public ItemPosition getItemTypePosition() {
        return _itemTypePosition;
    }

    void setItemTypePosition(ItemPosition itemTypePosition) {
        _itemTypePosition = itemTypePosition;
    }
}
