/*
 * Callbacks for restoring transactions: the retrieved list, one call per transaction with its rank
 * out of the total, and a final call with the error.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.store.inapp.model.TransactionData;

import java.util.List;

public interface KioskKitRestoreTransactionsListener {

    void onAllTransactionsRetrieved(List<TransactionData> transactions, ConnectionError error);

    void onTransactionRestoring(TransactionData transaction, int rank, int total);

    void onAllTransactionsRestored(ConnectionError error);
}
