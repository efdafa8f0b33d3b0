/*
 * Shows title details in this app's own layout and hands a title id to its NextGenTitleDetailView.
 * One factory stores only an id; the other stores the Title and its id. onCreateView takes the id
 * from the stored Title when there is one, otherwise from the plain id. It loads the view only
 * when that id is non-empty.
 */
package com.ralvavan.afdptemplatenextgen.detail.title;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.storekit.fragment.StoreKitTitleFragment;

import java.io.Serializable;

/**
 * Custom TitleDetailFragment for Next Gen App
 */
public class NextGenTitleDetailFragment extends StoreKitTitleFragment {

    /**
     * A null or empty titleId is stored as given, and onCreateView then skips updateModel.
     */
    public static NextGenTitleDetailFragment newInstance(String titleId) {
        NextGenTitleDetailFragment fragment = new NextGenTitleDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putString("ARG_FRAGMENT_ITEM_ID", titleId);
        fragment.setArguments(arguments);
        return fragment;
    }

    public static NextGenTitleDetailFragment newInstance(Title title) {
        NextGenTitleDetailFragment fragment = new NextGenTitleDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("ARG_FRAGMENT_ITEM", title);
        // title must be non-null, since its id is read here.
        arguments.putString("ARG_FRAGMENT_ITEM_ID", title.getId());
        fragment.setArguments(arguments);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.title_detail_fragment, container, false);

        // The cast requires the view with id title_detail_view in this layout to be a
        // NextGenTitleDetailView.
        NextGenTitleDetailView detailView = (NextGenTitleDetailView) rootView.findViewById(R.id.title_detail_view);

        if (getArguments() != null) {
            Serializable item = getArguments().getSerializable("ARG_FRAGMENT_ITEM");
            String id = getArguments().getString("ARG_FRAGMENT_ITEM_ID");
            // A stored Title wins over the id string. For example, the Title factory sets both, so
            // the Title's id is used. Without arguments, _titleId keeps the value it already held.
            _titleId = item instanceof Title ? ((Title) item).getId() : id;
        }

        if (!TextUtils.isEmpty(_titleId)) {
            // The detail view is loaded by id only; the Title object itself is not passed on.
            detailView.updateModel(_titleId);
        }

        return rootView;
    }


}
