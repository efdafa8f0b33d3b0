package com.ralvavan.storekit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.storekit.entity.StoreModel;

import java.util.List;

/**
 * Answers of the store model coordinator, from its cache, database or web service.
 */
public interface StoreModelCoordinatorListener {

    void onStoreModelRetrieved(StoreModel storeModel, ConnectionError connectionError);

    void onStoreModelListRetrieved(List<StoreModel> storeModels, ConnectionError connectionError);

    void onStoreModelPersisted(StoreModel storeModel, ConnectionError connectionError);

    void onStoreModelListPersisted(List<StoreModel> storeModels, ConnectionError connectionError);
}
