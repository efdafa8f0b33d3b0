package com.ralvavan.afdptemplatenextgen.activities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.ralvavan.afdptemplatemodule.splashscreen.ModuleSKSplashscreenActivity;
import com.ralvavan.afdptemplatemodule.splashscreen.controller.SplashScreenModuleController;
import com.ralvavan.afdptemplatemodule.utils.KioskParams;
import com.ralvavan.afdptemplatenextgen.controller.NextGenSplashScreenController;
import com.ralvavan.afdptemplatenextgen.factory.NextGenViewInitializer;
import com.ralvavan.storekit.activity.StoreKitViewInitializer;

public class NextGenKioskSplashscreenActivity extends ModuleSKSplashscreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Phones are locked to portrait. Tablets keep free orientation.
        if (!KioskParams.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public Class getPushActivityClass() {
        // The activity started when the app is launched from a push notification.
        return NextGenDetailActivity.class;
    }

    @Override
    public Class getHomeActivityClass() {
        return NextGenKioskMainActivity.class;
    }

    @Override
    public Activity getCurrentActivity() {
        return this;
    }

    @Override
    public SplashScreenModuleController createSplashscreenModuleController() {
        return new NextGenSplashScreenController(this, this);
    }

    @Override
    public StoreKitViewInitializer createStoreKitViewInitializer() {
        return new NextGenViewInitializer();
    }

    /**
     * This method is used to check if the current splashscreen start is from a
     * push notification.
     *
     * @return true if it's a push intent
     */
    @Override
    public boolean isAnIntentFromPushNotification() {
        // A push launch is honoured only once the kiosk kit is initialised. Otherwise the start is
        // treated as a normal launch.
        return super.isAnIntentFromPushNotification() && _splashscreenModuleController.isKioskKitInitialized();
    }

    /**
     * This method is used to start the intent of the push notification.
     *
     * @return true if it start the activity correspondant
     */
    @Override
    protected boolean startIntentFromPushNotification() {
        return super.startIntentFromPushNotification();
    }

}
