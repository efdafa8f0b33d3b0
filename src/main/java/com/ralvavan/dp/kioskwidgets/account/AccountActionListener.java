package com.ralvavan.dp.kioskwidgets.account;

/**
 * An action on the account handed to an AccountControllerListener.
 */
public interface AccountActionListener {
}
