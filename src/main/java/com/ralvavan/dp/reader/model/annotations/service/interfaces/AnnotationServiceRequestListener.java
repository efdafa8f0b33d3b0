/*
 * Callback passed to both annotation search methods; it receives the found annotations as a list
 * declared non-null.
 */
package com.ralvavan.dp.reader.model.annotations.service.interfaces;

import android.support.annotation.NonNull;

import com.ralvavan.dp.reader.model.annotations.IAnnotation;

import java.util.List;

public interface AnnotationServiceRequestListener {
    void onRequestAnnotationGot(@NonNull List<IAnnotation> annotations);
}
