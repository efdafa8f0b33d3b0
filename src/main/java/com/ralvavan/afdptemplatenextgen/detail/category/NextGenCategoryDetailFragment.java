/*
 * Builds a category page fragment that works out which category to show and hands its ID to the
 * category detail view in its layout. Either factory stores the ID under "ARG_FRAGMENT_ITEM_ID";
 * the Category variant also stores the whole object under "ARG_FRAGMENT_ITEM". onCreateView reads
 * these arguments back into the inherited _categoryId and asks the view to load only when that ID
 * is non-empty.
 */
package com.ralvavan.afdptemplatenextgen.detail.category;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.storekit.fragment.StoreKitCategoryFragment;

import java.io.Serializable;

/**
 * Implementation of a fragment for category pages.
 */
public class NextGenCategoryDetailFragment extends StoreKitCategoryFragment {

    /**
     * Carries only the ID, so onCreateView uses this string because no serialized Category is
     * present.
     */
    public static NextGenCategoryDetailFragment newInstance(String categoryModelId) {
        NextGenCategoryDetailFragment fragment = new NextGenCategoryDetailFragment();
        Bundle bun = new Bundle();
        bun.putString("ARG_FRAGMENT_ITEM_ID", categoryModelId);
        fragment.setArguments(bun);
        return fragment;
    }

    public static NextGenCategoryDetailFragment newInstance(Category category) {
        NextGenCategoryDetailFragment fragment = new NextGenCategoryDetailFragment();
        Bundle bun = new Bundle();
        bun.putSerializable("ARG_FRAGMENT_ITEM", category);
        bun.putString("ARG_FRAGMENT_ITEM_ID", category.getId());
        fragment.setArguments(bun);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.category_detail_fragment, container, false);

        NextGenCategoryDetailView categoryDetailView = (NextGenCategoryDetailView) rootView.findViewById(R.id.category_detail_view);

        if (getArguments() != null) {
            Serializable serializable = getArguments().getSerializable("ARG_FRAGMENT_ITEM");
            String categoryId = getArguments().getString("ARG_FRAGMENT_ITEM_ID");
            // A serialized Category wins over the stored string. With no arguments at all,
            // _categoryId keeps whatever value it already had.
            _categoryId = (serializable instanceof Category) ? ((Category) serializable).getId() : categoryId;
        }

        if (!TextUtils.isEmpty(_categoryId)) {
            categoryDetailView.updateModel(_categoryId);
        }
        return rootView;
    }

}
