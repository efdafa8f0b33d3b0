/*
 * Receives the outcome of subscription purchases, some forms carrying the subscription id, and the
 * known subscription lists; SubscriptionController calls the three update methods,
 * onSubscriptionsUpdated first.
 */
package com.ralvavan.dp.kioskwidgets.subscriptions;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Product;

import java.util.List;

/**
 * Told of subscription purchases and of the subscriptions known.
 */
public interface SubscriptionListener {

    void setOnSubscriptionActionEventListener(SubscriptionActionEventListener subscriptionActionEventListener);

    void onSubscriptionFailed(ConnectionError error);

    void onSubscriptionSuccess();

    void onSubscriptionsUpdated();

    void onSubscriptionFailed(String subscriptionID, ConnectionError error);

    void onSubscriptionSuccess(String subscriptionID, String offerId);

    /**
     * Products on sale; onUserSubscriptionsUpdated gets those the user holds.
     */
    void onSubscriptionsUpdated(List<Product> products);

    void onUserSubscriptionsUpdated(List<Product> products);

    void onSubscriptionsCanceled(String subscriptionID);

    void onSubscriptionFailedRegister(String subscriptionID, ConnectionError error);

    void onSubscriptionAlreadyBought(String subscriptionID);
}
