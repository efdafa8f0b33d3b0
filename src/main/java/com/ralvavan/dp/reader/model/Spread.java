package com.ralvavan.dp.reader.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The unit shown at once: one or two pages. Its background elements are its pages' PDF pages, in
 * page order.
 */
public class Spread extends Page {
    public List<Page> _pages = new ArrayList<>();

    public List<Page> getPages() {
        return _pages;
    }
}
