/*
 * Supplies the NextGen factories through the three protected hooks of StoreKitViewInitializer:
 * intents for screens, fragments for detail views and task info for push. Each hook builds a new
 * factory on every call, so nothing is cached or shared between calls.
 */
package com.ralvavan.afdptemplatenextgen.factory;

import com.ralvavan.storekit.activity.StoreKitViewInitializer;
import com.ralvavan.storekit.controller.interfaces.detailview.StoreKitFragmentFactoryInterface;
import com.ralvavan.storekit.controller.interfaces.detailview.StoreKitIntentFactoryInterface;
import com.ralvavan.storekit.util.factory.TaskInfoFactory;

/**
 * The NextGen screens, detail fragments and download notifications.
 */
public class NextGenViewInitializer extends StoreKitViewInitializer {

    @Override
    protected StoreKitIntentFactoryInterface getStoreKitIntentFactory() {
        return new NextGenIntentFactory();
    }

    @Override
    protected StoreKitFragmentFactoryInterface getStoreKitFragmentFactory() {
        return new NextGenFragmentFactory();
    }

    @Override
    protected TaskInfoFactory getTaskInfoPushFactory() {
        return new NextGenTaskInfoFactory();
    }
}
