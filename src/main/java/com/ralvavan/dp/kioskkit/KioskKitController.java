package com.ralvavan.dp.kioskkit;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.UserData;
import com.ralvavan.dp.connection.annotation.model.AnnotationData;
import com.ralvavan.dp.connection.education.model.EducationData;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.error.ConnectionErrorFactory;
import com.ralvavan.dp.connection.listener.ConnectionListener;
import com.ralvavan.dp.connection.listener.DemoListener;
import com.ralvavan.dp.connection.listener.OnConnectionEstablishedListener;
import com.ralvavan.dp.connection.listener.OnConnectionHelperInitializedListener;
import com.ralvavan.dp.connection.listener.issue.DisplayInLibraryIssuesListener;
import com.ralvavan.dp.connection.listener.title.AllTitlesListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitConnectionListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitControllerListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitFeaturedItemsListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitIssuesSearchListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitIssuesWithSimpleQueryListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitPushNotificationsRequestProgressingListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitRemoteUserDataSynchronisationListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitSubscriptionsListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitTitlesListener;
import com.ralvavan.dp.kioskkit.listener.OnKioskKitInitializedListener;
import com.ralvavan.store.inapp.InAppManager;
import com.ralvavan.store.inapp.InAppManagerFactory;
import com.ralvavan.store.push.PushManager;
import com.ralvavan.store.push.PushManagerFactory;
import com.ralvavan.utils.SafeHandler;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Process-wide singleton that sits between ConnectionHelper and the KioskKit listeners. Requests
 * to the DP are held back until the helper reports that it is initialized.
 */
public final class KioskKitController implements ConnectionListener, DemoListener, OnConnectionHelperInitializedListener, DisplayInLibraryIssuesListener {

    //region _Definitions

    public static final String KIOSKKIT_PREFERENCES = "KioskKitPreferences";

    private static final String LOG_TAG = "KioskKitController";

    private static KioskKitController sInstance;

    /**
     * These flags are mutable statics shared by every user of the class, so set them before the
     * controller is used.
     */
    public static boolean LOG_ENABLE = false;

    public static boolean UPDATED_ONLY_TITLES = false;

    public static boolean REQUEST_ALL_TITLES = true;

    public static boolean DONT_REQUEST_USER_SUBSCRIPTIONS = false;

    public static boolean MULTIPLE_TITLES_SUBSCRIPTIONS = false;

    public static boolean MULTI_PART_ACCESS = false;

    /**
     * 5000 ms is 5 seconds.
     */
    private static long MAX_TIME_TO_WAIT_FOR_UI_NOTIFICATION_FOR_DB_UPDATE_IN_MILLIS = 5000L;

    public static String FEATURED_ITEM_CACHE_FOLDER_NAME = "featured-V2";

    public static final String REQUEST_INFOS_MORE_TO_LOAD = "MoreToLoad";

    /**
     * These strings are keys for stored preferences. Changing one leaves previously saved values
     * unreachable.
     */
    private static final String SUBSCRIPTIONS_PENDGING_MAP_KEY = "SubscriptionsPendingMapKey";
    private static final String SUBSCRIPTIONS_PENDING_KEY = "SubscriptionsPendingKey";
    private static final String SUBSCRIPTIONS_PENDGING_PREF = "SubscriptionsPendingPref";

    private static final String PUSH_ALLOW_LOCATION_KEY = "PushAllowLocationKey";

    private static final String PUSH_REGISTRATION_ID_KEY = "PushRegistrationIdKey";
    /**
     * The stored key is the string value here, whatever the constant is named, and it must stay
     * the same to read existing data.
     */
    private static final String PUSH_APPLICATION_VERSION_KEY = "PushApplicationIdKey";

    private static final String REMOTEUSERDATA_SYNC_KEY = "LastRemoteUserDataSyncKey";
    private static final String REMOTEUSERDATA_PENDING_KEY = "PendingRemoteUserDataKey";

    /**
     * Created once when the class loads and shared by all instances.
     */
    private static final Handler sHandler = SafeHandler.getInstance().createHandler();

    private Context _context;

    private KioskKitDataController _dataController;

    private ConnectionHelper _connectionHelper;

    private ConnectionErrorFactory _connectionErrorFactory;

    private Gson _gson;

