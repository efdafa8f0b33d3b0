package com.ralvavan.dp.kioskkit;

import android.content.Context;
import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.error.ConnectionErrorFactory;
import com.ralvavan.dp.connection.listener.ConnectionListener;
import com.ralvavan.dp.connection.listener.DemoListener;
import com.ralvavan.dp.connection.listener.FeaturedItemInfoListener;
import com.ralvavan.dp.connection.listener.OnConnectionHelperFeaturedItemsListener;
import com.ralvavan.dp.connection.listener.OnConnectionHelperInitializedListener;
import com.ralvavan.dp.connection.listener.category.CategorySearchListener;
import com.ralvavan.dp.connection.listener.category.IssuesByIdListener;
import com.ralvavan.dp.connection.listener.issue.DisplayInLibraryIssuesListener;
import com.ralvavan.dp.connection.listener.notification.OnNotificationSubscribedListener;
import com.ralvavan.dp.connection.listener.notification.OnNotificationUnsubscribedListener;
import com.ralvavan.dp.connection.listener.notification.OnNotificationUpdateListener;
import com.ralvavan.dp.connection.model.CategoryInfo;
import com.ralvavan.dp.connection.model.FeaturedItemInfo;
import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.dp.kioskkit.listener.KioskKitCategoriesSearchListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitFeaturedItemListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitFeaturedItemsListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitIssuesListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitPushNotificationsRequestProgressingListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitPushNotificationsSubscriptionListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitPushNotificationsUnsubscriptionListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitPushNotificationsUpdateListener;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.FeaturedItem;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.framework.utils.io.FileUtils;
import com.ralvavan.store.push.PushListenersManager;
import com.ralvavan.store.push.PushManager;
import com.ralvavan.store.push.notification.IPushNotificationListenerCreator;
import com.ralvavan.utils.BaseAsyncTask;
import com.ralvavan.utils.LocationUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Entry point between the kiosk listeners and ConnectionHelper. Each request wraps its connection
 * call in a Runnable run through executeDPConnectionTask. Results that must be converted or stored
 * are handled in a BaseAsyncTask before the caller's listener is invoked.
 */
public final class KioskKitController implements ConnectionListener, DemoListener, OnConnectionHelperInitializedListener, DisplayInLibraryIssuesListener {


    /**
     * Gates only the push registration logs in this class.
     */
    public static boolean LOG_ENABLE = false;

    private Context _context;

    private ConnectionHelper _connectionHelper;

    private PushManager _pushManager;

    private ConnectionErrorFactory _connectionErrorFactory;

    /**
     * Set to true when a subscribe or unsubscribe request starts. Only
     * performPushNotificationRequestProgressingCompleted clears it, and every outcome of those two
     * requests calls that method. Channel and location updates never set it, so a progress check
     * does not wait for them.
     */
    private AtomicBoolean _isPushNotificationSubscribing;

    /**
     * Only one listener can wait at a time. A second call to isPushNotificationRequestProgressing
     * replaces the first listener, and the first one is never notified.
     */
    private KioskKitPushNotificationsRequestProgressingListener _kioskKitPushNotificationsRequestProgressingListener;

    private CopyOnWriteArrayList<KioskKitFeaturedItemsListener> _kioskKitFeaturedItemsListeners;

