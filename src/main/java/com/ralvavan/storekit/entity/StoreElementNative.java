package com.ralvavan.storekit.entity;

import com.ralvavan.storekit.entity.interfaces.StoreElementNativeInterface;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Native elements live in their own StoreElementNative table, with the StoreElement columns only.
 */
@DatabaseTable(tableName = StoreElementNative.DB_TABLE_NAME)
public class StoreElementNative extends StoreElement implements StoreElementNativeInterface {

    public static final String DB_TABLE_NAME = "StoreElementNative";
}
