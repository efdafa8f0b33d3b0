package com.ralvavan.dp.kioskwidgets.account;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Told when the device is linked to an account or unlinked from it, error or not.
 */
public interface AccountControllerListener {

    void addAccountActionListener(AccountActionListener accountActionListener);

    void onAccountLinked(String userName, ConnectionError error);

    void onAccountUnlinked(ConnectionError error);
}
