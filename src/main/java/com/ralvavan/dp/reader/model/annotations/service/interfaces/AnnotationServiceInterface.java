package com.ralvavan.dp.reader.model.annotations.service.interfaces;

/**
 * Searches the annotations of every issue on the device.
 */
public interface AnnotationServiceInterface {
    void retrieveNotesWithTerm(String term, AnnotationServiceRequestListener listener);

    void retrieveBookmarksWithTerm(String term, AnnotationServiceRequestListener listener);
}
