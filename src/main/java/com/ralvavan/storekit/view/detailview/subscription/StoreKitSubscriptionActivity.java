/*
 * Shows the subscription offers for one title in a full-screen activity. onCreate reads the title
 * id from the launching intent, inflates the subscription layout into the parent activity's
 * container, and asks SubscriptionController for that title's products, passing itself as the
 * listener. The answer arrives in titleSubscriptionsOnGot, which either shows an alert or fills
 * the SubscriptionListView. When no product comes back, it makes a second request, and
 * isAlreadySubscribedToTitle then picks the message to show instead. Purchase callbacks hide the
 * full-screen loader and then either show an error dialog or replace the list with the
 * controller's post-purchase message.
 */
package com.ralvavan.storekit.view.detailview.subscription;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.storekit.activity.StoreKitCollapsableActivity;
import com.ralvavan.storekit.controller.implement.SubscriptionController;
import com.ralvavan.storekit.controller.listener.SubscriptionViewListener;
import com.ralvavan.storekit.view.R;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.Internet;

import java.util.List;

/**
 * The view displaying the information about "Subscription" (choices, subscribe...).
 *
 */
public class StoreKitSubscriptionActivity extends StoreKitCollapsableActivity implements SubscriptionViewListener {

    /**
     * Obtained from SubscriptionController.getInstance in retrieveSubscriptions, which onCreate
     * always runs, so onStop can use it without a null check.
     */
    private SubscriptionController _subscriptionController;

    /**
     * Loading indicator that stays up while products are fetched; every branch of
     * titleSubscriptionsOnGot and the offline branch hide it.
     */
    private LinearLayout _progressBarLayout;

    /**
     * Alert container, shown together with _alertText when the device is offline or the fetch
     * returns an error.
     */
    private RelativeLayout _noConnection;

    private TextView _alertText;

    private SubscriptionListView _listview;

    /**
     * Loader covering the whole view during a purchase; toggled by displaySubscriptionView and
     * hidden again by both purchase callbacks.
     */
    private FrameLayout _globalProgressBarLayout;

    /**
     * Read from the "subscription.titleid.key" extra; when it is missing or empty no request is
     * sent, so the progress bar stays visible.
     */
    private String _titleId;

