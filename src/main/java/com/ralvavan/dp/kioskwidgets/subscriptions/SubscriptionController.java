/*
 * Relays KioskKit subscription updates to the listeners registered here, following the screen
 * lifecycle. It registers with KioskKit on construction and again in onStart, and unregisters in
 * onStop.
 */
package com.ralvavan.dp.kioskwidgets.subscriptions;

import android.content.Context;

import com.ralvavan.dp.kioskkit.listener.KioskKitSubscriptionsListener;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes the KioskKitController's subscription updates on to the listeners added here, with the
 * subscriptions on sale and those of the user.
 */
public class SubscriptionController extends KioskController implements KioskKitSubscriptionsListener {

    private List<SubscriptionListener> _listeners = new CopyOnWriteArrayList<>();

    public SubscriptionController(Context context) {
        super(context);
        // Registered at once, so updates arrive even before onStart.
        _kkController.addKioskKitSubscriptionsListener(this);
    }

    public void addSubscriptionsListeners(SubscriptionListener listener) {
        if (!_listeners.contains(listener)) {
            _listeners.add(listener);
        }
    }

    @Override
    public void onSubscriptionsUpdated() {
        // Each listener gets three calls in order: the plain notice, the subscriptions on sale,
        // then those of the user. Both lists are read from KioskKit again for each listener.
        for (SubscriptionListener listener : _listeners) {
            listener.onSubscriptionsUpdated();
            listener.onSubscriptionsUpdated(_kkController.getAvailableSubscriptions());
            listener.onUserSubscriptionsUpdated(_kkController.getAllSubscribedProducts());
        }
    }

    @Override
    public void onStart() {
        _kkController.addKioskKitSubscriptionsListener(this);
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
        // After onStop no update reaches the listeners until onStart registers again.
        _kkController.removekioskKitSubscriptionsListener(this);
    }
}
