package com.ralvavan.dp.reader.model;

import android.text.TextUtils;

/**
 * Page captions and numbers of spreads.
 */
public class SpreadHelper {

    /**
     * The caption of a page, or of the pages of a spread joined with "-" (e.g. "2-3").
     */
    public static String getPageCaptionForDisplay(Page page) {
        if (!(page instanceof Spread)) {
            return page._caption;
        }
        StringBuilder caption = new StringBuilder();
        for (Page p : ((Spread) page).getPages()) {
            if (!TextUtils.isEmpty(p._caption)) {
                caption.append(caption.length() > 0 ? "-" : "").append(p._caption);
            }
        }
        return caption.toString();
    }

    /**
     * The caption of the page at pageIndex in a spread; of the page itself otherwise.
     */
    public static String getPageCaptionForDisplay(Page page, int pageIndex) {
        return getPage(page, pageIndex)._caption;
    }

    /**
     * The number of the page at pageIndex of a spread in the whole document, from 1.
     */
    public static int getPageIndex(Page page, int pageIndex) {
        return getPage(page, pageIndex)._indexInDocument + 1;
    }

    private static Page getPage(Page page, int pageIndex) {
        if (page instanceof Spread && pageIndex >= 0 && pageIndex < ((Spread) page).getPages().size()) {
            return ((Spread) page).getPages().get(pageIndex);
        }
        return page;
    }
}