    private boolean _isInitialized;
    /**
     * Atomic because it is read from caller threads and cleared from the helper's callback.
     */
    private AtomicBoolean _isInitializationInProgress;
    /**
     * Copy-on-write lists let listeners be added or removed while a notification loop is iterating
     * over them.
     */
    private CopyOnWriteArrayList<OnKioskKitInitializedListener> _onKioskKitInitializedListeners;

    private CopyOnWriteArrayList<KioskKitControllerListener> _kioskKitControllerListeners;
    private CopyOnWriteArrayList<KioskKitSubscriptionsListener> _kioskKitSubscriptionsListeners;
    private CopyOnWriteArrayList<KioskKitConnectionListener> _kioskKitConnectionListeners;
    private CopyOnWriteArrayList<KioskKitTitlesListener> _kioskKitTitlesListeners;
    private CopyOnWriteArrayList<KioskKitFeaturedItemsListener> _kioskKitFeaturedItemsListeners;
    private CopyOnWriteArrayList<KioskKitIssuesWithSimpleQueryListener> _kioskKitIssuesWithSimpleQueryListeners;
    private CopyOnWriteArrayList<KioskKitIssuesSearchListener> _kioskKitIssuesSearchListeners;
    private List<KioskKitRemoteUserDataSynchronisationListener> _remoteUserDataSyncListeners = new ArrayList<KioskKitRemoteUserDataSynchronisationListener>();

    /**
     * Requests that arrive while initialization is in progress; they are drained once in
     * onConnectionHelperInitialized.
     */
    private CopyOnWriteArrayList<Runnable> _pendingDPConnectionRequest;

    private ConnectionGlobals.IssueAvailability _issueAvailability = ConnectionGlobals.IssueAvailability.All;

    private InAppManager _inAppManager;
    private PushManager _pushManager;

    private AtomicBoolean _isPushNotificationSubscribing;
    private KioskKitPushNotificationsRequestProgressingListener _kioskKitPushNotificationsRequestProgressingListener;

    private ControllerIssueRequestType _issueRequest;
    private Date _issueRequestDate;

    /**
     * Holds the details of the last link attempt, set just before the helper is asked to link.
     */
    private ConnectionHelper.AccountConnectionType _connectionTypeTmp;
    private String _passwordTmp;
    private String _userMailTmp;

    private Object _restoreInProgressLock = new Object();
    private AtomicBoolean _isTransactionsRestoring = new AtomicBoolean(false);
    private int _restoreTransactionIndex = 0;
    private int _restoreTransactionTotal = 0;
    private ConnectionError _restoreConnectiontError = null;

    //endregion

    //region _initialization

    private KioskKitController(Context applicationContext) {
        // Avoid leak
        _context = applicationContext.getApplicationContext();
        _isInitialized = false;
        // Starts true so that requests made before the helper reports back are queued rather than
        // run against an unready helper.
        _isInitializationInProgress = new AtomicBoolean(true);

        _onKioskKitInitializedListeners = new CopyOnWriteArrayList<OnKioskKitInitializedListener>();

        _kioskKitControllerListeners = new CopyOnWriteArrayList<KioskKitControllerListener>();
        _kioskKitSubscriptionsListeners = new CopyOnWriteArrayList<KioskKitSubscriptionsListener>();
        _kioskKitConnectionListeners = new CopyOnWriteArrayList<KioskKitConnectionListener>();
        _kioskKitTitlesListeners = new CopyOnWriteArrayList<KioskKitTitlesListener>();
        _kioskKitFeaturedItemsListeners = new CopyOnWriteArrayList<KioskKitFeaturedItemsListener>();
        _kioskKitIssuesWithSimpleQueryListeners = new CopyOnWriteArrayList<KioskKitIssuesWithSimpleQueryListener>();
        _kioskKitIssuesSearchListeners = new CopyOnWriteArrayList<KioskKitIssuesSearchListener>();

        _pendingDPConnectionRequest = new CopyOnWriteArrayList<Runnable>();

        _inAppManager = null;
        _pushManager = null;

        _isPushNotificationSubscribing = new AtomicBoolean(false);

        _dataController = new KioskKitDataController(applicationContext);

        _connectionHelper = ConnectionHelper.getInstance(applicationContext.getApplicationContext());
        // The helper reports its initialization back through onConnectionHelperInitialized, which
        // releases the queued requests.
        _connectionHelper.setOnConnectionHelperInitializedListener(KioskKitController.this);
        _connectionHelper.setOnConnectionEstablishedListener(KioskKitController.this);
        _connectionHelper.setDemoListener(KioskKitController.this);

        _connectionErrorFactory = _connectionHelper.getErrorFactory();

        _gson = new Gson();

    }

