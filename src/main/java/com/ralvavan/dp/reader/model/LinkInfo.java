package com.ralvavan.dp.reader.model;

/**
 * Kinds of what the links to a reader join, as location types (0 location, 4 article).
 */
public class LinkInfo {
    public int _sourceType;
    public int _targetType;

    public int getSourceType() {
        return _sourceType;
    }

    public int getTargetType() {
        return _targetType;
    }
}
