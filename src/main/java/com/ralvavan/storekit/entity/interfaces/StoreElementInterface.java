/*
 * Declares the getters a store element exposes: its id, order, reference, height, background
 * color, extra fields and content, whether it is hidden or sticky, its image ids, and the target,
 * type and render enums that classify it.
 */
package com.ralvavan.storekit.entity.interfaces;

import com.ralvavan.storekit.entity.StoreElement;
import com.ralvavan.storekit.entity.enums.StoreElementRender;
import com.ralvavan.storekit.entity.enums.StoreElementTarget;
import com.ralvavan.storekit.entity.enums.StoreElementType;

import java.util.List;

public interface StoreElementInterface {

    String getId();
    int getOrder();
    String getReference();
    int getHeight();
    Object getExtraFields();
    String getBackgroundColor();
    boolean hasBackgroundColor();
    StoreElement.Content getContent();
    boolean isHidden();
    boolean isSticky();
    StoreElementTarget getTarget();
    StoreElementType getType();
    StoreElementRender getRender();
    List<String> getImageIdList();
}
