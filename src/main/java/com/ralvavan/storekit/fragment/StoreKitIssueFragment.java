/*
 * Shows an issue's detail view, loaded by issue id. Both factories store the id under
 * ARG_FRAGMENT_ITEM_ID, and the Issue overload also stores the issue object under
 * ARG_FRAGMENT_ITEM. onCreateView inflates the detail layout and picks the id from the arguments,
 * preferring the stored Issue's own id. It then passes that id to the detail view's updateModel.
 */
package com.ralvavan.storekit.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.storekit.view.R;
import com.ralvavan.storekit.view.detailview.StoreKitIssueDetailView;

import java.io.Serializable;

public class StoreKitIssueFragment extends Fragment {

    public static final String ARG_FRAGMENT_ITEM = "ARG_FRAGMENT_ITEM";

    public static final String ARG_FRAGMENT_ITEM_ID = "ARG_FRAGMENT_ITEM_ID";

    /** _issueId. */
    protected String _issueId;

    /**
     * store kit issue fragment factory
     * @param issue the issue to display
     * @return issue fragment
     */
    public static StoreKitIssueFragment newInstance(final Issue issue) {
        StoreKitIssueFragment fragment = new StoreKitIssueFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_FRAGMENT_ITEM, issue);
        // Both keys are filled, so onCreateView can use either; a null issue throws here on getId.
        bundle.putString(ARG_FRAGMENT_ITEM_ID, issue.getId());
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Store kit issue fragment factory
     * @param issueId the id of the issue to display
     * @return issue fragment
     */
    public static StoreKitIssueFragment newInstance(String issueId) {
        StoreKitIssueFragment fragment = new StoreKitIssueFragment();
        Bundle bundle = new Bundle();
        // Only the id is stored, so onCreateView finds no Issue and uses this string.
        bundle.putString(ARG_FRAGMENT_ITEM_ID, issueId);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain fragment_detail_globalview as a StoreKitIssueDetailView, or the
        // cast fails or the later updateModel call throws.
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_storekit_detail_issue, container, false);
        StoreKitIssueDetailView storeKitIssueDetailView = (StoreKitIssueDetailView) contentView.findViewById(R.id.fragment_detail_globalview);

        if (getArguments() != null) {
            Serializable item = getArguments().getSerializable(ARG_FRAGMENT_ITEM);
            String issueId = getArguments().getString(ARG_FRAGMENT_ITEM_ID);

            // instanceof is false for a missing entry, so newInstance("42") leaves item null and
            // yields "42". When both keys are present, the serialized Issue's id takes precedence
            // over the string.
            if (item instanceof Issue) {
                _issueId = ((Issue) item).getId();
            } else {
                _issueId = issueId;
            }
        }

        // With no arguments, or a null or empty id, the detail view is left without a model.
        if (!TextUtils.isEmpty(_issueId)) {
            storeKitIssueDetailView.updateModel(_issueId);
        }

        return contentView;
    }
}
