package com.ralvavan.dp.reader.engine.search;

/**
 * Where the searched text occurs in a page's text.
 */
public class OffsetResult {
    public final int _start;
    public final int _length;

    public OffsetResult(int start, int length) {
        _start = start;
        _length = length;
    }
}