    /**
     * Retrieve issue information by their ids.
     *
     * @param issueIds               Ids of the issues to retrieve.
     * @param currentTitle {@link Title} object corresponding to the issue.
     * @param issueFields            Issue fields to request.
     * @param kioskKitIssuesListener Callback invoked when the issues have been retrieved.
     */
    public void requestIssuesById(final List<String> issueIds, final Title currentTitle, Map<String, Object> issueFields, final KioskKitIssuesListener kioskKitIssuesListener) {
        final Map<String, Object> issuesFields = issueFields;

        Runnable task = new Runnable() {
            @Override
            public void run() {
                // An empty id list sends no request, and the listener is never invoked.
                if (!issueIds.isEmpty()) {

                    _connectionHelper.getIssuesById(issueIds, issuesFields, new IssuesByIdListener() {
                        @Override
                        public void onIssuesByIdFinished(final List<IssueInfo> issues, final ConnectionError error) {
                            BaseAsyncTask<Void, Void, Void> saveIssueAsyncTask = new BaseAsyncTask<Void, Void, Void>() {

                                private ConnectionError _connectionError;
                                private List<Issue> _issuesRetrieved;

                                @Override
                                protected Void doInBackground(Void... params) {
                                    _issuesRetrieved = new ArrayList<>();
                                    // Starts from the server's error. If the server reports no
                                    // error but returns no issues, this is replaced with
                                    // NoIssuesError. On any error the listener still gets an empty
                                    // list, never null.
                                    _connectionError = error;

                                    if (error.getType() == ConnectionError.ConnectionErrorType.NoError) {
                                        if (issues.size() != 0) {
                                            //Update issues in database
                                            _issuesRetrieved.addAll(updateIssuesInDatabase(currentTitle, issues, true));
                                        } else {
                                            _connectionError = _connectionErrorFactory.getError(ConnectionError.ConnectionErrorType.NoIssuesError);
                                        }
                                    }
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void result) {
                                    super.onPostExecute(result);

                                    if (kioskKitIssuesListener != null) {
                                        // Runs in onPostExecute, after the database update in
                                        // doInBackground has finished.
                                        kioskKitIssuesListener.onIssuesUpdated(currentTitle, _issuesRetrieved, _connectionError);
                                    }
                                }
                            };

                            saveIssueAsyncTask.submit();
                        }
                    });
                }
            }
        };

        executeDPConnectionTask(task);
    }

    /**
     * Retrieve issue information by their ids.
     *
     * @param issueIds               Ids of the issues to retrieve.
     * @param currentTitle {@link Title} object corresponding to the issue.
     * @param kioskKitIssuesListener Callback invoked when the issues have been retrieved.
     */
    public void requestIssuesById(final List<String> issueIds, final Title currentTitle, final KioskKitIssuesListener kioskKitIssuesListener) {
        // Passes null issue fields, so no explicit field selection is sent.
        this.requestIssuesById(issueIds,currentTitle,null,kioskKitIssuesListener);
    }


    /**
     * Subscribe to push notifications.<br>
     * <p/>
     * For a tester, a push_token.txt file is written to the device external cache folder.
     *
     * @param senderId                              Push sender id.
     * @param kioskKitPushNotificationSubscriptionListener Callback invoke when push notification subscription has finished.
     */
    public void requestPushSubscribe(final String senderId, final KioskKitPushNotificationsSubscriptionListener kioskKitPushNotificationSubscriptionListener) {
        requestPushSubscribe(senderId, null, kioskKitPushNotificationSubscriptionListener);
    }

