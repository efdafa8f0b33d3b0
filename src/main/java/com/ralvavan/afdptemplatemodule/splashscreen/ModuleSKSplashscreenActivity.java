package com.ralvavan.afdptemplatemodule.splashscreen;

import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.activity.StoreKitViewInitializer;

/**
 * Splash screen of a storekit application: the application gets its intent, fragment, push and
 * store element factories before anything (deep links, controller callbacks) reads them.
 */
public abstract class ModuleSKSplashscreenActivity extends ModuleSplashscreenActivity {

    public abstract StoreKitViewInitializer createStoreKitViewInitializer();

    @Override
    protected void initialize() {
        createStoreKitViewInitializer().initApplication((StoreKitApplication) getApplication());
        super.initialize();
    }
}
