/*
 * Implements the same annotation store contract as the DynamoDB one, but against the device's
 * SQLite database through the DatabaseManager. Annotations go through the manager's own query and
 * save. The two cache tables are read with a generic query helper and written with
 * insert-or-replace, each row converted by its SQL mapper. The synchronization date row uses the
 * same appId#userId id as the remote table.
 */
package com.ralvavan.dp.annotations.dynamodb;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralvavan.dp.reader.layoutelements.pdf.data.DatabaseManager;
import com.ralvavan.dp.reader.model.annotations.Annotation;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.annotations.IAnnotationsEntities;
import com.ralvavan.dp.reader.model.annotations.IApplicationCaches;
import com.ralvavan.dp.reader.model.annotations.IReferenceCaches;
import com.ralvavan.utils.dao.ISqlMapper;

import java.util.ArrayList;
import java.util.List;

/**
 * The annotations of the device and the caches of their synchronization with DynamoDB, in the
 * device's annotations database. Annotations made before any user was known belong to the user
 * that synchronizes them.
 */
public class DynamoLocalAnnotationsEntities implements IAnnotationsEntities {

    private DatabaseManager _db;
    private SqlDynamoApplicationCachesMapper _applicationCachesMapper = new SqlDynamoApplicationCachesMapper();
    private SqlDynamoReferenceCachesMapper _referenceCachesMapper = new SqlDynamoReferenceCachesMapper();

    public DynamoLocalAnnotationsEntities(DatabaseManager db) {
        _db = db;
    }

    @Override
    public List<IAnnotation> getAnnotations(String userId, String issueId, long modifiedAfter) {
        // Rows with a null user_id match any user, so annotations made before login turn up in
        // every user's query. The date bound is strict, so a row modified exactly at modifiedAfter
        // is skipped.
        String where = "(user_id = ? OR user_id IS NULL) AND modification_date > ?";
        // A null issue drops the issue filter and returns the user's annotations of every issue.
        // The arguments must stay in the order of the question marks: user, date, then issue.
        if (issueId == null) {
            return _db.getAllAnnotations(where, userId, Long.toString(modifiedAfter));
        }
        return _db.getAllAnnotations(where + " AND issue_id = ?", userId, Long.toString(modifiedAfter), issueId);
    }

    @Override
    public void saveAnnotation(IAnnotation annotation) {
        Annotation local;
        // A local Annotation is saved as it is. Any other implementation, such as one loaded from
        // DynamoDB, is first copied field by field into a new local Annotation, so the manager
        // always receives the local type.
        if (annotation instanceof Annotation) {
            local = (Annotation) annotation;
        } else {
            local = new Annotation();
            local.setId(annotation.getId());
            local.setUserId(annotation.getUserId());
            local.setIssueId(annotation.getIssueId());
            local.setType(annotation.getType());
            local.setPath(annotation.getPath());
            local.setTitle(annotation.getTitle());
            local.setNote(annotation.getNote());
            local.setText(annotation.getText());
            local.setMetadata(annotation.getMetadata());
            local.setColor(annotation.getColor());
            local.setCreationDate(annotation.getCreationDate());
            local.setModificationDate(annotation.getModificationDate());
            local.isDeleted(annotation.isDeleted());
        }
        _db.save(local);
    }

    @Override
    public List<IReferenceCaches> getReferenceCaches(String appId, String userId) {
        return query("reference_caches", _referenceCachesMapper, "app_id = ? AND user_id = ?", appId, userId);
    }

    @Override
    public void saveReferenceCaches(String appId, String userId, String refId, long modificationDate) {
        IReferenceCaches caches = _referenceCachesMapper.create();
        caches.setAppId(appId);
        caches.setUserId(userId);
        caches.setRefId(refId);
        caches.setModificationDate(modificationDate);
        save("reference_caches", _referenceCachesMapper, caches);
    }

    @Override
    public long getSynchronizationDate(String appId, String userId) {
        // The application caches row is read back by its composite id; for example app "a1" and
        // user "u2" give "a1#u2". No row gives a date of 0.
        List<IApplicationCaches> caches = query("application_caches", _applicationCachesMapper, "id = ?", appId + "#" + userId);
        return caches.isEmpty() ? 0 : caches.get(0).getSynchronizationDate();
    }

    @Override
    public void saveSynchronizationDate(String appId, String userId, long synchronizationDate) {
        IApplicationCaches caches = _applicationCachesMapper.create();
        caches.setAppId(appId);
        caches.setUserId(userId);
        caches.setSynchronizationDate(synchronizationDate);
        save("application_caches", _applicationCachesMapper, caches);
    }

    private <T> List<T> query(String table, ISqlMapper<T> mapper, String where, String... args) {
        List<T> result = new ArrayList<>();
        // A null column list returns every column, so the mapper can read whatever it needs. The
        // cursor is closed in finally even when a conversion throws.
        Cursor cursor = _db.getReadableDatabase().query(table, null, where, args, null, null, null);
        try {
            while (cursor.moveToNext()) {
                result.add(mapper.convert(cursor));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    private <T> void save(String table, ISqlMapper<T> mapper, T toSave) {
        // CONFLICT_REPLACE deletes any row that clashes on a unique key before inserting, so
        // saving the same cache again overwrites it instead of failing.
        _db.getWritableDatabase().insertWithOnConflict(table, null, mapper.createSaveValues(toSave), SQLiteDatabase.CONFLICT_REPLACE);
    }
}