    /**
     * Synchronized so that concurrent first calls create only one instance. Before the first
     * creation, a null context makes this return null.
     */
    public synchronized static KioskKitController getInstance(Context applicationContext) {
        if (sInstance == null) {
            if (applicationContext != null)
                sInstance = new KioskKitController(applicationContext);
        }
        return sInstance;
    }

    //endregion

    //region _OnConnectionHelperInitializedListener

    @Override
    public void onConnectionHelperInitialized(boolean isInitialized) {
        // Both managers are set only from their factory callbacks, so until those fire
        // getInAppStoreDisplayName and getPushStoreDisplayName report UNDEFINED and getPushManager
        // returns null.
        initializeInAppStoreManager();
        initializePushManager();

        _isInitialized = isInitialized;
        _isInitializationInProgress.set(false);

        // One-shot listeners are told the result once and then removed; anything registered after
        // this point is answered directly by isInitialized.
        if (_onKioskKitInitializedListeners != null) {
            for (OnKioskKitInitializedListener listener : _onKioskKitInitializedListeners) {
                listener.onKioskKitInitialized(_isInitialized);
            }
            _onKioskKitInitializedListeners.clear();
        }

        // Queued tasks run here whether or not initialization succeeded, and they skip the helper
        // check made in executeDPConnectionTask. They run after the in-progress flag is cleared,
        // so any task they submit runs directly instead of being queued again.
        for (Runnable r : _pendingDPConnectionRequest) {
            r.run();
        }
        _pendingDPConnectionRequest.clear();
    }

    //endregion

    //region _Handler Management

    /**
     * Touches the KioskKit and connection handlers so they get set up on the calling thread.
     */
    public static void initHandler() {
        sHandler.getLooper();
        ConnectionHelper.initHandler();
    }


    //endregion

    //region _Controller Management

    public void isInitialized(OnKioskKitInitializedListener onKioskKitInitializedListenerOneShot) {
        // A null listener is ignored. If initialization has already ended, the callback runs right
        // away on the caller's thread; otherwise it runs later on whichever thread calls
        // onConnectionHelperInitialized.
        if (onKioskKitInitializedListenerOneShot != null) {
            if (!_isInitializationInProgress.get()) {
                onKioskKitInitializedListenerOneShot.onKioskKitInitialized(_isInitialized);
            } else {
                _onKioskKitInitializedListeners.add(onKioskKitInitializedListenerOneShot);
            }
        }
    }

    /**
     * Returns false both while initialization is still in progress and when it failed.
     */
    public boolean isKioskKitControllerInitialized() {
        return _isInitialized;
    }

    //endregion

    //region _Connection Management

    public boolean isConnected() {
        return _connectionHelper.hasSessionOpen();
    }

    public boolean isSubscribedToNotifications() {
        // Subscription means only that a non-empty registration id is stored locally.
        return !TextUtils.isEmpty(loadPushRegistrationId());
    }

    @Override
    public void onDemoEnabled() {
        // Demo mode is reported to listeners as a DemoEnable error.
        performError(ConnectionErrorFactory.getInstance(_context).getError(ConnectionError.ConnectionErrorType.DemoEnable));
    }

    //endregion

    //region _InAppStoreManager Management

    public String getInAppStoreDisplayName() {
        String displayName = InAppManagerFactory.InAppStoreProfile.UNDEFINED.getDisplayName();
        if (_inAppManager != null) {
            displayName = _inAppManager.getInAppStoreProfile().getDisplayName();
        }
        return displayName;
    }

    //endregion

    //region _PushStoreManager Management

    public String getPushStoreDisplayName() {
        String displayName = PushManagerFactory.PushStoreProfile.UNDEFINED.getDisplayName();
        if (_pushManager != null) {
            displayName = _pushManager.getPushStoreProfile().getDisplayName();
        }
        return displayName;
    }

    public PushManager getPushManager() {
        return _pushManager;
    }

    //endregion

    //region _InAppStoreManager Manager

