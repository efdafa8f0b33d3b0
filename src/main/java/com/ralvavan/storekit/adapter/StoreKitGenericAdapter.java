/*
 * Feeds a RecyclerView from a list of StoreKitItem. Each row's view type is its item's type.
 * Creating holders for that type is handed to a factory supplied by the caller. Binding passes the
 * item's data to the holder's view through updateModel. Every holder must be a GenericViewHolder,
 * because onBindViewHolder casts to that class.
 */
package com.ralvavan.storekit.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.storekit.view.generic.StoreKitGenericItemInterface;

import java.util.List;

/**
 * Adapter for RecyclerView of StoreKit items.
 */
public class StoreKitGenericAdapter extends RecyclerView.Adapter {

    /**
     * The bound on V makes the wrapped view both a View and the item interface, so one object is
     * the row's view and also the target of model updates.
     */
    public static class GenericViewHolder<V extends View & StoreKitGenericItemInterface> extends RecyclerView.ViewHolder {

        protected V _genericItemView;

        public StoreKitGenericItemInterface getGenericItemInterface() {
            return _genericItemView;
        }

        public GenericViewHolder(V itemView) {
            super(itemView);
            _genericItemView = itemView;
        }
    }

    public interface GenericAdapterFactory {
        GenericViewHolder onCreateGenericViewHolder(ViewGroup parent, int viewType);
    }

    private List<StoreKitItem> _dataset;
    private GenericAdapterFactory _factory;

    public void onBind(GenericViewHolder holder, int position) {
        holder.getGenericItemInterface().updateModel(_dataset.get(position).getData());
    }

    public StoreKitGenericAdapter(List<StoreKitItem> dataset, GenericAdapterFactory factory) {
        // The list is stored by reference, not copied, so item count and types read its current
        // contents.
        this._dataset = dataset;
        _factory = factory;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return _factory.onCreateGenericViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A factory that returns any other ViewHolder subclass makes this cast throw
        // ClassCastException.
        onBind((GenericViewHolder) holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        // This value reaches onCreateViewHolder as viewType, so the factory must handle every type
        // present in the dataset.
        return _dataset.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return _dataset.size();
    }
}
