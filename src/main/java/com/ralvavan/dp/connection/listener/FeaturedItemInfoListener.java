package com.ralvavan.dp.connection.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.FeaturedItemInfo;
import java.util.List;

/**
 * Callback of the ConnectionHelper, called on the main thread.
 */
public interface FeaturedItemInfoListener
{
	void onFeaturedItemsRetrieved(String key, String locale, List<FeaturedItemInfo> featuredItemInfoList, ConnectionError error);
}