    private void initializeInAppStoreManager() {
        InAppManagerFactory inAppManagerFactory = new InAppManagerFactory();
        // Market type "2" selects the Google store, "4" the Amazon store
        if (ConnectionGlobals.MARKET_TYPE_ID.contentEquals("2")) {
            inAppManagerFactory.addAllowedStoreProfile(InAppManagerFactory.InAppStoreProfile.GOOGLE);
        } else if (ConnectionGlobals.MARKET_TYPE_ID.contentEquals("4")) {
            inAppManagerFactory.addAllowedStoreProfile(InAppManagerFactory.InAppStoreProfile.AMAZON);
        }
        inAppManagerFactory.createInAppManager(_context, new InAppManagerFactory.OnInAppManagerInitializedListener() {

            @Override
            public void onInAppManagerInitialized(InAppManager inAppManager, boolean isSandboxMode) {
                _inAppManager = inAppManager;
                // The sandbox flag is written into a global, so it affects every reader of
                // ConnectionGlobals.
                ConnectionGlobals.MARKET_INN_APP_SANDBOX_MODE = isSandboxMode;
            }
        });
    }

    //endregion

    //region _PushStoreManager Manager

    private void initializePushManager() {
        PushManagerFactory pushManagerFactory = new PushManagerFactory();
        // Any market type other than "2" gets the NONE push profile.
        if (ConnectionGlobals.MARKET_TYPE_ID.contentEquals("2")) {
            pushManagerFactory.addAllowedStoreProfile(PushManagerFactory.PushStoreProfile.GOOGLE);
        } else {
            pushManagerFactory.addAllowedStoreProfile(PushManagerFactory.PushStoreProfile.NONE);
        }
        pushManagerFactory.createPushManager(_context, new PushManagerFactory.OnPushManagerInitializedListener() {
            @Override
            public void onPushManagerInitialized(final PushManager pushManager) {
                _pushManager = pushManager;
            }
        });
    }

    //endregion

    //region _Listener Management

    public void addKioskKitControllerListener(KioskKitControllerListener controllerListener) {
        // Duplicates are compared with equals, so adding the same listener twice registers it
        // once.
        if (!_kioskKitControllerListeners.contains(controllerListener)) {
            _kioskKitControllerListeners.add(controllerListener);
        }
    }

    public void addKioskKitSubscriptionsListener(KioskKitSubscriptionsListener subscriptionListener) {
        if (!_kioskKitSubscriptionsListeners.contains(subscriptionListener)) {
            _kioskKitSubscriptionsListeners.add(subscriptionListener);
        }
    }

    public void addKioskKitConnectionListener(KioskKitConnectionListener connectionListener) {
        if (!_kioskKitConnectionListeners.contains(connectionListener)) {
            _kioskKitConnectionListeners.add(connectionListener);
        }
    }

    public void addKioskKitTitlesListener(KioskKitTitlesListener kioskKitTitlesListener) {
        if (!_kioskKitTitlesListeners.contains(kioskKitTitlesListener)) {
            _kioskKitTitlesListeners.add(kioskKitTitlesListener);
        }
    }

    public void addKioskKitFeaturedItemsListener(KioskKitFeaturedItemsListener featuredItemsListener) {
        if (!_kioskKitFeaturedItemsListeners.contains(featuredItemsListener)) {
            _kioskKitFeaturedItemsListeners.add(featuredItemsListener);
        }
    }

    public void addKioskKitIssuesWithSimpleQueryListener(KioskKitIssuesWithSimpleQueryListener issuesListener) {
        if (!_kioskKitIssuesWithSimpleQueryListeners.contains(issuesListener)) {
            _kioskKitIssuesWithSimpleQueryListeners.add(issuesListener);
        }
    }

    public void addKioskKitSearchIssuesListener(KioskKitIssuesSearchListener searchIssuesListener) {
        if (!_kioskKitIssuesSearchListeners.contains(searchIssuesListener)) {
            _kioskKitIssuesSearchListeners.add(searchIssuesListener);
        }
    }

    public void removeKioskKitControllerListener(KioskKitControllerListener controllerListener) {
        if (_kioskKitControllerListeners.contains(controllerListener)) {
            _kioskKitControllerListeners.remove(controllerListener);
        }
    }

    public void removekioskKitSubscriptionsListener(KioskKitSubscriptionsListener subscriptionListener) {
        if (_kioskKitSubscriptionsListeners.contains(subscriptionListener)) {
            _kioskKitSubscriptionsListeners.remove(subscriptionListener);
        }
    }

    public void removeKioskKitConnectionListener(KioskKitConnectionListener connectionListener) {
        if (_kioskKitConnectionListeners.contains(connectionListener)) {
            _kioskKitConnectionListeners.remove(connectionListener);
        }
    }

