/*
 * Callbacks for store model loading: a single model, a list of models, or an error with no model
 * at all.
 */
package com.ralvavan.storekit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.storekit.entity.StoreModel;

import java.util.List;

public interface StoreModelControllerListener {
	
	void storeModelLoaded(StoreModel storeModel, ConnectionError connectionError);
	void storeModelListWithKeyLoaded(List<StoreModel> storeModels, ConnectionError connectionError);
	void storeModelErrorLoaded(ConnectionError connectionError);
}
