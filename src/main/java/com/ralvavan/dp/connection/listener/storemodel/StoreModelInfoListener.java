/*
 * Receives the outcome of store model requests, either a single store model or a list of them,
 * each with a map of data info and a connection error.
 */
package com.ralvavan.dp.connection.listener.storemodel;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.storemodel.StoreModelInfo;
import java.util.HashMap;
import java.util.List;

/**
 * Callback of the ConnectionHelper, called on the main thread.
 */
public interface StoreModelInfoListener
{
	void onStoreModelInfoRetrieved(StoreModelInfo storeModelInfo, HashMap<String, Object> dataInfo, ConnectionError error);

	void onStoreModelInfoListRetrieved(List<StoreModelInfo> storeModelInfoList, HashMap<String, Object> dataInfo, ConnectionError error);
}
