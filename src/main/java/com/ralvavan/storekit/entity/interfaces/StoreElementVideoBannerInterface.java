/*
 * Video banners: media banners that also say whether the video autoplays and loops.
 */
package com.ralvavan.storekit.entity.interfaces;

public interface StoreElementVideoBannerInterface extends StoreElementMediaBannerInterface {

    boolean isAutoPlay();

    boolean isLoop();
}
