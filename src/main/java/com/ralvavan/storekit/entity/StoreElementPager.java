package com.ralvavan.storekit.entity;

import com.ralvavan.storekit.entity.interfaces.StoreElementPagerInterface;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Pagers live in their own StoreElementPager table, with the StoreElement columns only.
 */
@DatabaseTable(tableName = StoreElementPager.DB_TABLE_NAME)
public class StoreElementPager extends StoreElement implements StoreElementPagerInterface {

    public static final String DB_TABLE_NAME = "StoreElementPager";
}
