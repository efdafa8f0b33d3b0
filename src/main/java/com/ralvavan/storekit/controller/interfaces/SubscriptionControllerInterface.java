/*
 * Declares subscription calls that return nothing and report their results through the
 * SubscriptionViewListener they are given.
 */
package com.ralvavan.storekit.controller.interfaces;

import android.support.annotation.NonNull;

import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.storekit.controller.listener.SubscriptionViewListener;

/**
 * Subscription offers of a title, the user's subscription state and subscription purchases.
 */
public interface SubscriptionControllerInterface {

    /**
     * titleId must not be null.
     */
    void retrieveProductsForTitle(@NonNull String titleId, SubscriptionViewListener viewListener);

    void isAlreadySubscribedToTitle(@NonNull String titleId, SubscriptionViewListener viewListener);

    /**
     * The product and title are passed as models, not as ids.
     */
    void subscribeToProduct(Product product, Title title, SubscriptionViewListener listener);
}
