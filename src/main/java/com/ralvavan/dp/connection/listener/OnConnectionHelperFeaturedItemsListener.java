package com.ralvavan.dp.connection.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.FeaturedItem;
import java.util.List;

/**
 * Callback of the ConnectionHelper, called on the main thread.
 */
public interface OnConnectionHelperFeaturedItemsListener
{
	void onGetFeaturedItems(List<FeaturedItem> result, ConnectionError error);
}