    /**
     * Subscribe to push notifications.<br>
     * <p/>
     * For a tester, a push_token.txt file is written to the device external cache folder.
     *
     * @param senderId                              Push sender id.
     * @param titlesIds                             Ids of the titles to subscribe to.
     * @param kioskKitPushNotificationSubscriptionListener Callback invoke when push notification subscription has finished.
     */
    public void requestPushSubscribe(final String senderId, final List<String> titlesIds, final KioskKitPushNotificationsSubscriptionListener kioskKitPushNotificationSubscriptionListener) {
        // The flag is raised before the push manager check. Even the BadMarketPlaceError path
        // below must therefore end in performPushNotificationRequestProgressingCompleted, or
        // progress checks would wait forever.
        _isPushNotificationSubscribing.set(true);
        if (_pushManager != null) {
            _pushManager.requestRegister(senderId, new PushManager.PushRegisterListener() {
                @Override
                public void onPushRegisterFailed(int codeError) {
                    if (LOG_ENABLE) {
                        Log.e(KioskKitController.class.getSimpleName(), "Push register failed : " + codeError);
                    }
                    if (isTester()) {
                        // Deletes the tester token file on failure, so it never shows a token from
                        // an earlier successful registration. On success the file is rewritten
                        // with the sender id and the new token.
                        File log = new File(_context.getExternalCacheDir() + File.separator + "push_token.txt");
                        log.delete();
                    }
                    if (kioskKitPushNotificationSubscriptionListener != null) {
                        ConnectionError error = getPushError(codeError);
                        kioskKitPushNotificationSubscriptionListener.onPushNotificationsSubscriptionFailed(error);
                    }
                    // Reached after a push service failure, so the server is never contacted and
                    // the flag is cleared right away.
                    performPushNotificationRequestProgressingCompleted();
                }

                @Override
                public void onPushRegisterCompleted(final String registerId) {
                    if (LOG_ENABLE) {
                        Log.d(KioskKitController.class.getSimpleName(), "Push register completed with register id : " + registerId);
                    }
                    if (isTester()) {
                        FileUtils.createSimpleLogFile(_context, _context.getExternalCacheDir() + File.separator + "push_token.txt", "SenderId : " + senderId + "\nToken : " + registerId);
                    }

                    Runnable task = new Runnable() {
                        @Override
                        public void run() {
                            // titlesIds is null when the two-argument overload is used.
                            _connectionHelper.subscribeToNotifications(registerId, titlesIds, new OnNotificationSubscribedListener() {
                                @Override
                                public void onNotificationSubscribed(ConnectionError connectionError) {
                                    if (connectionError.getType() == ConnectionError.ConnectionErrorType.NoError) {
                                        // The registration id is stored only after the server
                                        // accepts the subscription. requestPushUnsubscribe reads
                                        // it to decide whether there is anything to unregister.
                                        savePushRegistrationId(registerId);
                                        if (kioskKitPushNotificationSubscriptionListener != null) {
                                            kioskKitPushNotificationSubscriptionListener.onPushNotificationsSubscriptionCompleted();
                                        }
                                    } else {
                                        if (kioskKitPushNotificationSubscriptionListener != null) {
                                            kioskKitPushNotificationSubscriptionListener.onPushNotificationsSubscriptionFailed(connectionError);
                                        }
                                    }
                                    // Called on both success and failure, so the in-progress flag
                                    // is always cleared once the server answers.
                                    performPushNotificationRequestProgressingCompleted();
                                }
                            });
                        }
                    };

                    executeDPConnectionTask(task);
                }
            });
        } else {
            if (kioskKitPushNotificationSubscriptionListener != null) {
                // Without a push manager no registration is possible. The failure is reported as
                // BadMarketPlaceError.
                ConnectionError error = ConnectionErrorFactory.getInstance(_context).getError(ConnectionError.ConnectionErrorType.BadMarketPlaceError);
                kioskKitPushNotificationSubscriptionListener.onPushNotificationsSubscriptionFailed(error);
            }
            performPushNotificationRequestProgressingCompleted();
        }
    }

