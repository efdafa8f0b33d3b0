/*
 * Voucher results keyed by the code; only the failure carries an error.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;

public interface KioskKitVoucherListener {

    void onUseVoucherCompleted(String code);

    void onUseVoucherFailed(String code, ConnectionError error);
}
