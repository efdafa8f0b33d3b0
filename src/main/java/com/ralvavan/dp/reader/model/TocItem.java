package com.ralvavan.dp.reader.model;

import com.ralvavan.dp.reader.model.locations.ReaderLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * An entry of the table of contents and the place it leads to.
 */
public class TocItem {
    public String _title;
    public ReaderLocation _location;
    public List<TocItem> _children = new ArrayList<>();

    public List<TocItem> getChildren() {
        return _children;
    }
}
