/*
 * Gives the category detail screen an adapter whose factory turns each StoreKitItem view type into
 * a concrete item view. Highlight items get the NextGen banner, which hides its text. No-content
 * items get the shared placeholder view, and type 3 gets an inflated category list. The title,
 * category, issue and store model types all share one generic cell layout.
 */
package com.ralvavan.afdptemplatenextgen.detail.category;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.storekit.adapter.StoreKitGenericAdapter;
import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.storekit.view.cellview.StoreKitCellView;
import com.ralvavan.storekit.view.detailview.StoreKitCategoryDetailView;
import com.ralvavan.storekit.view.detailview.category.DetailCategoryListView;
import com.ralvavan.storekit.view.generic.BaseListNoContentItemView;

import java.util.List;

public class NextGenCategoryDetailView extends StoreKitCategoryDetailView {

    public NextGenCategoryDetailView(Context context) {
        super(context);
    }

    public NextGenCategoryDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NextGenCategoryDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public StoreKitGenericAdapter buildAdapter(List<StoreKitItem> dataset) {
        // This factory only creates view holders; nothing in it binds data to them.
        return new StoreKitGenericAdapter(dataset, new StoreKitGenericAdapter.GenericAdapterFactory() {

            @Override
            public StoreKitGenericAdapter.GenericViewHolder onCreateGenericViewHolder(ViewGroup viewGroup, int viewType) {
                StoreKitGenericAdapter.GenericViewHolder vh = null;
                // A view type not listed below leaves vh null, so the adapter receives a null
                // holder for that type.
                switch (viewType) {
                    // highlight banner
                    case StoreKitItem.HIGHLIGHT_TYPE:
                        vh = new StoreKitGenericAdapter.GenericViewHolder<NextGenHighlightCategoryDetailView>(new NextGenHighlightCategoryDetailView(getContext()));
                        break;
                    // no content
                    case StoreKitItem.NO_CONTENT_TYPE:
                        vh = new StoreKitGenericAdapter.GenericViewHolder<BaseListNoContentItemView>(new BaseListNoContentItemView(getContext()));
                        break;
                    // category list
                    case 3:
                        // The view is inflated against the parent so the XML layout params apply,
                        // but it is not attached (false) because the RecyclerView attaches holder
                        // views itself.
                        vh = new StoreKitGenericAdapter.GenericViewHolder<DetailCategoryListView>((DetailCategoryListView) LayoutInflater.from(getContext()).inflate(R.layout.storekit_category_list_view, viewGroup, false));
                        break;
                    // cell views
                    case StoreKitItem.ITEM_TITLE_TYPE:
                    case StoreKitItem.ITEM_CATEGORY_TYPE:
                    case StoreKitItem.ITEM_ISSUE_TYPE:
                    case StoreKitItem.ITEM_STOREMODEL_TYPE:
                        StoreKitCellView detailCellView = (StoreKitCellView) LayoutInflater.from(getContext()).inflate(R.layout.cell_view_generic_layout, viewGroup, false);
                        vh = new StoreKitGenericAdapter.GenericViewHolder<StoreKitCellView>(detailCellView);
                        break;
                }
                return vh;
            }
        });
    }

}