    public void removeKioskKitTitlesListener(KioskKitTitlesListener kioskKitTitlesListener) {
        if (_kioskKitTitlesListeners.contains(kioskKitTitlesListener)) {
            _kioskKitTitlesListeners.remove(kioskKitTitlesListener);
        }
    }

    public void removeKioskKitFeaturedItemsListener(KioskKitFeaturedItemsListener featuredItemsListener) {
        if (_kioskKitFeaturedItemsListeners.contains(featuredItemsListener)) {
            _kioskKitFeaturedItemsListeners.remove(featuredItemsListener);
        }
    }

    public void removeKioskKitIssuesWithSimpleQueryListener(KioskKitIssuesWithSimpleQueryListener issuesListener) {
        if (_kioskKitIssuesWithSimpleQueryListeners.contains(issuesListener)) {
            _kioskKitIssuesWithSimpleQueryListeners.remove(issuesListener);
        }
    }

    public void removeKioskKitSearchIssuesListener(KioskKitIssuesSearchListener searchIssuesListener) {
        if (_kioskKitIssuesSearchListeners.contains(searchIssuesListener)) {
            _kioskKitIssuesSearchListeners.remove(searchIssuesListener);
        }
    }

    //endregion

    //region _User Management

    public void saveUser(final String mail, final String password) {
        // Uses AvePublishingType as the default account type.
        saveUser(mail, password, ConnectionHelper.AccountConnectionType.AvePublishingType);
    }

    public void saveUser(final String mail, final String password, @NonNull ConnectionHelper.AccountConnectionType accountConnection) {
        _connectionHelper.saveUser(mail, password, accountConnection);
    }

    public void resetUserData() {
        _connectionHelper.resetUserData();
    }

    /**
     * The change is saved as soon as it is set, not just kept in memory.
     */
    public void setIsUserDataPersistent(boolean isPersistent) {
        _connectionHelper.getUserData().setIsUserDataPersistent(isPersistent);
        _connectionHelper.getUserData().save(_context);
    }

    public boolean isUserDataPersistent() {
        return _connectionHelper.getUserData().isUserDataPersistent();
    }

    public boolean isLinked() {
        return _connectionHelper.isLinked();
    }

    public boolean isTester() {
        return _connectionHelper.isTester();
    }

    public String getLinkedLogin() {
        return _connectionHelper.getLinkedLogin();
    }

    public String getMD5LinkedLogin() {
        return _connectionHelper.getMD5LinkedLogin();
    }

    public String getAccountMetadatas() {
        return _connectionHelper.getUserData().getMetadatas();
    }

    public ConnectionHelper.AccountConnectionType getAccountConnectionType() {
        return _connectionHelper.getUserData().getAccountConnectionType();
    }

    public String getLinkedPassword() {
        return _connectionHelper.getLinkedPassword();
    }

    public EducationData getEducationData() {
        return _connectionHelper.getEducationData();
    }

    public AnnotationData getAnnotationData() {
        return _connectionHelper.getAnnotationData();
    }

    public UserData getUserData() {
        return _connectionHelper.getUserData();
    }

    public Map<String, String> getApplicationSocialSharingUrls() {
        return _connectionHelper.getApplicationSocialSharingUrls();
    }

    public String getIssueSocialSharingBaseUrl() {
        return _connectionHelper.getIssueSocialSharingBaseUrl();
    }

