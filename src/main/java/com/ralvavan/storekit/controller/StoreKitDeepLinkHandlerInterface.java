package com.ralvavan.storekit.controller;

import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.framework.utils.deeplink.DeepLinkHandlerInterface;
import com.ralvavan.storekit.controller.interfaces.detailview.StoreKitIntentFactoryInterface;

/**
 * Deep link handler that also exposes an intent factory and accepts the listener for dialogs it
 * opens.
 */
public interface StoreKitDeepLinkHandlerInterface extends DeepLinkHandlerInterface {

    StoreKitIntentFactoryInterface getIntentFactoryInterface();

    /**
     * Defines which {@link KioskDialogListener} to use when opening a dialog from a deep link
     *
     * @param kioskDialogListener the dialog listener
     */
    void setDialogListener(KioskDialogListener kioskDialogListener);
}
