package com.ralvavan.afdptemplatemodule.redeem.controller;

import android.support.v4.app.FragmentManager;

import com.ralvavan.dp.kioskkit.listener.KioskKitVoucherListener;

/**
 * Redeems voucher codes. Every voucher listener set is told the result, until it is removed.
 */
public interface RedeemControllerInterface {

    void showRedeemPopup(FragmentManager fragmentManager);

    void showRedeemPopupWithCode(FragmentManager fragmentManager, String code);

    void setVoucherListener(KioskKitVoucherListener voucherListener);

    void removeVoucherListener(KioskKitVoucherListener voucherListener);
}
