package com.ralvavan.dp.reader.engine.navigation;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;

import java.util.List;

/**
 * Told through the DispatchListenersManager which pages the reader shows.
 */
public interface OnPageVisibleListener {
    void onPageVisible(List<PagePositionLocation> pageListPosition, AVEDocument currentDocument);

    /**
     * Told the page shown of a spread.
     */
    interface Consolidator {
        void onPagePositionLocationSpreadEvent(LayoutContainer container, int page);
    }
}
