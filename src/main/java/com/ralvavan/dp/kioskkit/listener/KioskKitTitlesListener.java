/*
 * Callback receiving only the controller once titles are updated.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.kioskkit.KioskKitController;

public interface KioskKitTitlesListener {

    void onTitlesUpdated(KioskKitController controller);
}
