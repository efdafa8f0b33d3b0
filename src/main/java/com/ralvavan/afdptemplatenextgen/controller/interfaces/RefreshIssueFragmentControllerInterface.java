package com.ralvavan.afdptemplatenextgen.controller.interfaces;

import com.ralvavan.dp.connection.UserData;
import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Tells a screen showing issues that the account or the user's rights (voucher) changed, between
 * onResumeController and onDestroyController.
 */
public interface RefreshIssueFragmentControllerInterface {

    interface RefreshIssueFragmentListener {
        void onAccountStateChanged(UserData userData);

        void onUseVoucherCompleted(String code);

        void onUseVoucherFailed(String code, ConnectionError connectionError);
    }

    void onResumeController();

    void onDestroyController();

    void setRefreshIssueFragmentListener(RefreshIssueFragmentListener refreshIssueFragmentListener);
}
