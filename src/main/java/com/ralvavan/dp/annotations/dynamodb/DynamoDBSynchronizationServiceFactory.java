/*
 * Supplies the two annotation stores to the SynchronizationServiceFactory base: a distant one
 * backed by a new DynamoDBManager built from the settings map, and a local one over the shared
 * DatabaseManager instance for the context.
 */
package com.ralvavan.dp.annotations.dynamodb;

import android.content.Context;

import com.ralvavan.dp.reader.layoutelements.pdf.data.DatabaseManager;
import com.ralvavan.dp.reader.model.annotations.IAnnotationsEntities;
import com.ralvavan.dp.reader.model.annotations.SynchronizationServiceFactory;

import java.util.HashMap;

public class DynamoDBSynchronizationServiceFactory extends SynchronizationServiceFactory {

    @Override
    protected IAnnotationsEntities createDistantAnnotationsEntities(Context context, HashMap<String, Object> settings) {
        // The manager only parses the settings here; its DynamoDB client is built on first use.
        DynamoDBManager db = new DynamoDBManager(context, settings);
        return new DynamoAnnotationsEntities(db);
    }

    @Override
    protected IAnnotationsEntities createLocalAnnotationsEntities(Context context, HashMap<String, Object> settings) {
        return new DynamoLocalAnnotationsEntities(DatabaseManager.getInstance(context));
    }
}
