package com.ralvavan.framework.utils;

import android.app.Application;

import com.ralvavan.framework.utils.fresco.FrescoSettings;

public class AFramework {

    /**
     * Sets up the framework once, from Application.onCreate, before any image is loaded: builds the
     * Fresco pipeline and its bitmap factory.
     *
     * @param buildConfig the application's BuildConfig class
     */
    public static void init(Application application, Class buildConfig) {
        FrescoSettings.initFresco(application);
    }
}
