/*
 * Hosts an issue detail view and resolves which issue it shows from the fragment arguments. It
 * reads a buy-deeplink flag from the activity intent and acts as the deeplink controller that the
 * view hands on to its highlight row. Account-state and voucher callbacks from the refresh
 * controller reload the issue. onBuyCanceled clears the flag in both the field and the intent, so
 * a rebuilt view does not restart the purchase.
 */
package com.ralvavan.afdptemplatenextgen.detail.issue;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.NextGenDeeplinkControllerInterface;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.RefreshIssueFragmentControllerInterface;
import com.ralvavan.dp.connection.UserData;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.storekit.fragment.StoreKitIssueFragment;

import java.io.Serializable;

public class NextGenIssueDetailFragment extends StoreKitIssueFragment implements RefreshIssueFragmentControllerInterface.RefreshIssueFragmentListener,  NextGenDeeplinkControllerInterface {

    private NextGenIssueDetailView _issueDetailView;
    private RefreshIssueFragmentControllerInterface _refreshController;
    private boolean _buyDeeplinkReceived;

    /**
     * Stores only the id; the view fetches the issue by this id.
     */
    public static NextGenIssueDetailFragment newInstance(String issueId) {
        final NextGenIssueDetailFragment fragment = new NextGenIssueDetailFragment();
        final Bundle args = new Bundle();
        args.putString("ARG_FRAGMENT_ITEM_ID",issueId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores both the issue and its id, and the issue must be non-null because its id is read
     * here; onCreateView prefers the serialized issue's id.
     */
    public static NextGenIssueDetailFragment newInstance(Issue issue) {
        final NextGenIssueDetailFragment fragment = new NextGenIssueDetailFragment();
        final Bundle args = new Bundle();
        args.putSerializable("ARG_FRAGMENT_ITEM",issue);
        args.putString("ARG_FRAGMENT_ITEM_ID",issue.getId());
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.issue_detail_fragment,container,false);
        _issueDetailView = (NextGenIssueDetailView) rootView.findViewById(R.id.issue_detail_view);

        // Reset on every view creation and then re-read from the intent below, so the intent extra
        // is the lasting source of the flag.
        _buyDeeplinkReceived = false;

        if (getArguments() != null){
            Serializable item = getArguments().getSerializable("ARG_FRAGMENT_ITEM");
            String itemId = getArguments().getString("ARG_FRAGMENT_ITEM_ID");
            // The serialized Issue's id wins when present; otherwise the plain id argument is
            // used, which may be null.
            _issueId=item instanceof Issue?((Issue)item).getId() : itemId;
        }

        if (getActivity() != null){
            Bundle bundle = getActivity().getIntent().getExtras();
            if(bundle != null) {
                // A missing key reads as false, and the controller is registered whenever the
                // intent has extras, even if the flag is false.
                _buyDeeplinkReceived = bundle.getBoolean("INTENT_BUY_ISSUE_KEY");
                // Registered before updateModel below so the highlight rows the view's adapter
                // creates get this fragment; without intent extras they get null and all deeplink
                // logic stays off.
                _issueDetailView.setDeeplinkControllerInterface(this);
            }
        }

        _refreshController = NextGenApplication.getInstance().getKioskControllerFactory().getRefreshIssueFragmentController();
        _refreshController.setRefreshIssueFragmentListener(this);

        // A null or empty id leaves the view without a request.
        if(!TextUtils.isEmpty(_issueId)) {
            _issueDetailView.updateModel(_issueId);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        _refreshController.onResumeController();
    }

    @Override
    public void onPause() {
        super.onPause();
        _refreshController.onDestroyController();
    }

    @Override
    public void onAccountStateChanged(UserData userData) {
        // Reloads the issue so its purchase state matches the new account.
        updateData();
    }

    private void updateData() {
        _issueDetailView.updateModel(_issueId);
    }

    @Override
    public void onUseVoucherCompleted(String voucherCode) {
        // A redeemed voucher can change what the user owns, so the issue is reloaded.
        updateData();
    }

    @Override
    public void onUseVoucherFailed(String code, ConnectionError connectionError) {
        //do nothing
    }

    @Override
    public boolean onBuyReceived() {
        return _buyDeeplinkReceived;
    }

    @Override
    public void onBuyCanceled() {
        // The intent extra is also set to false because onCreateView reads it again whenever the
        // view is rebuilt, and a true value would start the purchase again.
        _buyDeeplinkReceived = false;
        if(getActivity() != null){
            getActivity().getIntent().putExtra("INTENT_BUY_ISSUE_KEY",false);
        }
    }
}
