/*
 * Adds the module's deep-link screens to the storekit intent factory. ModuleIntentFactory maps the
 * title and category screens to the detail screen and leaves the rest to the application.
 */
package com.ralvavan.afdptemplatemodule.utils.deeplink;

import android.content.Context;
import android.content.Intent;

import com.ralvavan.storekit.controller.interfaces.detailview.StoreKitIntentFactoryInterface;

/**
 * The screens the module's deep links open, on top of the storekit ones.
 */
public interface ModuleIntentFactoryInterface extends StoreKitIntentFactoryInterface {

    Intent getSettingsActivityIntent(Context context);

    Intent getProfileActivityIntent(Context context);

    Intent getLibraryActivityIntent(Context context);

    Intent getStoreActivityIntent(Context context);

    Intent getVoucherActivityIntent(Context context);

    Intent getAccountActivityIntent(Context context);

    /**
     * Like getCategoryDetailActivityIntent, only the screen is given here; the caller adds the
     * item's class and id.
     */
    Intent getTitleDetailActivityIntent(Context context);

    Intent getCategoryDetailActivityIntent(Context context);
}
