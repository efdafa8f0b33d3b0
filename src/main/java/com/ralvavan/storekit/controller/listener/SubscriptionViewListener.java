package com.ralvavan.storekit.controller.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.Title;

import java.util.List;

/**
 * Results of the subscription controller for the views that show subscription offers.
 */
public interface SubscriptionViewListener {

    void titleSubscriptionsOnGot(String titleId, Title title, List<Product> subscriptions, ConnectionError error);

    void displaySubscriptionView(boolean display, String productId);

    void isAlreadySubscribedToTitle(String titleId, Product subscriptionAssociated, boolean alreadySubscribed);

    /**
     * messageType is "alreadyBought", "cancel" or empty.
     */
    void onPurchaseFailed(String requestId, String messageType, ConnectionError error);

    void onPurchaseCompleted(String requestId, String productId, List<String> issuesFiltered);
}
