// Stand-in for the reader engine's page container: the spread the ReaderView shows, the page of it being read, and the layout elements on it by id.
package com.ralvavan.dp.reader.engine.navigation;

import android.content.Context;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.Page;

import java.util.LinkedHashMap;

public class LayoutContainer {
    private final Context _context;
    private final Page _page;
    private final int _pageIndex;
    private final LinkedHashMap<String, LayoutElement<?>> _children = new LinkedHashMap<>();

    public LayoutContainer(Context context, Page page, int pageIndex) {
        _context = context;
        _page = page;
        _pageIndex = pageIndex;
    }

    public Page getPageModel() {
        return _page;
    }

    public int getCurrentPageIndexInSpread() {
        return _pageIndex;
    }

    public int getCurrentPageIndex() {
        return _pageIndex;
    }

    public LinkedHashMap<String, LayoutElement<?>> getChildrenCollection() {
        return _children;
    }

    public Context getContext() {
        return _context;
    }
}
