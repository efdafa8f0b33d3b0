/*
 * Purchase outcome callbacks; only the failure carries an error, plus a flag about an error
 * message already shown.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;

public interface KioskKitPurchaseListener {

    void onPurchaseCompleted(String requestId, String productId);

    void onPurchaseFailed(String requestId, ConnectionError error, boolean errorMessageAlreadyShown);
}
