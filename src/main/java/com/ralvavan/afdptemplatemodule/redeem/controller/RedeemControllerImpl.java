/*
 * Shows a dialog that asks for a voucher code and sends that code to the KioskKitController. On
 * the controller's answer it shows a toast and forwards the result to each registered voucher
 * listener. The dialog reaches the controller instance held by the application's controller
 * factory. useVoucher must run before an answer arrives, because it stores the context the toasts
 * use.
 */
package com.ralvavan.afdptemplatemodule.redeem.controller;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.ralvavan.afdptemplatemodule.ModuleKioskApplication;
import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitVoucherListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the code in a popup, sends it to the back-end and tells the user and every voucher listener
 * the result.
 */
public class RedeemControllerImpl implements RedeemControllerInterface, KioskKitVoucherListener {

    /**
     * Argument key carrying the code that pre-fills the dialog; showRedeemPopup passes null.
     */
    protected static final String ARG_CODE = "code";

    protected Context _context;
    /**
     * Listeners in order of registration; null and duplicate entries are refused on adding.
     */
    protected List<KioskKitVoucherListener> _voucherListeners = new ArrayList<>();

    @Override
    public void showRedeemPopup(FragmentManager fragmentManager) {
        showRedeemPopupWithCode(fragmentManager, null);
    }

    @Override
    public void showRedeemPopupWithCode(FragmentManager fragmentManager, String code) {
        RedeemDialogFragment dialogFragment = new RedeemDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CODE, code);
        dialogFragment.setArguments(args);
        dialogFragment.show(fragmentManager, "redeem");
    }

    @Override
    public void setVoucherListener(KioskKitVoucherListener voucherListener) {
        if (voucherListener != null && !_voucherListeners.contains(voucherListener)) {
            _voucherListeners.add(voucherListener);
        }
    }

    @Override
    public void removeVoucherListener(KioskKitVoucherListener voucherListener) {
        _voucherListeners.remove(voucherListener);
    }

    public void useVoucher(Context context, String code) {
        // The application context is kept rather than the dialog's activity, and both answer
        // callbacks use it for their toasts.
        _context = context.getApplicationContext();
        KioskKitController.getInstance(_context).requestUseVoucher(code, this);
    }

    @Override
    public void onUseVoucherCompleted(String code) {
        Toast.makeText(_context, R.string.redeem_voucher_succeeded, Toast.LENGTH_LONG).show();
        // Iterates over a copy, so a listener that removes itself during the call does not disturb
        // the loop.
        for (KioskKitVoucherListener listener : new ArrayList<>(_voucherListeners)) {
            listener.onUseVoucherCompleted(code);
        }
    }

    @Override
    public void onUseVoucherFailed(String code, ConnectionError error) {
        Toast.makeText(_context, R.string.redeem_voucher_failed, Toast.LENGTH_LONG).show();
        // Same copy as on success, so listeners may unregister while being told of the failure.
        for (KioskKitVoucherListener listener : new ArrayList<>(_voucherListeners)) {
            listener.onUseVoucherFailed(code, error);
        }
    }

    /**
     * The code field, pre-filled with the code of a voucher link.
     */
    public static class RedeemDialogFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final EditText codeText = new EditText(getActivity());
            codeText.setHint(R.string.redeem_code_hint);
            codeText.setSingleLine(true);
            // Pre-fills the code that showRedeemPopupWithCode put in the arguments; with
            // showRedeemPopup that code is null.
            codeText.setText(getArguments().getString(ARG_CODE));

            return new AlertDialog.Builder(getActivity(), R.style.ThemeLightAlertDialog)
                    .setTitle(R.string.redeem_title)
                    .setView(codeText)
                    .setPositiveButton(R.string.redeem_validate, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The code is trimmed, and a blank code sends nothing; the dialog
                            // still closes.
                            String code = codeText.getText().toString().trim();
                            if (!TextUtils.isEmpty(code)) {
                                ((RedeemControllerImpl) ModuleKioskApplication.getInstance().getKioskControllerFactory().getRedeemController()).useVoucher(getActivity(), code);
                            }
                        }
                    })
                    .setNegativeButton(R.string.redeem_cancel, null)
                    .create();
        }
    }
}
