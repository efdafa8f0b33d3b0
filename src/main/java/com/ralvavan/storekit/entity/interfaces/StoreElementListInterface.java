/*
 * List elements: a label, a see-all button flag and a limit.
 */
package com.ralvavan.storekit.entity.interfaces;

public interface StoreElementListInterface extends StoreElementInterface {

    String getLabel();

    boolean hasSeeAllButton();

    int getLimit();
}
