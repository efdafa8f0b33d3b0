package com.ralvavan.dp.kioskwidgets.account;

import com.ralvavan.dp.connection.UserData;
import com.ralvavan.dp.kioskkit.listener.KioskKitUpdateUserRightsListener;

/**
 * The account of the device: who is connected and the listeners told when that changes.
 */
public interface AccountControllerInterface {

    void addAccountControllerListener(AccountControllerListener listener);

    void removeAccountControllerListener(AccountControllerListener listener);

    boolean isUserConnected();

    String getUsername();

    /**
     * Never null: "" when no account is linked.
     */
    String getUserEmail();

    String getCryptedUserId();

    UserData getUserData();

    void requestUpdateUserRights(KioskKitUpdateUserRightsListener listener);
}
