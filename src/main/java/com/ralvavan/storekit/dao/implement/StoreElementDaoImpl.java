/*
 * Adds reads and deletes limited to one store model to DaoBaseImpl, for any StoreElement table
 * whose ids are Strings.
 */
package com.ralvavan.storekit.dao.implement;

import com.ralvavan.storekit.dao.interfaces.StoreElementDaoInterface;
import com.ralvavan.storekit.entity.StoreElement;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * Element tables keep the owner's id in the storeModelId column.
 */
public class StoreElementDaoImpl<T extends StoreElement> extends DaoBaseImpl<T, String> implements StoreElementDaoInterface {

    public StoreElementDaoImpl(ConnectionSource connectionSource, Class<T> dataClass) {
        super(connectionSource, dataClass);
    }

    @Override
    public List<T> queryStoreElements(String storeModelId) {
        // Goes through queryEqual, so a failed query gives an empty list.
        return queryEqual(StoreElement.STORE_MODEL_FIELD_NAME, storeModelId);
    }

    @Override
    public void deleteStoreElements(String storeModelId) {
        try {
            // Deletes every row of the model in one DELETE statement; on failure the error is
            // printed and the method returns normally.
            DeleteBuilder<T, String> deleteBuilder = _dao.deleteBuilder();
            deleteBuilder.where().eq(StoreElement.STORE_MODEL_FIELD_NAME, storeModelId);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