    /**
     * Update channels subscribed.
     *
     * @param channels                                   channels subscribed.
     * @param kioskKitPushNotificationSubscriptionListener Callback invoke when push notification subscription has finished.
     */
    public void requestPushChannelUpdate(final List<String> channels, final KioskKitPushNotificationsSubscriptionListener kioskKitPushNotificationSubscriptionListener) {
        // Only changes channels on the server. It does not register with the push service, does
        // not touch the stored registration id, and does not raise the in-progress flag.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                _connectionHelper.updateNotificationsChannels(channels, new OnNotificationSubscribedListener() {

                    @Override
                    public void onNotificationSubscribed(ConnectionError connectionError) {
                        if (connectionError.getType() == ConnectionError.ConnectionErrorType.NoError) {
                            if (kioskKitPushNotificationSubscriptionListener != null) {
                                kioskKitPushNotificationSubscriptionListener.onPushNotificationsSubscriptionCompleted();
                            }
                        } else {
                            if (kioskKitPushNotificationSubscriptionListener != null) {
                                kioskKitPushNotificationSubscriptionListener.onPushNotificationsSubscriptionFailed(connectionError);
                            }
                        }
                    }
                });
            }
        };

        executeDPConnectionTask(task);
    }

    /**
     * Unsubscribe to push notifications.<br>
     *
     * @param kioskKitPushNotificationsUnsubscriptionListener Callback invoke when push notification unsubscription has finished.
     */
    public void requestPushUnsubscribe(final KioskKitPushNotificationsUnsubscriptionListener kioskKitPushNotificationsUnsubscriptionListener) {
        _isPushNotificationSubscribing.set(true);
        if (_pushManager != null) {

            final String registerId = loadPushRegistrationId();
            // If no registration id is stored, the device counts as not subscribed. Completion is
            // reported without contacting the push service or the server.
            if (!TextUtils.isEmpty(registerId)) {
                _pushManager.requestUnregister(new PushManager.PushUnregisterListener() {
                    @Override
                    public void onPushUnregisterFailed(int codeError) {
                        if (LOG_ENABLE) {
                            Log.d(KioskKitController.class.getSimpleName(), "Push unregister failed with code error : " + codeError);
                        }
                        if (kioskKitPushNotificationsUnsubscriptionListener != null) {
                            ConnectionError error = getPushError(codeError);
                            kioskKitPushNotificationsUnsubscriptionListener.onPushNotificationsUnsubscriptionFailed(error);
                        }
                        performPushNotificationRequestProgressingCompleted();
                    }

                    @Override
                    public void onPushUnregisterCompleted() {
                        if (LOG_ENABLE) {
                            Log.d(KioskKitController.class.getSimpleName(), "Push unregister completed");
                        }
                        Runnable task = new Runnable() {
                            @Override
                            public void run() {
                                _connectionHelper.unsubscribeToNotifications(new OnNotificationUnsubscribedListener() {
                                    @Override
                                    public void onNotificationUnsubscribed(ConnectionError connectionError) {
                                        if (connectionError.getType() == ConnectionError.ConnectionErrorType.NoError) {
                                            // The stored id is cleared only when the server
                                            // confirms. If the push service unregisters but the
                                            // server call fails, the id is kept, and a later
                                            // unsubscribe tries the whole sequence again.
                                            savePushRegistrationId("");
                                            if (kioskKitPushNotificationsUnsubscriptionListener != null) {
                                                kioskKitPushNotificationsUnsubscriptionListener.onPushNotificationsUnsubscriptionCompleted();
                                            }
                                        } else {
                                            if (kioskKitPushNotificationsUnsubscriptionListener != null) {
                                                kioskKitPushNotificationsUnsubscriptionListener.onPushNotificationsUnsubscriptionFailed(connectionError);
                                            }
                                        }
                                        performPushNotificationRequestProgressingCompleted();
                                    }
                                });
                            }
                        };
                        executeDPConnectionTask(task);
                    }
                });
            } else {
                if (kioskKitPushNotificationsUnsubscriptionListener != null) {
                    kioskKitPushNotificationsUnsubscriptionListener.onPushNotificationsUnsubscriptionCompleted();
                }
                performPushNotificationRequestProgressingCompleted();
            }
        } else {
            if (kioskKitPushNotificationsUnsubscriptionListener != null) {
                ConnectionError error = ConnectionErrorFactory.getInstance(_context).getError(ConnectionError.ConnectionErrorType.BadMarketPlaceError);
                kioskKitPushNotificationsUnsubscriptionListener.onPushNotificationsUnsubscriptionFailed(error);
            }
            performPushNotificationRequestProgressingCompleted();
        }
    }

    /**
     * Update location for push notification.
     *
     * @param kioskKitPushNotificationsUpdateListener Callback invoke when push location update has finished.
     */
    public void requestPushLocationUpdate(final KioskKitPushNotificationsUpdateListener kioskKitPushNotificationsUpdateListener) {
        // If no location can be obtained, LocationUnavailable is reported and nothing is sent to
        // the server.
        LocationUtils.getCurrentLocationWithNetwork(_context, new LocationUtils.GetCurrentLocationListener() {
            @Override
            public void onGetCurrentLocationFailed() {
                ConnectionError error = ConnectionErrorFactory.getInstance(_context).getError(ConnectionError.ConnectionErrorType.LocationUnavailable);
                if (kioskKitPushNotificationsUpdateListener != null) {
                    kioskKitPushNotificationsUpdateListener.onPushNotificationsUpdateFailed(error);
                }
            }

            @Override
            public void onGetCurrentLocation(final Location location) {
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        _connectionHelper.updateNotificationsLocation(location, new OnNotificationUpdateListener() {
                            @Override
                            public void onNotificationUpdate(ConnectionError connectionError) {
                                if (connectionError.getType() == ConnectionError.ConnectionErrorType.NoError) {
                                    if (kioskKitPushNotificationsUpdateListener != null) {
                                        kioskKitPushNotificationsUpdateListener.onPushNotificationsUpdateCompleted();
                                    }
                                } else {
                                    if (kioskKitPushNotificationsUpdateListener != null) {
                                        kioskKitPushNotificationsUpdateListener.onPushNotificationsUpdateFailed(connectionError);
                                    }
                                }
                            }
                        });
                    }
                };

                executeDPConnectionTask(task);
            }
        });
    }

    /**
     * Cancel location for push notification
     *
     * @param kioskKitPushNotificationsUpdateListener Callback invoke when push location update has finished.
     */
    public void requestPushLocationCancel(final KioskKitPushNotificationsUpdateListener kioskKitPushNotificationsUpdateListener) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // A null location is what cancels location-based notifications on the server.
                _connectionHelper.updateNotificationsLocation(null, new OnNotificationUpdateListener() {
                    @Override
                    public void onNotificationUpdate(ConnectionError connectionError) {
                        if (connectionError.getType() == ConnectionError.ConnectionErrorType.NoError) {
                            if (kioskKitPushNotificationsUpdateListener != null) {
                                kioskKitPushNotificationsUpdateListener.onPushNotificationsUpdateCompleted();
                            }
                        } else {
                            if (kioskKitPushNotificationsUpdateListener != null) {
                                kioskKitPushNotificationsUpdateListener.onPushNotificationsUpdateFailed(connectionError);
                            }
                        }
                    }
                });
            }
        };

        executeDPConnectionTask(task);
    }

    /**
     * Check if a subscription to push notification is currently processing.
     *
     * @param kioskKitPushNotificationsRequestProgressingListener Callback invoke when there is no subscription currently processing.
     */
    public void isPushNotificationRequestProgressing(KioskKitPushNotificationsRequestProgressingListener kioskKitPushNotificationsRequestProgressingListener) {
        // The listener is stored before the flag is checked. A request that is still running will
        // then notify it when it ends. If no request is running, it is notified right away.
        _kioskKitPushNotificationsRequestProgressingListener = kioskKitPushNotificationsRequestProgressingListener;

        if (!_isPushNotificationSubscribing.get()) {
            performPushNotificationRequestProgressingCompleted();
        }
    }

    /**
     * Ends a push subscribe or unsubscribe request. The waiting listener is notified at most once
     * and then dropped. The in-progress flag is cleared even when no listener is waiting, so a
     * later check returns at once.
     */
    private void performPushNotificationRequestProgressingCompleted() {
        if (_kioskKitPushNotificationsRequestProgressingListener != null) {
            _kioskKitPushNotificationsRequestProgressingListener.onPushNotificationsRequestProgressingCompleted();
            _kioskKitPushNotificationsRequestProgressingListener = null;
        }
        _isPushNotificationSubscribing.set(false);
    }

    /**
     * Add a push notification listener creator.
     *
     * @param pushNotificationListenerCreator {@link IPushNotificationListenerCreator} used to create the push notification listener.
     * @return True if the listener creator has been added, false otherwise.
     */
    public boolean addPushNotificationListenerCreator(Class<? extends IPushNotificationListenerCreator> pushNotificationListenerCreator) {
        // Returns true whenever a push manager exists, without checking whether the creator was
        // already registered. Removal, by contrast, returns the registry's own result.
        boolean isListenerAdded = false;

        if (_pushManager != null) {
            PushListenersManager.addPushNotificationListenerCreator(_context, pushNotificationListenerCreator);
            isListenerAdded = true;
        }

        return isListenerAdded;
    }

    /**
     * Remove a push notification listener creator
     *
     * @param pushNotificationListenerCreator {@link IPushNotificationListenerCreator} class to remove.
     * @return True if the listener creator has been removed, false otherwise.
     */
    public boolean removePushNotificationListenerCreator(Class<? extends IPushNotificationListenerCreator> pushNotificationListenerCreator) {
        boolean isListenerRemoved = false;
        if (_pushManager != null) {
            isListenerRemoved = PushListenersManager.removePushNotificationListenerCreator(_context, pushNotificationListenerCreator);
        }
        return isListenerRemoved;
    }

    /**
     * Retrieve featured items associated to the key given in parameter.
     *
     * @param key             Key for which we want to retrieve featured items.
     * @param locale          Locale for which we want to retrieve featured items.
     * @param featuredItemListener Callback invoke when KioskKitController has retrieved the featured items information.
     */
    public void requestFeaturedItems(@Nullable final String key, @Nullable final String locale, final @Nullable KioskKitFeaturedItemListener featuredItemListener) {
        // A null or empty key falls back to getDefaultFeaturedItemKey(). A null or empty locale
        // falls back to the device language code. For example, a device whose default locale is
        // French gives "fr".
        final String finalKey;
        if (TextUtils.isEmpty(key)) {
            finalKey = getDefaultFeaturedItemKey();
        } else {
            finalKey = key;
        }

        final String finalLocale;
        if (TextUtils.isEmpty(locale)) {
            finalLocale = Locale.getDefault().getLanguage();
        } else {
            finalLocale = locale;
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                _connectionHelper.getFeaturedItems(finalKey, finalLocale, new FeaturedItemInfoListener() {
                    @Override
                    public void onFeaturedItemsRetrieved(@NonNull final String key, @NonNull final String locale, @NonNull final List<FeaturedItemInfo> featuredItemInfoList, @NonNull final ConnectionError error) {
                        if (error.getType() == ConnectionError.ConnectionErrorType.NoError) {
                            BaseAsyncTask<Void, Void, Void> saveCategoriesAsyncTask = new BaseAsyncTask<Void, Void, Void>() {
                                private List<FeaturedItem> featuredItemList = new ArrayList<>();

                                @Override
                                protected Void doInBackground(Void... params) {
                                    for (FeaturedItemInfo featuredItemInfo : featuredItemInfoList) {
                                        featuredItemList.add(new FeaturedItem(featuredItemInfo));
                                    }
                                    // Featured items stored under this key are deleted before the
                                    // new list is saved, so the stored set is replaced rather than
                                    // merged. The key and locale used are the ones the server
                                    // reports back.
                                    deleteFeaturedItems(key);
                                    saveFeaturedItems(featuredItemList);
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void result) {
                                    super.onPostExecute(result);
                                    if (featuredItemListener != null) {
                                        // On success the listener gets the converted list, which
                                        // may be empty. On error it gets null, as in the branch
                                        // below.
                                        featuredItemListener.onFeaturedItemsRetrieved(key, locale, featuredItemList, error);
                                    }
                                }
                            };

                            saveCategoriesAsyncTask.submit();
                        } else {
                            if (featuredItemListener != null) {
                                featuredItemListener.onFeaturedItemsRetrieved(key, locale, null, error);
                            }
                        }
                    }
                });
            }
        };

        executeDPConnectionTask(runnable);
    }

    /**
     * Retrieve featured items associated to the key given in parameter.
     *
     * @param key             Key for which we want to retrieve featured items.
     * @param locale          Locale for which we want to retrieve featured items.
     *
     * @deprecated use {@link #requestFeaturedItems(String, String, KioskKitFeaturedItemListener)}
     */
    @Deprecated
    public void requestFeaturedItemsForKey(final String key, final String locale) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Unlike the current requestFeaturedItems, there are no defaults here. A null or
                // empty key or locale sends no request, and no registered listener is called.
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(locale)) {
                    _connectionHelper.getFeaturedItemsWithKey(key, locale, new OnConnectionHelperFeaturedItemsListener() {
                        @Override
                        public void onGetFeaturedItems(List<com.ralvavan.dp.connection.model.FeaturedItem> result, ConnectionError error) {
                            // Results are saved only when there is no error and the list is not
                            // empty. Every registered listener is still notified in all cases,
                            // along with the error.
                            if (error.getType() == ConnectionError.ConnectionErrorType.NoError && result.size() > 0) {
                                saveFeaturedItems(key, locale, result);
                            }

                            // Iterating a CopyOnWriteArrayList walks a snapshot. A listener can
                            // register or unregister during this loop without a
                            // ConcurrentModificationException.
                            for (KioskKitFeaturedItemsListener kioskKitFeaturedItemsListener : _kioskKitFeaturedItemsListeners) {
                                kioskKitFeaturedItemsListener.onFeaturedItemsRetrieved(result, key, locale, error);
                            }
                        }
                    });
                }
            }
        };

        executeDPConnectionTask(task);
    }

    /**
     * Search featured items corresponding to the couple key/locale.
     *
     * @param key                                    Featured items key.
     * @param locale                                 Locale of the featured items.
     * @param onConnectionHelperFeaturedItemsListener To be called when request to retrieve featured items is complete.
     *
     * @deprecated use {@link #requestFeaturedItems(String, String, KioskKitFeaturedItemListener)}
     */
    @Deprecated
    public void requestFeaturedItems(final String key, final String locale, final OnConnectionHelperFeaturedItemsListener onConnectionHelperFeaturedItemsListener) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(locale)) {
                    // The caller's listener is passed straight through. Nothing is converted or
                    // saved here, unlike requestFeaturedItemsForKey.
                    _connectionHelper.getFeaturedItemsWithKey(key, locale, onConnectionHelperFeaturedItemsListener);
                }
            }
        };

        executeDPConnectionTask(task);
    }

    /**
     * Retrieve categories matching a search term.
     *
     * @param searchTerm            searchTerm.
     * @param categoryFields        search fields
     * @param kioskKitCategoriesSearchListener Callback invoke when KioskKitController has retrieved a result for the search term in parameter.
     */
    public void requestCategoriesWithSearchTerm(final String searchTerm, Map<String, Object> categoryFields, final KioskKitCategoriesSearchListener kioskKitCategoriesSearchListener) {
        final Map<String, Object> catFields = categoryFields;
        // An empty or null search term sends no request, and the listener is never invoked.
        if (!TextUtils.isEmpty(searchTerm)) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    _connectionHelper.searchCategoriesWithTerm(searchTerm, catFields,new CategorySearchListener() {
                        @Override
                        public void onSearchFinished(final List<CategoryInfo> searchInfo, final ConnectionError error) {
                            if (error.getType() == ConnectionError.ConnectionErrorType.NoError) {
                                BaseAsyncTask<Void, Void, Void> saveIssueAsyncTask = new BaseAsyncTask<Void, Void, Void>() {

                                    List<Category> _categoriesRetrieved;

                                    @Override
                                    protected Void doInBackground(Void... params) {
                                        List<CategoryInfo> searchCategoriesInfo = searchInfo;
                                        // The conversion runs in doInBackground. The listener gets
                                        // the result from onPostExecute.
                                        _categoriesRetrieved = transformCategoryInfoToCategory(searchCategoriesInfo);

                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(Void result) {
                                        super.onPostExecute(result);

                                        if (kioskKitCategoriesSearchListener != null) {
                                            kioskKitCategoriesSearchListener.onCategoriesWithSearchTermRetrieved(_categoriesRetrieved, searchTerm, error);
                                        }
                                    }
                                };

                                saveIssueAsyncTask.submit();
                            } else {
                                if (kioskKitCategoriesSearchListener != null) {
                                    // On error the listener gets a null category list, not an
                                    // empty one.
                                    kioskKitCategoriesSearchListener.onCategoriesWithSearchTermRetrieved(null, searchTerm, error);
                                }
                            }
                        }
                    });
                }
            };

            executeDPConnectionTask(task);
        }
    }

}
