/*
 * Singleton that starts a restore of in-app purchases through KioskKitController and waits for its
 * final callback. An error message, if any, is shown as a long toast, and the optional listener is
 * then told the restore finished, whether it succeeded or not.
 */
package com.ralvavan.dp.kioskwidgets.restore;

import android.content.Context;
import android.widget.Toast;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitRestoreTransactionsListener;
import com.ralvavan.store.inapp.model.TransactionData;

import java.util.List;

/**
 * Restores the store purchases through the KioskKitController, and tells the outcome.
 */
public class RestoreManager {

    public interface RestoreListener {
        void onRestoreFinished();
    }

    private static RestoreManager _instance;

    /**
     * The context is not used here; it is passed again to startRestore.
     */
    public static synchronized RestoreManager getInstance(Context context) {
        if (_instance == null) {
            _instance = new RestoreManager();
        }
        return _instance;
    }

    /**
     * The listener is told once every purchase is restored or the restore failed; the error, if
     * any, is shown.
     */
    public void startRestore(final Context context, final RestoreListener listener) {
        KioskKitController.getInstance(context).restoreInAppTransactions(new KioskKitRestoreTransactionsListener() {
            // The per-transaction progress callbacks are ignored; only the final one matters.
            @Override
            public void onAllTransactionsRetrieved(List<TransactionData> transactions, ConnectionError error) {
            }

            @Override
            public void onTransactionRestoring(TransactionData transaction, int rank, int total) {
            }

            @Override
            public void onAllTransactionsRestored(ConnectionError error) {
                if (error != null) {
                    // The toast uses the caller's context, so that context must still be able to
                    // show one when the restore ends.
                    Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG).show();
                }
                if (listener != null) {
                    listener.onRestoreFinished();
                }
            }
        });
    }
}
