package com.ralvavan.storekit.factory.interfaces;

/**
 * Factory of the cell DTO builders. It has no operation yet.
 */
public interface StoreKitDTOBuilderFactoryInterface {
}
