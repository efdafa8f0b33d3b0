package com.ralvavan.dp.kioskkit.service.featureditem.interfaces;

import com.ralvavan.dp.kioskkit.service.featureditem.listener.FeaturedItemServiceListener;

/**
 * Featured items of a key, from the database (get) or from the web service (request).
 */
public interface FeaturedItemServiceInterface {

    void getFeaturedItemsWithKey(String key, FeaturedItemServiceListener listener);

    void requestFeaturedItemsWithKey(String key, FeaturedItemServiceListener listener);

    /** True once a request for this key has been answered without error. */
    boolean hasFeaturedItemsAlreadyBeenRequested(String key);
}