    /**
     * Kept only when the product list comes back empty, so isAlreadySubscribedToTitle can use it
     * as the header; it stays null if the Title was null.
     */
    private String _titleName;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is forced only when the resource flag says the app is not a landscape build;
        // otherwise the system picks the orientation.
        if (!getResources().getBoolean(R.bool.app_is_landscape)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            _titleId = bundle.getString("subscription.titleid.key");
        }
        // buildUI must come first, because retrieveSubscriptions may immediately change the
        // visibility of the views it looks up.
        buildUI();
        retrieveSubscriptions();
    }

    /**
     * Remove this view from the SubscriptionContrller
     */
    @Override
    public void onStop() {
        super.onStop();
        // Detaches this activity from the controller it was handed to in retrieveSubscriptions.
        _subscriptionController.removeListener(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean value;
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                // When the parent is not in the current task, the parent stack is rebuilt so Up
                // leads to it; otherwise the existing parent is brought back.
                if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                    TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent).startActivities();
                } else {
                    NavUtils.navigateUpTo(this, upIntent);
                }
                value = true;
                break;
            default:
                value = super.onOptionsItemSelected(item);
                break;
        }
        return value;
    }

    /**
     * Build the UI only we the informations about the layout
     */
    private void buildUI() {
        // attachToRoot is true, so the inflated views join the activity's hierarchy and the
        // findViewById calls below can reach them.
        LayoutInflater.from(this).inflate(R.layout.subscription_view, getContainer(), true);

        LinearLayout subscriptionView = (LinearLayout) findViewById(R.id.subscription_view);

        subscriptionView.setBackgroundColor(getResources().getColor(R.color.app_solid_background));
        _progressBarLayout = (LinearLayout) findViewById(R.id.progress_bar_layout);
        _noConnection = (RelativeLayout) findViewById(R.id.alert);
        _alertText = (TextView) findViewById(R.id.alert_text);

        _listview = (SubscriptionListView) findViewById(R.id.subscriptions_list);
        _globalProgressBarLayout = (FrameLayout) findViewById(R.id.global_progress_bar_layout);
    }

    /**
     * Method called to retrieve all the available subscriptions
     */
    private void retrieveSubscriptions() {

        _subscriptionController = SubscriptionController.getInstance(this);

        // Checked before any request so the offline alert appears at once, without waiting for a
        // ConnectionError.
        if (!Internet.checkInternetConnection(getBaseContext())) {
            _progressBarLayout.setVisibility(View.GONE);
            _alertText.setText(getResources().getString(R.string.no_internet_view_text));
            _noConnection.setVisibility(View.VISIBLE);
        } else {
            if (!TextUtils.isEmpty(_titleId)) {
                _subscriptionController.retrieveProductsForTitle(_titleId, this);
            }
        }
    }

    /**
     * If An error occurred display it, otherwise display the products we got
     *
     * @param titleId
     * @param title
     * @param subscriptions
     * @param error
     */
    @Override
    public void titleSubscriptionsOnGot(String titleId, Title title, List<Product> subscriptions, ConnectionError error) {
        // A NoConnectionError shows the offline text, and any other type except NoError shows the
        // generic error. A null error or NoError goes on to display the results.
        if ((error != null) && (error.getType() == ConnectionError.ConnectionErrorType.NoConnectionError)) {
            _progressBarLayout.setVisibility(View.GONE);
            _alertText.setText(getResources().getString(R.string.no_internet_view_text));
            _noConnection.setVisibility(View.VISIBLE);
        } else if ((error != null) && (error.getType() != ConnectionError.ConnectionErrorType.NoError)) {
            _progressBarLayout.setVisibility(View.GONE);
            _alertText.setText(getResources().getString(R.string.subscription_error_text));
            _noConnection.setVisibility(View.VISIBLE);
        } else {
            _progressBarLayout.setVisibility(View.GONE);
            _listview.setVisibility(View.VISIBLE);
            // A non-empty list is shown directly; a null or empty list triggers a second request,
            // whose answer decides the message shown in place of the products.
            if ((subscriptions != null) && (subscriptions.size() > 0)) {
                _listview.setDataset(subscriptions, null);
            } else {
                if (title != null) {
                    _titleName = title.getName();
                }
                _subscriptionController.isAlreadySubscribedToTitle(_titleId, this);
            }
        }
    }

    /**
     * If The user is already subscribed we add the correct message, if not we display the message saying nothing is available for this title
     *
     * @param titleId
     * @param subscriptionAssociated
     * @param alreadySubscribed
     */
    @Override
    public void isAlreadySubscribedToTitle(String titleId, Product subscriptionAssociated, boolean alreadySubscribed) {
        // The default message is replaced only when alreadySubscribed is true.
        String message = getResources().getString(R.string.subscription_not_available_for_this_title);
        if (alreadySubscribed) {
            message = getResources().getString(R.string.subscription_already_subscribed_to_title);
        }

        // Clears whatever rows were shown and leaves only the title header and this message.
        _listview.setEmptyDataset(_titleName, message);
    }

    /**
     * Display a loader for the entire view
     *
     * @param display
     * @param productId
     */
    @Override
    public void displaySubscriptionView(boolean display, String productId) {
        // The flag is inverted: true means the view is usable, so the loader is hidden, and false
        // shows it.
        if (display) {
            _globalProgressBarLayout.setVisibility(View.GONE);
        } else {
            _globalProgressBarLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * If the purchase failed we display an alert
     *
     * @param requestId
     * @param messageType
     * @param error
     */
    @Override
    public void onPurchaseFailed(String requestId, String messageType, ConnectionError error) {
        _globalProgressBarLayout.setVisibility(View.GONE);
        // SubscriptionAlreadyBoughtError shows the restore text, plus the help text when its
        // resource flag is set. UserCancelNoError shows nothing, and any other type shows
        // error.getMessage(). The error must be non-null, since getType is called unconditionally.
        if (error.getType() == ConnectionError.ConnectionErrorType.SubscriptionAlreadyBoughtError) {
            String message = getResources().getString(R.string.afdptek_restore_subscription_already_bought);
            if (getResources().getBoolean(R.bool.afdptek_public_restore_help_info)) {
                message += getResources().getString(R.string.afdptek_restore_subscription_already_bought_info);
            }

            DialogUtils.showSimpleDialog(this, android.R.drawable.ic_dialog_alert, getResources().getString(R.string.error),
                    message, null);
        } else if (error.getType() != ConnectionError.ConnectionErrorType.UserCancelNoError) {
            DialogUtils.showSimpleDialog(this, android.R.drawable.ic_dialog_alert, getResources().getString(R.string.error),
                    error.getMessage(), null);
        }
    }

    /**
     * Remove all the products
     *
     * @param requestId
     * @param productId
     * @param issuesFiltered
     */
    @Override
    public void onPurchaseCompleted(String requestId, String productId, List<String> issuesFiltered) {
        _globalProgressBarLayout.setVisibility(View.GONE);
        // The list keeps its title header and shows the controller's message instead of the
        // products.
        _listview.removeSubscriptionItems(_subscriptionController.messageToDisplayAfterASubscription());
    }
}
