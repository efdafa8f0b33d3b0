package com.ralvavan.dp.kioskwidgets.memory;

/**
 * Marks a listener of the memory state of the kiosk.
 */
public interface MemoryUpdateListener {
}