    public void setDeviceLocationAllowed(boolean isAllowed) {
        SharedPreferences sharedPrefs = _context.getSharedPreferences(KIOSKKIT_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(PUSH_ALLOW_LOCATION_KEY, isAllowed);
        // commit writes synchronously, so the calling thread waits for the disk write to finish.
        editor.commit();
    }

    public boolean isDeviceLocationAllowed() {
        SharedPreferences sharedPrefs = _context.getSharedPreferences(KIOSKKIT_PREFERENCES, Context.MODE_PRIVATE);
        // Reads false when the value has never been set.
        return sharedPrefs.getBoolean(PUSH_ALLOW_LOCATION_KEY, false);
    }

    //endregion

    //region _Data Management : Connect to DP

    /**
     * Runs the task now if the connection helper is ready, or queues it until initialization ends.
     */
    private void executeDPConnectionTask(Runnable r) {
        // Once initialization has ended, a task runs at once only if the helper reports itself
        // initialized; otherwise it is dropped, not queued. While initialization is in progress
        // every task is queued and later run by onConnectionHelperInitialized.
        if (!_isInitializationInProgress.get()) {
            if (_connectionHelper.isInitialized()) {
                r.run();
            }
        } else {
            _pendingDPConnectionRequest.add(r);
        }
    }

    public void connect() {
        connect(null);
    }

    public void connect(@Nullable final OnConnectionEstablishedListener listener) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                _connectionHelper.connect(new OnConnectionEstablishedListener() {
                    @Override
                    public void onConnectionEtablished(ConnectionError connectionError) {
                        // The controller handles the result before the caller's listener sees it,
                        // so the controller's state is already updated when the caller is
                        // notified.
                        KioskKitController.this.onConnectionEtablished(connectionError);
                        if (listener != null) {
                            listener.onConnectionEtablished(connectionError);
                        }
                    }
                });
            }
        };
        executeDPConnectionTask(r);
    }

    public void linkDeviceWithUser(final String email, final String password) {
        // Uses AvePublishingType as the default account type.
        linkDeviceWithUser(email, password, ConnectionHelper.AccountConnectionType.AvePublishingType);
    }

    public void linkDeviceWithUser(final String email, final String password, final ConnectionHelper.AccountConnectionType accountConnection) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // The request is rejected only when both email and password are empty; if just one
                // of them is empty it is still passed to the helper.
                if ((TextUtils.isEmpty(email)) && (TextUtils.isEmpty(password))) {
                    performAccountLinked(email, ConnectionErrorFactory.getInstance(_context).getError(ConnectionError.ConnectionErrorType.BadParameterError));
                } else {
                    // These are recorded before the helper is called, so they are already in place
                    // whenever it reports back through this controller.
                    _userMailTmp = email;
                    _passwordTmp = password;
                    _connectionTypeTmp = accountConnection;
                    _connectionHelper.linkDeviceWithUser(email, password, accountConnection, KioskKitController.this);
                }
            }
        };
        executeDPConnectionTask(r);
    }

    public void unlinkDeviceWithUser() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // The login, password and account type are read when the task runs, not when it is
                // queued, so a change made in between is what gets unlinked.
                ConnectionHelper.AccountConnectionType tmpAccount = _connectionHelper.getLinkedAccountConnectionType();
                _connectionHelper.unlinkDeviceWithUser(getLinkedLogin(), getLinkedPassword(), tmpAccount, KioskKitController.this);
            }
        };
        executeDPConnectionTask(r);
    }

    public void lookUpUserAccount(final String email) {
        // Passes a null account type to the helper.
        lookUpUserAccount(email, null);
    }

    public void lookUpUserAccount(final String email, final ConnectionHelper.AccountConnectionType accountConnection) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // An empty email is reported as BadParameterError without calling the helper.
                if (email.length() > 0) {
                    _connectionHelper.lookupUser(email, accountConnection, KioskKitController.this);
                } else {
                    performAccountFounded(ConnectionErrorFactory.getInstance(_context).getError(ConnectionError.ConnectionErrorType.BadParameterError));
                }
            }
        };
        executeDPConnectionTask(r);
    }

    public void createUserAccount(final String email, final String password, final boolean checkMailFormat) {
        // Passes a null account type.
        createUserAccount(email, password, null, checkMailFormat);
    }

    public void createUserAccount(final String email, final String password, final ConnectionHelper.AccountConnectionType accountConnection, final boolean checkMailFormat) {
        // The five-argument overload takes the account type before the password. Metadata is
        // always null from here.
        createUserAccount(email, accountConnection, password, null, checkMailFormat);
    }

    public void createUserAccount(final String email, final ConnectionHelper.AccountConnectionType type, final String password, final Map<String, Object> metadatas, final boolean checkMailFormat) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // An empty email is reported as BadParameterError without calling the helper.
                if (email.length() > 0) {
                    _connectionHelper.createAccountWithUser(email, password, type, metadatas, checkMailFormat, KioskKitController.this);
                } else {
                    performAccountCreated(ConnectionErrorFactory.getInstance(_context).getError(ConnectionError.ConnectionErrorType.BadParameterError));
                }
            }
        };
        executeDPConnectionTask(r);
    }

    public void requestAllTitles() {
        requestAllTitles(null);
    }

    public void requestAllTitles(@Nullable AllTitlesListener listener) {
        requestAllTitles(false, -1, -1, true, listener);
    }

    //endregion

}
