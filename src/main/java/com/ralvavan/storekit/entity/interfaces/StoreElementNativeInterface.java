package com.ralvavan.storekit.entity.interfaces;

/**
 * An element drawn by a view the application supplies.
 */
public interface StoreElementNativeInterface extends StoreElementInterface {
}
