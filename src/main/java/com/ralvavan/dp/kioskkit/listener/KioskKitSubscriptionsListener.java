/*
 * Single no-argument callback for subscriptions being updated.
 */
package com.ralvavan.dp.kioskkit.listener;

public interface KioskKitSubscriptionsListener {

    void onSubscriptionsUpdated();
}
