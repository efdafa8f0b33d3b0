package com.ralvavan.afdptemplatemodule.utils.deeplink;

import android.content.Context;
import android.content.Intent;

import com.ralvavan.storekit.util.factory.StoreKitIntentFactory;

/**
 * Titles and categories open in the detail screen, like issues (the caller adds the item class and
 * id). The application supplies the other screens.
 */
public abstract class ModuleIntentFactory extends StoreKitIntentFactory implements ModuleIntentFactoryInterface {

    @Override
    public Intent getTitleDetailActivityIntent(Context context) {
        return getDetailActivityIntent(context);
    }

    @Override
    public Intent getCategoryDetailActivityIntent(Context context) {
        return getDetailActivityIntent(context);
    }
}
