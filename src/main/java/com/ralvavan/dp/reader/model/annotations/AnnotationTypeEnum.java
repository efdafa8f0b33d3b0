/*
 * Annotation kinds, each with the integer it is stored as; fromInt maps a stored integer back, so
 * 1 gives NOTE and 2 gives null.
 */
package com.ralvavan.dp.reader.model.annotations;

public enum AnnotationTypeEnum {
    BOOKMARK(0), NOTE(1);

    private final int _value;

    AnnotationTypeEnum(int value) {
        _value = value;
    }

    public int getValue() {
        return _value;
    }

    /** The type of that value, or null. */
    public static AnnotationTypeEnum fromInt(int value) {
        for (AnnotationTypeEnum type : values()) {
            if (type._value == value) {
                return type;
            }
        }
        return null;
    }
}
