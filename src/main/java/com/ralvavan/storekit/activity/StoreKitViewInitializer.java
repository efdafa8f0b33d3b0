/*
 * Registers the factories a StoreKitApplication uses for intents, fragments, push task info and
 * store elements, each taken from an overridable method. Defaults exist for every factory except
 * the push task-info one, which each subclass must supply. initApplication calls each getter once
 * and sets the result on the application.
 */
package com.ralvavan.storekit.activity;

import android.support.annotation.NonNull;

import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.interfaces.detailview.StoreKitFragmentFactoryInterface;
import com.ralvavan.storekit.controller.interfaces.detailview.StoreKitIntentFactoryInterface;
import com.ralvavan.storekit.factory.StoreKitStoreElementFactoryImpl;
import com.ralvavan.storekit.factory.interfaces.StoreKitStoreElementFactoryInterface;
import com.ralvavan.storekit.util.factory.StoreKitFragmentFactoryImpl;
import com.ralvavan.storekit.util.factory.StoreKitIntentFactory;
import com.ralvavan.storekit.util.factory.TaskInfoFactory;

public abstract class StoreKitViewInitializer {


    /**
     * Initialize the interface with the developer implementation
     *
     */
    public void initApplication(@NonNull StoreKitApplication app) {

        StoreKitApplication storekitinstance = app;
		// With the default getters, each call creates a new instance, so calling initApplication
		// again replaces the application's factories with new objects.
		storekitinstance.setIntentFactory(getStoreKitIntentFactory());
		storekitinstance.setFragmentFactory(getStoreKitFragmentFactory());
        storekitinstance.setTaskInfoPushFactory(getTaskInfoPushFactory());
        storekitinstance.setStoreKitStoreElementFactory(getStoreKitStoreElementFactoryInterface());
    }

    /**
     * Get Intent factory
     *
     */
    protected StoreKitIntentFactoryInterface getStoreKitIntentFactory() {
        return new StoreKitIntentFactory();
    }

    /**
     * Get Fragment factory
     *
     */
    protected StoreKitFragmentFactoryInterface getStoreKitFragmentFactory() {
        return new StoreKitFragmentFactoryImpl() ;
    }

    /**
     * The developer has to implement the Push factory
     *
     */
    protected abstract TaskInfoFactory getTaskInfoPushFactory();


    /**
     * Get Store kit store element factory, can be overridden by the developer
     *
     */
    protected StoreKitStoreElementFactoryInterface getStoreKitStoreElementFactoryInterface() {
        return new StoreKitStoreElementFactoryImpl();
    };


}
