package com.ralvavan.storekit.view.itemdecoration.sticky;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Adapter side of StickyHeaderDecoration. Rows with the same header id share one header; a null id
 * means no header.
 */
public interface StickyHeaderAdapterInterface<VH extends RecyclerView.ViewHolder> {

    String getHeaderId(int position);

    VH onCreateHeaderViewHolder(ViewGroup parent, int position);

    void onBindHeaderViewHolder(VH holder, int position);
}
