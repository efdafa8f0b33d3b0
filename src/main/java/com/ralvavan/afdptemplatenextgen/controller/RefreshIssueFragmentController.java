/*
 * Bridges account and voucher events to a RefreshIssueFragmentListener. onResumeController
 * registers this object with the application's account controller and redeem controller, and
 * onDestroyController removes it from both. In between, account link and unlink events become
 * onAccountStateChanged calls with the account controller's current user data. Voucher results are
 * forwarded as they arrive.
 */
package com.ralvavan.afdptemplatenextgen.controller;

import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.RefreshIssueFragmentControllerInterface;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.listener.KioskKitVoucherListener;
import com.ralvavan.dp.kioskwidgets.account.AccountActionListener;
import com.ralvavan.dp.kioskwidgets.account.AccountControllerListener;

public class RefreshIssueFragmentController implements RefreshIssueFragmentControllerInterface, AccountControllerListener, KioskKitVoucherListener {

    /**
     * Dereferenced in every forwarding callback without a check, so it must be set through the
     * constructor or setRefreshIssueFragmentListener before onResumeController registers this
     * object.
     */
    RefreshIssueFragmentListener _refreshIssueFragmentListener;

    public RefreshIssueFragmentController() {
        // Leaves the listener null, so the setter must be called before any event can arrive.
        this(null);
    }

    public RefreshIssueFragmentController(RefreshIssueFragmentListener listener) {
        _refreshIssueFragmentListener = listener;
    }

    /**
     * The account and voucher listeners are added here and removed in onDestroyController.
     */
    @Override
    public void onResumeController() {
        NextGenApplication.getInstance().getKioskControllerFactory().getAccountController().addAccountControllerListener(this);

        NextGenApplication.getInstance().getKioskControllerFactory().getRedeemController().setVoucherListener(this);
    }

    @Override
    public void onDestroyController() {
        NextGenApplication.getInstance().getKioskControllerFactory().getAccountController().removeAccountControllerListener(this);
        NextGenApplication.getInstance().getKioskControllerFactory().getRedeemController().removeVoucherListener(this);
    }

    @Override
    public void addAccountActionListener(AccountActionListener accountActionListener) {

    }

    @Override
    public void onAccountLinked(String email, ConnectionError connectionError) {
        // The email and error are not forwarded; the listener gets the user data read from the
        // account controller when the event fires.
        _refreshIssueFragmentListener.onAccountStateChanged(NextGenApplication.getInstance().getKioskControllerFactory().getAccountController().getUserData());
        NextGenApplication.getInstance().getKioskKitServiceFactory().getTitleService();
    }

    @Override
    public void onAccountUnlinked(ConnectionError connectionError) {
        // As with linking, the error is dropped and only the current user data is sent.
        _refreshIssueFragmentListener.onAccountStateChanged(NextGenApplication.getInstance().getKioskControllerFactory().getAccountController().getUserData());
    }

    public RefreshIssueFragmentListener getRefreshIssueFragmentListener() {
        return _refreshIssueFragmentListener;
    }

    @Override
    public void setRefreshIssueFragmentListener(RefreshIssueFragmentListener refreshIssueFragmentListener) {
        _refreshIssueFragmentListener = refreshIssueFragmentListener;
    }

    @Override
    public void onUseVoucherCompleted(String code) {
        // Voucher outcomes pass straight through with the code and, on failure, the error.
        _refreshIssueFragmentListener.onUseVoucherCompleted(code);
    }

    @Override
    public void onUseVoucherFailed(String code, ConnectionError connectionError) {
        _refreshIssueFragmentListener.onUseVoucherFailed(code, connectionError);
    }
}
