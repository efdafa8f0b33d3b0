/*
 * Acts as a central relay between the kiosk SDK and the app's screens. It registers itself with
 * the subscription controller and the kiosk connection controller, and with the push controller
 * when the push flag resource is true. It then fans each callback out to the listeners kept in its
 * three lists. It also wraps preference access, source-format persistence, purchase restore and
 * push subscription, locking touch input with TouchLocker while a push or restore request runs and
 * unlocking it from the matching callback. Screens join through the add methods and leave through
 * the remove methods or, all at once, through releaseListeners.
 */
package com.ralvavan.afdptemplatemodule;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitConnectionListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitReaderListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitVoucherListener;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.service.title.listener.TitleServiceListener;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.dp.kioskwidgets.push.PushController;
import com.ralvavan.dp.kioskwidgets.restore.RestoreManager;
import com.ralvavan.dp.kioskwidgets.subscriptions.SubscriptionActionEventListener;
import com.ralvavan.dp.kioskwidgets.subscriptions.SubscriptionController;
import com.ralvavan.dp.kioskwidgets.subscriptions.SubscriptionListener;
import com.ralvavan.dp.kioskwidgets.utils.TouchLocker;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.Internet;
import com.ralvavan.utils.widgets.AsyncImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements six listener interfaces so one object can be handed to each SDK component; most
 * callbacks are forwarded unchanged to the registered listeners.
 */
