/*
 * Geometry types in double precision for the document model. Also converts them to an Android
 * float rectangle, and parses numbers leniently so that unreadable text gives 0 instead of
 * throwing.
 */
package com.ralvavan.dp.reader.model;

import android.graphics.RectF;

/**
 * Shared types and helpers of the document model.
 */
public class Constants {

    public enum AVEDocumentType { AVEDocumentTypePdf, AVEDocumentTypeMag }

    public static class Point {
        public double x, y;

        public Point(double x, double y) {
            this.x = x;
            this.y = y;
        }
    }

    public static class Size {
        public double width, height;

        public Size(double width, double height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * A rectangle: its top left corner and its size.
     */
    public static class Rect {
        public Point origin;
        public Size size;

        /**
         * An empty rectangle at the origin, for which isEmpty is true.
         */
        public Rect() {
            this(0, 0, 0, 0);
        }

        public Rect(double x, double y, double width, double height) {
            origin = new Point(x, y);
            size = new Size(width, height);
        }

        public boolean isEmpty() {
            return size.width <= 0 || size.height <= 0;
        }

        public Point getCenter() {
            return new Point(origin.x + size.width / 2, origin.y + size.height / 2);
        }

        /**
         * Half-open test: the left and top edges are inside and the right and bottom edges are
         * not, so Rect(0,0,10,10) holds (0,0) but not (10,5).
         */
        public boolean contains(Point point) {
            return point.x >= origin.x && point.y >= origin.y && point.x < origin.x + size.width && point.y < origin.y + size.height;
        }
    }

    /**
     * RectF takes left, top, right and bottom, so right and bottom are origin plus size; each
     * value is narrowed from double to float.
     */
    public static RectF convertToAndroidRect(Rect rect) {
        return new RectF((float) rect.origin.x, (float) rect.origin.y, (float) (rect.origin.x + rect.size.width), (float) (rect.origin.y + rect.size.height));
    }

    /**
     * Parses a float written in the document, with "." or "," as decimal mark; 0 when unreadable.
     */
    public static float parseFloat(String value) {
        try {
            // The value is trimmed before the comma is replaced, so " 1,5 " gives 1.5; a null
            // value throws inside the try and also gives 0.
            return Float.parseFloat(value.trim().replace(',', '.'));
        } catch (Exception e) {
            return 0;
        }
    }
}
