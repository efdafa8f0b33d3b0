/*
 * Adds an annotation's kind, colour, selection points and text to the issue item data; Annotation
 * implements it.
 */
package com.ralvavan.dp.reader.model.annotations;

import android.graphics.PointF;

public interface IAnnotation extends IItems {
    AnnotationTypeEnum getType();

    void setType(AnnotationTypeEnum type);

    int getColor();

    void setColor(int color);

    PointF[] getSelectionPoints();

    void setSelectionPoints(PointF[] points);

    String getText();

    void setText(String text);
}
