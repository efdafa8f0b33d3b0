/*
 * Shows a title's subscription offers inside an AlertDialog, using the same layout and listener
 * callbacks as the activity. Callers build it with a Context, call showPopup to create the dialog
 * and find its views, then call setTitleId to start the request. setTitleId must come after
 * showPopup, because it touches those views. A static flag lets only one popup be open at a time
 * across instances until the dialog is dismissed. As the list's PopupListener, it grows the dialog
 * by the heights reported through setNewHeight, starting from nothing, until a fraction of the
 * screen is reached.
 */
package com.ralvavan.storekit.view.detailview.subscription;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.storekit.controller.implement.SubscriptionController;
import com.ralvavan.storekit.controller.listener.SubscriptionViewListener;
import com.ralvavan.storekit.view.R;
import com.ralvavan.storekit.view.detailview.subscription.itemview.PopupListener;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.Internet;

import java.util.List;

/**
 * When the Subscriptions on dAPP are shown, it's displayed in a DialogPopup, this class handle it
 */
public class SubscriptionPopupView implements SubscriptionViewListener, PopupListener {

    /**
     * Fractions of the screen's pixel width and height; the landscape pair applies when the
     * app_is_landscape resource flag is set, and the height fraction acts as a cap.
     */
    public static final double POPUP_WIDTH_PORTRAIT = 0.75;
    public static final double POPUP_HEIGHT_PORTRAIT = 0.5;
    public static final double POPUP_WIDTH_LANDSCAPE = 0.5;
    public static final double POPUP_HEIGHT_LANDSCAPE = 0.8;
    /**
     * Space in dp kept below the accumulated item heights; it is converted to pixels on every use.
     */
    public static final int DEFAULT_BOTTOM_MARGIN = 40;

    private SubscriptionController _subscriptionController;

    private LinearLayout _progressBarLayout;

    private RelativeLayout _noConnection;

    private TextView _alertText;

    private SubscriptionListView _listview;

    private FrameLayout _globalProgressBarLayout;

    /**
     * _maxPopupHeight is the cap computed in showPopup, and _popupHeight is the running sum of
     * reported item heights. _dontTouchHeight freezes further growth once the cap is hit, until
     * resetHeight clears it.
     */
    int _maxPopupHeight;
    int _popupWidth;
    int _popupHeight;
    boolean _dontTouchHeight = false;

    private String _titleId;

    private String _titleName;

    private Context _context;

    /**
     * Static, so shared by every instance: while any popup is open, showPopup does nothing; the
     * dismiss listener clears it.
     */
    private static boolean _alreadyOpened = false;

    private AlertDialog _popup;

    public SubscriptionPopupView(Context context) {
        _context = context;
    }

