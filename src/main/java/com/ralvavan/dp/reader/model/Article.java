/*
 * An article: its title and its layouts, kept in public fields, with the getter returning the live
 * list.
 */
package com.ralvavan.dp.reader.model;

import java.util.ArrayList;
import java.util.List;

public class Article {
    public String _title;
    public List<Layout> _layouts = new ArrayList<>();

    public List<Layout> getLayouts() {
        return _layouts;
    }

    public String getTitle() {
        return _title;
    }
}
