/*
 * Supplies the data access objects for the store model database. The constructor creates one
 * DatabaseHelper per factory. Each getter builds its DAO from that helper's connection source on
 * the first call and returns the cached instance afterwards, so all DAOs of one factory share one
 * connection source. getStoreElementDaoList gathers the eight store element DAOs, without the
 * store model DAO, into one list built through those same getters.
 */
package com.ralvavan.storekit.dao;

import android.content.Context;

import com.ralvavan.storekit.dao.implement.StoreElementBannerDaoImpl;
import com.ralvavan.storekit.dao.implement.StoreElementCardDaoImpl;
import com.ralvavan.storekit.dao.implement.StoreElementGridDaoImpl;
import com.ralvavan.storekit.dao.implement.StoreElementListDaoImpl;
import com.ralvavan.storekit.dao.implement.StoreElementMediaDaoImpl;
import com.ralvavan.storekit.dao.implement.StoreElementNativeViewDaoImpl;
import com.ralvavan.storekit.dao.implement.StoreElementPagerDaoImpl;
import com.ralvavan.storekit.dao.implement.StoreElementVideoDaoImpl;
import com.ralvavan.storekit.dao.implement.StoreModelDaoImpl;
import com.ralvavan.storekit.dao.interfaces.StoreElementBannerDaoInterface;
import com.ralvavan.storekit.dao.interfaces.StoreElementCardDaoInterface;
import com.ralvavan.storekit.dao.interfaces.StoreElementDaoInterface;
import com.ralvavan.storekit.dao.interfaces.StoreElementGridDaoInterface;
import com.ralvavan.storekit.dao.interfaces.StoreElementListDaoInterface;
import com.ralvavan.storekit.dao.interfaces.StoreElementMediaDaoInterface;
import com.ralvavan.storekit.dao.interfaces.StoreElementNativeViewDaoInterface;
import com.ralvavan.storekit.dao.interfaces.StoreElementPagerDaoInterface;
import com.ralvavan.storekit.dao.interfaces.StoreElementVideoDaoInterface;
import com.ralvavan.storekit.dao.interfaces.StoreModelDaoInterface;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StoreKitDaoFactory {

    /**
     * The helper behind every DAO below; each DAO is constructed on its connection source.
     */
    private DatabaseHelper _databaseHelper;

    private StoreModelDaoInterface _storeModelDaoInterface;
    private StoreElementBannerDaoInterface _storeElementBannerDaoInterface;
    private StoreElementListDaoInterface _storeElementListDaoInterface;
    /**
     * Holds the StoreElementPagerDaoImpl that getStoreElementFeaturedItemDao creates.
     */
    private StoreElementPagerDaoInterface _storeElementFeaturedItemDaoInterface;
    private StoreElementNativeViewDaoInterface _storeElementNativeViewDaoInterface;
    private StoreElementVideoDaoInterface _storeElementVideoDaoInterface;
    /**
     * Holds the StoreElementMediaDaoImpl that getStoreElementHtmlWebDao creates.
     */
    private StoreElementMediaDaoInterface _storeElementHtmlWebDaoInterface;
    private StoreElementGridDaoInterface _storeElementGridDaoInterface;
    private StoreElementCardDaoInterface _storeElementCardDaoInterface;

    /**
     * Null until the first getStoreElementDaoList call; that call builds the list once, and later
     * calls return the same list object.
     */
    private List<StoreElementDaoInterface> _storeElementDaoInterfaceList;

    /**
     * Only the helper is created here; no DAO exists until its getter is first called.
     */
    public StoreKitDaoFactory(Context context) {
        _databaseHelper = new DatabaseHelper(context);
    }

    public StoreModelDaoInterface getStoreModelDao() {
        // The null check makes creation lazy: the first call builds the DAO, and later calls
        // return that same object. Every getter below follows this pattern.
        if (_storeModelDaoInterface == null) {
            _storeModelDaoInterface = new StoreModelDaoImpl(_databaseHelper.getConnectionSource());
        }
        return _storeModelDaoInterface;
    }

    public StoreElementBannerDaoInterface getStoreElementBannerDao() {
        if (_storeElementBannerDaoInterface == null) {
            _storeElementBannerDaoInterface = new StoreElementBannerDaoImpl(_databaseHelper.getConnectionSource());
        }
        return _storeElementBannerDaoInterface;
    }

    public StoreElementListDaoInterface getStoreElementListDao() {
        if (_storeElementListDaoInterface == null) {
            _storeElementListDaoInterface = new StoreElementListDaoImpl(_databaseHelper.getConnectionSource());
        }
        return _storeElementListDaoInterface;
    }

    public StoreElementCardDaoInterface getStoreElementCardDao() {
        if (_storeElementCardDaoInterface == null) {
            _storeElementCardDaoInterface = new StoreElementCardDaoImpl(_databaseHelper.getConnectionSource());
        }
        return _storeElementCardDaoInterface;
    }

    public StoreElementGridDaoInterface getStoreElementGridDao() {
        if (_storeElementGridDaoInterface == null) {
            _storeElementGridDaoInterface = new StoreElementGridDaoImpl(_databaseHelper.getConnectionSource());
        }
        return _storeElementGridDaoInterface;
    }

    /**
     * The DAO returned under the featured item name is a pager DAO; it is the third entry in
     * getStoreElementDaoList.
     */
    public StoreElementPagerDaoInterface getStoreElementFeaturedItemDao() {
        if (_storeElementFeaturedItemDaoInterface == null) {
            _storeElementFeaturedItemDaoInterface = new StoreElementPagerDaoImpl(_databaseHelper.getConnectionSource());
        }
        return _storeElementFeaturedItemDaoInterface;
    }

    public StoreElementNativeViewDaoInterface getStoreElementNativeViewDao() {
        if (_storeElementNativeViewDaoInterface == null) {
            _storeElementNativeViewDaoInterface = new StoreElementNativeViewDaoImpl(_databaseHelper.getConnectionSource());
        }
        return _storeElementNativeViewDaoInterface;
    }

    public StoreElementVideoDaoInterface getStoreElementVideoDao() {
        if (_storeElementVideoDaoInterface == null) {
            _storeElementVideoDaoInterface = new StoreElementVideoDaoImpl(_databaseHelper.getConnectionSource());
        }
        return _storeElementVideoDaoInterface;
    }

    /**
     * The DAO returned under the HTML web name is a StoreElementMediaDaoImpl.
     */
    public StoreElementMediaDaoInterface getStoreElementHtmlWebDao() {
        if (_storeElementHtmlWebDaoInterface == null) {
            _storeElementHtmlWebDaoInterface = new StoreElementMediaDaoImpl(_databaseHelper.getConnectionSource());
        }
        return _storeElementHtmlWebDaoInterface;
    }

    /**
     * Holds eight DAOs in a fixed order: banner, list, pager, native view, video, media, grid,
     * card. The order of the first six names follows the element tables in
     * DatabaseHelper.onCreate.
     */
    public List<StoreElementDaoInterface> getStoreElementDaoList() {
        if (_storeElementDaoInterfaceList == null) {
            // A CopyOnWriteArrayList copies its array on each write, so an iteration over the
            // returned list works on a snapshot and is not disturbed by later adds or removes.
            _storeElementDaoInterfaceList = new CopyOnWriteArrayList<StoreElementDaoInterface>();
            // Going through the getters reuses any DAO already created, so the list holds the same
            // instances that the individual getters return.
            _storeElementDaoInterfaceList.add(getStoreElementBannerDao());
            _storeElementDaoInterfaceList.add(getStoreElementListDao());
            _storeElementDaoInterfaceList.add(getStoreElementFeaturedItemDao());
            _storeElementDaoInterfaceList.add(getStoreElementNativeViewDao());
            _storeElementDaoInterfaceList.add(getStoreElementVideoDao());
            _storeElementDaoInterfaceList.add(getStoreElementHtmlWebDao());
            _storeElementDaoInterfaceList.add(getStoreElementGridDao());
            _storeElementDaoInterfaceList.add(getStoreElementCardDao());
        }
        return _storeElementDaoInterfaceList;
    }
}
