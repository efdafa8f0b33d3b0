/*
 * Extends a bar description with visibility, an enable flag, a height and an ordered list of item
 * descriptions; the parser fills the public fields and item tags append to the list, which getItem
 * scans to find an item by its type.
 */
package com.ralvavan.dp.reader.model.gui;

import java.util.ArrayList;
import java.util.List;

/**
 * The reader's menu (toolbar) as the document describes it.
 */
public class MenuBarDescription extends BrowseBarDescription {
    public boolean _alwaysVisible;
    public boolean _enable = true;
    public int _height;
    public List<MenuBarItemDescription> _items = new ArrayList<>();

    public MenuBarDescription() {
        // Overrides the inherited default of 0; a position attribute read later by the parser can
        // still replace it.
        _position = 1;
    }

    public boolean isAlwaysVisible() {
        return _alwaysVisible;
    }

    public boolean isEnable() {
        return _enable;
    }

    public int getHeight() {
        return _height;
    }

    /**
     * Hands out the live list as a raw List, so callers can change the menu's items and lose the
     * element type.
     */
    public List getItems() {
        return _items;
    }

    /** The first item of that type, or null. */
    public MenuBarItemDescription getItem(int type) {
        for (MenuBarItemDescription item : _items) {
            if (item.getType() == type) {
                return item;
            }
        }
        return null;
    }
}
