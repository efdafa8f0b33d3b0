package com.ralvavan.storekit.entity.interfaces;

/**
 * A banner showing a web page or a video.
 */
public interface StoreElementMediaBannerInterface extends StoreElementBannerInterface {

    boolean isUserInteractionEnable();

    boolean isCacheEnable();
}
