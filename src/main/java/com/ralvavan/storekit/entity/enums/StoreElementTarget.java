package com.ralvavan.storekit.entity.enums;

/**
 * Where an element opens. The names match the connection layer's StoreElementTarget, and the
 * ordinals are stored (ENUM_INTEGER), so the order must not change.
 */
public enum StoreElementTarget {
    _self,
    _blank
}
