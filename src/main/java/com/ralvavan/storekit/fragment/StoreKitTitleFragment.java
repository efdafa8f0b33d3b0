/*
 * Shows one title's details inside a fragment. The two newInstance factories put either a
 * serialized Title plus its id, or just an id, into the fragment arguments. onCreateView reads
 * them back to choose the id handed to the detail view. That id stays in _titleId after the view
 * is built.
 */
package com.ralvavan.storekit.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.storekit.view.R;
import com.ralvavan.storekit.view.detailview.StoreKitTitleDetailView;

import java.io.Serializable;

/**
 * Fragment to embed title detail inside activity
 */
public class StoreKitTitleFragment extends Fragment {

    public static final String ARG_FRAGMENT_ITEM = "ARG_FRAGMENT_ITEM";
    public static final String ARG_FRAGMENT_ITEM_ID = "ARG_FRAGMENT_ITEM_ID";

    protected String _titleId;

    /**
     * title must be non-null, since getId is called on it to store the id next to the serialized
     * object.
     */
    public static StoreKitTitleFragment newInstance(Title title) {
        StoreKitTitleFragment fragment = new StoreKitTitleFragment();

        Bundle args = new Bundle();
        args.putSerializable(ARG_FRAGMENT_ITEM, title);
        args.putString(ARG_FRAGMENT_ITEM_ID, title.getId());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * @param titleId titleId of the title to be displayed
     */
    public static StoreKitTitleFragment newInstance(String titleId) {
        StoreKitTitleFragment fragment = new StoreKitTitleFragment();
        Bundle args = new Bundle();
        args.putString(ARG_FRAGMENT_ITEM_ID, titleId);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_storekit_detail_title, container, false);
        StoreKitTitleDetailView storeKitTitleDetailView = (StoreKitTitleDetailView) contentView.findViewById(R.id.fragment_detail_globalview);

        if (getArguments() != null) {
            Serializable item = getArguments().getSerializable(ARG_FRAGMENT_ITEM);
            String titleId = getArguments().getString(ARG_FRAGMENT_ITEM_ID);

            // A serialized Title's own id takes precedence over the stored id string. When only
            // the string factory was used, item is null, instanceof is false, and the string is
            // used.
            _titleId = item instanceof Title ? ((Title) item).getId() : titleId;
        }

        // A null or empty id, for example from newInstance(null), leaves the detail view without a
        // model instead of calling updateModel.
        if (!TextUtils.isEmpty(_titleId)) {
            storeKitTitleDetailView.updateModel(_titleId);

        }

        return contentView;
    }

}
