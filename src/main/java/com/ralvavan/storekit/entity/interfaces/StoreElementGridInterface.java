/*
 * Grid elements: a label, a see-all button flag, a minimum element count and an auto-fill flag.
 */
package com.ralvavan.storekit.entity.interfaces;

public interface StoreElementGridInterface extends StoreElementInterface {

    String getLabel();

    boolean hasSeeAllButton();

    int getMinNumberOfElements();

    boolean isAutoFill();
}
