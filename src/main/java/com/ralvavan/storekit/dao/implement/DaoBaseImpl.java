/*
 * Passes each operation to one ORMLite Dao created in the constructor, and catches the checked
 * exceptions in every method, so on failure callers get an empty list, null or nothing instead of
 * an exception. Subclasses use the protected _dao for queries this class does not offer.
 */
package com.ralvavan.storekit.dao.implement;

import com.ralvavan.storekit.dao.interfaces.DaoBaseInterface;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Wraps an ORMLite Dao. Database errors are printed, not thrown (see DaoBaseInterface).
 */
public class DaoBaseImpl<T, ID> implements DaoBaseInterface<T, ID> {

    /**
     * Created once in the constructor; it stays null when createDao throws, because that error is
     * only printed.
     */
    protected Dao<T, ID> _dao;

    public DaoBaseImpl(ConnectionSource connectionSource, Class<T> dataClass) {
        try {
            _dao = DaoManager.createDao(connectionSource, dataClass);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<T> queryEqual(String columnName, Object value) {
        try {
            // Returns the rows whose column equals value, or an empty list when the query fails.
            return _dao.queryForEq(columnName, value);
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<T>();
        }
    }

    @Override
    public T createIfNotExists(T data) {
        try {
            // When a row with the same id already exists, ORMLite returns that stored row rather
            // than inserting the argument.
            return _dao.createIfNotExists(data);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void createOrUpdate(T data) {
        try {
            _dao.createOrUpdate(data);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The whole list is written in one transaction; a null list writes nothing.
     */
    @Override
    public void createOrUpdate(final List<T> dataList) {
        // An empty list also returns here, before callBatchTasks is reached.
        if (dataList == null || dataList.isEmpty()) {
            return;
        }
        try {
            // callBatchTasks runs the whole loop as one batch, so the rows are committed together
            // rather than one transaction per row.
            _dao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (T data : dataList) {
                        _dao.createOrUpdate(data);
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            // Callable.call may throw any Exception, so this catch is wider than SQLException.
            e.printStackTrace();
        }
    }
}
