package com.ralvavan.storekit.controller.interfaces.detailview;

import android.content.Context;
import android.content.Intent;

/**
 * Builds the intents for the detail, see all and store model screens, each from the given context.
 */
public interface StoreKitIntentFactoryInterface {

    /**
     * Intent for the detail activity
     *
     * @param context
     * @return
     */
    public Intent getDetailActivityIntent(Context context);

    /**
     * Intent for the see all activity
     *
     * @param context
     * @return
     */
    public Intent getSeeAllActivityIntent(Context context);

    /**
     * Intent for the store model activity
     *
     * @param context
     * @return
     */
    public Intent getStoreModelActivityIntent(Context context);
}
