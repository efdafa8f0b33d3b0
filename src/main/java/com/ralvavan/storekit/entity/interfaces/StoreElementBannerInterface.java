/*
 * Banner elements, which may show parallax, described by a list of element ids and HTML.
 */
package com.ralvavan.storekit.entity.interfaces;

import java.util.List;

public interface StoreElementBannerInterface extends StoreElementInterface {

    boolean hasParallax();

    List<String> getParallaxElementIdList();

    String getParallaxElementHtml();
}
