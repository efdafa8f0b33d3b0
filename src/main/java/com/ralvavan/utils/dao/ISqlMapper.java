package com.ralvavan.utils.dao;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Maps objects to and from the rows of a SQLite table: convert reads the cursor's current row.
 */
public interface ISqlMapper<T> extends IMapper<Cursor, T> {

    ContentValues createSaveValues(T object);

    String getId(T object);

    T create();
}
