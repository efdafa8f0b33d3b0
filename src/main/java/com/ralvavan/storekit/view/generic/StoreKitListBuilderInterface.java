package com.ralvavan.storekit.view.generic;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

/**
 * Supplies the layout, adapter and layout manager of a list built by StoreKitListBuilder. The
 * layout must hold a RecyclerView with the id recycler_view.
 */
public interface StoreKitListBuilderInterface<DataSet> {

    View inflateLayout();

    RecyclerView.Adapter buildAdapter(List<DataSet> dataset);

    RecyclerView.LayoutManager buildLayoutManager();
}
