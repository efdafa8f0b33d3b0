/*
 * Card elements, which add a text label to the element data.
 */
package com.ralvavan.storekit.entity.interfaces;

public interface StoreElementCardInterface extends StoreElementInterface {

    String getLabel();
}
