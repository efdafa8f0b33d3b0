/*
 * Maps application cache records to SQLite rows and back using two columns: the synchronization
 * date, and one "id" key that packs the app ID and user ID together.
 */
package com.ralvavan.dp.annotations.dynamodb;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralvavan.dp.reader.model.annotations.IApplicationCaches;
import com.ralvavan.utils.dao.ISqlMapper;

public class SqlDynamoApplicationCachesMapper implements ISqlMapper<IApplicationCaches> {

    @Override
    public ContentValues createSaveValues(IApplicationCaches obj) {
        ContentValues cv = new ContentValues();
        cv.put("id", getId(obj));
        cv.put("synchronization_date", obj.getSynchronizationDate());

        return cv;
    }

    @Override
    public String getId(IApplicationCaches obj) {

        // format (appid#userId)
        return obj.getAppId() + "#" + obj.getUserId();
    }

    @Override
    public IApplicationCaches convert(Cursor from) {
        IApplicationCaches applicationCaches = new DynamoApplicationCachesRepository.ApplicationCaches();

        int idIndex = from.getColumnIndex("id");
        // The IDs are recovered by splitting the key on "#". A key such as "a#b#c" gives three
        // parts and "a#" gives one, and in both cases the app ID and user ID are left unset.
        String[] ids = from.getString(idIndex).split("#");

        if (ids.length == 2) {
            applicationCaches.setAppId(ids[0]);
            applicationCaches.setUserId(ids[1]);
        }

        int modificationDateIndex = from.getColumnIndex("synchronization_date");
        applicationCaches.setSynchronizationDate(from.getLong(modificationDateIndex));

        return applicationCaches;
    }

    @Override
    public IApplicationCaches create() {
        return new DynamoApplicationCachesRepository.ApplicationCaches();
    }
}
