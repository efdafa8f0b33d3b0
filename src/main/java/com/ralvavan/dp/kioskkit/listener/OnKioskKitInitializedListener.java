/*
 * Single callback reporting whether KioskKit initialisation succeeded.
 */
package com.ralvavan.dp.kioskkit.listener;

public interface OnKioskKitInitializedListener {

    void onKioskKitInitialized(boolean isInitialized);
}
