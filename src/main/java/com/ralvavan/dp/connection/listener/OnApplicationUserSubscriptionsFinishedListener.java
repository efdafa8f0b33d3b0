package com.ralvavan.dp.connection.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.ProductInfo;
import java.util.List;

/**
 * Callback of the ConnectionHelper, called on the main thread.
 */
public interface OnApplicationUserSubscriptionsFinishedListener
{
	void onApplicationUserSubscriptionsFinished(List<ProductInfo> userSubscriptions, ConnectionError error);
}
