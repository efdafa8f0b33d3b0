package com.ralvavan.dp.reader.model.gui;

/**
 * How the document offers bookmarks: a quick action button over the pages.
 */
public class BookmarkDescription {
    public QuickActionButtonDescription _quickActionButtonDescription = new QuickActionButtonDescription();

    public QuickActionButtonDescription getQuickActionButtonDescription() {
        return _quickActionButtonDescription;
    }
}
