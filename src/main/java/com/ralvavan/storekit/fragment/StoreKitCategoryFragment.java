/*
 * Shows a category's detail view, loaded by category id. Both factories store the id under
 * ARG_FRAGMENT_ITEM_ID, and the Category overload also stores the object under ARG_FRAGMENT_ITEM.
 * onCreateView inflates the detail layout, reads the id from the arguments into _categoryId and
 * passes it to the detail view's updateModel.
 */
package com.ralvavan.storekit.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.storekit.view.R;
import com.ralvavan.storekit.view.detailview.StoreKitCategoryDetailView;

public class StoreKitCategoryFragment extends Fragment {

    public static final String ARG_FRAGMENT_ITEM = "ARG_FRAGMENT_ITEM";

    public static final String ARG_FRAGMENT_ITEM_ID = "ARG_FRAGMENT_ITEM_ID";

    /** _categoryId. */
    protected String _categoryId;

    /**
     * Store kit category fragment factory
     * @return category fragment
     */
    public static StoreKitCategoryFragment newInstance(final Category category) {
        StoreKitCategoryFragment fragment = new StoreKitCategoryFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_FRAGMENT_ITEM, category);
        // The id is also stored as a plain string, which is the only value onCreateView uses to
        // load the view; a null category throws here on getId.
        bundle.putString(ARG_FRAGMENT_ITEM_ID, category.getId());
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Store kit category fragment factory
     * @return category fragment
     */
    public static StoreKitCategoryFragment newInstance(String catId) {
        StoreKitCategoryFragment fragment = new StoreKitCategoryFragment();
        Bundle bundle = new Bundle();
        // Only the id is stored, so ARG_FRAGMENT_ITEM is absent for fragments built this way.
        bundle.putString(ARG_FRAGMENT_ITEM_ID, catId);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain fragment_detail_globalview as a StoreKitCategoryDetailView, or
        // the cast fails or the later updateModel call throws.
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_storekit_detail_category, container, false);
        StoreKitCategoryDetailView storeKitCategoryDetailView = (StoreKitCategoryDetailView) contentView.findViewById(R.id.fragment_detail_globalview);

        if (getArguments() != null) {
            getArguments().getSerializable(ARG_FRAGMENT_ITEM);
            _categoryId = getArguments().getString(ARG_FRAGMENT_ITEM_ID);
        }

        // TextUtils.isEmpty treats null and "" alike, so with no arguments or an empty id the
        // detail view is left without a model.
        if (!TextUtils.isEmpty(_categoryId)) {
            storeKitCategoryDetailView.updateModel(_categoryId);
        }

        return contentView;
    }
}
