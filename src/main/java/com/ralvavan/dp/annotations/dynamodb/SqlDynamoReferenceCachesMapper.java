/*
 * Maps reference cache records to SQLite rows and back: app ID, user ID, reference ID and
 * modification date each get a column, and a composite "id" key joins the three IDs.
 */
package com.ralvavan.dp.annotations.dynamodb;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralvavan.dp.reader.model.annotations.IReferenceCaches;
import com.ralvavan.utils.dao.ISqlMapper;

public class SqlDynamoReferenceCachesMapper implements ISqlMapper<IReferenceCaches>{

    @Override
    public ContentValues createSaveValues(IReferenceCaches obj) {
        ContentValues cv = new ContentValues();
        // Example key: app "app1", user "u9" and reference "r3" give "app1#u9#r3".
        cv.put("id", getId(obj));
        cv.put("app_id", obj.getAppId());
        cv.put("user_id", obj.getUserId());
        cv.put("ref_id", obj.getRefId());
        cv.put("modification_date", obj.getModificationDate());

        return cv;
    }

    @Override
    public String getId(IReferenceCaches obj) {

        // format (appid#userId#refId)
        return obj.getAppId() + "#" + obj.getUserId() + "#" + obj.getRefId();
    }

    @Override
    public IReferenceCaches convert(Cursor from) {
        IReferenceCaches referenceCaches = new DynamoReferenceCachesRepository.ReferenceCaches();

        // Reading uses the separate columns, not the composite key, so a "#" inside any ID does
        // not change the restored values.
        int appIdIndex = from.getColumnIndex("app_id");
        referenceCaches.setAppId(from.getString(appIdIndex));

        int userIdIndex = from.getColumnIndex("user_id");
        referenceCaches.setUserId(from.getString(userIdIndex));

        int refIdIndex = from.getColumnIndex("ref_id");
        referenceCaches.setRefId(from.getString(refIdIndex));

        int modificationDateIndex = from.getColumnIndex("modification_date");
        referenceCaches.setModificationDate(from.getLong(modificationDateIndex));

        return referenceCaches;
    }

    @Override
    public IReferenceCaches create() {
        // Gives a blank record of the same concrete class that convert fills.
        return new DynamoReferenceCachesRepository.ReferenceCaches();
    }
}
