package com.ralvavan.storekit.controller.interfaces.parallax;

/**
 * A row of the store list that moves its content while the list scrolls.
 */
public interface StoreKitItemParallaxed {

    void animateItemInRecyclerView(int recyclerViewHeight, int dx, int dy);
}
