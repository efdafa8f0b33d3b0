/*
 * Plain holder of one annotation's data behind the IAnnotation accessors. The creation and
 * modification dates start at 0, not null. Deletion is not a flag but a delete date, and any
 * positive value means deleted. The stored path becomes a page-position reader location each time
 * the location is asked for.
 */
package com.ralvavan.dp.reader.model.annotations;

import android.graphics.PointF;

import com.ralvavan.dp.reader.model.locations.ReaderLocation;

/**
 * An annotation kept on the device. Deleted ones keep their delete date (for synchronization).
 */
public class Annotation implements IAnnotation {
    private String _id;
    private String _userId;
    private String _issueId;
    private AnnotationTypeEnum _type;
    private String _path;
    private String _title;
    private String _note;
    private String _text;
    private String _metadata;
    private int _color;
    private PointF[] _selectionPoints;
    /**
     * Boxed, so the setters may store null; isDeleted(boolean) then falls back to the current
     * time.
     */
    private Long _creationDate = 0L;
    private Long _modificationDate = 0L;
    /**
     * Stays 0 while the annotation is live; isDeleted tests it for a positive value.
     */
    public long _deleteDate;

    @Override
    public String getId() {
        return _id;
    }

    @Override
    public void setId(String id) {
        _id = id;
    }

    @Override
    public String getUserId() {
        return _userId;
    }

    @Override
    public void setUserId(String userId) {
        _userId = userId;
    }

    @Override
    public String getIssueId() {
        return _issueId;
    }

    @Override
    public void setIssueId(String issueId) {
        _issueId = issueId;
    }

    @Override
    public AnnotationTypeEnum getType() {
        return _type;
    }

    @Override
    public void setType(AnnotationTypeEnum type) {
        _type = type;
    }

    @Override
    public String getPath() {
        return _path;
    }

    @Override
    public void setPath(String path) {
        _path = path;
    }

    @Override
    public String getTitle() {
        return _title;
    }

    @Override
    public void setTitle(String title) {
        _title = title;
    }

    @Override
    public String getNote() {
        return _note;
    }

    @Override
    public void setNote(String note) {
        _note = note;
    }

    @Override
    public String getText() {
        return _text;
    }

    @Override
    public void setText(String text) {
        _text = text;
    }

    @Override
    public String getMetadata() {
        return _metadata;
    }

    @Override
    public void setMetadata(String metadata) {
        _metadata = metadata;
    }

    @Override
    public int getColor() {
        return _color;
    }

    @Override
    public void setColor(int color) {
        _color = color;
    }

    @Override
    public PointF[] getSelectionPoints() {
        return _selectionPoints;
    }

    @Override
    public void setSelectionPoints(PointF[] points) {
        _selectionPoints = points;
    }

    @Override
    public Long getCreationDate() {
        return _creationDate;
    }

    @Override
    public void setCreationDate(Long creationDate) {
        _creationDate = creationDate;
    }

    @Override
    public Long getModificationDate() {
        return _modificationDate;
    }

    @Override
    public void setModificationDate(Long modificationDate) {
        _modificationDate = modificationDate;
    }

    @Override
    public boolean isDeleted() {
        return _deleteDate > 0;
    }

    /** Deletion is dated with the modification date, or the current time if none is set. */
    @Override
    public void isDeleted(boolean isDeleted) {
        // Read into a local because the Long may be null. For example, a modification date of 1000
        // gives a delete date of 1000, while null or 0 gives the current time; false resets it to
        // 0 whatever the dates are.
        Long date = _modificationDate;
        _deleteDate = isDeleted ? (date != null && date > 0 ? date : System.currentTimeMillis()) : 0;
    }

    @Override
    public ReaderLocation getLocation() {
        // A new location is built on each call, so changes made to it do not reach this
        // annotation; the path is passed as it is, even when null.
        ReaderLocation location = ReaderLocation.createReaderLocation(ReaderLocation.LOCATION_TYPE_PAGE_POSITION);
        location.setLocation(_path);
        return location;
    }
}
