/*
 * Single callback reporting whether updating the user rights succeeded.
 */
package com.ralvavan.dp.kioskkit.listener;

public interface KioskKitUpdateUserRightsListener {

    void onUserRightsUpdated(boolean success);
}
