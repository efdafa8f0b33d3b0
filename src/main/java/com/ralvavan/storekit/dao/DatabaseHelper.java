/*
 * Creates and upgrades the local SQLite database for the store model through ORMLite. onCreate
 * builds one table for StoreModel and one for each of eight store element entity types, and
 * onUpgrade drops those same nine tables and builds them again. StoreKitDaoFactory creates one
 * helper per factory, and every DAO of that factory takes its connection source from it.
 */
package com.ralvavan.storekit.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ralvavan.storekit.entity.StoreElementBanner;
import com.ralvavan.storekit.entity.StoreElementCard;
import com.ralvavan.storekit.entity.StoreElementGrid;
import com.ralvavan.storekit.entity.StoreElementList;
import com.ralvavan.storekit.entity.StoreElementMediaBanner;
import com.ralvavan.storekit.entity.StoreElementNative;
import com.ralvavan.storekit.entity.StoreElementPager;
import com.ralvavan.storekit.entity.StoreElementVideo;
import com.ralvavan.storekit.entity.StoreModel;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    // name of the database file
    private static final String DATABASE_NAME = "store_model.db";
    // any change to the stored entities requires increasing the database version
    private static final int DATABASE_VERSION = 7;

    /**
     * Opens the file named by DATABASE_NAME at DATABASE_VERSION with a null cursor factory; the
     * Android base helper calls onCreate for a new file and onUpgrade when the stored version is
     * lower.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // All tables are created inside one try block. If one creation fails, the error is
            // rethrown, so the creation is rolled back and no version is recorded.
            TableUtils.createTable(connectionSource, StoreModel.class);
            TableUtils.createTable(connectionSource, StoreElementBanner.class);
            TableUtils.createTable(connectionSource, StoreElementList.class);
            TableUtils.createTable(connectionSource, StoreElementPager.class);
            TableUtils.createTable(connectionSource, StoreElementNative.class);
            TableUtils.createTable(connectionSource, StoreElementVideo.class);
            TableUtils.createTable(connectionSource, StoreElementMediaBanner.class);
            TableUtils.createTable(connectionSource, StoreElementGrid.class);
            TableUtils.createTable(connectionSource, StoreElementCard.class);
        } catch (SQLException e) {
            // The overridden signature declares no checked exception, so the SQLException leaves
            // the method wrapped as an unchecked RuntimeException.
            throw new RuntimeException(e);
        }
    }

    /**
     * oldVersion and newVersion are never read, so any version increase, for example 6 to 7,
     * discards every stored row in all nine tables rather than migrating it.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // The third argument makes ORMLite ignore errors from the DROP, so a table that does
            // not exist does not stop the remaining drops.
            TableUtils.dropTable(connectionSource, StoreElementBanner.class, true);
            TableUtils.dropTable(connectionSource, StoreElementList.class, true);
            TableUtils.dropTable(connectionSource, StoreElementPager.class, true);
            TableUtils.dropTable(connectionSource, StoreElementNative.class, true);
            TableUtils.dropTable(connectionSource, StoreElementVideo.class, true);
            TableUtils.dropTable(connectionSource, StoreElementMediaBanner.class, true);
            TableUtils.dropTable(connectionSource, StoreElementGrid.class, true);
            TableUtils.dropTable(connectionSource, StoreElementCard.class, true);
            // StoreModel is dropped last, the reverse of onCreate, where it is created first.
            TableUtils.dropTable(connectionSource, StoreModel.class, true);
            // The single-argument onCreate of the ORMLite base helper supplies its own connection
            // source and ends in the two-argument onCreate above, which rebuilds all nine tables.
            onCreate(database);
        } catch (SQLException e) {
            // A SQLException raised here is only printed and not rethrown, so the upgrade returns
            // normally.
            e.printStackTrace();
        }
    }

}
