/*
 * Splits a flat list of store elements into normal rows and sticky headers for a RecyclerView.
 * updateItems diffs the non-sticky items into _dataItemList and the sticky ones into
 * _stickyItemList through RecyclerViewAdapterUtils. It also maps each item to the id of the
 * closest sticky item before it. Row views come from the application's element factory, keyed by
 * each item's render type code. The header callbacks use the map to find which sticky element to
 * show above a given row. The two lists and the map are rebuilt together, so loadData and
 * updateItems are the paths that keep them consistent.
 */
package com.ralvavan.storekit.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.entity.interfaces.StoreElementInterface;
import com.ralvavan.storekit.factory.interfaces.StoreKitStoreElementFactoryInterface;
import com.ralvavan.storekit.view.itemdecoration.sticky.StickyHeaderAdapterInterface;
import com.ralvavan.storekit.view.itemdecoration.sticky.StickyHeaderContainer;
import com.ralvavan.storekit.view.recyclerview.RecyclerViewAdapterUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StoreElementAdapter extends RecyclerView.Adapter<StoreElementAdapter.StoreElementViewHolder> implements
        StickyHeaderAdapterInterface<StoreElementAdapter.StoreElementViewHolder> {

    private static final String TAG = "StoreElementAdapter";
    /**
     * Forwards the change events reported while diffing the row list to this adapter, using the
     * single-item notify call when exactly one item is affected.
     */
    protected RecyclerView.AdapterDataObserver updateObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            if (itemCount == 1) {
                notifyItemChanged(positionStart);
            } else {
                notifyItemRangeChanged(positionStart, itemCount);
            }
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            if (itemCount == 1) {
                notifyItemInserted(positionStart);
            } else {
                notifyItemRangeInserted(positionStart, itemCount);
            }
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            if (itemCount == 1) {
                notifyItemRemoved(positionStart);
            } else {
                notifyItemRangeRemoved(positionStart, itemCount);
            }
        }

    };
    /**
     * Changes to the sticky list are all reported as item changes, inserts and removes included,
     * so they never change the row count this adapter reports.
     */
    protected RecyclerView.AdapterDataObserver updateStickyObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            if (itemCount == 1) {
                notifyItemChanged(positionStart);
            } else {
                notifyItemRangeChanged(positionStart, itemCount);
            }
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            if (itemCount == 1) {
                notifyItemChanged(positionStart);
            } else {
                notifyItemRangeChanged(positionStart, itemCount);
            }
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            if (itemCount == 1) {
                notifyItemChanged(positionStart);
            } else {
                notifyItemRangeChanged(positionStart, itemCount);
            }
        }
    };
    protected Context _context;
    protected StoreKitStoreElementFactoryInterface _storeKitStoreElementFactoryInterface;
    private ArrayList<StoreElementInterface> _dataItemList;
    private ArrayList<StoreElementInterface> _stickyItemList;
    /**
     * Keys are item objects, so lookups depend on the items' equals and hashCode. Sticky items map
     * to null, other items map to the last sticky id seen before them, and items before any sticky
     * item are absent.
     */
    private HashMap<StoreElementInterface, String> _storeElementPreviousStickyIdMap;


    public StoreElementAdapter(Context context) {
        super();
        _context = context;
        _storeKitStoreElementFactoryInterface = StoreKitApplication.getInstance().getStoreKitStoreElementFactory();

        _dataItemList = new ArrayList<>();
        _stickyItemList = new ArrayList<>();
        _storeElementPreviousStickyIdMap = new HashMap<>();
    }

    @Override
    public int getItemViewType(final int position) {
        // The render type code also selects the view in onCreateViewHolder, so the factory must
        // know every code.
        return _dataItemList.get(position).getRender().getTypeCode();
    }


    @Override
    public StoreElementViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = _storeKitStoreElementFactoryInterface.createStoreElementView(parent.getContext(), viewType);
        return new StoreElementViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StoreElementViewHolder holder, int position) {
        // Positions past the end of the list are skipped and the holder keeps its previous model.
        if (position < _dataItemList.size()) {
            holder.getStoreElementView().updateModel(_dataItemList.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return _dataItemList.size();
    }

    @Override
    public String getHeaderId(int position) {
        // Returns null when the position is out of range (the exception is swallowed), when the
        // item is sticky, or when no sticky item comes before it. Example: with all items [H1, a,
        // b, H2, c], rows are [a, b, c] and getHeaderId(2) returns "H2".
        String result = null;
        try {
            StoreElementInterface storeElement = _dataItemList.get(position);
            if (_storeElementPreviousStickyIdMap.containsKey(storeElement)) {
                result = _storeElementPreviousStickyIdMap.get(storeElement);
            }
        } catch (Exception e) {
        }
        return result;
    }

    public int getHeaderItemViewType(int position) {
        // Returns -1 when the position is beyond the sticky list.
        return position < _stickyItemList.size() ? _stickyItemList.get(position).getRender().getTypeCode() : -1;
    }

    @Override
    public StoreElementViewHolder onCreateHeaderViewHolder(ViewGroup parent, int position) {

        int headerRenderType = getHeaderItemViewType(position);
        // Unlike getHeaderId, there is no range check here, so an out-of-range position throws.
        final StoreElementInterface dataItem = _dataItemList.get(position);
        if (dataItem != null) {
            // When the row has a preceding sticky element, that element's render type replaces the
            // initial type.
            if (_storeElementPreviousStickyIdMap.containsKey(dataItem)) {
                String headerId = _storeElementPreviousStickyIdMap.get(dataItem);
                StoreElementInterface se = getStoreElementHeaderFromId(headerId);
                if (se != null) {
                    headerRenderType = se.getRender().getTypeCode();
                }
            }
        }

        final View view = _storeKitStoreElementFactoryInterface.createStoreElementView(parent.getContext(), headerRenderType);
        final StoreElementViewHolder storeElementViewHolder = new StoreElementViewHolder(view);
        // Gives the header's gesture dispatcher the parent RecyclerView as the view it intercepts
        // for.
        storeElementViewHolder.getStoreElementView().getStickyHeaderGestureDispatcher().setViewToIntercept(parent);
        return storeElementViewHolder;
    }

    @Override
    public void onBindHeaderViewHolder(StoreElementViewHolder holder, int position) {
        final StoreElementInterface dataItem = _dataItemList.get(position);
        if (dataItem != null) {
            if (_storeElementPreviousStickyIdMap.containsKey(dataItem)) {
                String headerId = _storeElementPreviousStickyIdMap.get(dataItem);
                // This may be null when no sticky item matches the id, and it is passed to
                // updateModel as is.
                final StoreElementInterface headerElement = getStoreElementHeaderFromId(headerId);
                holder.getStoreElementView().updateModel(headerElement);
            }
        }
    }

    private StoreElementInterface getStoreElementHeaderFromId(String headerId) {
        StoreElementInterface storeElement = null;
        // The loop does not stop at the first match, so with ids that are equal ignoring case, the
        // last one wins; a null headerId matches nothing and gives null.
        for (StoreElementInterface headerItem : _stickyItemList) {

            if (headerItem.getId().equalsIgnoreCase(headerId)) {
                storeElement = headerItem;
            }
        }
        return storeElement;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onViewDetachedFromWindow(StoreElementViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    public void loadData(List<StoreElementInterface> allItems) {
        updateItems(allItems);
    }

    public void updateItems(List<StoreElementInterface> allItems) {
        // Both copies start as the full list; the two passes below remove the first equal element
        // of the other kind from each copy.
        final List<StoreElementInterface> stickyElement = new ArrayList<>(allItems);
        final List<StoreElementInterface> simpleElement = new ArrayList<>(allItems);
        for (final StoreElementInterface current : allItems) {
            if (current.isSticky()) {
                simpleElement.remove(current);
            }
        }
        // The diff covers the whole current row list, from 0 to its old size.
        RecyclerViewAdapterUtils.updateItems(updateObserver, _dataItemList, simpleElement, 0, _dataItemList.size());

        for (final StoreElementInterface current : allItems) {
            if (!current.isSticky()) {
                stickyElement.remove(current);
            }
        }
        RecyclerViewAdapterUtils.updateItems(updateStickyObserver, _stickyItemList, stickyElement, 0, _stickyItemList.size());

        // The map is rebuilt from the full ordered list after both lists are updated, so each
        // item's header follows the latest order.
        _storeElementPreviousStickyIdMap.clear();
        String previousHeaderId = null;
        for (int i = 0; i < allItems.size(); i++) {
            StoreElementInterface item = allItems.get(i);
            if (!item.isSticky()) {
                if (previousHeaderId != null) {
                    _storeElementPreviousStickyIdMap.put(item, previousHeaderId);
                }
            } else if (item.isSticky()) {
                // A sticky item maps to null and becomes the header for the non-sticky items that
                // follow it.
                _storeElementPreviousStickyIdMap.put(item, null);
                previousHeaderId = item.getId();
            }
        }
    }

    /**
     * Returns the live list, not a copy, so changing it bypasses the notify calls.
     */
    public List<StoreElementInterface> getDataItemList() {
        return _dataItemList;
    }

    public static class StoreElementViewHolder extends RecyclerView.ViewHolder {

        public StoreElementViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * The factory may wrap the element view in a StickyHeaderContainer; in that case the view
         * is found by its store_element_view id, otherwise the item view itself is cast.
         */
        public AbsStoreElementView getStoreElementView() {
            AbsStoreElementView storeElementView;
            if (itemView instanceof StickyHeaderContainer) {
                StickyHeaderContainer container = (StickyHeaderContainer) itemView;
                storeElementView = (AbsStoreElementView) container.findViewById(R.id.store_element_view);
            } else {
                storeElementView = (AbsStoreElementView) itemView;
            }
            return storeElementView;
        }
    }
}
