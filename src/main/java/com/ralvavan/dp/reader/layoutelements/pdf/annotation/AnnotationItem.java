/*
 * Holds one annotation with the page caption, reader location and preview image paths used to show
 * it. Equality and hashing follow the wrapped annotation, so an item matches another item, or a
 * bare annotation, that carries an equal annotation.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;

import java.util.List;

public class AnnotationItem {

    private IAnnotation _annotation;
    private String _previewPath;
    private List<String> _spreadPreviews;
    private String _pageNumber;
    private ReaderLocation _location;

    public AnnotationItem(String pagePreview, String pageNumber, ReaderLocation location, List<String> spreadPreviews, final IAnnotation annotation) {
        _previewPath = pagePreview;
        _spreadPreviews = spreadPreviews;
        _annotation = annotation;
        _location = location;
        _pageNumber = pageNumber;
    }

    public IAnnotation getAnnotation() {
        return _annotation;
    }

    public String getPreviewPath() {
        return _previewPath;
    }

    /**
     * Every ';'-separated preview path of the spread, or null when the page had no preview path at
     * all.
     */
    public List<String> getSpreadPreviewPath() {
        return _spreadPreviews;
    }

    /**
     * Identical objects are equal; otherwise, with a non-null annotation, the result comes from
     * comparing annotations, whether o is another item or an IAnnotation itself.
     */
    @Override public boolean equals(Object o) {
        boolean res = super.equals(o);
        if (!res && _annotation != null) {
            if (o instanceof AnnotationItem) {
                res = _annotation.equals(((AnnotationItem) o)._annotation);
            }
            else if(o instanceof IAnnotation) {
                res = _annotation.equals(o);
            }
        }

        return res;
    }

    /**
     * Uses the annotation's hash so items equal through their annotation share a bucket; without
     * an annotation, equals accepts only the same object, so identity hashing matches it.
     */
    @Override public int hashCode() {
        return _annotation != null ? _annotation.hashCode() : super.hashCode();
    }

    public String getPageNumber() {
        return _pageNumber;
    }

    public void setPageNumber(String pageNumber) {
        this._pageNumber = pageNumber;
    }

    public ReaderLocation getLocation() {
        return _location;
    }

    public void setLocation(ReaderLocation location) {
        _location = location;
    }
}
