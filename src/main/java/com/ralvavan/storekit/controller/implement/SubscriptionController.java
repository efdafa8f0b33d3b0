/*
 * Singleton that links the title service and the kiosk kit controller to registered
 * SubscriptionViewListener objects for one flow: listing a title's subscription offers, checking
 * whether the user already subscribes, and buying. retrieveProductsForTitle takes a snapshot of
 * the user's subscribed products, registers the view listener and requests the title.
 * onRequestTitleGot then filters and sorts the title's subscription products in the background and
 * reports them to every view listener. isAlreadySubscribedToTitle searches that snapshot; when the
 * snapshot is empty, it queues the title id, and onSubscriptionsUpdated refreshes the snapshot and
 * re-runs the check for the queued ids. subscribeToProduct caches the product by id, hides the
 * subscription view and starts the purchase. The kiosk kit purchase callbacks then notify both the
 * SubscriptionListener list and the view listeners. onStart and onStop register and unregister
 * this object for subscription updates.
 */
package com.ralvavan.storekit.controller.implement;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitPurchaseListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitSubscriptionsListener;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.model.comparator.ComparatorCriteria;
import com.ralvavan.dp.kioskkit.model.comparator.ComparatorUtil;
import com.ralvavan.dp.kioskkit.model.comparator.ProductComparator;
import com.ralvavan.dp.kioskkit.service.title.interfaces.TitleServiceInterface;
import com.ralvavan.dp.kioskkit.service.title.listener.TitleServiceListener;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskController;
import com.ralvavan.dp.kioskwidgets.subscriptions.SubscriptionListener;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.R;
import com.ralvavan.storekit.controller.interfaces.SubscriptionControllerInterface;
import com.ralvavan.storekit.controller.listener.SubscriptionViewListener;
import com.ralvavan.utils.cache.CacheService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SubscriptionController extends KioskController implements SubscriptionControllerInterface, TitleServiceListener, KioskKitSubscriptionsListener,
        KioskKitPurchaseListener {
    private static final String SUBSCRIPTION_CONTROLLER_DEBUG_TAG = "SubController_Debug";
    private KioskKitController _kkControl = KioskKitController.getInstance(_context);
    private TitleServiceInterface _manager;
    /**
     * Shared instance, created lazily by getInstance.
     */
    private static SubscriptionController _instance;
    /**
     * Products waiting for a purchase result, keyed by product id; onPurchaseCompleted reads the
     * product back to pass its issue-type list.
     */
    private CacheService<String, Product> _askForPurchase;

    /**
     * Snapshot of the user's subscribed products; retrieveProductsForTitle and
     * onSubscriptionsUpdated replace it as a whole.
     */
    private List<Product> _userSubscriptions;
    /**
     * Title ids whose subscription check is waiting for the next subscription refresh.
     */
    private List<String> _recheckIfAlreadySubscribed;

    private List<SubscriptionViewListener> _viewListeners;
    private List<SubscriptionListener> _listeners;

    private SubscriptionController(final Context context) {
        super(context);
        // Registered already at construction, so subscription updates can arrive before onStart.
        _kkController.addKioskKitSubscriptionsListener(this);
        // Copy-on-write lists let the loops below remove null entries while iterating, because
        // each iterator walks a snapshot.
        _viewListeners = new CopyOnWriteArrayList<>();
        _listeners = new CopyOnWriteArrayList<>();

        // get the title service
        _manager = StoreKitApplication.getInstance().getKioskKitServiceFactory().getTitleService();

        _askForPurchase = new CacheService<>(10);
        _userSubscriptions = new CopyOnWriteArrayList<>();
        _recheckIfAlreadySubscribed = new CopyOnWriteArrayList<>();
    }

    /**
     * Only the context of the first call is used; later contexts are ignored.
     */
    public static SubscriptionController getInstance(final Context context) {
        if (_instance == null)
            _instance = new SubscriptionController(context);
        return _instance;
    }

    public String messageToDisplayAfterASubscription() {
        // The "-AppStoreName-" placeholder in the string resource is replaced by the in-app
        // store's display name.
        String toDisplayAfterASubscription = _context.getResources()
                .getString(R.string.subscription_suceeded__it_will_be_renewed_automatically__you_can_change_your_subscription_on_your_itunes_account_settings)
                .replace("-AppStoreName-", getAppStoreName());
        // For a device that is not linked, a restore hint is appended after a blank line.
        if (!isDeviceLinked())
            toDisplayAfterASubscription += "\n\n" + _context.getResources().getString(R.string.afdpkw_subscription_purchased_info_restore);
        return toDisplayAfterASubscription;
    }

    public void informViewToDisplay(final boolean display, final String productId) {
        if (_viewListeners != null) {
            // Every registered view listener gets the display flag with an empty product id; null
            // entries are removed.
            for (final SubscriptionViewListener listener : _viewListeners) {
                if (listener != null) {
                    listener.displaySubscriptionView(display, "");
                } else {
                    _viewListeners.remove(listener);
                }
            }
        }
    }

    public void removeListener(final SubscriptionViewListener viewListener) {
        if (viewListener != null) {
            _viewListeners.remove(viewListener);
        }
    }

    @Override
    public void retrieveProductsForTitle(@NonNull final String titleId, final SubscriptionViewListener viewListener) {
        // The snapshot is refreshed before the title request, so a later
        // isAlreadySubscribedToTitle call works on current data.
        _userSubscriptions = _kkControl.getAllSubscribedProducts();
        // The contains check keeps a listener from being registered twice and so notified twice.
        if (viewListener != null && !_viewListeners.contains(viewListener)) {
            _viewListeners.add(viewListener);
        }
        // The title arrives asynchronously in onRequestTitleGot.
        _manager.requestTitleWithId(titleId, this);
    }

    @Override
    public void onRequestTitleGot(@Nullable final Title title, @Nullable final ConnectionError error) {
        // Passing false means the title is only processed when the error type is NoError.
        retrieveProductsFromTitle(title, error, false);
    }

    /**
     * Passing titleAlreadyKnown as true skips the error check, so a caller that already holds a
     * title can pass it straight through. If the title is not processed, titleId and the product
     * list stay null and listeners get nulls with the error.
     */
    public void retrieveProductsFromTitle(final Title title, final ConnectionError error, final boolean titleAlreadyKnown) {
        new AsyncTask<Void, Void, Void>() {
            private List<Product> allSubscriptionsForTitle;
            private String titleId;

            @Override
            protected Void doInBackground(final Void... params) {
                // Short-circuit order matters: when titleAlreadyKnown is true, error is never
                // dereferenced.
                if (title != null && (titleAlreadyKnown || error.getType() == ConnectionError.ConnectionErrorType.NoError)) {
                    titleId = title.getId();
                    // Get all subscription products with a SKU for the title
                    allSubscriptionsForTitle = new ArrayList<Product>();
                    List<Product> subscriptionFamilies = new ArrayList<Product>();
                    List<Product> allProducts = title.getProducts();
                    // Example: a Subscription with a SKU is kept; a Subscription with an empty SKU
                    // and any product of another kind are dropped.
                    for (Product product : allProducts) {
                        if (product.getKind() == ConnectionGlobals.ProductKind.Subscription && !TextUtils.isEmpty(product.getSku())) {
                            subscriptionFamilies.add(product);
                        }
                    }
                    allSubscriptionsForTitle.addAll(subscriptionFamilies);
                    // Sort the subscriptions by interval
                    Collections.sort(allSubscriptionsForTitle, ComparatorUtil.getComparator(new ComparatorCriteria(ProductComparator.INTERVAL_SORT)));
                    // Refresh the user subscriptions for this title
                    _kkControl.requestUserSubscriptionsForTitleId(title.getId());
                }
                return null;
            }

            @Override
            protected void onPostExecute(final Void result) {
                // Runs on the main thread after the background step, so listeners get the fields
                // it filled.
                if (_listeners != null) {
                    for (final SubscriptionViewListener listener : _viewListeners) {
                        if (listener != null) {
                            listener.titleSubscriptionsOnGot(titleId, title, allSubscriptionsForTitle, error);
                        } else {
                            _viewListeners.remove(listener);
                        }
                    }
                }
            }
        }.execute();
    }

    @Override
    public void isAlreadySubscribedToTitle(@NonNull final String titleId, final SubscriptionViewListener viewListener) {
        new AsyncTask<Void, Void, Void>() {
            Product subscriptionUsed;
            boolean alreadySubscribed = false;

            @Override
            protected Void doInBackground(final Void... params) {
                // The first subscribed product whose title id matches decides the answer.
                if (_userSubscriptions != null && _userSubscriptions.size() > 0) {
                    for (Product subscription : _userSubscriptions) {
                        if (subscription.getTitle().getId().equals(titleId)) {
                            alreadySubscribed = true;
                            subscriptionUsed = subscription;
                            break;
                        }
                    }
                }
                // If _userSubscriptions is null or empty, recheck once the
                // subscriptions are updated.
                else {
                    // The id is queued when the snapshot is null or empty; it is answered after
                    // the next subscription update.
                    _recheckIfAlreadySubscribed.add(titleId);
                }
                return null;
            }

            @Override
            protected void onPostExecute(final Void result) {
                // A queued title id gets no answer here; onSubscriptionsUpdated calls this method
                // again for it.
                if (_listeners != null && !_recheckIfAlreadySubscribed.contains(titleId)) {
                    for (final SubscriptionViewListener listener : _viewListeners) {
                        if (listener != null) {
                            if (alreadySubscribed) {
                                // Every registered view listener gets the result, with the
                                // matching product when one was found.
                                listener.isAlreadySubscribedToTitle(titleId, subscriptionUsed, true);
                            } else {
                                listener.isAlreadySubscribedToTitle(titleId, null, false);
                            }
                        } else {
                            _viewListeners.remove(listener);
                        }
                    }
                }
            }
        }.execute();
    }

    @Override
    public void onRequestTitlesGot(@NonNull final List<Title> titles, @Nullable final ConnectionError error) {
        // Nothing to do
    }

    @Override
    public void subscribeToProduct(final Product product, final Title title, final SubscriptionViewListener listener) {
        if (listener != null && !_viewListeners.contains(listener)) {
            _viewListeners.add(listener);
        }
        final String productId = product.getId();
        // The product is cached before the purchase starts so that onPurchaseCompleted can find it
        // by id.
        _askForPurchase.put(productId, product);
        // Hides the subscription view while the purchase runs; onPurchaseFailed shows it again.
        informViewToDisplay(false, productId);
        _kkControl.subscribeForProduct(product, title.getId(), this);
    }

    public void subscribeForProduct(final Product product, final String titleID) {
        // Starts a purchase without caching the product or hiding the view.
        _kkControl.subscribeForProduct(product, titleID, this);
    }

    public boolean isDeviceLinked() {
        return _kkControl.isLinked();
    }

    public String getAppStoreName() {
        return _kkControl.getInAppStoreDisplayName();
    }

    public void addViewListener(final SubscriptionViewListener viewListener) {
        if (viewListener != null && !_viewListeners.contains(viewListener)) {
            _viewListeners.add(viewListener);
        }
    }

    @Override
    public void onStart() {
        // Paired with onStop so that subscription updates are only received between start and
        // stop.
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
        _kkController.removekioskKitSubscriptionsListener(this);
    }

    @Override
    public void onPurchaseCompleted(final String requestId, final String productId) {
        if (_listeners != null) {
            // SubscriptionListener objects are notified first, then the view listeners.
            for (final SubscriptionListener listener : _listeners) {
                if (listener != null) {
                    listener.onSubscriptionSuccess(requestId, productId);
                } else {
                    _viewListeners.remove(listener);
                }
            }
        }
        if (_viewListeners != null) {
            // Looked up by the product id cached in subscribeToProduct.
            Product subscriptionPurchased = _askForPurchase.get(productId);
            for (final SubscriptionViewListener listener : _viewListeners) {
                if (listener != null) {
                    listener.onPurchaseCompleted(requestId, productId, subscriptionPurchased.getTypeOfIssueFilteredList());
                } else {
                    _viewListeners.remove(listener);
                }
            }
        }
    }

    @Override
    public void onPurchaseFailed(String requestId, ConnectionError error, final boolean errorMessageAlreadyShown) {
        // The view hidden when the purchase started is shown again on any failure.
        informViewToDisplay(true, "");
        String messageToDisplayOnFailed = "";
        // Example: SubscriptionAlreadyBoughtError with no message shown gives "alreadyBought"; any
        // other error except UserCancelNoError gives "cancel"; a user cancel, or any error whose
        // message was already shown, calls onSubscriptionFailed with an empty message code.
        if (error.getType() == ConnectionError.ConnectionErrorType.SubscriptionAlreadyBoughtError && !errorMessageAlreadyShown) {
            messageToDisplayOnFailed = "alreadyBought";
            if (_listeners != null) {
                for (final SubscriptionListener listener : _listeners) {
                    if (listener != null) {
                        listener.onSubscriptionAlreadyBought(requestId);
                    } else {
                        _viewListeners.remove(listener);
                    }
                }
            }
        } else if (error.getType() != ConnectionError.ConnectionErrorType.UserCancelNoError && !errorMessageAlreadyShown) {
            messageToDisplayOnFailed = "cancel";
            if (_listeners != null) {
                for (final SubscriptionListener listener : _listeners) {
                    if (listener != null) {
                        listener.onSubscriptionsCanceled(requestId);
                    } else {
                        _viewListeners.remove(listener);
                    }
                }
            }
        } else {
            if (_listeners != null) {
                for (final SubscriptionListener listener : _listeners) {
                    if (listener != null) {
                        listener.onSubscriptionFailed(requestId, error);
                    } else {
                        _viewListeners.remove(listener);
                    }
                }
            }
        }
        // View listeners get the chosen message code together with the original error.
        if (_viewListeners != null) {
            for (final SubscriptionViewListener listener : _viewListeners) {
                if (listener != null) {
                    listener.onPurchaseFailed(requestId, messageToDisplayOnFailed, error);
                } else {
                    _viewListeners.remove(listener);
                }
            }
        }
    }

    @Override
    public void onSubscriptionsUpdated() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(final Void... params) {
                // Refreshes the snapshot in the background before the queued checks run again.
                _userSubscriptions = _kkControl.getAllSubscribedProducts();

                // The loop walks a copy-on-write snapshot, so removing ids inside it is allowed.
                // Each id is re-checked in its own task, and an id is queued again if the
                // refreshed snapshot is still empty.
                for (String titleId : _recheckIfAlreadySubscribed) {
                    _recheckIfAlreadySubscribed.remove(titleId);
                    isAlreadySubscribedToTitle(titleId, null);
                }
                return null;
            }
        }.execute(null, null, null);
    }
}
