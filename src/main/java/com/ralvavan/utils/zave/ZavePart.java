package com.ralvavan.utils.zave;

import java.io.Serializable;

/**
 * One downloadable part of a multi-part zave (issue package): where to get it and its size in
 * bytes. Stored serialized with its source.
 */
public class ZavePart implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String _url;
    private final long _size;

    public ZavePart(String url, long size) {
        _url = url;
        _size = size;
    }

    public String getUrl() {
        return _url;
    }

    public long getSize() {
        return _size;
    }
}
