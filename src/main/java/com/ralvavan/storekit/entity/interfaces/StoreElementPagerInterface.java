package com.ralvavan.storekit.entity.interfaces;

/**
 * A pager of featured items; its reference is the featured items key.
 */
public interface StoreElementPagerInterface extends StoreElementInterface {
}
