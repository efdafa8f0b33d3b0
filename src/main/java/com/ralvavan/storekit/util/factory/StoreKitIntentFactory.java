/*
 * Builds explicit intents for the detail, store model and see-all activities, each a fresh Intent
 * bound to the given context with no extras or flags, leaving callers to add any extras they need.
 */
package com.ralvavan.storekit.util.factory;

import android.content.Context;
import android.content.Intent;

import com.ralvavan.storekit.activity.SeeAllActivity;
import com.ralvavan.storekit.activity.StoreModelActivity;
import com.ralvavan.storekit.activity.detailview.StoreKitDetailActivity;
import com.ralvavan.storekit.controller.interfaces.detailview.StoreKitIntentFactoryInterface;

public class StoreKitIntentFactory implements StoreKitIntentFactoryInterface {
    @Override
    public Intent getDetailActivityIntent(Context context) {
        return new Intent(context, StoreKitDetailActivity.class);
    }

    @Override
    public Intent getStoreModelActivityIntent(Context context) {
        return new Intent(context, StoreModelActivity.class);
    }

    @Override
    public Intent getSeeAllActivityIntent(Context context) {
        return new Intent(context, SeeAllActivity.class);
    }
}