    /**
     * Build and show the popup to the UI
     */
    public void showPopup() {
        if (!_alreadyOpened) {

            _alreadyOpened = true;

            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(_context);
            final LayoutInflater mInflater = LayoutInflater.from(_context);
            final View container = mInflater.inflate(R.layout.subscription_view, null);
            dialogBuilder.setView(container);
            _popup = dialogBuilder.show();
            _popup.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    _alreadyOpened = false;
                    // _subscriptionController is assigned only in retrieveSubscriptions, so
                    // dismissing relies on setTitleId having been called.
                    _subscriptionController.removeListener(SubscriptionPopupView.this);
                }
            });
            // Replaces the dialog's default window background, so only the inflated layout's own
            // drawing shows.
            _popup.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            DisplayMetrics displayMetrics = new DisplayMetrics();
            _popup.getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            //We calculate the height and the width of the popup:
            double widthPercent = POPUP_WIDTH_PORTRAIT;
            double heightPercent = POPUP_HEIGHT_PORTRAIT;
            if (_context.getResources().getBoolean(R.bool.app_is_landscape)) {
                widthPercent = POPUP_WIDTH_LANDSCAPE;
                heightPercent = POPUP_HEIGHT_LANDSCAPE;
            }
            // For example, a 1080x1920 portrait screen gives width 810 and max height 960, and a
            // 1920x1080 landscape screen gives 960 and 864.
            int width = (int) (displayMetrics.widthPixels * widthPercent);
            int height = (int) (displayMetrics.heightPixels * heightPercent);

            _popupWidth = width;
            _maxPopupHeight = height;
            _popupHeight = 0;
            // The window opens at its full cap while loading, and the progress bar is given that
            // same height so it fills the popup.
            _popup.getWindow().setLayout(_popupWidth, _maxPopupHeight);
            _popup.getWindow().setGravity(Gravity.CENTER);
            _progressBarLayout = (LinearLayout) container.findViewById(R.id.progress_bar_layout);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, _maxPopupHeight);
            _progressBarLayout.setLayoutParams(params);
            _noConnection = (RelativeLayout) container.findViewById(R.id.alert);
            _alertText = (TextView) container.findViewById(R.id.alert_text);

            _listview = (SubscriptionListView) container.findViewById(R.id.subscriptions_list);
            // Lets the list reset the height bookkeeping on each rebuild and pass this listener on
            // to its item views.
            _listview.setPopupListener(this);
            _globalProgressBarLayout = (FrameLayout) container.findViewById(R.id.global_progress_bar_layout);
        }
    }

    /**
     * If The popup is not already full of a scroll we change it's height
     *
     * @param height
     */
    @Override
    public void setNewHeight(int height) {
        // Example: with a cap of 960 and a margin that converts to 120px, items totalling 700 give
        // a 820px window. Once the sum reaches 840, 840 + 120 is no longer below 960, so the
        // window is set to 960 and growth stops.
        if (!_dontTouchHeight) {
            _popupHeight += height;
            if (_popupHeight + Pixels.convertDipsToPixels(DEFAULT_BOTTOM_MARGIN) < _maxPopupHeight) {
                //we resize the popup of `height`
                _popup.getWindow().setLayout(_popupWidth, _popupHeight + Pixels.convertDipsToPixels(DEFAULT_BOTTOM_MARGIN));
            } else {
                _popup.getWindow().setLayout(_popupWidth, _maxPopupHeight);
                _dontTouchHeight = true;
            }
        }
    }

    @Override
    public void applyMaxHeight() {
        // Jumps straight to the cap and freezes it, whatever heights were reported so far.
        _popup.getWindow().setLayout(_popupWidth, _maxPopupHeight);
        _dontTouchHeight = true;
    }

    @Override
    public void resetHeight() {
        // Only the bookkeeping changes here; the window keeps its size until the next setNewHeight
        // call.
        _popupHeight = 0;
        _dontTouchHeight = false;
    }

    /**
     * Set the title to the view
     *
     * @param titleId
     */
    public void setTitleId(String titleId) {
        // The request starts immediately, so showPopup must already have found the views.
        _titleId = titleId;
        retrieveSubscriptions();
    }

    /**
     * Method called to retrieve all the available subscriptions
     */
    private void retrieveSubscriptions() {
        _subscriptionController = SubscriptionController.getInstance(_context);
        // Checked before any request so the offline alert shows at once.
        if (!Internet.checkInternetConnection(_context)) {
            _progressBarLayout.setVisibility(View.GONE);
            _alertText.setText(_context.getResources().getString(R.string.no_internet_view_text));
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
    public void titleSubscriptionsOnGot(final String titleId, final Title title, final List<Product> subscriptions, ConnectionError error) {

        // Only the success branch is posted to the main looper; the two error branches change the
        // views on whatever thread delivered the callback.
        Handler refresh = new Handler(Looper.getMainLooper());

        if ((error != null) && (error.getType() == ConnectionError.ConnectionErrorType.NoConnectionError)) {
            _progressBarLayout.setVisibility(View.GONE);
            _alertText.setText(_context.getResources().getString(R.string.no_internet_view_text));
            _noConnection.setVisibility(View.VISIBLE);
        } else if ((error != null) && (error.getType() != ConnectionError.ConnectionErrorType.NoError)) {
            _progressBarLayout.setVisibility(View.GONE);
            _alertText.setText(_context.getResources().getString(R.string.subscription_error_text));
            _noConnection.setVisibility(View.VISIBLE);
        } else {
            refresh.post(new Runnable() {
                @Override
                public void run() {
                    _progressBarLayout.setVisibility(View.GONE);
                    _listview.setVisibility(View.VISIBLE);
                    // A non-empty list is shown directly; otherwise a second request decides which
                    // message replaces the products.
                    if ((subscriptions != null) && (subscriptions.size() > 0)) {
                        _listview.setDataset(subscriptions, null);
                    } else {
                        if (title != null) {
                            _titleName = title.getName();
                        }
                        _subscriptionController.isAlreadySubscribedToTitle(_titleId, SubscriptionPopupView.this);
                    }
                }
            });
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
        String message = _context.getResources().getString(R.string.subscription_not_available_for_this_title);
        if (alreadySubscribed) {
            message = _context.getResources().getString(R.string.subscription_already_subscribed_to_title);
        }

        // The header is null when the first response carried no Title.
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
        // The flag is inverted: true hides the loader, false shows it.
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
        // The restore text, plus help text when flagged, is shown for
        // SubscriptionAlreadyBoughtError. A user cancel is silent, and any other type shows
        // error.getMessage(). The error must be non-null.
        if (error.getType() == ConnectionError.ConnectionErrorType.SubscriptionAlreadyBoughtError) {
            String message = _context.getResources().getString(R.string.afdptek_restore_subscription_already_bought);
            if (_context.getResources().getBoolean(R.bool.afdptek_public_restore_help_info)) {
                message += _context.getResources().getString(R.string.afdptek_restore_subscription_already_bought_info);
            }

            DialogUtils.showSimpleDialog(_context, android.R.drawable.ic_dialog_alert, _context.getResources().getString(R.string.error),
                    message, null);
        } else if (error.getType() != ConnectionError.ConnectionErrorType.UserCancelNoError) {
            DialogUtils.showSimpleDialog(_context, android.R.drawable.ic_dialog_alert, _context.getResources().getString(R.string.error),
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
