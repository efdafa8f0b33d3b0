/*
 * Searches the device database for annotations of one kind whose title, note or text contains a
 * term. Matches go to the listener within the same call, without any background work.
 */
package com.ralvavan.dp.reader.model.annotations.service.implementation;

import android.content.Context;

import com.ralvavan.dp.reader.layoutelements.pdf.data.DatabaseManager;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.service.interfaces.AnnotationServiceInterface;
import com.ralvavan.dp.reader.model.annotations.service.interfaces.AnnotationServiceRequestListener;

/**
 * Finds annotations whose title, note or text contains a term, in the device's database.
 */
public class AnnotationServiceImpl implements AnnotationServiceInterface {

    private final DatabaseManager _db;

    public AnnotationServiceImpl(Context context) {
        _db = DatabaseManager.getInstance(context);
    }

    @Override
    public void retrieveNotesWithTerm(String term, AnnotationServiceRequestListener listener) {
        retrieve(AnnotationTypeEnum.NOTE, term, listener);
    }

    @Override
    public void retrieveBookmarksWithTerm(String term, AnnotationServiceRequestListener listener) {
        retrieve(AnnotationTypeEnum.BOOKMARK, term, listener);
    }

    private void retrieve(AnnotationTypeEnum type, String term, AnnotationServiceRequestListener listener) {
        // Backslash is escaped first so the escapes added for % and _ are not doubled; for
        // example, the term 50%_a becomes %50\%\_a% and matches those characters literally.
        String like = "%" + term.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
        // The type is matched by its stored integer as text, for example NOTE as 1, and the same
        // pattern is bound to all three columns.
        listener.onRequestAnnotationGot(_db.getAnnotations("type = ? AND (title LIKE ? ESCAPE '\\' OR note LIKE ? ESCAPE '\\' OR text LIKE ? ESCAPE '\\')",
                Integer.toString(type.getValue()), like, like, like));
    }
}
