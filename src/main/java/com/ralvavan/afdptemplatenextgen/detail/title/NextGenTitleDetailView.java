/*
 * Builds a title detail list whose adapter creates a cell for each item type. A highlight item
 * gets NextGenHighlightTitleDetailView, which shows just the image. A no-content item gets the
 * base empty-state view. An issue item gets a generic cell inflated from a layout. buildAdapter
 * passes the dataset and this factory to StoreKitGenericAdapter, which calls the factory with each
 * view type.
 */
package com.ralvavan.afdptemplatenextgen.detail.title;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.storekit.adapter.StoreKitGenericAdapter;
import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.storekit.view.cellview.StoreKitCellView;
import com.ralvavan.storekit.view.detailview.StoreKitTitleDetailView;
import com.ralvavan.storekit.view.generic.BaseListNoContentItemView;

import java.util.List;

public class NextGenTitleDetailView extends StoreKitTitleDetailView {

    public NextGenTitleDetailView(Context context) {
        super(context);
    }

    public NextGenTitleDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public StoreKitGenericAdapter buildAdapter(List<StoreKitItem> dataset) {

        // The adapter calls this factory with the view type in i and wraps the returned cell view
        // in a GenericViewHolder.
        StoreKitGenericAdapter.GenericAdapterFactory adapterFactory = new StoreKitGenericAdapter.GenericAdapterFactory() {

            @Override
            public StoreKitGenericAdapter.GenericViewHolder onCreateGenericViewHolder(ViewGroup viewGroup, int i) {

                // It stays null for any type other than the three handled below, and that null is
                // returned to the adapter.
                StoreKitGenericAdapter.GenericViewHolder holder = null;
                switch (i) {
                    // highlight banner
                    case StoreKitItem.HIGHLIGHT_TYPE: {
                        // The banner is created from code with only the context, so it has no XML
                        // attributes.
                        NextGenHighlightTitleDetailView cellView = new NextGenHighlightTitleDetailView(getContext());
                        holder = new StoreKitGenericAdapter.GenericViewHolder<>(cellView);
                        break;
                    }

                    // no content available
                    case StoreKitItem.NO_CONTENT_TYPE: {
                        // This holder is used when the dataset has no content to show.
                        holder = new StoreKitGenericAdapter.GenericViewHolder<>(new BaseListNoContentItemView(getContext()));
                        break;
                    }

                    // generic cell
                    case StoreKitItem.ITEM_ISSUE_TYPE: {
                        LayoutInflater inflater = LayoutInflater.from(getContext());
                        // Inflating with viewGroup but attachToRoot false gives the cell the
                        // parent's layout params without attaching it. The cast requires the
                        // layout's root to be a StoreKitCellView.
                        StoreKitCellView cellView = (StoreKitCellView) inflater.inflate(R.layout.cell_view_generic_layout, viewGroup, false);
                        holder = new StoreKitGenericAdapter.GenericViewHolder<>(cellView);
                        break;
                    }
                }

                return holder;
            }

        };

        // The dataset is passed unchanged; each item's type decides which branch of the factory
        // builds its cell.
        return new StoreKitGenericAdapter(dataset, adapterFactory);
    }
}
