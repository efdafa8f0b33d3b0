/*
 * Lists the subscription offers of the titles known to the kiosk controller, grouped by
 * subscription family, and starts a purchase when an unsubscribed offer is tapped. onCreateView
 * builds the layout and gets the controller, and onStart depends on both. onStart registers for
 * subscription updates, requests each title's owned subscriptions and calls loadProducts, which
 * picks the families and passes them to refreshList. refreshList fills two sorted maps that the
 * layout turns into list sections. Purchase callbacks show dialogs or reset the enabled flag,
 * onSubscriptionsUpdated rebuilds the list, and onStop removes the listener added in onStart.
 */
package com.ralvavan.afdptemplatemodule.subscriptions;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;

import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.afdptemplatemodule.subscriptions.view.SubscriptionLayout;
import com.ralvavan.afdptemplatemodule.subscriptions.view.SubscriptionListItem;
import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.UserData;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitPurchaseListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitSubscriptionsListener;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.issues.IssueController;
import com.ralvavan.dp.kioskwidgets.subscriptions.SubscriptionController;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.adapter.AFGenAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class SubscriptionFragment extends Fragment implements AdapterView.OnItemClickListener, KioskKitPurchaseListener, KioskKitSubscriptionsListener
{

    private static final String TAG = "SubscribeActivity";

    private SubscriptionLayout _subscriptionLayout;

    private SubscriptionController _subscriptionController;

    /**
     * Whether the list should accept taps: false while a purchase started from onItemClick is
     * pending, and set back to true by onPurchaseFailed and by each onStart; refreshUI applies it
     * to the list.
     */
    protected boolean _interfaceEnable;

    /**
     * Maps each subscription family product to the offers shown under it; as a TreeMap it orders
     * families by Product's compareTo, which fixes the section order; it is cleared and refilled
     * by refreshList.
     */
    private TreeMap<Product, Collection<Product>> contentProducts;

    /**
     * One list adapter per family, keyed exactly like contentProducts, because
     * SubscriptionLayout.updateList looks up each section's adapter by the family key.
     */
    private TreeMap<Product, AFGenAdapter<Product>> productAdapters;

    KioskKitController _kkControl;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Obtained here rather than in onStart because onStart, onStop and every callback use it,
        // and onCreateView runs before onStart.
        _kkControl = KioskKitController.getInstance(getActivity());
        _subscriptionLayout = new SubscriptionLayout(getActivity());
        _subscriptionLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Row taps on the inner list are routed to onItemClick below.
        _subscriptionLayout.setOnItemClickListener(this);
        return _subscriptionLayout;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // New maps on each start, so nothing from an earlier start is kept.
        contentProducts = new TreeMap<Product, Collection<Product>>();
        productAdapters = new TreeMap<Product, AFGenAdapter<Product>>();

        // Registered before the owned-subscription requests, so a subscription update that arrives
        // after them reaches onSubscriptionsUpdated and reloads the list.
        _kkControl.addKioskKitSubscriptionsListener(this);
        // UI
        _interfaceEnable = true;
        _subscriptionController = new SubscriptionController(getActivity());

        // The requests only start here; loadProducts then builds the list at once from the user
        // data already held, and a later update rebuilds it.
        refreshOwnedSubscriptions();
        loadProducts();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reapplies the saved flag, so a list disabled for a pending purchase stays disabled after
        // the fragment resumes.
        _subscriptionLayout.refreshUI(_interfaceEnable);
    }

    @Override
    public void onStop()
    {
        // Mirrors the registration in onStart so a stopped fragment gets no subscription
        // callbacks.
        _kkControl.removekioskKitSubscriptionsListener(this);
        super.onStop();
    }
    
    /**
     * Sends one request per title; answers arrive through the subscriptions listener, not as
     * return values.
     */
    private void refreshOwnedSubscriptions()
    {
        List<Title> currentTitles = _kkControl.getTitles();
        for (Title currentTitle : currentTitles)
        {
            _kkControl.requestUserSubscriptionsForTitleId(currentTitle.getId());
        }
    }

    /**
     * Two cases: if the user holds any subscribed product, only families whose isSubscribed is
     * true get a section, otherwise every family does. In each kept family every offer's
     * subscribed flag is reset from the user data. Unpriced offers are dropped when real prices
     * are available, and a family with a valid offer is cut down to just that offer. The
     * collection from getSubscriptions is changed in place. Example: a family offering monthly
     * (valid) and yearly shows only the monthly row.
     */
    private void refreshList(List<Product> products)
    {
        boolean isSubscribed;
        UserData userData = ConnectionHelper.getInstance(getActivity()).getUserData();

        this.productAdapters.clear();
        this.contentProducts.clear();

        // A null list and an empty list both count as not subscribed.
        if (userData.getSubscribedProducts() != null && !userData.getSubscribedProducts().isEmpty())
        {
            isSubscribed = true;
        }
        else
        {
            isSubscribed = false;
        }

        if (isSubscribed)
        {
            for (Product product : products)
            {
                if (product.isSubscribed())
                {
                    Collection<Product> productSubscription = product.getSubscriptions();

                    // If several offers are valid, the last one met in iteration order is kept.
                    Product validProduct = null;
                    for (Product subscription : productSubscription)
                    {
                        if (userData.isSubscriptionValid(subscription.getId()))
                        {
                            subscription.setSubscribed(true);
                            validProduct = subscription;
                        }
                        else
                        {
                            subscription.setSubscribed(false);
                        }
                    }

                    // Price filtering is skipped for testers and when prices cannot be retrieved,
                    // so then offers with no price still appear.
                    if (_kkControl.canRetrievePrices())
                    {
                        if (!_kkControl.isTester())
                        {
                            // Removal goes through the iterator because removing inside a for-each
                            // loop would throw ConcurrentModificationException.
                            for (Iterator<Product> iter = productSubscription.iterator(); iter.hasNext();)
                            {
                                Product subscription = iter.next();
                                if (TextUtils.isEmpty(subscription.getPrice()))
                                {
                                    iter.remove();
                                }
                            }
                        }
                    }

                    // Runs after the price filter, so a valid offer is shown again even if it had
                    // no price and was removed above.
                    if (validProduct != null)
                    {
                        productSubscription.clear();
                        productSubscription.add(validProduct);
                    }

                    contentProducts.put(product, productSubscription);

                    // Both maps were cleared at the top, so an adapter exists here only if an
                    // earlier family compared equal to this one.
                    if (productAdapters.get(product) == null)
                    {
                        productAdapters.put(product,
                                new AFGenAdapter<Product>(getActivity(), CollectionsUtils.collectionToList(productSubscription), SubscriptionListItem.class));
                    }
                }
            }
        }
        else
        {
            // Same steps as the branch above, applied to every family without the isSubscribed
            // filter.
            for (Product product : products)
            {
                Collection<Product> productSubscription = product.getSubscriptions();

                Product validProduct = null;
                for (Product subscription : productSubscription)
                {
                    if (userData.isSubscriptionValid(subscription.getId()))
                    {
                        subscription.setSubscribed(true);
                        validProduct = subscription;
                    }
                    else
                    {
                        subscription.setSubscribed(false);
                    }
                }

                if (_kkControl.canRetrievePrices())
                {
                    if (!_kkControl.isTester())
                    {
                        for (Iterator<Product> iter = productSubscription.iterator(); iter.hasNext();)
                        {
                            Product subscription = iter.next();
                            if (TextUtils.isEmpty(subscription.getPrice()))
                            {
                                iter.remove();
                            }
                        }
                    }
                }

                if (validProduct != null)
                {
                    productSubscription.clear();
                    productSubscription.add(validProduct);
                }

                contentProducts.put(product, productSubscription);

                if (productAdapters.get(product) == null)
                {
                    productAdapters.put(product, new AFGenAdapter<Product>(getActivity(), CollectionsUtils.collectionToList(productSubscription), SubscriptionListItem.class));
                }
            }
        }

        // The layout rebuilds its sections from both maps on each refresh.
        _subscriptionLayout.updateList(contentProducts, productAdapters);
    }

    /**
     * Gathers the products of every title, keeps those of kind Subscription with a non-null,
     * non-empty offer collection, sorts them by their natural order and builds the list from them.
     */
    private void loadProducts()
    {
        List<Product> subscriptionFamilies = new ArrayList<Product>();
        List<Product> allProducts = new ArrayList<Product>();
        List<Title> currentTitles = _kkControl.getTitles();
        for (Title currentTitle : currentTitles)
        {
            allProducts.addAll(currentTitle.getProducts());
        }
        for (Product product : allProducts)
        {
            Collection<Product> subscriptions = product.getSubscriptions();
            if (product.getKind() == ConnectionGlobals.ProductKind.Subscription && subscriptions != null && !subscriptions.isEmpty())
            {
                subscriptionFamilies.add(product);
            }
        }
        Collections.sort(subscriptionFamilies);
        refreshList(subscriptionFamilies);
    }
   

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, final long id)
    {
        // Offer rows are SubscriptionListItem views, and each holds the Product offer bound by its
        // adapter.
        final Product subscribeP = ((SubscriptionListItem)view).getModel();

        // Taps on offers already subscribed do nothing.
        if (!subscribeP.isSubscribed())
        {
            // The returned error covers only starting the purchase; its result arrives later
            // through onPurchaseCompleted or onPurchaseFailed, since this fragment is passed as
            // the listener.
            ConnectionError error = _kkControl.subscribeForProduct(subscribeP, this);

            if (error.getType() == ConnectionError.ConnectionErrorType.NoError)
            {
                // The list is disabled so no second purchase can start while this one is pending.
                _interfaceEnable = false;
                _subscriptionLayout.refreshUI(_interfaceEnable);
            }
            else
            {
                // Show error
                DialogUtils.showSimpleDialog(getActivity(), android.R.drawable.ic_dialog_alert, getString(R.string.error), error.getMessage(), null);
            }
        }
    }

    @Override
    public void onSubscriptionsUpdated()
    {
        // Callbacks can arrive after the fragment is detached, when getActivity and getString
        // would not work, so they are ignored then.
        if (isAdded())
        {
            loadProducts();
        }
    }

    @Override
    public void onPurchaseCompleted(String requestId, String productId)
    {
        if (isAdded())
        {
            // New owned-subscription requests, whose update reloads the list with the purchase
            // marked as subscribed.
            refreshOwnedSubscriptions();
            // The "-AppStoreName-" placeholder in the text is replaced with the store's display
            // name.
            String message = getString(R.string.subscription_suceeded__it_will_be_renewed_automatically__you_can_change_your_subscription_on_your_itunes_account_settings).replace(
                    "-AppStoreName-", _kkControl.getInAppStoreDisplayName());
            // When the controller reports no linked account, the dialog adds the restore hint.
            if (!_kkControl.isLinked())
            {
                message += "\n\n" + getString(R.string.afdpkw_subscription_purchased_info_restore);
            }
            DialogUtils.showSimpleDialog(getActivity(), 0, getString(R.string.subscriptions), message, null);
        }
    }

    @Override
    public void onPurchaseFailed(String requestId, ConnectionError error, boolean errorMessageAlreadyShown)
    {
        if (isAdded())
        {
            // Only the flag is reset here; the list itself is re-enabled the next time refreshUI
            // runs, such as in onResume.
            _interfaceEnable = true;

            // An already-bought error gets its own message, a user cancel shows nothing, and
            // either dialog is skipped when the caller has already shown the error.
            if (error.getType() == ConnectionError.ConnectionErrorType.SubscriptionAlreadyBoughtError && !errorMessageAlreadyShown)
            {
                String message = getString(R.string.afdptek_restore_subscription_already_bought);
                // A boolean resource decides whether the restore help text is added to the
                // message.
                if (getResources().getBoolean(R.bool.afdptek_public_restore_help_info))
                {
                    message += getString(R.string.afdptek_restore_subscription_already_bought_info);
                }
                DialogUtils.showSimpleDialog(getActivity(), android.R.drawable.ic_dialog_alert, getString(R.string.error), message, null);
            }
            else if (error.getType() != ConnectionError.ConnectionErrorType.UserCancelNoError && !errorMessageAlreadyShown)
            {
                // Show error message
                DialogUtils.showSimpleDialog(getActivity(), android.R.drawable.ic_dialog_alert, getString(R.string.error), error.getMessage(), null);
            }
        }
    }

    /**
     * Fades in from 0 to 1 on enter and out from 1 to 0 on exit, each over 500 ms, whatever the
     * transit and nextAnim values.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim)
    {
        Animation backAnimation;

        if (enter)
        {
            backAnimation = new AlphaAnimation(0, 1);
            backAnimation.setDuration(500);
        }
        else
        {
            backAnimation = new AlphaAnimation(1, 0);
            backAnimation.setDuration(500);
        }

        return backAnimation;
    }

    public interface ISubscriptionListener
    {
        IssueController getSubscriptionController();
    }
}
