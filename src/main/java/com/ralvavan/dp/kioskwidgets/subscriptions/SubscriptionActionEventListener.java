package com.ralvavan.dp.kioskwidgets.subscriptions;

/**
 * Acts on the subscription events forwarded to a SubscriptionListener.
 */
public interface SubscriptionActionEventListener {
}