public class KioskGenericGlobalController implements KioskDialogListener, KioskKitReaderListener, KioskKitVoucherListener, 
    PushController.PushControllerListener, KioskKitConnectionListener, SubscriptionListener {

    protected static KioskGenericGlobalController sInstance = null;
    protected Context _context;
    protected ModuleSharedPrefManager _moduleSharedPrefManager;
    /**
     * Voucher listeners in registration order; each receives voucher results in that order, and
     * the add method rejects duplicates.
     */
    protected List<KioskKitVoucherListener> _vouncherListeners;
    protected List<KioskKitConnectionListener> _connectionListeners;
    protected List<SubscriptionListener> _subscriptionListeners;
    /**
     * Image views whose bitmaps releaseListeners clears; that method leaves the views themselves
     * in the list.
     */
    protected List<AsyncImageView> _imageDisplayed;
    protected boolean _isAutomaticDownloadActivated;
    /**
     * Cleared by onPushSubscribedToTitle when the subscribed id list it receives is empty.
     */
    protected boolean _pushRequest;
    protected SubscriptionController _subscriptionController;
    protected KioskKitController _controller;

    /**
     * Cleared by onPushSubscribedToTitle when the subscribed id list it receives is non-empty.
     */
    protected boolean _automaticDownloadRequest;

    public KioskGenericGlobalController(Context context) {
        super();
        _context = context;
        // initializeInstance stores the context again; a subclass override runs before the fields
        // below are built, so it must not touch the listener lists or the controllers.
        initializeInstance(context);

        // Loads shared preferences
        _moduleSharedPrefManager = new ModuleSharedPrefManager(context);

        // _vouncherListeners init.
        _vouncherListeners = new ArrayList<KioskKitVoucherListener>();

        // _connectionListeners init.
        _connectionListeners = new ArrayList<KioskKitConnectionListener>();

        // _subscriptionListeners init.
        _subscriptionListeners = new ArrayList<SubscriptionListener>();

        _imageDisplayed = new ArrayList<AsyncImageView>();

        // Construction of SubscriptionController and link to this listener
        _subscriptionController = new SubscriptionController(context);
        // Registering this object makes every subscription event pass through the forwarding
        // methods below to _subscriptionListeners.
        _subscriptionController.addSubscriptionsListeners(this);

        // Handle Kiosk's connection
        _controller = KioskKitController.getInstance(context);
        // Connection events from the shared KioskKitController reach this object, which relays
        // them to _connectionListeners.
        _controller.addKioskKitConnectionListener(this);

        // Push callbacks, including the ones that unlock TouchLocker, are only received when this
        // boolean resource is true.
        if (_context.getResources().getBoolean(com.ralvavan.afdptemplatemodule.R.bool.app_is_push_enable))
            PushController.getInstance(_context).addPushControllerListener(this);
    }

    public void initializeInstance(Context context) {
        // ------------------------------------------------------
        // Save the resource available during the app life cycle
        // ------------------------------------------------------

        _context = context;
    }

    public SharedPreferences getSharedPreferences() {
        return _moduleSharedPrefManager.getSharedPrefs();
    }

    public ModuleSharedPrefManager getModuleSharedPrefManager() {
        return _moduleSharedPrefManager;
    }

    public static void release(){
    }

    public void addVouncherListeners(KioskKitVoucherListener vouncherListener) {
        // contains uses equals, so adding the same listener twice keeps a single entry; removal
        // also matches by equals.
        if (!_vouncherListeners.contains(vouncherListener))
            _vouncherListeners.add(vouncherListener);
    }

    public void removeVouncherListeners(KioskKitVoucherListener vouncherListener) {
        _vouncherListeners.remove(vouncherListener);
    }

    /**
     * Returns the live list, so a caller that modifies it changes who receives connection events.
     */
    public List<KioskKitConnectionListener> getConnectionListeners() {
        return _connectionListeners;
    }

    public void addConnectionListeners(KioskKitConnectionListener connectionListener) {
        if (!_connectionListeners.contains(connectionListener))
            _connectionListeners.add(connectionListener);
    }

    public void removeConnectionListeners(KioskKitConnectionListener connectionListener) {
        _connectionListeners.remove(connectionListener);
    }

    public List<SubscriptionListener> getSubscriptionListeners() {
        return _subscriptionListeners;
    }

    /**
     * This overload, selected by argument type, adds to the subscription listener list with the
     * same duplicate check.
     */
    public void addConnectionListeners(SubscriptionListener subscriptionListeners) {
        if (!_subscriptionListeners.contains(subscriptionListeners))
            _subscriptionListeners.add(subscriptionListeners);
    }

    /**
     * ************* KioskDialogListener ******************
     */

    @Override
    public void showInfoDialog(int resourceIconID, String title, String content, DialogUtils.SimpleQuestionListener dialogListener) {

    }

    /**
     * ************* ******************
     */

    public String getUserName() {

        // Returns a fixed resource string rather than any stored user data.
        return _context.getResources().getString(R.string.drawer_empty_name);

    }

    public String getUserEmail() {
        // Reads the mail from the kiosk controller's current user data.
        return _controller.getUserData().getUserMail();
    }

    public boolean isUserLinked() {

        return _controller.isLinked();
    }

    /**
     * ************* KioskKitVoucherListener ******************
     */

    @Override
    public void onUseVoucherCompleted(String code) {
        // Listeners are iterated directly, so a listener that adds or removes itself inside this
        // callback makes the ArrayList iterator throw ConcurrentModificationException; the same
        // holds for every forwarding loop in this class.
        for (KioskKitVoucherListener kioskKitVoucherListener : _vouncherListeners) {
            kioskKitVoucherListener.onUseVoucherCompleted(code);
        }
    }

    @Override
    public void onUseVoucherFailed(String code, ConnectionError error) {
        for (KioskKitVoucherListener kioskKitVoucherListener : _vouncherListeners) {
            kioskKitVoucherListener.onUseVoucherFailed(code, error);
        }
    }

    /**
     * ************* ******************
     */

    public void restoreInAppPurchase(Context context) {
        // Touch stays locked until RestoreManager calls onRestoreFinished, which is the only
        // unlock in this method.
        TouchLocker.getInstance().lock();
        RestoreManager.getInstance(context).startRestore(context, new RestoreManager.RestoreListener() {

            @Override
            public void onRestoreFinished() {
                TouchLocker.getInstance().unlock();
            }

        });
    }

    public void saveSourceFormat(SourceInfo.SourceFormatType sourceFormatType) {
        // Stores the enum constant's name, which getCurrentSourceFormat compares against later.
        _moduleSharedPrefManager.setFormatUsed(sourceFormatType.name());
    }

    public SourceInfo.SourceFormatType getCurrentSourceFormat() {
        String currentFormat = _moduleSharedPrefManager.getFormatUsed();
        // Defaults to AVEPDF, and only a stored value equal to "AVEMAG" switches it: stored
        // "AVEMAG" returns AVEMAG, while stored "AVEPDF" or any other text returns AVEPDF. The
        // stored string must not be null, because equals is called on it.
        SourceInfo.SourceFormatType sourceFormatType = SourceInfo.SourceFormatType.AVEPDF;
        if (currentFormat.equals(SourceInfo.SourceFormatType.AVEMAG.name()))
            sourceFormatType = SourceInfo.SourceFormatType.AVEMAG;
        return sourceFormatType;
    }

    @Override
    public void onReaderCalled(Activity activity, final String issueId, String sourceId, final String uniqueId, String zavePath,
                               Map<String, Object> readerExtras) {
    }

    /**
     * Clears all three listener lists so no screen receives further events, then blanks the bitmap
     * of each tracked image view; the views stay in _imageDisplayed.
     */
    public void releaseListeners() {
        _vouncherListeners.clear();
        _connectionListeners.clear();
        _subscriptionListeners.clear();

        for (AsyncImageView imageView : _imageDisplayed) {
            imageView.setImageBitmap(null);
        }
    }

    /**
     * ************* PushControllerListener ******************
     */

    public boolean isPushSet() {
        // Checks the push controller's stored "isSubscribedToPush" key, a different query from the
        // notification subscription used by isPushNotificationEnabled.
        return PushController.getInstance(_context).containsValue(_context, "isSubscribedToPush");
    }

    /**
     * Runs the same query as isAutomaticDownloadEnabled.
     */
    public boolean isAutomaticDownloadAcivate() {
        return PushController.getInstance(_context).isSubscribedToDownloadInBackground(_context);
    }

    public void activateTextualPush(final boolean isActivated) {

        // The lock is released by the push callbacks below: onPushUnsubscribed, onPushSubscribed,
        // onPushError and the title and channel variants.
        TouchLocker.getInstance().lock();
        if (isActivated == false) {
            PushController.getInstance(_context).unsubscribeToNotification();
        } else {
            // Enabling fetches every title and then subscribes notifications for all their ids;
            // the request's connection error is not examined, so an empty title list subscribes no
            // ids.
            StoreKitApplication.getInstance().getKioskKitServiceFactory().getTitleService().getAllTitles(new TitleServiceListener() {

                @Override
                public void onRequestTitlesGot(@NonNull List<Title> allTitles, @Nullable ConnectionError connectionError) {
                    List<String> titleIds = new ArrayList<String>();
                    for (Title currentTitle : allTitles) {
                        titleIds.add(currentTitle.getId());
                    }

                    PushController.getInstance(_context).subscribeToNotifications(titleIds);
                }

                @Override
                public void onRequestTitleGot(@Nullable Title title, @Nullable ConnectionError connectionError) {

                }
            });

        }
    }

    public void subscribeToAllTitlesNotification(@Nullable final PushController.PushControllerTitleListener listener) {

        StoreKitApplication.getInstance().getKioskKitServiceFactory().getTitleService().requestAllTitles(new TitleServiceListener() {

            @Override
            public void onRequestTitlesGot(@NonNull List<Title> allTitles, @Nullable ConnectionError connectionError) {
                List<String> titleIds = new ArrayList<String>();
                for (Title currentTitle : allTitles) {
                    titleIds.add(currentTitle.getId());
                }

                // Subscription to background download happens only when a ConnectionError object
                // is present and its type is NoError. With a null error or any other type, the
                // collected ids, possibly empty, and the error go to the listener's
                // onPushTitleError instead.
                if (connectionError != null && ConnectionError.ConnectionErrorType.NoError.equals(connectionError.getType())) {
                    // Results from the push controller are passed straight to the optional caller
                    // listener; when that listener is null, the results are dropped.
                    PushController.getInstance(_context).subscribeToDownloadInBackground(titleIds, new
                            PushController.PushControllerTitleListener() {

                                @Override
                                public void onPushSubscribedToTitle(List < String > subscribedTitleIds){
                                    if (listener != null) {
                                        listener.onPushSubscribedToTitle(subscribedTitleIds);
                                    }
                                }

                                @Override
                                public void onPushTitleError(@Nullable List < String > titleIds, ConnectionError
                                error){
                                    if (listener != null) {
                                        listener.onPushTitleError(titleIds, error);
                                    }
                                }
                            });
                } else {
                    if (listener != null) {
                        listener.onPushTitleError(titleIds, connectionError);
                    }
                }
            }

            @Override
            public void onRequestTitleGot(@Nullable Title title, @Nullable ConnectionError connectionError) {

            }
        });
    }

    public boolean isPushNotificationEnabled() {
        return PushController.getInstance(_context).isSubscribedToNotifications(_context);
    }

    public boolean isAutomaticDownloadEnabled() {
        return PushController.getInstance(_context).isSubscribedToDownloadInBackground(_context);
    }

    public void setAutomaticDownloadEnabled(boolean enable) {
        // Passes the flag straight to the push controller's background-download permission.
        PushController.getInstance(_context).allowDownloadInBackground(enable);
    }

    @Override
    public void onPushUnsubscribed() {
        TouchLocker.getInstance().unlock();
    }

    @Override
    public void onPushError(ConnectionError error) {
        TouchLocker.getInstance().unlock();
    }

    @Override
    public void onPushSubscribed() {
        TouchLocker.getInstance().unlock();
    }

    @Override
    public void onPushSubscribedToTitle(List<String> subscribedTitleIds) {
        TouchLocker.getInstance().unlock();

        // An empty id list clears _pushRequest, and a non-empty list clears
        // _automaticDownloadRequest instead; for example ["t1"] resets _automaticDownloadRequest
        // and leaves _pushRequest unchanged.
        if (subscribedTitleIds.isEmpty())
            _pushRequest = false;
        else
            _automaticDownloadRequest = false;
    }

    @Override
    public void onPushSubscribedToChannel(List<String> subscribedChannelIds) {
        TouchLocker.getInstance().unlock();
    }

    @Override
    public void onPushTitleError(@Nullable List<String> titleIds, ConnectionError error) {
        TouchLocker.getInstance().unlock();

        // After unlocking touch, shows a generic error when the device reports connectivity and an
        // internet warning otherwise.
        Toast.makeText(_context, Internet.checkInternetConnection(_context) ? R.string.an_error_occurred : R.string.afdpkw_warning_label_internet, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPushChannelError(@Nullable List<String> channelIds, ConnectionError error) {
        TouchLocker.getInstance().unlock();
    }

    /**
     * ************* KioskKitConnectionListener ******************
     */

    @Override
    public void onAccountLinked(KioskKitController controller, String token, ConnectionError error) {
        // The error is dereferenced before forwarding, so callers must pass a non-null
        // ConnectionError here and in onAccountUnlinked and onAccountCreated.
        if (error.getType() == ConnectionError.ConnectionErrorType.NoError) {

        }

        for (KioskKitConnectionListener kioskKitConnectionListener : _connectionListeners) {
            kioskKitConnectionListener.onAccountLinked(controller, token, error);
        }
    }

    @Override
    public void onAccountUnlinked(KioskKitController controller, ConnectionError error) {
        if (error.getType() == ConnectionError.ConnectionErrorType.NoError) {

        }

        for (KioskKitConnectionListener kioskKitConnectionListener : _connectionListeners) {
            kioskKitConnectionListener.onAccountUnlinked(controller, error);
        }
    }

    @Override
    public void onAccountCreated(KioskKitController controller, ConnectionError error) {
        if (error.getType() == ConnectionError.ConnectionErrorType.NoError) {

        }

        for (KioskKitConnectionListener kioskKitConnectionListener : _connectionListeners) {
            kioskKitConnectionListener.onAccountCreated(controller, error);
        }
    }

    @Override
    public void onAccountFounded(KioskKitController controller, boolean logged) {
        for (KioskKitConnectionListener kioskKitConnectionListener : _connectionListeners) {
            kioskKitConnectionListener.onAccountFounded(controller, logged);
        }
    }

    /**
     * This overload is not relayed; only the two-argument onAccountFounded reaches
     * _connectionListeners.
     */
    @Override
    public void onAccountFounded(KioskKitController controller, boolean logged, ConnectionError connectionError) {

    }

    @Override
    public void onForgottenParswordRequestSent(KioskKitController controller, ConnectionError error) {
        for (KioskKitConnectionListener kioskKitConnectionListener : _connectionListeners) {
            kioskKitConnectionListener.onForgottenParswordRequestSent(controller, error);
        }
    }

    @Override
    public void onAdvantageNumberTested(KioskKitController controller, ConnectionError error) {
        for (KioskKitConnectionListener kioskKitConnectionListener : _connectionListeners) {
            kioskKitConnectionListener.onAdvantageNumberTested(controller, error);
        }
    }

    @Override
    public void onInformationsGot(KioskKitController controller, ConnectionError error, Map<String, String> informations) {
        for (KioskKitConnectionListener kioskKitConnectionListener : _connectionListeners) {
            kioskKitConnectionListener.onInformationsGot(controller, error, informations);
        }
    }

    /**
     * ************* ******************
     */

    /**
     * ********** KioskKitSubscriptionListener
     * *******************************
     */

    public SubscriptionController getSubscriptionController() {
        // Returns the controller built in the constructor, whose events this object relays.
        return _subscriptionController;
    }

    @Override
    public void setOnSubscriptionActionEventListener(SubscriptionActionEventListener subscriptionActionEventListener) {
        // Each registered listener gets the same action-event listener instance.
        for (SubscriptionListener subscriptionListener : _subscriptionListeners) {
            subscriptionListener.setOnSubscriptionActionEventListener(subscriptionActionEventListener);
        }
    }

    @Override
    public void onSubscriptionFailed(ConnectionError error) {
        for (SubscriptionListener subscriptionListener : _subscriptionListeners) {
            subscriptionListener.onSubscriptionFailed(error);
        }
    }

    @Override
    public void onSubscriptionSuccess() {
        for (SubscriptionListener subscriptionListener : _subscriptionListeners) {
            subscriptionListener.onSubscriptionSuccess();
        }
    }

    @Override
    public void onSubscriptionsUpdated() {
        for (SubscriptionListener subscriptionListener : _subscriptionListeners) {
            subscriptionListener.onSubscriptionsUpdated();
        }
    }

    @Override
    public void onSubscriptionFailed(String subscriptionID, ConnectionError error) {
        for (SubscriptionListener subscriptionListener : _subscriptionListeners) {
            subscriptionListener.onSubscriptionFailed(subscriptionID, error);
        }
    }

    @Override
    public void onSubscriptionSuccess(String subscriptionID, String offerId) {
        for (SubscriptionListener subscriptionListener : _subscriptionListeners) {
            subscriptionListener.onSubscriptionSuccess(subscriptionID, offerId);
        }
    }

    @Override
    public void onSubscriptionsUpdated(List<Product> products) {
        // Every listener receives the same products list instance, so a listener that modifies it
        // affects the listeners after it.
        for (SubscriptionListener subscriptionListener : _subscriptionListeners) {
            subscriptionListener.onSubscriptionsUpdated(products);
        }
    }

    @Override
    public void onUserSubscriptionsUpdated(List<Product> products) {
        for (SubscriptionListener subscriptionListener : _subscriptionListeners) {
            subscriptionListener.onUserSubscriptionsUpdated(products);
        }
    }

    @Override
    public void onSubscriptionsCanceled(String subscriptionID) {
        for (SubscriptionListener subscriptionListener : _subscriptionListeners) {
            subscriptionListener.onSubscriptionsCanceled(subscriptionID);
        }
    }

    @Override
    public void onSubscriptionFailedRegister(String subscriptionID, ConnectionError error) {
        for (SubscriptionListener subscriptionListener : _subscriptionListeners) {
            subscriptionListener.onSubscriptionFailedRegister(subscriptionID, error);
        }
    }

    @Override
    public void onSubscriptionAlreadyBought(String subscriptionID) {
        for (SubscriptionListener subscriptionListener : _subscriptionListeners) {
            subscriptionListener.onSubscriptionAlreadyBought(subscriptionID);
        }
    }

    /**
     * ***********************************************************************************
     */
}
