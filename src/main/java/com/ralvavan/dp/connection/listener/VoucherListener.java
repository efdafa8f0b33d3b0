package com.ralvavan.dp.connection.listener;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Callback of the ConnectionHelper, called on the main thread.
 */
public interface VoucherListener
{
	void onVoucherFinished(String voucher, ConnectionError error);
}
