/*
 * Creates and upgrades the SQLite database for the kiosk models through OrmLite, and hands out one
 * cached DAO per model. Android's open-helper machinery calls onCreate when the database file is
 * first created and onUpgrade when KioskKitDatabaseVersion is higher than the stored version.
 * onUpgrade drops every table and rebuilds them through onCreate, so all stored rows are lost.
 * Each getter builds its DAO on first call and reuses it afterwards. The Issue and Source getters
 * also install a SQL trigger at that moment, so a trigger exists only once its getter has run on a
 * helper instance.
 */
package com.ralvavan.dp.kioskkit;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.CategoryIssue;
import com.ralvavan.dp.kioskkit.model.CategoryTitle;
import com.ralvavan.dp.kioskkit.model.FeaturedItem;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.RemoteUserData;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * This class must be inherited from OrmLiteSqliteOpenHelper. It creates the KioskKit database and provides its DAOs.
 */
class KioskKitDataController extends OrmLiteSqliteOpenHelper {

    private static final String KioskKitDataBaseName = "kioskkit.db";
    /**
     * Raising this number makes the next open run onUpgrade, which wipes and recreates every
     * table.
     */
    private static final int KioskKitDatabaseVersion = 46;

    /**
     * DAO caches stay null until the matching getter first runs, then live as long as this helper.
     */
    private SuperDao<Issue, String> issueDao = null;
    private SuperDao<Title, String> titleDao = null;
    private SuperDao<Product, String> productDao = null;
    private SuperDao<FeaturedItem, String> featuredItemDao = null;
    private SuperDao<Source, String> sourceDao = null;
    private SuperDao<Category, String> categoryDao = null;
    private SuperDao<CategoryTitle, String> categoryTitleDao = null;
    private SuperDao<CategoryIssue, String> categoryIssueDao = null;
    private SuperDao<RemoteUserData, String> remoteUserDataDao = null;

    /**
     * We need to provide a constructor in the subclass that calls the super constructor with the 4 arguments.
     */
    public KioskKitDataController(Context context) {
        // A null cursor factory makes queries use the default cursor.
        super(context, KioskKitDataBaseName, null, KioskKitDatabaseVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            // Each model's annotations define its table; an exception stops the remaining
            // creations and reaches the catch below.
            TableUtils.createTable(connectionSource, Product.class);
            TableUtils.createTable(connectionSource, Source.class);
            TableUtils.createTable(connectionSource, Issue.class);
            TableUtils.createTable(connectionSource, Title.class);
            TableUtils.createTable(connectionSource, FeaturedItem.class);
            TableUtils.createTable(connectionSource, Category.class);
            TableUtils.createTable(connectionSource, CategoryTitle.class);
            TableUtils.createTable(connectionSource, CategoryIssue.class);
            TableUtils.createTable(connectionSource, RemoteUserData.class);
        } catch (SQLException e) {
            // Failures are rethrown so the creation is rolled back and no version is recorded.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // Passing true for ignoreErrors skips a missing table, so the wipe still reaches the
            // later classes.
            TableUtils.dropTable(connectionSource, RemoteUserData.class, true);
            TableUtils.dropTable(connectionSource, CategoryIssue.class, true);
            TableUtils.dropTable(connectionSource, CategoryTitle.class, true);
            TableUtils.dropTable(connectionSource, Category.class, true);
            TableUtils.dropTable(connectionSource, FeaturedItem.class, true);
            TableUtils.dropTable(connectionSource, Source.class, true);
            TableUtils.dropTable(connectionSource, Product.class, true);
            TableUtils.dropTable(connectionSource, Issue.class, true);
            TableUtils.dropTable(connectionSource, Title.class, true);

            // The one-argument onCreate is the OrmLite helper overload that obtains the connection
            // source and calls the two-argument method above.
            onCreate(db);
        } catch (SQLException e) {
            // Unlike onCreate, a failure here is only printed and not rethrown.
            e.printStackTrace();
        }
    }

    /**
     * Get Daos
     */

    public SuperDao<Issue, String> getIssueDao() {
        // Only the first call creates the DAO and touches the trigger; later calls return the
        // cached instance.
        if (issueDao == null) {
            issueDao = new SuperDao<Issue, String>(getConnectionSource(), Issue.class);

            // Keep old kind value trigger
            Trigger keepOldKindTrigger = new KeepOldKindValueTrigger();
            // The trigger is dropped first because the plain CREATE TRIGGER would fail if one with
            // that name were already in the database file. Once created, whenever an update sets
            // an Issue's kind to null, it writes the old kind back to that row.
            issueDao.execRaw(keepOldKindTrigger.getTriggerDrop());
            issueDao.execRaw(keepOldKindTrigger.getTriggerCreate());
        }

        return issueDao;
    }

    public SuperDao<Title, String> getTitleDao() {
        if (titleDao == null) {
            titleDao = new SuperDao<Title, String>(getConnectionSource(), Title.class);
        }
        return titleDao;
    }

    public SuperDao<Product, String> getProductDao() {
        if (productDao == null) {
            productDao = new SuperDao<Product, String>(getConnectionSource(), Product.class);
        }
        return productDao;
    }

    public SuperDao<Source, String> getSourceDao() {
        if (sourceDao == null) {
            sourceDao = new SuperDao<Source, String>(getConnectionSource(), Source.class);

            // The Source trigger uses the same drop-then-create step as the Issue trigger, for the
            // same reason.
            Trigger keepSourceOldValuesTrigger = new KeepSourceOldValuesTrigger();
            sourceDao.execRaw(keepSourceOldValuesTrigger.getTriggerDrop());
            sourceDao.execRaw(keepSourceOldValuesTrigger.getTriggerCreate());
        }
        return sourceDao;
    }

    public SuperDao<FeaturedItem, String> getFeaturedItemDao() {
        if (featuredItemDao == null) {
            featuredItemDao = new SuperDao<FeaturedItem, String>(getConnectionSource(), FeaturedItem.class);
        }

        return featuredItemDao;
    }

    public SuperDao<Category, String> getCategoryDao() {
        if (categoryDao == null) {
            categoryDao = new SuperDao<Category, String>(getConnectionSource(), Category.class);
        }

        return categoryDao;
    }

    public SuperDao<CategoryTitle, String> getCategoryTitleDao() {
        if (categoryTitleDao == null) {
            categoryTitleDao = new SuperDao<CategoryTitle, String>(getConnectionSource(), CategoryTitle.class);
        }

        return categoryTitleDao;
    }

    public SuperDao<CategoryIssue, String> getCategoryIssueDao() {
        if (categoryIssueDao == null) {
            categoryIssueDao = new SuperDao<CategoryIssue, String>(getConnectionSource(), CategoryIssue.class);
        }

        return categoryIssueDao;
    }

    public SuperDao<RemoteUserData, String> getRemoteUserDataDao() {
        if (remoteUserDataDao == null) {
            remoteUserDataDao = new SuperDao<RemoteUserData, String>(getConnectionSource(), RemoteUserData.class);
        }

        return remoteUserDataDao;
    }

    public static final boolean CHECK_UI_THREAD = false;

}
