/*
 * Singleton that subscribes the device to push for given titles and unsubscribes it, both through
 * KioskKitController with the sender id given to initialize. When a request ends, the outcome is
 * stored in private preferences first. The registered listeners, plus an optional per-call title
 * listener, are then told on the main thread through a Handler. The background-download choice
 * lives in the same preferences and is read by PushReceiver before it downloads a pushed issue.
 * initialize must run before any subscription so that the sender id is set and PushReceiver is
 * registered.
 */
package com.ralvavan.dp.kioskwidgets.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitPushNotificationsSubscriptionListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitPushNotificationsUnsubscriptionListener;
import com.ralvavan.store.push.PushListenersManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Push registration of the device, for titles, through the KioskKitController, and the download in
 * background of the issues pushed. The choices made are kept in preferences; the listeners are told
 * of the results on the main thread.
 */
public class PushController {

    /**
     * Full listener added with addPushControllerListener. Of its methods this class calls
     * onPushSubscribed, onPushUnsubscribed, onPushError and the two title methods, but not the
     * channel ones.
     */
    public interface PushControllerListener extends PushControllerTitleListener {

        void onPushSubscribed();

        void onPushUnsubscribed();

        void onPushError(ConnectionError error);

        void onPushSubscribedToChannel(List<String> subscribedChannelIds);

        void onPushChannelError(@Nullable List<String> channelIds, ConnectionError error);
    }

    /**
     * Narrow listener that can be passed to a single subscribe call without being registered.
     */
    public interface PushControllerTitleListener {

        void onPushSubscribedToTitle(List<String> subscribedTitleIds);

        void onPushTitleError(@Nullable List<String> titleIds, ConnectionError error);
    }

    private static final String PREFS_NAME = "PushControllerPreferences";
    private static final String PREFS_KEY_SUBSCRIBED = "isSubscribedToPush";
    private static final String PREFS_KEY_DOWNLOAD_IN_BACKGROUND = "isSubscribedToDownloadInBackground";

    private static PushController _instance;

    private Context _context;
    private String _senderId;
    /**
     * Bound to the main looper, so every listener callback runs on the UI thread whatever thread
     * KioskKit answers on.
     */
    private Handler _handler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so a listener may add others while being notified without breaking the loop.
     */
    private List<PushControllerListener> _listeners = new CopyOnWriteArrayList<>();

    private PushController(Context context) {
        // Keeps the application context, so the singleton holds no activity alive; later
        // getInstance calls ignore their context.
        _context = context.getApplicationContext();
    }

    public static synchronized PushController getInstance(Context context) {
        if (_instance == null) {
            _instance = new PushController(context);
        }
        return _instance;
    }

    /**
     * Received pushes go to PushReceiver from now on.
     */
    public void initialize(String senderId) {
        _senderId = senderId;
        PushListenersManager.addPushNotificationListenerCreator(_context, PushReceiver.class);
    }

    public void addPushControllerListener(PushControllerListener listener) {
        // Adding the same listener twice would make it hear every result twice, hence the check.
        if (!_listeners.contains(listener)) {
            _listeners.add(listener);
        }
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Whether a choice is kept under this key ("isSubscribedToPush": push was turned on or off).
     */
    public boolean containsValue(Context context, String key) {
        // Tells whether a choice was ever made. isSubscribedToPush is written only when a
        // subscribe or unsubscribe completes, so false here means neither has yet succeeded.
        return getPreferences(context).contains(key);
    }

    public boolean isSubscribedToNotifications(Context context) {
        // Asks KioskKitController rather than the stored flag, so the answer follows its state.
        return KioskKitController.getInstance(context).isSubscribedToNotifications();
    }

    public boolean isSubscribedToDownloadInBackground(Context context) {
        // Off until allowed: the default is false when nothing is stored.
        return getPreferences(context).getBoolean(PREFS_KEY_DOWNLOAD_IN_BACKGROUND, false);
    }

    public void allowDownloadInBackground(boolean allow) {
        getPreferences(_context).edit().putBoolean(PREFS_KEY_DOWNLOAD_IN_BACKGROUND, allow).apply();
    }

    public void subscribeToNotifications(List<String> titleIds) {
        // Passing false leaves the stored background-download choice as it is; it does not turn it
        // off.
        subscribe(titleIds, null, false);
    }

    /**
     * Push for these titles, and their pushed issues downloaded in background.
     */
    public void subscribeToDownloadInBackground(List<String> titleIds, PushControllerTitleListener listener) {
        subscribe(titleIds, listener, true);
    }

    private void subscribe(final List<String> titleIds, final PushControllerTitleListener titleListener, final boolean downloadInBackground) {
        KioskKitController.getInstance(_context).requestPushSubscribe(_senderId, titleIds, new KioskKitPushNotificationsSubscriptionListener() {
            @Override
            public void onPushNotificationsSubscriptionCompleted() {
                // Preferences are written before listeners run, so a listener reading them sees
                // the new state.
                getPreferences(_context).edit().putBoolean(PREFS_KEY_SUBSCRIBED, true).apply();
                if (downloadInBackground) {
                    allowDownloadInBackground(true);
                }
                _handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (PushControllerListener listener : _listeners) {
                            listener.onPushSubscribed();
                            // Each registered listener gets both the general and the title
                            // callback, and the per-call listener, if any, gets the title one
                            // after them.
                            listener.onPushSubscribedToTitle(titleIds);
                        }
                        if (titleListener != null) {
                            titleListener.onPushSubscribedToTitle(titleIds);
                        }
                    }
                });
            }

            @Override
            public void onPushNotificationsSubscriptionFailed(final ConnectionError error) {
                _handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (PushControllerListener listener : _listeners) {
                            // On failure only onPushTitleError is called, never onPushError, and
                            // the stored flags stay unchanged.
                            listener.onPushTitleError(titleIds, error);
                        }
                        if (titleListener != null) {
                            titleListener.onPushTitleError(titleIds, error);
                        }
                    }
                });
            }
        });
    }

    public void unsubscribeToNotification() {
        KioskKitController.getInstance(_context).requestPushUnsubscribe(new KioskKitPushNotificationsUnsubscriptionListener() {
            @Override
            public void onPushNotificationsUnsubscriptionCompleted() {
                // Only a completed unsubscribe clears the flag; the background-download choice is
                // left as it was.
                getPreferences(_context).edit().putBoolean(PREFS_KEY_SUBSCRIBED, false).apply();
                _handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (PushControllerListener listener : _listeners) {
                            listener.onPushUnsubscribed();
                        }
                    }
                });
            }

            @Override
            public void onPushNotificationsUnsubscriptionFailed(final ConnectionError error) {
                _handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (PushControllerListener listener : _listeners) {
                            listener.onPushError(error);
                        }
                    }
                });
            }
        });
    }
}
