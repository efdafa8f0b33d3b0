/*
 * Keeps an in-memory list of one issue's live annotations, loaded from the shared database. Call
 * load first: until then the list is empty and lookups find nothing. Toggling a bookmark and
 * saving a note both go through save. save writes to the database, refreshes the list and tells
 * each listener what kind of change it was.
 */
package com.ralvavan.dp.reader.model.annotations;

import android.content.Context;

import com.ralvavan.dp.reader.layoutelements.pdf.data.DatabaseManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The annotations of one issue, kept in the device's annotations database. A reference is the page
 * position "section/spread/page" an annotation is about.
 */
public class AnnotationsManager {

    public enum ModificationType { ADDED, UPDATED, DELETED }

    public interface AnnotationsModificationListener {
        void onLoaded();

        void onAnnotationUpdated(IAnnotation annotation, ModificationType type);
    }

    private final DatabaseManager _db;
    private final String _issueId;
    /**
     * Holds only annotations that are not deleted; load replaces it as a whole.
     */
    private List<IAnnotation> _annotations = new ArrayList<>();
    private final List<AnnotationsModificationListener> _listeners = new ArrayList<>();

    public AnnotationsManager(Context context, String issueId) {
        _db = DatabaseManager.getInstance(context);
        _issueId = issueId;
    }

    public void addModificationListener(AnnotationsModificationListener listener) {
        _listeners.add(listener);
    }

    public void load() {
        _annotations = _db.getAnnotations("issue_id = ?", _issueId);
        // Listeners are iterated over a copy, so a callback may add a listener without a
        // ConcurrentModificationException.
        for (AnnotationsModificationListener l : new ArrayList<>(_listeners)) {
            l.onLoaded();
        }
    }

    /**
     * Returns the first live bookmark whose path equals the reference, or null; deleted bookmarks
     * are no longer in the list, so they never match.
     */
    public IAnnotation getBookmark(String reference) {
        for (IAnnotation a : _annotations) {
            if (a.getType() == AnnotationTypeEnum.BOOKMARK && a.getPath().equals(reference)) {
                return a;
            }
        }
        return null;
    }

    public List<IAnnotation> getBookmarks() {
        List<IAnnotation> bookmarks = new ArrayList<>();
        for (IAnnotation a : _annotations) {
            if (a.getType() == AnnotationTypeEnum.BOOKMARK) {
                bookmarks.add(a);
            }
        }
        return bookmarks;
    }

    /**
     * Removes the bookmark of the page, or adds one titled with its caption.
     */
    public void toggleBookmark(String reference, String caption, String metadata) {
        IAnnotation bookmark = getBookmark(reference);
        if (bookmark != null) {
            // The modification date is set before deleting because isDeleted(true) copies it as
            // the delete date.
            bookmark.setModificationDate(System.currentTimeMillis());
            bookmark.isDeleted(true);
            save(bookmark, ModificationType.DELETED);
        } else {
            bookmark = create(AnnotationTypeEnum.BOOKMARK, reference, metadata);
            bookmark.setTitle(caption);
            save(bookmark, ModificationType.ADDED);
        }
    }

    /**
     * Sets the note of an annotation, or of a new note on the page when annotation is null.
     */
    public void saveNote(IAnnotation annotation, String reference, String note, String metadata) {
        // A null annotation means a new note, and the same test picks UPDATED or ADDED below.
        IAnnotation target = annotation != null ? annotation : create(AnnotationTypeEnum.NOTE, reference, metadata);
        target.setNote(note);
        target.setModificationDate(System.currentTimeMillis());
        save(target, annotation != null ? ModificationType.UPDATED : ModificationType.ADDED);
    }

    private IAnnotation create(AnnotationTypeEnum type, String reference, String metadata) {
        Annotation a = new Annotation();
        a.setId(UUID.randomUUID().toString());
        a.setIssueId(_issueId);
        a.setType(type);
        a.setPath(reference);
        a.setMetadata(metadata);
        a.setCreationDate(System.currentTimeMillis());
        // The creation time is read once and copied, so a new annotation's two dates are exactly
        // equal.
        a.setModificationDate(a.getCreationDate());
        return a;
    }

    private void save(IAnnotation annotation, ModificationType type) {
        _db.save((Annotation) annotation);
        // Removing first keeps an updated annotation from being listed twice. A deleted one is
        // dropped and not added back, so the list holds only live annotations while the database
        // keeps the dated deletion.
        _annotations.remove(annotation);
        if (!annotation.isDeleted()) {
            _annotations.add(annotation);
        }
        for (AnnotationsModificationListener l : new ArrayList<>(_listeners)) {
            l.onAnnotationUpdated(annotation, type);
        }
    }
}
