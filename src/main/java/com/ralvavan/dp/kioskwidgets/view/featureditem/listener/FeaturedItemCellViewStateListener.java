package com.ralvavan.dp.kioskwidgets.view.featureditem.listener;

/**
 * A page of the featured-item carousel, told of its state in the pager.
 */
public interface FeaturedItemCellViewStateListener {

    /**
     * The page is shown and the pager is still.
     */
    void cellViewIdle();

    void cellViewDragging();

    void cellViewOutOfScreen();
}
