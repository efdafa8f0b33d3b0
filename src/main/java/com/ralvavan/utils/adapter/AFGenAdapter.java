/*
 * Binds each model of a list to a row view of one given AFItemOptimized subclass. getView reuses
 * the recycled view when it is of that class, otherwise it builds a new one through the class's
 * (Context) constructor by reflection. It then tells the row where it sits in the list before
 * passing it the model.
 */
package com.ralvavan.utils.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Shows a list of models with rows of one AFItemOptimized class, which needs a public (Context)
 * constructor. A recycled view of that class is reused.
 */
public class AFGenAdapter<T> extends BaseAdapter {

    private final Context _context;
    private final List<T> _items;
    private final Class<? extends AFItemOptimized<T>> _itemClass;

    public AFGenAdapter(Context context, List<T> items, Class<? extends AFItemOptimized<T>> itemClass) {
        _context = context;
        // The list is kept as given, not copied, so later changes to it show up in this adapter.
        _items = items;
        _itemClass = itemClass;
    }

    @Override
    public int getCount() {
        return _items.size();
    }

    @Override
    public T getItem(int position) {
        return _items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not follow an item when items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AFItemOptimized<T> item;
        // isInstance is false for a null convertView, so a row seen for the first time is built
        // new.
        if (_itemClass.isInstance(convertView)) {
            item = _itemClass.cast(convertView);
        } else {
            try {
                item = _itemClass.getConstructor(Context.class).newInstance(_context);
            } catch (Exception e) {
                // A missing or failing (Context) constructor ends in an unchecked exception.
                throw new IllegalStateException("Cannot create " + _itemClass.getName(), e);
            }
        }
        int count = getCount();
        // One item gets Alone; with three items, positions 0, 1 and 2 get First, Middle and Last.
        if (count == 1) {
            item.setItemTypePosition(AFItemOptimized.ItemPosition.Alone);
        } else if (position == 0) {
            item.setItemTypePosition(AFItemOptimized.ItemPosition.First);
        } else if (position == count - 1) {
            item.setItemTypePosition(AFItemOptimized.ItemPosition.Last);
        } else {
            item.setItemTypePosition(AFItemOptimized.ItemPosition.Middle);
        }
        // The position is set first so the row can already use it while it shows the model.
        item.updateModel(getItem(position));
        return item;
    }
}
