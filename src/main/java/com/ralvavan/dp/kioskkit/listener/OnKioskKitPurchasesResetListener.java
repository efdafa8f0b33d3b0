/*
 * Single callback reporting a purchases reset, with an error.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;

public interface OnKioskKitPurchasesResetListener {

    void onPurchasesReset(ConnectionError error);
}
