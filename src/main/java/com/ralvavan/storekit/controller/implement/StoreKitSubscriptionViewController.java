/*
 * Links the shared SubscriptionController to a view listener for one title at a time. It asks for
 * the title's subscription products, decides whether a subscription view can be shown, passes on
 * subscription-status answers, and forwards a purchase completion only when it matches a loaded
 * product. Answers for any title other than _titleId are ignored. finish removes this object from
 * the controller's listeners.
 */
package com.ralvavan.storekit.controller.implement;

import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.storekit.controller.listener.SubscriptionViewListener;

import java.util.List;

public class StoreKitSubscriptionViewController implements SubscriptionViewListener
{
    private static final String SUBSCRIPTION_VIEW_CONTROLLER_DEBUG_TAG = "SubViewController_Debug";

    private SubscriptionController _subscriptionController;

    private String _titleId;

    private SubscriptionViewListener _viewListener;

    /**
     * The products for _titleId; null until they are loaded and again after a switch to another
     * title.
     */
    private List<Product> _subscriptions;

    public StoreKitSubscriptionViewController(Context context)
    {
        _subscriptionController = SubscriptionController.getInstance(context);
    }

    public void listenToSubscriptions(String titleId, SubscriptionViewListener listener)
    {
        // Only the first listener is kept; later calls keep reporting to it.
        if (_viewListener == null)
        {
            _viewListener = listener;
        }

        // A call for the same title does nothing more. For example, calls with "A", then "A", then
        // "B" make one request for A, then clear the list and make one request for B.
        if (TextUtils.isEmpty(_titleId) || !titleId.equals(_titleId))
        {
            _titleId = titleId;
            // Cleared so that onPurchaseCompleted cannot match a product of the previous title
            // while the new list loads.
            _subscriptions = null;

            initSubscription();
        }
    }

    private void initSubscription()
    {
        _subscriptionController.retrieveProductsForTitle(_titleId, this);
    }

    /**
     * Uses the stored _titleId, so call listenToSubscriptions first; the answer arrives in the
     * callback of the same name below.
     */
    public void isAlreadySubscribedToTitle()
    {
        _subscriptionController.isAlreadySubscribedToTitle(_titleId, this);
    }

    @Override
    public void titleSubscriptionsOnGot(String titleId, Title title, List<Product> subscriptions, ConnectionError error)
    {
        if (!TextUtils.isEmpty(titleId))
        {
            // Failed answers and answers for a stale title are ignored and leave _subscriptions
            // unchanged.
            if (error.getType() == ConnectionError.ConnectionErrorType.NoError && _titleId.equals(titleId))
            {
                _subscriptions = subscriptions;
                if (_viewListener != null)
                {
                    // A null or empty product list always hides the view.
                    if (subscriptions != null && subscriptions.size() > 0)
                    {
                        // The view is only shown when at least one subscription has a price
                        boolean canDisplaySubscriptionView = false;

                        for (Product product : subscriptions)
                        {
                            if (!TextUtils.isEmpty(product.getPrice()))
                            {
                                canDisplaySubscriptionView = true;
                                break;
                            }
                        }

                        // Shown as soon as one product has a non-empty price; the product id
                        // argument is always an empty string here.
                        _viewListener.displaySubscriptionView(canDisplaySubscriptionView, "");
                    }
                    else
                    {
                        _viewListener.displaySubscriptionView(false, "");
                    }
                }
            }
        }
    }

    @Override
    public void displaySubscriptionView(boolean display, String productId)
    {

    }

    @Override
    public void isAlreadySubscribedToTitle(String titleId, Product subscriptionAssociated, boolean _isAlreadySubscribedToTitle)
    {
        // Forwarded only when it concerns the current title and a view listener exists.
        if (_titleId.equals(titleId) && _viewListener != null)
        {
            _viewListener.isAlreadySubscribedToTitle(titleId, subscriptionAssociated, _isAlreadySubscribedToTitle);
        }
    }

    @Override
    public void onPurchaseFailed(String requestId, String messageType, ConnectionError error)
    {

    }

    @Override
    public void onPurchaseCompleted(String requestId, String productId, List<String> issuesFiltered)
    {
        // Forwarded only for a subscription of the current title.
        if (_viewListener != null && _subscriptions != null)
        {
            for (Product product : _subscriptions)
            {
                // Matched by product id, and the listener is notified at most once per completion.
                if (product.getId().equals(productId))
                {
                    _viewListener.onPurchaseCompleted(requestId, productId, issuesFiltered);
                    break;
                }
            }
        }
    }

    /**
     * Stops listening to the subscription controller.
     */
    public void finish()
    {
        // Call this when the view goes away so that the controller stops calling back into this
        // object.
        _subscriptionController.removeListener(this);
    }
}
