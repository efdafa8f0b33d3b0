/*
 * Declares the controller contract for loading the featured items of a pager element and passing
 * them to a StoreKitFeaturedItemControllerListener. By extending FeaturedItemServiceListener, an
 * implementation also receives the featured item service's callbacks.
 */
package com.ralvavan.storekit.controller.interfaces;

import com.ralvavan.dp.kioskkit.service.featureditem.listener.FeaturedItemServiceListener;
import com.ralvavan.storekit.entity.interfaces.StoreElementPagerInterface;
import com.ralvavan.storekit.listener.StoreKitFeaturedItemControllerListener;

/**
 * Interface {@link com.ralvavan.dp.kioskkit.service.featureditem.listener.FeaturedItemServiceListener} for controller.
 * Controller must implements this interface
 */
public interface StoreElementPagerControllerInterface extends FeaturedItemServiceListener {

    void loadFeaturedItems(StoreElementPagerInterface storeElementPagerInterface, StoreKitFeaturedItemControllerListener featuredItemControllerListener);

}
