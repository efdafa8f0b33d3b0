/*
 * Keeps annotations in one SQLite database reached through a single process-wide instance. One
 * table holds the annotations and two hold synchronization caches; all three are created once, at
 * version 1. Reads map each row to an Annotation by column position, ordered by creation date.
 * save writes a full row that replaces any row with the same id. Rows whose delete_date is not 0
 * stay in the table, but getAnnotations leaves them out.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralvavan.dp.reader.model.annotations.Annotation;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's annotations database: annotations, and the caches of their synchronization.
 */
public class DatabaseManager extends SQLiteOpenHelper {

    /**
     * Created lazily; getInstance is synchronized so that two threads cannot build two helpers.
     */
    private static DatabaseManager _instance;

    public static synchronized DatabaseManager getInstance(Context context) {
        if (_instance == null) {
            // The application context is kept, so the singleton holds no shorter-lived context.
            _instance = new DatabaseManager(context.getApplicationContext());
        }
        return _instance;
    }

    private DatabaseManager(Context context) {
        // onCreate runs only when no database file exists yet.
        super(context, "annotations.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order here is the order getAllAnnotations reads by index, 0 to 12. Adding or
        // moving a column means changing both places.
        db.execSQL("CREATE TABLE annotations (id TEXT PRIMARY KEY, user_id TEXT, issue_id TEXT, type INTEGER, path TEXT, title TEXT, note TEXT,"
                + " text TEXT, metadata TEXT, color INTEGER, creation_date INTEGER, modification_date INTEGER, delete_date INTEGER)");
        db.execSQL("CREATE TABLE application_caches (id TEXT PRIMARY KEY, synchronization_date INTEGER)");
        db.execSQL("CREATE TABLE reference_caches (id TEXT PRIMARY KEY, app_id TEXT, user_id TEXT, ref_id TEXT, modification_date INTEGER)");
    }

    /**
     * Empty because only version 1 exists. Raising the version in the constructor with nothing
     * here leaves the old tables unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The live (not deleted) annotations matching a WHERE clause with its arguments.
     */
    public List<IAnnotation> getAnnotations(String where, String... args) {
        // The clause is wrapped in parentheses so that an OR inside it cannot escape the
        // delete_date test. For example, "a OR b" becomes "delete_date = 0 AND (a OR b)".
        return getAllAnnotations("delete_date = 0 AND (" + where + ")", args);
    }

    /**
     * The annotations, deleted ones too, matching a WHERE clause with its arguments.
     */
    public List<IAnnotation> getAllAnnotations(String where, String... args) {
        List<IAnnotation> result = new ArrayList<>();
        // Passing null columns selects every column in the declared order, which the index reads
        // below rely on. Rows come sorted by creation_date, oldest first.
        Cursor c = getReadableDatabase().query("annotations", null, where, args, null, null, "creation_date");
        try {
            while (c.moveToNext()) {
                Annotation a = new Annotation();
                a.setId(c.getString(0));
                a.setUserId(c.getString(1));
                a.setIssueId(c.getString(2));
                a.setType(AnnotationTypeEnum.fromInt(c.getInt(3)));
                a.setPath(c.getString(4));
                a.setTitle(c.getString(5));
                a.setNote(c.getString(6));
                a.setText(c.getString(7));
                a.setMetadata(c.getString(8));
                a.setColor(c.getInt(9));
                a.setCreationDate(c.getLong(10));
                a.setModificationDate(c.getLong(11));
                a._deleteDate = c.getLong(12);
                result.add(a);
            }
        } finally {
            // Closed in finally, so an exception while mapping a row does not leak the cursor.
            c.close();
        }
        return result;
    }

    public void save(Annotation a) {
        ContentValues cv = new ContentValues();
        cv.put("id", a.getId());
        cv.put("user_id", a.getUserId());
        cv.put("issue_id", a.getIssueId());
        cv.put("type", a.getType().getValue());
        cv.put("path", a.getPath());
        cv.put("title", a.getTitle());
        cv.put("note", a.getNote());
        cv.put("text", a.getText());
        cv.put("metadata", a.getMetadata());
        cv.put("color", a.getColor());
        cv.put("creation_date", a.getCreationDate());
        cv.put("modification_date", a.getModificationDate());
        cv.put("delete_date", a._deleteDate);
        // CONFLICT_REPLACE makes this an upsert on id: an existing row is dropped and the new one
        // inserted. Every column must therefore be filled on each save, not only the ones that
        // changed.
        getWritableDatabase().insertWithOnConflict("annotations", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
