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
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.location.Location;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.stmt.QueryBuilder;
import com.ralvavan.dp.connection.ConnectionGlobals.IssueAvailability;
import com.ralvavan.dp.connection.listener.FeaturedItemInfoListener;
import com.ralvavan.dp.connection.listener.NavigationMenuListener;
import com.ralvavan.dp.connection.listener.OnApplicationUserSubscriptionsFinishedListener;
import com.ralvavan.dp.connection.listener.OnConnectionHelperFeaturedItemsListener;
import com.ralvavan.dp.connection.listener.OnIssuesInfoRetrievedListener;
import com.ralvavan.dp.connection.listener.ResumeListener;
import com.ralvavan.dp.connection.listener.UpdateUserRightsListener;
import com.ralvavan.dp.connection.listener.VoucherListener;
import com.ralvavan.dp.connection.listener.account.AccountMetadatasListener;
import com.ralvavan.dp.connection.listener.account.OnTransactionRestoredListener;
import com.ralvavan.dp.connection.listener.account.RemoteUserDataInfoRetrievedListener;
import com.ralvavan.dp.connection.listener.category.AllCategoriesListener;
import com.ralvavan.dp.connection.listener.category.CategoryByIdListener;
import com.ralvavan.dp.connection.listener.category.CategorySearchListener;
import com.ralvavan.dp.connection.listener.category.IssuesByIdListener;
import com.ralvavan.dp.connection.listener.category.ItemsForCategoryListener;
import com.ralvavan.dp.connection.listener.issue.AllIssuesListener;
import com.ralvavan.dp.connection.listener.issue.AllIssuesPaginatedListener;
import com.ralvavan.dp.connection.listener.issue.AllIssuesWithSimpleQueryListener;
import com.ralvavan.dp.connection.listener.issue.IssueAndSourceListener;
import com.ralvavan.dp.connection.listener.issue.IssueSearchListener;
import com.ralvavan.dp.connection.listener.issue.OnIssueAddedListener;
import com.ralvavan.dp.connection.listener.issue.ResetPurchasesListener;
import com.ralvavan.dp.connection.listener.issue.SourceIssueListener;
import com.ralvavan.dp.connection.listener.issue.SourceListener;
import com.ralvavan.dp.connection.listener.notification.OnNotificationSubscribedListener;
import com.ralvavan.dp.connection.listener.notification.OnNotificationUnsubscribedListener;
import com.ralvavan.dp.connection.listener.notification.OnNotificationUpdateListener;
import com.ralvavan.dp.connection.listener.title.AllTitlesPaginatedListener;
import com.ralvavan.dp.connection.listener.title.OnSubscriptionAddedListener;
import com.ralvavan.dp.connection.listener.title.TitleListener;
import com.ralvavan.dp.connection.listener.title.TitleSearchListener;
import com.ralvavan.dp.connection.model.CategoryInfo;
import com.ralvavan.dp.connection.model.FeaturedItemInfo;
import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.dp.connection.model.ProductInfo;
import com.ralvavan.dp.connection.model.RemoteUserDataInfo;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.connection.model.TitleInfo;
import com.ralvavan.dp.connection.model.TitleQuery;
import com.ralvavan.dp.connection.model.request.PurchasedIssueFilter;
import com.ralvavan.dp.connection.model.request.PurchasedIssueOrder;
import com.ralvavan.dp.kioskkit.listener.KioskKitCategoriesListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitCategoriesSearchListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitCategoryListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitFeaturedItemListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitIssueAndSourceListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitIssuesListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitIssuesPaginatedListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitMetadatasListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitPurchaseListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitPushNotificationsSubscriptionListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitPushNotificationsUnsubscriptionListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitPushNotificationsUpdateListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitReadingHistoryEntryListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitRemoteUserDataRetrievedListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitRestoreTransactionsListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitResumeListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitRetrievePriceListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitSourceListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitTitleListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitTitlesSearchListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitUpdateUserRightsListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitVoucherListener;
import com.ralvavan.dp.kioskkit.listener.OnKioskKitIssuesListRetrievedListener;
import com.ralvavan.dp.kioskkit.listener.OnKioskKitIssuesMapRetrievedListener;
import com.ralvavan.dp.kioskkit.listener.OnKioskKitPurchasesResetListener;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.CategoryIssue;
import com.ralvavan.dp.kioskkit.model.CategoryTitle;
import com.ralvavan.dp.kioskkit.model.FeaturedItem;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.ReadingHistoryEntry;
import com.ralvavan.dp.kioskkit.model.RemoteUserData;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.model.comparator.CategoryIssueComparator;
import com.ralvavan.dp.kioskkit.model.comparator.CategoryTitleComparator;
import com.ralvavan.dp.kioskkit.model.comparator.ComparatorCriteria;
import com.ralvavan.dp.kioskkit.model.comparator.ComparatorUtil;
import com.ralvavan.dp.kioskkit.model.enums.CategoryTypeOfItems;
import com.ralvavan.dp.kioskkit.service.search.SearchConstants;
import com.ralvavan.dp.kioskkit.service.title.listener.TitleServiceListener;
import com.ralvavan.dp.kioskkit.transformer.IssueInfosToIssuesTransformer;
import com.ralvavan.framework.model.ReadingHistoryData;
import com.ralvavan.framework.utils.io.FileUtils;
import com.ralvavan.store.inapp.model.ItemData;
import com.ralvavan.store.inapp.model.PurchaseData;
import com.ralvavan.store.inapp.model.TransactionData;
import com.ralvavan.store.push.PushListenersManager;
import com.ralvavan.store.push.notification.IPushNotificationListenerCreator;
import com.ralvavan.utils.BaseAsyncTask;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.Internet;
import com.ralvavan.utils.JSONUtils;
import com.ralvavan.utils.LocationUtils;
import com.ralvavan.utils.zave.ZavePart;
import java.io.File;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton that sits between ConnectionHelper and the KioskKit listeners. Requests
 * to the DP are held back until the helper reports that it is initialized.
 *
 * Coordinates catalog requests with local storage. Each request runs on executeDPConnectionTask,
 * each successful response is saved in a BaseAsyncTask background step, and listeners are called
 * from onPostExecute after the save.
 * Links ConnectionHelper requests with the local database held by KioskKitDataController. Service
 * calls go through executeDPConnectionTask, database work runs in BaseAsyncTask.doInBackground,
 * and listeners are called from onPostExecute. This class also receives connection, demo,
 * initialization and library callbacks itself.
 * Entry point between the kiosk listeners and ConnectionHelper. Each request wraps its connection
 * call in a Runnable run through executeDPConnectionTask. Results that must be converted or stored
 * are handled in a BaseAsyncTask before the caller's listener is invoked.
 * Bridges the remote ConnectionHelper and the local KioskKitDataController. Remote searches are
 * wrapped in tasks given to executeDPConnectionTask, and their results are turned into local
 * models before listeners are told. Local searches and finders read only the data controller's
 * DAOs.
 * KioskKitController
 * This class contains common methods to manage the Data Controller, interact with {@link ConnectionHelper} and propose methods for
 * specific cases like in-App purchases and push notifications.
 * This class is the core control of the KioskKit components.
 * Main purposes:
 * - Request the API for data
 * - Transform, persist and populate entities on the local database.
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
    /**
     * Gates only the push registration logs in this class.
     */
    /**
     * Activate the logs.
     */
    public static boolean LOG_ENABLE = false;

    /**
     * Set titles information update only, without issues information.
     * <br>
     * <code>false</code> by default.
     */
    public static boolean UPDATED_ONLY_TITLES = false;

    public static boolean REQUEST_ALL_TITLES = true;

    /** Set to <code>true</code> to stop automatically requesting user subscriptions when requesting titles list
     * <br>
     * <code>false</code> by default.
     */
    public static boolean DONT_REQUEST_USER_SUBSCRIPTIONS = false;

    /**
     * Set to <code>true</code> if multiple application titles have subscriptions
     * <br>
     * <code>false</code> by default.
     */
    public static boolean MULTIPLE_TITLES_SUBSCRIPTIONS = false;

    /**
     * Shared by all instances and read at request time by requestSourceForIssue to pick the
     * "MULTI_PART" or "DEFAULT" access mode.
     */
    public static boolean MULTI_PART_ACCESS = false;

    /**
     * 5000 ms is 5 seconds.
     */
    /**
     * This is the upper bound, in milliseconds, that a background save waits for its UI
     * notification before writing to the database.
     */
    /**
     * Max time in millis the background save waits for the UI notification before updating the database
     */
    private static long MAX_TIME_TO_WAIT_FOR_UI_NOTIFICATION_FOR_DB_UPDATE_IN_MILLIS = 5000L;

    /**
     * This field is public and not final. Changing it makes entries written under the old prefix
     * unreachable by the deprecated cache methods.
     */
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
    /**
     * One handler shared by all instances. restoreTransaction posts its connection call here
     * rather than running it on the caller's thread.
     */
    private static final Handler sHandler = SafeHandler.getInstance().createHandler();

    /**
     * The current context.
     */
    private Context _context;

    /**
     * The data controller giving access to the DAOs.
     */
    private KioskKitDataController _dataController;

    /**
     * The ConnectionHelper.
     */
    /** DP ConnectionHelper */
    private ConnectionHelper _connectionHelper;

    /**
     * The connection error factory to create DP-related errors.
     */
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
    /**
     * Being copy-on-write, the list can be iterated in onPostExecute while listeners are added or
     * removed, without a ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<KioskKitIssuesWithSimpleQueryListener> _kioskKitIssuesWithSimpleQueryListeners;
    /**
     * Listeners notified of issue search results.
     */
    private CopyOnWriteArrayList<KioskKitIssuesSearchListener> _kioskKitIssuesSearchListeners;
    /**
     * Every access to this list synchronizes on the list itself.
     */
    private List<KioskKitRemoteUserDataSynchronisationListener> _remoteUserDataSyncListeners = new ArrayList<KioskKitRemoteUserDataSynchronisationListener>();

    /**
     * Requests that arrive while initialization is in progress; they are drained once in
     * onConnectionHelperInitialized.
     */
    private CopyOnWriteArrayList<Runnable> _pendingDPConnectionRequest;

    /**
     * Passed with every category item request.
     */
    private ConnectionGlobals.IssueAvailability _issueAvailability = ConnectionGlobals.IssueAvailability.All;

    // InAppManager.
    private InAppManager _inAppManager;
    private PushManager _pushManager;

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

    /**
     * These two fields are shared by every request, not kept per call. The purchased-issues
     * onPostExecute reads them when it runs, so a request started later can change which branch an
     * earlier response takes.
     */
    /**
     * Type of the last issue request.
     */
    private ControllerIssueRequestType _issueRequest;
    /**
     * Defines the date that has been requested.
     */
    private Date _issueRequestDate;

    /**
     * Holds the details of the last link attempt, set just before the helper is asked to link.
     */
    private ConnectionHelper.AccountConnectionType _connectionTypeTmp;
    private String _passwordTmp;
    private String _userMailTmp;

    /**
     * _restoreTransactionIndex and _restoreTransactionTotal are read and written only while
     * holding this lock. The restore loop in the background task waits on it, and
     * incrTransactionRestoredSync() notifies it.
     */
    private Object _restoreInProgressLock = new Object();
    private AtomicBoolean _isTransactionsRestoring = new AtomicBoolean(false);
    private int _restoreTransactionIndex = 0;
    private int _restoreTransactionTotal = 0;
    // Transactions restore.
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


	/********************************************** REQUESTS ***********************************************/

	public void requestAllTitles(final boolean titlesWithPurchasesOnly,
			final int limit, final int offset,
			final boolean clearDifferences,
			@Nullable final AllTitlesListener allTitlesListener)
	{
		Runnable task = new Runnable()
		{
			@Override
			public void run()
			{
				// Marks the shared request state as a plain "last" request with no date, so a
				// pending purchased-issues onPostExecute takes its default branch.
				_issueRequest = ControllerIssueRequestType.ControllerIssueRequestLast;
				_issueRequestDate = null;

				_connectionHelper.getAllTitles(titlesWithPurchasesOnly, limit, offset, new AllTitlesPaginatedListener()
				{
					@Override
					public void onAllTitlesFinished(List<TitleInfo> allTitles,
							ConnectionError error)
					{
						// Results are handled in onPaginatedTitlesGot.
					}

					@Override
					public void onPaginatedTitlesGot(final List<TitleInfo> allTitles, final ConnectionError error, final boolean moreToLoad)
					{
						new BaseAsyncTask<Void, Void, Void>() {

							@Override
							protected Void doInBackground(Void... params)
							{
								// This check only logs; an empty list still goes through the save
								// and reaches the listener.
								if (allTitles.size() == 0 && KioskKitController.LOG_ENABLE)
								{
									Log.e("KioskKitController", "allTitles.size() == 0");
								}

								// Storage is touched only on NoError, but the listener below is
								// called in every case, with the error.
								if (error.getType() == ConnectionError.ConnectionErrorType.NoError)
								{
									// clearDifferences chooses between clearing and updating the
									// titles. Both paths then persist them.
									if (clearDifferences) {
										clearDifferencesForTitles(allTitles);
									} else {
										updateTitles(allTitles);
									}

									updateTitlesInDatabase(allTitles);
								}
								return null;
							}

							@Override
							protected void onPostExecute(Void o) {
								super.onPostExecute(o);

								// A paginated listener gets every page with moreToLoad. Any other
								// listener receives onAllTitlesFinished from each page callback,
								// not once at the end.
								if (allTitlesListener != null && allTitlesListener instanceof AllTitlesPaginatedListener)
								{
									((AllTitlesPaginatedListener) allTitlesListener).onPaginatedTitlesGot(allTitles, error, moreToLoad);
								}
								else if (allTitlesListener != null)
								{
									allTitlesListener.onAllTitlesFinished(allTitles, error);
								}
							}
						}.submit();
					}
				});
			}
		};
		executeDPConnectionTask(task);
	}

	public void requestAllTitlesFromService(final TitleServiceListener listener) {
		// Defaults: every title, not only purchased ones, limit and offset -1, with differences
		// cleared.
		requestAllTitlesFromService(false, -1, -1, true, listener);
	}

	public void requestAllTitlesFromService(final boolean titlesWithPurchasesOnly,
			final int limit, final int offset,
			final boolean clearDifferences, final TitleServiceListener listener) {

		requestAllTitles(titlesWithPurchasesOnly, limit, offset, clearDifferences, new AllTitlesListener() {
			@Override
			public void onAllTitlesFinished(List<TitleInfo> allTitles, ConnectionError error) {

				List<Title> allTitlesModel = new ArrayList<Title>();
				// allTitlesModel stays an empty list on an error or an empty result, and the
				// listener still receives it together with the error.
				if (error.getType() == ConnectionError.ConnectionErrorType.NoError && allTitles != null && allTitles.size() > 0) {
					// requestAllTitles has already stored them in the background.
					allTitlesModel = transformTitleInfoToTitle(allTitles);
				}

				if (listener != null)
				{
					listener.onRequestTitlesGot(allTitlesModel, error);
				}
			}
		});
	}


	public void requestTitleByBundleId(@NonNull final String titleBundleId, final KioskKitTitleListener kioskKitTitleListener)
	{
		Runnable task = new Runnable()
		{
			@Override
			public void run()
			{
				_connectionHelper.getTitleById(titleBundleId, new TitleListener()
				{
					@Override
					public void onTitleFinished(final TitleInfo titleInfo,
							final ConnectionError error)
					{
						new BaseAsyncTask<Void, Void, Void>() {

							private Title title;

							@Override
							protected Void doInBackground(Void... params)
							{
								if (titleInfo == null && KioskKitController.LOG_ENABLE)
								{
									Log.e("KioskKitController", "title == null");
								}

								if (error.getType() == ConnectionError.ConnectionErrorType.NoError)
								{
									List<TitleInfo> titlesInfo = new ArrayList<>();
									titlesInfo.add(titleInfo);
									// The list holds one title, so get(0) is the stored model for
									// titleInfo. On an error, title stays null and is passed on
									// with the error.
									this.title = updateTitlesInDatabase(titlesInfo).get(0);
								}
								return null;
							}

							@Override
							protected void onPostExecute(Void o) {
								super.onPostExecute(o);

								if (kioskKitTitleListener != null) {
									kioskKitTitleListener.onTitleUpdated(this.title, error);
								}
							}
						}.submit();
					}
				});
			}
		};

		executeDPConnectionTask(task);
	}

	@Deprecated
	@Nullable
	public List<Title> getTitlesByBundleIDFromDatabase(@NonNull String bundleID)
	{
		// Stored titles are returned only when bundleID equals this app's package name; any other
		// id gives null.
		if (_context.getPackageName().equals(bundleID)) {
			return _dataController.getTitleDao().fetchAll();
		} else {
			return null;
		}
	}

	public void requestIssuesWithSimpleQuery(
			@NonNull final List<TitleQuery> queries)
	{
		// Passes null issueFields and no per-call listener, so only the registered listeners hear
		// the result.
		requestIssuesWithSimpleQuery(queries, null);
	}

	public void requestIssuesWithSimpleQuery(
			@NonNull final List<TitleQuery> queries,
			final Map<String, Object> issueFields,
			@Nullable final OnKioskKitIssuesMapRetrievedListener onIssuesRetrievedListener)
	{
		Runnable task = new Runnable()
		{
			@Override
			public void run()
			{
				_connectionHelper.getIssuesWithSimpleQuery(queries,
						issueFields, new AllIssuesWithSimpleQueryListener()
						{

							@Override
							public void onAllIssuesWithSimpleQueryFinished(
									final Map<String, ArrayList<IssueInfo>> titleIssuesInfoMap,
									final ConnectionError error)
							{
								if (error.getType() == ConnectionError.ConnectionErrorType.NoError)
								{
									BaseAsyncTask<Void, Void, Void> saveIssueAsyncTask = new BaseAsyncTask<Void, Void, Void>() {

										// Holds one entry per title id in the response, mapped to
										// the issues saved for it.
										private HashMap<String, List<Issue>> _result = new HashMap<>();

										@Override
										protected Void doInBackground(Void... params)
										{
											// Titles come from local storage, so a title id in the
											// response that is not stored yet gives a null
											// currentTitle, and that null is passed to
											// updateIssuesInDatabase.
											HashMap<String, Title> titlesMap = titleListToHashmap(KioskKitController.this.getTitles());
											for (String titleId : titleIssuesInfoMap.keySet())
											{
												Title currentTitle = titlesMap.get(titleId);
												List<IssueInfo> currentIssuesInfo = titleIssuesInfoMap.get(titleId);
												boolean shouldCleanupIssuesInTitle = false;
												for (TitleQuery query : queries) {
													// Stored issues of a title are cleaned up only when
													// a query asks for that title's whole list: no issue
													// filter, no positive limit and start index 0. A
													// paged or filtered result would otherwise drop
													// stored issues that simply fall outside the page.
													if (query.getTitleId().contentEquals(titleId)
														&& query.getIssueFilter() == TitleQuery.TitleQueryIssueFilter.TitleQueryIssueFilterNone
														&& query.getLimit() <= 0
														&& query.getStartIndex() == 0)
													{
														shouldCleanupIssuesInTitle = true;
													}
												}
												List<Issue> updatedIssues = updateIssuesInDatabase(currentTitle, currentIssuesInfo, shouldCleanupIssuesInTitle);
												_result.put(titleId, updatedIssues);
											}
											return null;
										}

										@Override
										protected void onPostExecute(Void result) {
											super.onPostExecute(result);

											// Registered listeners are notified before the
											// per-call listener. The per-call listener gets null
											// as its second argument.
											for (KioskKitIssuesWithSimpleQueryListener listener : _kioskKitIssuesWithSimpleQueryListeners)
											{
												listener.onIssuesWithSimpleQueryRetrieved(_result, error);
											}

											if (onIssuesRetrievedListener != null)
											{
												onIssuesRetrievedListener.onIssuesRetrieved(
														_result, null,
														error);
											}
										}

									};

									saveIssueAsyncTask.submit();
								}
								else
								{
									// On error, every listener gets a null map and no issues are
									// saved.
									for (KioskKitIssuesWithSimpleQueryListener listener : _kioskKitIssuesWithSimpleQueryListeners)
									{
										listener.onIssuesWithSimpleQueryRetrieved(
												null, error);
									}

									if (onIssuesRetrievedListener != null)
									{
										onIssuesRetrievedListener.onIssuesRetrieved(
												null, null, error);
									}
								}

							}
						});
			}

		};

		executeDPConnectionTask(task);
	}

	public void requestIssuesWithSimpleQuery(
			@NonNull final List<TitleQuery> queries,
			@Nullable final OnKioskKitIssuesMapRetrievedListener onIssuesRetrievedListener)
	{
		requestIssuesWithSimpleQuery(queries, null, onIssuesRetrievedListener);
	}

	/**
	 * Requests all purchased {@link Issue} for the user and save them in DB.
	 */
	@Deprecated
	public void requestPurchasedIssues(Map<String, Object> issueFields)
	{
		requestPurchasedIssues(issueFields, new KioskKitIssuesListener() {
			@Override
			public void onIssuesUpdated(Title title, List<Issue> issues, ConnectionError error) {
				// Ignored
			}
		});
	}

	/**
	 * Requests all purchased {@link Issue} for the user and save them in DB.
	 *
	 */
	@Deprecated
	public void requestPurchasedIssues()
	{
		// The cast is needed to choose the Map overload, because a bare null would be ambiguous.
		requestPurchasedIssues((Map<String, Object>) null);
	}

	/**
	 * Requests all purchased {@link Issue} for the user and save them in DB.
	 */
	@Deprecated
	public void requestPurchasedIssues(Map<String, Object> issueFields, final KioskKitIssuesListener kioskKitIssuesListener)
	{
		// Limit -1 and offset 0 request the full purchased list. issueFields is not forwarded on
		// this path.
		requestPurchasedIssues(-1, 0, new OnKioskKitIssuesListRetrievedListener() {
			@Override
			public void onIssuesRetrieved(List<Issue> issues, HashMap<String, Object> infosDataMap, ConnectionError error) {
				if (kioskKitIssuesListener != null) {
					kioskKitIssuesListener.onIssuesUpdated(null, issues, error);
				}
			}
		});
	}

	@Deprecated
	public void requestPurchasedIssues(final KioskKitIssuesListener kioskKitIssuesListener)
	{
		requestPurchasedIssues(null, kioskKitIssuesListener);
	}

	public void requestPurchasedIssues(Map<String, Object> issueFields, final OnKioskKitIssuesListRetrievedListener onIssuesRetrievedListener)
	{
		requestPurchasedIssues(-1, 0, onIssuesRetrievedListener);
	}

	public void requestPurchasedIssues(final OnKioskKitIssuesListRetrievedListener onIssuesRetrievedListener)
	{
		requestPurchasedIssues(null, onIssuesRetrievedListener);
	}

	public void requestPurchasedIssues(final int limit, final int offset, final Map<String, Object> issueFields, final OnKioskKitIssuesListRetrievedListener onIssuesRetrievedListener)
	{
		// No filter or order, and differences are always cleared, so issues missing from the
		// result lose their acquired state.
		requestPurchasedIssuesFiltered(limit, offset, issueFields, null, null, true, onIssuesRetrievedListener);
	}

	/**
	 * Requests all purchased {@link Issue} for the user and save them in DB
	 * based on applied filter and order.
	 *
	 * @param limit The limit to apply
	 * @param offset The offset to apply
	 * @param issueFields Used for requesting specific fields.
	 * @param filter The filter to apply.
	 * @param order The order to apply.
	 * @param clearDifferences Whether previously purchased issues missing from the result are marked as not acquired.
	 * @param onIssuesRetrievedListener The listener to fire on retrieved.
	 */
	public void requestPurchasedIssuesFiltered(final int limit, final int offset,
											   final Map<String, Object> issueFields,
											   @Nullable final PurchasedIssueFilter filter,
											   @Nullable final PurchasedIssueOrder order,
											   final boolean clearDifferences,
											   final OnKioskKitIssuesListRetrievedListener onIssuesRetrievedListener) {
		Runnable task = new Runnable()
		{
			@Override
			public void run()
			{
				_issueRequest = ControllerIssueRequestType.ControllerIssueRequestAll;
				_issueRequestDate = null;

				_connectionHelper.getPurchasedIssuesFiltered(limit, offset, issueFields, filter, order, new OnIssuesInfoRetrievedListener()
				{
					@Override
					public void onIssuesInfoRetrieved(
							final List<IssueInfo> issuesInfo,
							final HashMap<String, Object> dataInfo,
							final ConnectionError error)
					{
						if (error.getType() == ConnectionError.ConnectionErrorType.NoError)
						{
							BaseAsyncTask<Void, Void, Void> saveIssueAsyncTask = new BaseAsyncTask<Void, Void, Void>() {

								private List<Issue> issuesToSave = new ArrayList<Issue>();

								@Override
								protected Void doInBackground(Void... params)
								{
									//get old purchased list, filtered
									List<Issue> oldPurchasedIssueList = null;
									// The old purchased list must be read before updateIssues
									// saves the new response. Read afterwards, it would already
									// contain the new issues and nothing would be found to clear.
									if (clearDifferences) {
										oldPurchasedIssueList = KioskKitController.this.getPurchasedIssues(filter);
									}

									// The null first argument means the transformer gets no title;
									// issues from many titles are converted together.
									final IssueInfosToIssuesTransformer issueInfosToIssuesTransformer = new IssueInfosToIssuesTransformer(null, issuesInfo);
									issueInfosToIssuesTransformer.transform();
									issuesToSave = issueInfosToIssuesTransformer.getIssuesToSave();
									List<Source> sourcesToSave = issueInfosToIssuesTransformer.getSourcesToSave();

									updateIssues(issuesInfo, true, issuesToSave, sourcesToSave, null);

									// Issues no longer in the purchased list are marked as not acquired
									if (clearDifferences && oldPurchasedIssueList != null) {
										// Matching relies on Issue.equals. Whatever remains was
										// purchased before but is missing now, so it is marked not
										// acquired, saved, then reported as removed.
										oldPurchasedIssueList.removeAll(issuesToSave);
										if (oldPurchasedIssueList.size() > 0) {
											Iterator it = oldPurchasedIssueList.iterator();
											while (it.hasNext()) {
												Issue i = (Issue) it.next();
												i.setAcquired(false);
											}
											saveIssues(oldPurchasedIssueList);
											performRemoveListIssue(oldPurchasedIssueList);
										}
									}

									return null;
								}

								@Override
								protected void onPostExecute(Void result) {
									super.onPostExecute(result);

									// For a year or month request only updateIssueInDate runs and
									// the listener is never called. Every other request type
									// reports to the listener, or broadcasts
									// performIssueListUpdated when there is none.
									switch (KioskKitController.this._issueRequest) {
										case ControllerIssueRequestYear:
											KioskKitController.this.updateIssueInDate(KioskKitController.this._issueRequestDate, Calendar.YEAR);
											break;

										case ControllerIssueRequestMonth:
											KioskKitController.this.updateIssueInDate(KioskKitController.this._issueRequestDate, Calendar.MONTH);
											break;

										default:
											if (onIssuesRetrievedListener != null) {
												onIssuesRetrievedListener.onIssuesRetrieved(issuesToSave, parseRequestInfos(dataInfo), error);
											} else {
												performIssueListUpdated();
											}
											break;
									}
								}
							};

							saveIssueAsyncTask.submit();
						}
						else if (onIssuesRetrievedListener != null)
						{
							// On failure the caller gets a NoIssuesError built by the factory, not
							// the error returned by the connection, and nothing is saved.
							onIssuesRetrievedListener.onIssuesRetrieved(null, parseRequestInfos(dataInfo), _connectionErrorFactory.getError(ConnectionError.ConnectionErrorType.NoIssuesError));
						}
						else
						{
							performError(_connectionErrorFactory.getError(ConnectionError.ConnectionErrorType.NoIssuesError));
						}
					}
				});
			}
		};

		executeDPConnectionTask(task);
	}

	public void requestPurchasedIssues(final int limit, final int offset, final OnKioskKitIssuesListRetrievedListener onIssuesRetrievedListener)
	{
		requestPurchasedIssues(limit, offset, null, onIssuesRetrievedListener);
	}

	public void requestIssueAndSource(final String issueId, final String titleId, final Map<String, Object> issueFields,
			final KioskKitIssueAndSourceListener kioskKitIssueAndSourceListener)
	{
		Runnable task = new Runnable()
		{
			@Override
			public void run()
			{
				// Credentials are read when the task runs, not when the request is made, so a
				// login change in between is picked up.
				String password = _connectionHelper.getUserData().getPassword();
				String user = _connectionHelper.getUserData().getUserMail();
				ConnectionHelper.AccountConnectionType connectionType = _connectionHelper.getUserData().getAccountConnectionType();

				_connectionHelper.getIssueAndSource(issueId, user, password, connectionType, issueFields, new IssueAndSourceListener()
				{
					@Override
					public void onIssueAndSourceFinished(
							final IssueInfo issueInfo,
							final SourceInfo sourceInfo,
							final ConnectionError error)
					{
						if (error.getType() == ConnectionError.ConnectionErrorType.NoError)
						{
							BaseAsyncTask<Void, Void, Void> saveIssueAsyncTask = new BaseAsyncTask<Void, Void, Void>() {

								Issue _issue;

								@Override
								protected Void doInBackground(Void... params)
								{
									TitleInfo titleInfo = issueInfo.getTitleInfo();

									Title title;
									// A title embedded in the response is saved before its issue,
									// so the issue is stored against it. Otherwise the local title
									// for titleId is used, which may be null if it is not stored.
									if (titleInfo != null)
									{
										title = Title.getTitleFromTitleInfo(titleInfo);
										KioskKitController.this.saveTitle(title);
									}
									else
									{
										title = KioskKitController.this.getTitleWithId(titleId);
									}

									// Only this variant clears source differences before saving;
									// requestIssueAndSourceForTitle does not.
									clearDifferencesForSources(issueInfo);

									_issue = KioskKitController.this.updateIssueInDatabase(title, issueInfo);
									return null;
								}

								@Override
								protected void onPostExecute(Void result) {
									super.onPostExecute(result);

									if (kioskKitIssueAndSourceListener != null) {
										kioskKitIssueAndSourceListener.onIssueAndSourceRetrieved(
												_issue, sourceInfo, error);
									}
								}
							};

							saveIssueAsyncTask.submit();
						}
						else if (kioskKitIssueAndSourceListener != null)
						{
							// On error, the listener receives a null issue and a null source, and
							// nothing is saved.
							kioskKitIssueAndSourceListener.onIssueAndSourceRetrieved(null, null, error);
						}
					}
				});
			}
		};

		executeDPConnectionTask(task);
	}

	public void requestIssueAndSource(final String issueId, final String titleId,
			final KioskKitIssueAndSourceListener kioskKitIssueAndSourceListener)
	{
		// Passes null issueFields.
		requestIssueAndSource(issueId, titleId, null, kioskKitIssueAndSourceListener);
	}

	public void requestIssueAndSourceForTitle(final String titleId,
			final Map<String, Object> issueFields, final KioskKitIssueAndSourceListener kioskKitIssueAndSourceListener)
	{
		Runnable task = new Runnable()
		{
			@Override
			public void run()
			{
				String password = _connectionHelper.getUserData().getPassword();
				String user = _connectionHelper.getUserData().getUserMail();
				ConnectionHelper.AccountConnectionType connectionType = _connectionHelper.getUserData().getAccountConnectionType();

				IssueAndSourceListener issueAndSourceListener = new IssueAndSourceListener()
				{
					@Override
					public void onIssueAndSourceFinished(
							final IssueInfo issueInfo,
							final SourceInfo sourceInfo,
							final ConnectionError error)
					{
						if (error.getType() == ConnectionError.ConnectionErrorType.NoError)
						{
							BaseAsyncTask<Void, Void, Void> saveIssueAsyncTask = new BaseAsyncTask<Void, Void, Void>() {

								Issue _issue;

								@Override
								protected Void doInBackground(Void... params)
								{
									TitleInfo titleInfo = issueInfo.getTitleInfo();

									Title title;
									if (titleInfo != null)
									{
										title = Title.getTitleFromTitleInfo(titleInfo);
										KioskKitController.this.saveTitle(title);
									}
									else
									{
										title = KioskKitController.this.getTitleWithId(titleId);
									}

									_issue = KioskKitController.this.updateIssueInDatabase(title, issueInfo);
									return null;
								}

								@Override
								protected void onPostExecute(Void result) {
									super.onPostExecute(result);

									if (kioskKitIssueAndSourceListener != null) {
										kioskKitIssueAndSourceListener.onIssueAndSourceRetrieved(
												_issue, sourceInfo, error);
									}
								}
							};

							saveIssueAsyncTask.submit();
						}
						else if (kioskKitIssueAndSourceListener != null)
						{
							kioskKitIssueAndSourceListener.onIssueAndSourceRetrieved(null, null, error);
						}
					}
				};

				// The argument order here is user, connection type, password, unlike
				// getIssueAndSource, which takes password before connection type.
				_connectionHelper.getIssueAndSourceForTitle(titleId, user, connectionType, password, issueFields, issueAndSourceListener);
			}
		};

		executeDPConnectionTask(task);
	}

	public void requestIssueAndSourceForTitle(final String titleId,
			final KioskKitIssueAndSourceListener kioskKitIssueAndSourceListener)
	{
		// Passes null issueFields.
		requestIssueAndSourceForTitle(titleId, null, kioskKitIssueAndSourceListener);
	}


    /**
     * Request account metadatas
     *
     * @param listener
     */
    public void requestAccountMetadatas(final KioskKitMetadatasListener listener) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                _connectionHelper.getAccountMetadatas(new AccountMetadatasListener() {
                    @Override
                    public void onAccountMetadatasRetrieved(ConnectionError error, String metadatas) {
                        // The metadata is stored in the user data whatever the error is, before
                        // the listener is called.
                        _connectionHelper.getUserData().setMetadatas(metadatas);
                        if (listener != null) {
                            listener.onMetadatasRetrieved(metadatas, error);
                        }
                    }
                });
            }
        };

        executeDPConnectionTask(task);
    }

    /**
     * Passes -1 for both limit and offset and no listener, so results are reported only through
     * the controller's own handling in onIssueInLibraryGot.
     */
    public void requestUserLibrary() {
        requestUserLibrary(-1, -1);
    }

    /**
     * Ask the user's library to be sent, returning a list of {@link Issue}
     * for all the issues saved in it.
     *
     * @param kioskKitIssuesListener
     */
    public void requestUserLibrary(final int limit, final int offset, final Map<String, Object> issueFields, final KioskKitIssuesListener kioskKitIssuesListener) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // These request fields are overwritten by each library request. This one marks a
                // request for all issues with no date limit.
                _issueRequest = ControllerIssueRequestType.ControllerIssueRequestAll;
                _issueRequestDate = null;
                // Only the get callback is used. The add and remove callbacks of this listener are
                // left empty because this request never triggers them.
                _connectionHelper.getUserLibrary(limit, offset, issueFields, new DisplayInLibraryIssuesListener() {
                    @Override
                    public void onGetUserLibraryIssuesFinished(List<IssueInfo> userLibraryIssues, ConnectionError error) {
                        onIssueInLibraryGot(userLibraryIssues, error, kioskKitIssuesListener);
                    }

                    @Override
                    public void onAddInUserLibraryIssuesFinished(List<String> userLibraryIssueIds, ConnectionError error) {

                    }

                    @Override
                    public void onRemoveFromUserLibraryIssuesFinished(List<String> userLibraryIssueIds, ConnectionError error) {

                    }
                });
            }
        };
        executeDPConnectionTask(task);
    }

    public void requestUserLibrary(final int limit, final int offset, final Map<String, Object> issueFields) {
        requestUserLibrary(limit, offset, issueFields, null);
    }

    public void requestUserLibrary(final int limit, final int offset) {
        requestUserLibrary(limit, offset, null);
    }

    /**
     * Remove the given issues from the library.
     *
     * @param issues
     */
    public void removeIssuesFromUserLibrary(final List<? extends Issue> issues) {
        // Passes this controller as the listener, so the result reaches its own
        // onRemoveFromUserLibraryIssuesFinished.
        removeIssuesFromUserLibrary(issues, this);
    }

    /**
     * Remove the given issues from the library.
     *
     * @param issues
     * @param displayInLibraryIssuesListener
     */
    public void removeIssuesFromUserLibrary(final List<? extends Issue> issues, final DisplayInLibraryIssuesListener displayInLibraryIssuesListener) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Local state is changed and saved before the server call. Issues without an id
                // are still marked and saved locally but are not sent to the service. An empty
                // input list still triggers a save and a service call with no ids.
                List<String> issueIds = new ArrayList<>();
                List<Issue> issueToSave = new ArrayList<>();
                for (Issue issue : issues) {
                    issue.setInLibrary(false);
                    issueToSave.add(issue);
                    if (issue.getId() != null) {
                        issueIds.add(issue.getId());
                    }
                }
                saveIssues(issueToSave);

                _connectionHelper.removeIssuesFromUserLibrary(issueIds, displayInLibraryIssuesListener);
            }
        };
        executeDPConnectionTask(task);
    }

    /**
     * Add the given issues to the library.
     *
     * @param issues
     */
    public void addIssuesToUserLibrary(final List<? extends Issue> issues) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                List<String> issueIds = new ArrayList<>();
                List<Issue> issueToSave = new ArrayList<>();
                for (Issue issue : issues) {
                    issue.setInLibrary(true);
                    issueToSave.add(issue);
                    if (issue.getId() != null) {
                        issueIds.add(issue.getId());
                    }
                }
                saveIssues(issueToSave);

                // The service result always comes back to this controller's own
                // DisplayInLibraryIssuesListener callbacks. There is no overload that takes a
                // caller listener.
                _connectionHelper.addIssuesToUserLibrary(issueIds, KioskKitController.this);
            }
        };
        executeDPConnectionTask(task);
    }

    /**
     * Ask the service to reset all purchases for the user.
     */
    public void resetPurchases(final OnKioskKitPurchasesResetListener listener) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                _connectionHelper.resetPurchases(new ResetPurchasesListener() {
                    @Override
                    public void onResetPurchasesWithError(final ConnectionError error) {
                        // The error object is expected to be non-null. Success is signalled by the
                        // NoError type, not by a null error.
                        if (error.getType() == ConnectionError.ConnectionErrorType.NoError) {

                            // Runs only after a successful reset. Every stored issue is marked not
                            // acquired, its read date is cleared, it is saved and then removed
                            // from the displayed lists, all before the listener hears about it.
                            BaseAsyncTask<Void, Void, Void> saveIssuesAsyncTask = new BaseAsyncTask<Void, Void, Void>() {
                                ArrayList<Issue> _allIssues;

                                @Override
                                protected Void doInBackground(Void... params) {

                                    _allIssues = new ArrayList<>();
                                    _allIssues.addAll(getAllIssues());
                                    // With no stored issues there is nothing to save or remove,
                                    // and the listener is still notified in onPostExecute.
                                    if (_allIssues.size() != 0) {
                                        for (Issue issue : _allIssues) {
                                            issue.setAcquired(false);
                                            issue.setReadDate(null);
                                        }
                                        // Saved with false as the second argument, unlike the
                                        // single-argument saveIssues used elsewhere in this class.
                                        saveIssues(_allIssues, false);
                                        performRemoveListIssue(_allIssues);
                                    }

                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void aVoid) {
                                    // Order matters here. The listener is told first, then the
                                    // session is closed and connect() opens a new one, so the next
                                    // session starts after the local data was reset.
                                    super.onPostExecute(aVoid);

                                    if (listener != null) {
                                        listener.onPurchasesReset(error);
                                    }
                                    _connectionHelper.closeSession();
                                    connect();
                                }
                            };
                            saveIssuesAsyncTask.submit();

                        } else {
                            if (listener != null) {
                                listener.onPurchasesReset(error);
                            }
                            requestAllTitles();
                        }
                    }
                });
            }
        };

        executeDPConnectionTask(task);
    }

    /**
     * Request the source of the issue with the given id.
     *
     * @param issueId
     * @param listener
     */
    @Deprecated
    public void requestSourceForIssue(@NonNull final String issueId, @Nullable final HashMap<String, Object> alternativeMedia, @Nullable final SourceIssueListener listener) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // The static flag is read when the task runs, not when this method is called, so a
                // change made in between affects this request.
                _connectionHelper.getSourceForIssue(issueId, MULTI_PART_ACCESS ? "MULTI_PART" : "DEFAULT", alternativeMedia, listener);
            }
        };
        executeDPConnectionTask(task);
    }

    public void requestSourceForIssue(@NonNull final Issue issue, @NonNull final String sourceId, @Nullable final KioskKitSourceListener sourceListener) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                _connectionHelper.getSourceFromZaveId(issue.getId(), sourceId, new SourceListener() {
                    @Override
                    public void onSourceInfoRetrieved(String forIssueId, SourceInfo sourceInfo, ConnectionError error) {

                        new BaseAsyncTask<Void, Void, Void>() {

                            // Stays null when the request failed, so the listener then receives a
                            // null source along with the error.
                            Source _source;

                            @Override
                            protected Void doInBackground(Void... params) {
                                if (error.getType() == ConnectionError.ConnectionErrorType.NoError) {
                                    _source = new Source(issue, sourceInfo);
                                    saveSource(_source);
                                    // Refreshing the foreign collection makes the issue see the
                                    // source just saved. An SQLException is only printed, and the
                                    // listener still reports success.
                                    try {
                                        issue.getForeignSources().refreshCollection();
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    }
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                // The global issue list is notified only on success. The caller's
                                // listener is told in both cases.
                                if (error.getType() == ConnectionError.ConnectionErrorType.NoError) {
                                    performIssueListUpdated();

                                }
                                if (sourceListener != null) {
                                    sourceListener.onSourceRetrieved(issue, _source, error);
                                }
                            }
                        }.execute(null, null, null);
                    }
                });
            }
        };
        executeDPConnectionTask(task);
    }

    /**
     * Compute the correct URL for getting the image in thumb format of the issue with ID "issueId"
     *
     * @param issueId
     * @return the final URL for the thumb image
     */
    @Deprecated
    public String getThumbUrlForIssue(String issueId) {
        // Thumb URL built by the helper from the issue id alone, without the issue's cover id.
        return _connectionHelper.getImageUrlForIssue(ConnectionGlobals.IssueImageType.AFDPConnectionIssueImageThumb, issueId);
    }

    /**
     * Compute the correct URL for getting the image in thumb format of the issue with ID "issueId"
     *
     * @param issueId
     * @param size
     * @return the final URL for the thumb image
     */
    @Deprecated
    public String getThumbUrlForIssue(String issueId, Point size) {
        return _connectionHelper.getImageUrlForIssue(ConnectionGlobals.IssueImageType.AFDPConnectionIssueImageThumb, issueId, size);
    }

    /**
     * Compute the correct URL for getting the cover image of the given issue
     *
     * @param issue
     * @return the final URL for the cover image
     */
    public String getCoverUrl(Issue issue) {
        // Built from the issue's cover id, not its issue id.
        return _connectionHelper.getImageUrl(issue.getCoverId());
    }

    /**
     * Compute the correct URL for getting the cover image of the given issue with the required size
     *
     * @param issue
     * @param size
     * @return the final URL for the cover image rended at the desired size
     */
    public String getCoverUrl(Issue issue, Point size) {
        return _connectionHelper.getImageUrl(issue.getCoverId(), size);
    }

    /**
     * Compute the correct URL for getting the  the image with the imageId of the service
     *
     * @param imageId
     * @return
     */
    public String getImageUrl(String imageId) {
        return _connectionHelper.getImageUrl(imageId);
    }

    /**
     * Compute the correct URL for getting the images with the given ids with the required size
     *
     * @param imageIds
     * @param size
     * @param operation
     * @param format
     * @return the final URL for the image rended at the desired size
     */
    public String getImageUrl(List<String> imageIds, Point size, @Nullable ConnectionHelper.KyashuOperation operation, @Nullable ConnectionHelper.KyashuImageFormat format) {
        return _connectionHelper.getImageUrl(imageIds, size, operation, format);
    }

    /**
     * Compute the correct URL for getting the image with the given id with the required size
     *
     * @param imageId
     * @param size
     * @return the final URL for the image rended at the desired size
     */
    public String getImageUrl(String imageId, Point size) {
        return _connectionHelper.getImageUrl(imageId, size);
    }

    /**
     * Compute the correct URL for getting the image with the given id with the required size
     *
     * @param imageId
     * @param size
     * @param scaleType
     * @return the final URL for the image rended at the desired size
     */
    public String getImageUrl(String imageId, Point size, @Nullable ConnectionHelper.KyashuOperation scaleType) {
        // Delegates with a null image format.
        return getImageUrl(imageId, size, scaleType, null);
    }

    /**
     * Compute the correct URL for getting the image with the given id with the required size
     *
     * @param imageId
     * @param size
     * @param scaleType
     * @return the final URL for the image rended at the desired size
     */
    public String getImageUrl(String imageId, Point size, @Nullable ConnectionHelper.KyashuOperation scaleType, @Nullable ConnectionHelper.KyashuImageFormat format) {
        return _connectionHelper.getImageUrl(imageId, size, scaleType, format);
    }

    /**
     * Compute the correct URL for getting the image of the title with the required size
     *
     * @param titleId
     * @param size
     * @return the final URL for the image rended at the desired size
     */
    public String getUrlForImageTitleWithId(String titleId, Point size) {
        return _connectionHelper.getImageUrlForTitle(titleId, size);
    }

    /**
     * Compute the correct URL for getting the image of the title with the required size
     *
     * @param titleId
     * @param size
     * @param operation
     * @return the final URL for the image rended at the desired size
     */
    public String getUrlForImageTitleWithId(String titleId, Point size, @Nullable ConnectionHelper.KyashuOperation operation) {
        return _connectionHelper.getImageUrlForTitle(titleId, size, operation);
    }

    /**
     * Compute the correct URL for getting the image of the title
     *
     * @param titleId
     * @return the final URL for the image
     */
    public String getUrlForImageTitleWithId(String titleId) {
        return _connectionHelper.getImageUrlForTitle(titleId);
    }

    /**
     * Compute the correct url from the given {@code intputUrl} with the required size {@code size}.
     * This method will change the size parameters of the given input Url to take into account the new given size.
     *
     * @param size
     * @param intputUrl
     * @return
     */
    public String getImageUrlWithSizeParam(Point size, String intputUrl) {
        // Rewrites the size parameters of an existing URL through the helper instead of building a
        // new one.
        return _connectionHelper.getImageUrlWithSizeParam(size, intputUrl);
    }

    /**
     * Request the user subscriptions for a specific title
     *
     * @param titleId
     */
    public void requestUserSubscriptionsForTitleId(final String titleId) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // A null or empty title id does nothing, and no callback is made.
                if (!TextUtils.isEmpty(titleId)) {
                    _connectionHelper.getUserSubscriptionsForTitle(titleId, KioskKitController.this);
                }
            }
        };
        executeDPConnectionTask(task);
    }

    /**
     * Ask for the list of user subscriptions directly from service.
     * Used to refresh.
     */
    public void requestApplicationUserSubscriptions() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                _connectionHelper.getApplicationUserSubscriptions(new OnApplicationUserSubscriptionsFinishedListener() {
                            @Override
                            public void onApplicationUserSubscriptionsFinished(final List<ProductInfo> newUserSubscriptions, ConnectionError error) {

                                new BaseAsyncTask<Void, Void, Void>() {
                                    @Override
                                    protected Void doInBackground(Void... voids) {
                                        // updating subscriptions
                                        _connectionHelper.getUserData().getSubscribedProducts().clear();
                                        for (ProductInfo newUserSubscriptiontitleInfo : newUserSubscriptions) {
                                            _connectionHelper.getUserData().getSubscribedProducts().add(newUserSubscriptiontitleInfo.getProductId());
                                        }
                                        _connectionHelper.getUserData().save(_context);
                                        updateProductsInDatabase(newUserSubscriptions, null);
                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(Void aVoid) {
                                        super.onPostExecute(aVoid);
                                        performSubscriptionsUpdated();
                                    }
                                }.execute();

                            }
                        }
                );
            }
        };
        executeDPConnectionTask(task);
    }

    /**
     * Request the latest released issue for the title given by it's ID.
     *
     * @param titleId
     * @param fromDate
     * @param kioskKitIssuesListener
     */
    public void requestLatestIssueForTitleWithId(final String titleId, Date fromDate, final KioskKitIssuesListener kioskKitIssuesListener, final boolean callGlobalListener) {
        // Without a date, nextDay is the current moment as-is. With a date, it is moved to
        // midnight at the start of the following day, so that whole day is excluded. For example,
        // day D at 15:30 becomes day D+1 at 00:00.
        Calendar c = Calendar.getInstance();
        if (fromDate != null) {

            c.setTime(fromDate);
            // Reset time to zero
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);

            // Add one to get the idea that "fromDate" is excluded, not included
            c.add(Calendar.DATE, 1);
        }
        final Date nextDay = c.getTime();
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // A null or empty title id is skipped silently, so the listener is never called.
                if (!TextUtils.isEmpty(titleId)) {
                    _connectionHelper.getLatestIssueForTitle(titleId, nextDay, _issueAvailability, new AllIssuesListener() {
                        @Override
                        public void onAllIssuesFinished(final String titleId, final List<IssueInfo> allIssues, final ConnectionError error) {
                            BaseAsyncTask<Void, Void, Void> saveIssueAsyncTask = new BaseAsyncTask<Void, Void, Void>() {
                                private ConnectionError _connectionError;
                                private Title _currentTitle;
                                private List<Issue> _issuesFromTitle;

                                @Override
                                protected Void doInBackground(Void... params) {
                                    _connectionError = error;
                                    _issuesFromTitle = new ArrayList<>();
                                    // The title is read from the database even when the request
                                    // failed, so the listener gets the stored title alongside the
                                    // error.
                                    _currentTitle = getTitleWithId(titleId);
                                    // A successful response with no issues is turned into a
                                    // NoIssuesError. The listener then gets an empty list, not
                                    // null, together with that error.
                                    if (error.getType() == ConnectionError.ConnectionErrorType.NoError) {
                                        if (!allIssues.isEmpty()) {
                                            _issuesFromTitle.addAll(updateIssuesInDatabase(_currentTitle, allIssues, true));
                                        } else {
                                            _connectionError = _connectionErrorFactory.getError(ConnectionError.ConnectionErrorType.NoIssuesError);
                                        }
                                    }
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void aVoid) {
                                    super.onPostExecute(aVoid);
                                    // Unlike requestIssuesForTitleWithId, this path notifies the
                                    // global listener and the caller even when the request failed,
                                    // because the background task always runs.
                                    if (callGlobalListener) {
                                        performIssueListUpdated();
                                    }
                                    if (kioskKitIssuesListener != null) {
                                        kioskKitIssuesListener.onIssuesUpdated(_currentTitle, _issuesFromTitle, _connectionError);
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
     * Read from the database the issues of the title published after the given date, newest first.
     *
     * @param titleId
     * @param fromDate
     * @return the issues found, or null if the query failed
     */
    @Nullable
    public List<Issue> getLatestIssueForTitleWithIdFromDatabase(String titleId, Date fromDate) {
        // Returns issues of the title published strictly after fromDate, newest first. Any
        // exception is printed and turns into a null result, so callers must check for null. The
        // column names are plain strings and must match the stored Issue columns.
        try {
            QueryBuilder<Issue, String> issueQB = _dataController.getIssueDao().queryBuilder();
            // gt excludes issues published exactly at fromDate.
            issueQB.where()
                    .eq("titleId", titleId)
                    .and()
                    .gt("publicationDate", fromDate);
            issueQB.orderBy("publicationDate", false);
            return issueQB.query();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Request all the available issues for a title, designated by it's ID.
     *
     * @param titleId
     * @param kioskKitIssuesListener
     */

    public void requestIssuesForTitleWithId(final String titleId, Date date, Map<String, Object> issueFields, final KioskKitIssuesListener kioskKitIssuesListener, final boolean callGlobalListener, final int limit, final int offset) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // A null or empty title id is skipped silently, so the listener is never called.
                if (!TextUtils.isEmpty(titleId)) {
                    // A null date becomes the epoch, so issues are not filtered by start date.
                    _connectionHelper.getIssuesForTitle(titleId, date != null ? date : new Date(0), _issueAvailability, issueFields, new AllIssuesPaginatedListener() {
                        @Override
                        public void onAllIssuesFinished(final String titleId, final List<IssueInfo> allIssues, final boolean moreToLoad, final ConnectionError error) {
                            // On error no background task runs and the global issue-list listener
                            // is not notified. The caller's listener gets a null title, a null
                            // list and, if paginated, moreToLoad false, so callers must handle
                            // nulls here.
                            if (error.getType() == ConnectionError.ConnectionErrorType.NoError) {
                                BaseAsyncTask<Void, Void, Void> saveIssueAsyncTask = new BaseAsyncTask<Void, Void, Void>() {
                                    private ConnectionError _connectionError;
                                    private Title _currentTitle;
                                    private List<Issue> _issuesFromTitle;

                                    @Override
                                    protected Void doInBackground(Void... params) {
                                        _connectionError = error;
                                        _issuesFromTitle = new ArrayList<>();
                                        _currentTitle = getTitleWithId(titleId);
                                        if (error.getType() == ConnectionError.ConnectionErrorType.NoError) {
                                            if (!allIssues.isEmpty()) {
                                                _issuesFromTitle.addAll(updateIssuesInDatabase(_currentTitle, allIssues, true));
                                            } else {
                                                _connectionError = _connectionErrorFactory.getError(ConnectionError.ConnectionErrorType.NoIssuesError);
                                            }
                                        }
                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(Void aVoid) {
                                        super.onPostExecute(aVoid);
                                        if (callGlobalListener) {
                                            performIssueListUpdated();
                                        }
                                        if (kioskKitIssuesListener != null) {
                                            // Paginated listeners also receive moreToLoad, while
                                            // plain listeners get only the title, issues and
                                            // error.
                                            if (kioskKitIssuesListener instanceof KioskKitIssuesPaginatedListener) {
                                                ((KioskKitIssuesPaginatedListener) kioskKitIssuesListener).onIssuesUpdated(_currentTitle, _issuesFromTitle, moreToLoad, _connectionError);
                                            } else {
                                                kioskKitIssuesListener.onIssuesUpdated(_currentTitle, _issuesFromTitle, _connectionError);
                                            }
                                        }
                                    }
                                };
                                saveIssueAsyncTask.submit();
                            } else {
                                if (kioskKitIssuesListener != null) {
                                    if (kioskKitIssuesListener instanceof KioskKitIssuesPaginatedListener) {
                                        ((KioskKitIssuesPaginatedListener) kioskKitIssuesListener).onIssuesUpdated(null, null, false, error);
                                    } else {
                                        kioskKitIssuesListener.onIssuesUpdated(null, null, error);
                                    }
                                }
                            }
                        }

                        // Only the paginated callback is handled. The non-paginated overload is
                        // required by the interface and left empty.
                        @Override
                        public void onAllIssuesFinished(String titleId, List<IssueInfo> allIssues, ConnectionError error) {

                        }
                    }, limit, offset);
                }
            }
        };
        executeDPConnectionTask(task);
    }


    public void requestIssuesForTitleWithId(final String titleId, final KioskKitIssuesListener kioskKitIssuesListener, final boolean callGlobalListener) {
        // Starts from the epoch with no extra issue fields and passes 0 for both limit and offset.
        requestIssuesForTitleWithId(titleId, new Date(0), null, kioskKitIssuesListener, callGlobalListener, 0, 0);
    }

    @Deprecated
    public void requestIssuesForTitleWithId(final String titleId, final KioskKitIssuesListener kioskKitIssuesListener) {
        requestIssuesForTitleWithId(titleId, kioskKitIssuesListener, true);
    }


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
                                        // The conversion runs in doInBackground. The listener gets
                                        // the result from onPostExecute.
                                        _categoriesRetrieved = transformCategoryInfoToCategory(searchInfo);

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


    // ////////////////////////////////////////////////////////
    // ////////////////////// SEARCH QUERIES //////////////////
    // ////////////////////////////////////////////////////////

    public void requestTitlesWithSearchTerm(final String searchTerm, final Map<String, Object> titleFields, final KioskKitTitlesSearchListener kioskKitTitleSearchListener) {
        // An empty or null term returns at once, and the listener is never called.
        if (TextUtils.isEmpty(searchTerm)) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                _connectionHelper.searchTitlesWithTerm(searchTerm, titleFields, new TitleSearchListener() {

                    @Override
                    public void onSearchFinished(final List<TitleInfo> searchInfo, final ConnectionError error) {
                        // The error object must be non-null. Only NoError leads to the titles
                        // being transformed.
                        if (error.getType() == ConnectionError.ConnectionErrorType.NoError) {
                            BaseAsyncTask<Void, Void, Void> saveIssueAsyncTask = new BaseAsyncTask<Void, Void, Void>() {
                                List<Title> _titlesRetrieved;

                                @Override
                                protected Void doInBackground(Void...params) {
                                    // Transform the titles
                                    // The field is filled in doInBackground and read in
                                    // onPostExecute, where the listener is called.
                                    _titlesRetrieved = transformTitleInfoToTitle(searchInfo);
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void result) {
                                    super.onPostExecute(result);

                                    if (kioskKitTitleSearchListener != null) {
                                        kioskKitTitleSearchListener.onTitlesWithSearchTermRetrieved(_titlesRetrieved, searchTerm, error);
                                    }

                                }
                            };
                            saveIssueAsyncTask.submit();
                        } else {
                            if (kioskKitTitleSearchListener != null) {
                                // On error the listener gets a null list, not an empty one.
                                kioskKitTitleSearchListener.onTitlesWithSearchTermRetrieved(null, searchTerm, error);
                            }
                        }

                    }

                });

            }
        };
        executeDPConnectionTask(task);
    }

    public void requestIssuesWithSearchTerm(final String searchTerm, final Map<String, Object> issueFields, final KioskKitIssuesSearchListener kkIssueSearchListener) {
        if (TextUtils.isEmpty(searchTerm)) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                _connectionHelper.searchIssuesWithTerm(searchTerm, issueFields, new IssueSearchListener() {

                    @Override
                    public void onSearchFinished(final List<IssueInfo> searchInfo, final ConnectionError error) {
                        if (error.getType() == ConnectionError.ConnectionErrorType.NoError) {
                            BaseAsyncTask<Void, Void, Void> saveIssueAsyncTask = new BaseAsyncTask<Void, Void, Void>() {

                                List<Issue> issuesToSave;

                                @Override
                                protected Void doInBackground(Void...params) {
                                    // Transform the issues and save them
                                    issuesToSave = new ArrayList<Issue>();

                                    // The transformer splits the search result into issues and
                                    // sources. updateIssues then gets both, together with the raw
                                    // infos.
                                    IssueInfosToIssuesTransformer issueInfosToIssuesTransformer = new IssueInfosToIssuesTransformer(null, searchInfo);
                                    issueInfosToIssuesTransformer.transform();
                                    issuesToSave = issueInfosToIssuesTransformer.getIssuesToSave();
                                    List<Source> sourcesToSave = issueInfosToIssuesTransformer.getSourcesToSave();
                                    updateIssues(searchInfo, true, issuesToSave, sourcesToSave, null);
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void result) {
                                    super.onPostExecute(result);

                                    if (kkIssueSearchListener != null) {
                                        // The listener passed in is called first, then every
                                        // registered listener, all with the same list. The
                                        // copy-on-write list lets listeners be added or removed
                                        // while this loop runs.
                                        kkIssueSearchListener.onIssuesWithSearchTermRetrieved(issuesToSave, searchTerm, error);
                                    }
                                    for (KioskKitIssuesSearchListener listener : _kioskKitIssuesSearchListeners) {
                                        listener.onIssuesWithSearchTermRetrieved(issuesToSave, searchTerm, error);
                                    }
                                }
                            };
                            saveIssueAsyncTask.submit();
                        } else {
                            if (kkIssueSearchListener != null) {
                                // On error, both the passed listener and the registered listeners
                                // get a null list.
                                kkIssueSearchListener.onIssuesWithSearchTermRetrieved(null, searchTerm, error);
                            }
                            for (KioskKitIssuesSearchListener listener : _kioskKitIssuesSearchListeners) {
                                listener.onIssuesWithSearchTermRetrieved(null, searchTerm, error);
                            }
                        }

                    }
                });
            }
        };
        executeDPConnectionTask(task);
    }

    /**
     * Only issues with inLibrary = true are searched, newest publicationDate first. Matching
     * follows the same rules as performLocalIssueSearchWithTerm.
     */
    public List<Issue> performLibraryIssuesSearchWithTerm(final String searchTerm) {
        HashMap<String, Object> equalCond = new HashMap<>();
        equalCond.put("inLibrary", true);
        List<Issue> allIssues = getIssues(-1, (long) -1, equalCond, null, "publicationDate", false);

        List<Issue> issuessWithTerm = new ArrayList<>();

        // A null term throws in StringTokenizer. An empty or all-space term yields no terms, so
        // nothing matches and an empty list is returned.
        List<String> terms = getAllTerms(searchTerm);

        if (allIssues != null) {
            boolean containsTerm = false;
            Iterator<Issue> iterator = allIssues.iterator();
            while (iterator.hasNext()) {
                containsTerm = false;
                Issue issue = iterator.next();

                // perform a search on name and description
                for (String term : terms) {
                    String name = issue.getName().toLowerCase(Locale.getDefault());
                    String description = issue.getDescription().toLowerCase(Locale.getDefault());

                    if (name.contains(term) || description.contains(term)) {
                        containsTerm = true;
                        break;
                    }
                }

                // perform a search in each metadata of the issue
                if (!containsTerm) {
                    Map<String, Object> metadata = issue.getMetaDatas();
                    containsTerm = containsTermInMetadata(metadata, terms);
                }

                if (containsTerm) {
                    issuessWithTerm.add(issue);
                }
            }
        }

        return issuessWithTerm;
    }

    /**
     * Return a list of issue that matches with the searched terms. The search is
     * performed in issues names, descriptions and metadatas.
     * 
     * @param searchTerm
     *            the term should not be <tt>null</tt>
     * @return a list of issue that match the searched pattern (never <tt>null</tt>)
     */
    public List<Issue> performLocalSearchWithTerm(final String searchTerm) {
        return performLocalIssueSearchWithTerm(searchTerm);
    }

    public List<Issue> performLocalIssueSearchWithTerm(final String searchTerm) {
        List<Issue> issuessWithTerm = new ArrayList<>();

        // This covers every issue whatever its availability or purchase state.
        List<Issue> allIssues = getAllIssues();

        List<String> terms = getAllTerms(searchTerm);

        if (allIssues != null) {
            boolean containsTerm = false;
            Iterator<Issue> iterator = allIssues.iterator();
            while (iterator.hasNext()) {
                containsTerm = false;
                Issue issue = iterator.next();

                // perform a search on name and description
                for (String term : terms) {
                    String name = issue.getName().toLowerCase(Locale.getDefault());
                    String description = issue.getDescription().toLowerCase(Locale.getDefault());

                    if (name.contains(term) || description.contains(term)) {
                        containsTerm = true;
                        break;
                    }
                }

                // perform a search in each metadata of the issue
                if (!containsTerm) {
                    Map<String, Object> metadata = issue.getMetaDatas();
                    containsTerm = containsTermInMetadata(metadata, terms);
                }

                if (containsTerm) {
                    issuessWithTerm.add(issue);
                }
            }
        }

        return issuessWithTerm;
    }

    /**
     * Return a list of category that matches with the searched terms. The search is
     * performed in categories names, descriptions and metadatas.
     * 
     * @param searchTerm
     *            the term should not be <tt>null</tt>
     * @return a list of category that match the searched pattern (never <tt>null</tt>)
     */
    public List<Category> performLocalCategorySearchWithTerm(final String searchTerm) {
        List<Category> categoriesWithTerm = new ArrayList<>();

        List<Category> allCategories = getCategories();

        List<String> terms = getAllTerms(searchTerm);

        if (allCategories != null) {
            boolean containsTerm = false;
            Iterator<Category> iterator = allCategories.iterator();
            while (iterator.hasNext()) {
                containsTerm = false;
                Category category = iterator.next();

                // perform a search on name and description
                for (String term : terms) {
                    String name = category.getName().toLowerCase(Locale.getDefault());
                    String description = category.getDescription().toLowerCase(Locale.getDefault());

                    if (name.contains(term) || description.contains(term)) {
                        containsTerm = true;
                        break;
                    }
                }

                // perform a search in each metadata of the category
                if (!containsTerm) {
                    Map<String, Object> metadata = category.getMetaDatas();
                    containsTerm = containsTermInMetadata(metadata, terms);
                }

                if (containsTerm) {
                    categoriesWithTerm.add(category);
                }
            }
        }

        return categoriesWithTerm;
    }

    /**
     * Return a list of title that matches with the searched terms. The search is
     * performed in titles names, descriptions and metadatas.
     * 
     * @param searchTerm
     *            the term should not be <tt>null</tt>
     * @return a list of title that match the searched pattern (never <tt>null</tt>)
     */
    public List<Title> performLocalTitleSearchWithTerm(final String searchTerm) {
        List<Title> titlesWithTerm = new ArrayList<>();
        List<Title> allTitles = getTitles();
        List<String> terms = getAllTerms(searchTerm);

        if (allTitles != null) {
            boolean containsTerm = false;
            Iterator<Title> iterator = allTitles.iterator();
            while (iterator.hasNext()) {
                containsTerm = false;
                Title title = iterator.next();

                // perform a search on name and description
                for (String term : terms) {
                    String name = title.getName().toLowerCase(Locale.getDefault());
                    String description = title.getDescription().toLowerCase(Locale.getDefault());

                    if (name.contains(term) || description.contains(term)) {
                        containsTerm = true;
                        break;
                    }
                }

                // perform a search in each metadata of the title
                if (!containsTerm) {
                    Map<String, Object> metadata = title.getMetaDatas();
                    containsTerm = containsTermInMetadata(metadata, terms);
                }

                if (containsTerm) {
                    titlesWithTerm.add(title);
                }
            }
        }

        return titlesWithTerm;
    }

    /**
     * The term is split on the space character only, so a tab or newline stays inside a token.
     * Example: "  Sea  Life " gives ["sea", "life"]. Duplicate words are kept. Terms are
     * lower-cased with the default locale, the same as the fields they are compared with.
     */
    private List<String> getAllTerms(String searchTerm) {
        StringTokenizer tokens = new StringTokenizer(searchTerm, " ");
        List<String> allTerms = new ArrayList<String>();

        while (tokens.hasMoreElements()) {
            String currentTerm = tokens.nextElement().toString();
            if (!TextUtils.isEmpty(currentTerm)) {
                String lowerCaseTerm = currentTerm.toLowerCase(Locale.getDefault());
                allTerms.add(lowerCaseTerm);
            }
        }

        return allTerms;
    }

    /**
     * Only keys listed in SearchConstants.METADATA_WANTED and holding String values are checked.
     * Other value types are skipped. A null map yields false. The method returns at the first
     * value that contains any term.
     */
    private boolean containsTermInMetadata(Map<String, Object> metadata, List<String> terms) {
        boolean containsTerm = false;
        List<String> listOfMetadata = new ArrayList<String>(Arrays.asList(SearchConstants.METADATA_WANTED));
        if (metadata != null) {
            for (String key : metadata.keySet()) {
                if (listOfMetadata.contains(key)) {
                    Object valueObject = metadata.get(key);
                    if (valueObject instanceof String) {
                        String value = (String) valueObject;
                        for (String term : terms) {
                            if (value.toLowerCase(Locale.getDefault()).contains(term)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return containsTerm;
    }

    // ////////////////////////////////////////////////////////
    // ////////////////////// VOUCHER //////////////////////////
    // ////////////////////////////////////////////////////////

    public void requestUseVoucher(String voucherCode, KioskKitVoucherListener kioskKitVoucherListener) {
        // Null issue ids are passed through to the voucher request.
        requestUseVoucher(voucherCode, null, kioskKitVoucherListener);
    }

    public void requestUseVoucher(final String voucherCode, String[] issueIds, final KioskKitVoucherListener kioskKitVoucherListener) {
        _connectionHelper.useVouncherCode(voucherCode, issueIds, new VoucherListener() {

            @Override
            public void onVoucherFinished(String voucher, ConnectionError error) {
                // The listener is optional. When it is null the result is dropped.
                if (kioskKitVoucherListener != null) {
                    if (error.getType().equals(ConnectionError.ConnectionErrorType.NoError)) {
                        kioskKitVoucherListener.onUseVoucherCompleted(voucherCode);
                    } else {
                        kioskKitVoucherListener.onUseVoucherFailed(voucherCode, error);
                    }

                }

            }
        });
    }

    public void requestUpdateUserRights(final KioskKitUpdateUserRightsListener kioskKitUpdateUserRightsListener) {
        _connectionHelper.updateUserRights(new UpdateUserRightsListener() {

            @Override
            public void onUserRightsUpdated(boolean success) {
                // The listener is called without a null check, so it must be non-null.
                kioskKitUpdateUserRightsListener.onUserRightsUpdated(success);
            }
        });
    }

    // ////////////////////////////////////////////////////////
    // ////////////////////// ISSUE FINDERS //////////////////
    // ////////////////////////////////////////////////////////

    public void saveIssue(@Nullable Issue issue) {
        saveIssue(issue, true);
    }

    public void saveIssue(@Nullable Issue issue, boolean keepOldReadValues) {
        if (null != issue) {
            // An issue that is no longer available is removed, with its category links, instead of
            // being written.
            if (!isIssueAvailable(issue)) {
                deleteIssueAndLinks(issue);
            } else {
                // When keepOldReadValues is set, the stored copy's read flag is always carried
                // over. Its read date is carried over only when it is non-null, so a null stored
                // date never erases the incoming one.
                if (keepOldReadValues) {
                    Issue oldIssue = getIssue(issue.getId());
                    if (null != oldIssue) {
                        if (null != oldIssue.getReadDate()) {
                            issue.setReadDate(oldIssue.getReadDate());
                        }
                        issue.setRead(oldIssue.isRead());
                    }
                }

                // Writes to the issue DAO are serialized on the data controller instance, the same
                // lock used by saveIssues.
                synchronized (_dataController) {
                    _dataController.getIssueDao().createOrUpdate(issue);
                }
            }
        }
    }

    /**
     * Util method to save issues into the database. This saves or updates the list of {@link Issue} in the database.
     * 
     * @param issues
     *            the issue requested.
     */
    public void saveIssues(@Nullable List<Issue> issues) {
        saveIssues(issues, true);
    }

    /**
     * Util method to save issues into the database. This saves or updates the list of {@link Issue} in the database.
     * 
     * @param issues
     *            the issue requested.
     */
    public void saveIssues(@Nullable List<Issue> issues, boolean keepOldReadValues) {
        // This mutates the caller's list. Unavailable issues are removed through the iterator, so
        // the list must support removal. Afterwards the caller sees only the issues that were
        // saved. A null or empty list does nothing.
        if (null != issues && !issues.isEmpty()) {
            Iterator<Issue> iterator = issues.iterator();
            while (iterator.hasNext()) {
                Issue issue = iterator.next();
                // Issues that fail isIssueAvailable are deleted from the database together with
                // their category links, instead of being saved.
                if (!isIssueAvailable(issue)) {
                    iterator.remove();
                    deleteIssueAndLinks(issue);
                }
            }

            // A null trigger means the stored read date and read flag are overwritten by the
            // incoming values.
            Trigger trigger = null;
            if (keepOldReadValues) {
                trigger = new KeepOldReadValuesTrigger();
            }

            synchronized (_dataController) {
                _dataController.getIssueDao().createOrUpdate(issues, trigger);
            }
        }
    }

    private boolean isIssueAvailable(Issue issue) {
        // An acquired issue always counts as available. Otherwise an issue is unavailable only
        // when it is RemoveFromSale or SoldOut.
        return issue.isAcquired() || (IssueAvailability.RemoveFromSale != issue.getAvailability() && IssueAvailability.SoldOut != issue.getAvailability());
    }

    public List<Issue> getIssues(int limit) {
        return getIssues(limit, -1L, null);
    }

    /**
     * Obtain all the issues
     * 
     * @param limit
     *            "max" number of issue to retrieve
     * @param offset
     *            the index from which need to start to add elements
     * @return the list of issues
     */
    public List<Issue> getIssues(int limit, long offset) {
        return getIssues(limit, offset, null);
    }

    /**
     * Obtain issues in data controller
     * 
     * @param limit
     *            "max" number of issue to retrieve
     * @param equalCond
     *            map of constraint to respect: key = column name ; value = value to match
     * @return the list of issues
     */
    public List<Issue> getIssues(long limit, HashMap<String, Object> equalCond) {
        return getIssues(limit, -1, equalCond, IssueAvailability.All);
    }

    /**
     * Obtain issues in data controller
     * 
     * @param limit
     *            "max" number of issue to retrieve
     * @param offset
     *            the index from which need to start to add elements
     * @param equalCond
     *            map of constraint to respect: key = column name ; value = value to match
     * @return the list of issues
     */
    public List<Issue> getIssues(long limit, long offset, HashMap<String, Object> equalCond) {
        return getIssues(limit, offset, equalCond, IssueAvailability.All);
    }

    /**
     * Obtain issues in data controller
     *
     * @param limit
     *            "max" number of issue to retrieve
     * @param equalCond
     *            map of constraint to respect: key = column name ; value = value to match
     * @param availability
     *            value of constraint to respect (can be null --> no availability constraint)
     * @return the list of issues
     */
    public List<Issue> getIssues(long limit, HashMap<String, Object> equalCond, IssueAvailability availability) {
        return getIssues(limit, -1, equalCond, availability, "publicationDate", false);
    }

    /**
     * Obtain issues in data controller
     * 
     * @param limit
     *            "max" number of issue to retrieve
     * @param offset
     *            the index from which need to start to add elements
     * @param equalCond
     *            map of constraint to respect: key = column name ; value = value to match
     * @param availability
     *            value of constraint to respect (can be null --> no availability constraint)
     * @return the list of issues
     */
    public List<Issue> getIssues(long limit, long offset, HashMap<String, Object> equalCond, IssueAvailability availability) {
        return getIssues(limit, offset, equalCond, availability, "publicationDate", false);
    }

    /**
     * Obtain issues in data controller
     * 
     * @param limit
     *            "max" number of issue to retrieve
     * @param offset
     *            the index from which need to start to add elements
     * @param equalCond
     *            map of constraint to respect: key = column name ; value = value to match
     * @param availability
     *            value of constraint to respect (can be null --> no availability constraint)
     * @param orderByColumnName
     *            column used to order the result
     * @param ascending
     *            whether the order is ascending
     * @return the list of issues
     */
    @NonNull
    public List<Issue> getIssues(long limit, long offset, @Nullable HashMap<String, Object> equalCond, @Nullable IssueAvailability availability, @Nullable String orderByColumnName, boolean ascending) {
        // A caller-supplied map is changed in place: the "available" key may be added to it.
        if (null == equalCond) {
            equalCond = new HashMap<String, Object>();
        }

        // A null availability or All adds no constraint. ReadyForSale requires available = true.
        // Every other value maps to available = false.
        if (null != availability && IssueAvailability.All != availability) {
            if (IssueAvailability.ReadyForSale == availability) {
                equalCond.put("available", true);
            } else {
                // avoid all other cases by putting "available" on false
                equalCond.put("available", false);
            }
        }
        // Callers pass -1 for limit and offset to get every row. That value is handed to the DAO
        // unchanged.
        return _dataController.getIssueDao().query(equalCond, orderByColumnName, ascending, Long.valueOf(limit), Long.valueOf(offset));
    }

    /**
     * Category-issue links are deleted before the issue row. The result is true only when exactly
     * one issue row was deleted. The initial true is always overwritten.
     */
    private boolean deleteIssueAndLinks(Issue toRemove) {
        boolean deleted = true;

        _dataController.getCategoryIssueDao().delete("issueId", toRemove.getId());
        deleted = (1 == _dataController.getIssueDao().delete("id", toRemove.getId()));

        return deleted;
    }

    private boolean deleteIssue(Issue toRemove) {
        return (1 == _dataController.getIssueDao().delete("id", toRemove.getId()));
    }

    /**
     * Delete issues in data controller
     * 
     * @param toRemove
     *            list of {@link Issue} to remove in database.
     */
    public void deleteIssues(List<Issue> toRemove) {
        // Only the issue rows are deleted here. Category links are left in place, unlike with
        // deleteIssueAndLinks.
        for (Issue current : toRemove) {
            _dataController.getIssueDao().delete("id", current.getId());
        }
    }

    public Date getFirstDate() {
        Date date = null;

        // The sort is ascending by publicationDate, so the first element is the earliest
        // ready-for-sale issue. The result is null when there is none.
        List<Issue> firstIssueArray = getIssues(-1, -1, null, IssueAvailability.ReadyForSale, "publicationDate", true);

        if (firstIssueArray != null && firstIssueArray.size() >= 1) {
            Issue issue = firstIssueArray.get(0);
            date = issue.getPublicationDate();
        }

        return date;
    }

    public Issue getLastIssue() {
        Issue issue = null;

        // The sort is descending by publicationDate, so the first element is the most recent
        // ready-for-sale issue. The result is null when there is none.
        List<Issue> lastIssueArray = getIssues(-1, -1, null, IssueAvailability.ReadyForSale, "publicationDate", false);

        if (lastIssueArray != null && lastIssueArray.size() >= 1) {
            issue = lastIssueArray.get(0);
        }

        return issue;
    }

    /**
     * Obtain all the issues regardless their purchase status
     * 
     * @return the list of issues
     */
    public List<Issue> getAllIssues() {
        return getIssues(-1, -1);
    }

    /**
     * Obtain purchased issues in data controller
     * 
     * @return the list of purchased issues
     */
    public List<Issue> getPurchasedIssues() {
        HashMap<String, Object> equalCond = new HashMap<>();
        equalCond.put("acquired", true);
        return getIssues(-1, -1, equalCond, IssueAvailability.All, "publicationDate", false);
    }

    /**
     * Util method to get purchased issues which match the conditions and the titles of the given filter.
     * The parameters {@code offset} and {@code limit} can be <tt>null</tt>.
     *
     * @param filter
     *            the {@link PurchasedIssueFilter }, can be <tt>null</tt> and if so all the purchased issues will
     *            be returned.
     * @param offset
     *            offset of the request, can be <tt>null</tt>.
     * @param limit
     *            limit of the request, can be <tt>null</tt>.
     * @return the list of filtered issues
     */
    public List<Issue> getPurchasedIssues(@Nullable PurchasedIssueFilter filter, Long offset, Long limit) {
        List<Issue> issuesWithIds;
        // if null for filter, we will return all the purchased issues (no filtering).
        if (null != filter) {
            HashMap<String, Object> equalCond = new HashMap<>();
            equalCond.put("acquired", true);
            // The filter's conditions are added to acquired = true and matched together (AND) in
            // the query below.
            equalCond.putAll(filter.convertFilterObjectToConditionalAndDBMap());

            List<String> issuePurchased = _dataController.getIssueDao().querySelectDistinctRawAnd("id", equalCond, null, false);
            // Retrieve the ids of the issues matching the titles of the filter
            List<String> issueByFilteredTitle = _dataController.getIssueDao().querySelectDistinctRawOr("id", filter.getTitlesDBConditionMap(), null, false);

            // The result keeps only ids that are both purchased and filter-matching and under one
            // of the filtered titles. The set drops duplicate ids.
            Set<String> filteredIssues = new HashSet<String>(CollectionsUtils.intersection(issuePurchased, issueByFilteredTitle));
            issuesWithIds = getIssuesWithIds(filteredIssues, offset, limit);
        } else {
            // With a null filter, offset and limit are ignored and every purchased issue is
            // returned.
            issuesWithIds = getPurchasedIssues();
        }

        return issuesWithIds;
    }

    /**
     * Return all purchased issues which are filtered according with the specified filter. Can be <tt>null</tt> and so
     * return all the purchased issues.
     * 
     * @param filter
     *            the filter with the titles identifiers or categories
     * @return the list of filtered issues
     */
    public List<Issue> getPurchasedIssues(@Nullable PurchasedIssueFilter filter) {
        // -1 is passed for both offset and limit to request every filtered issue.
        return getPurchasedIssues(filter, Long.valueOf(-1L), Long.valueOf(-1L));
    }

    /**
     * Obtain purchased issues that are in the library
     * 
     * @return the list of purchased issues in the library
     */
    public List<Issue> getInLibraryIssues() {
        HashMap<String, Object> equalCond = new HashMap<>();
        equalCond.put("inLibrary", true);
        equalCond.put("acquired", true);
        return getIssues(-1, -1, equalCond, IssueAvailability.All, "publicationDate", false);
    }

    public long numberOfinLibraryIssues() {
        HashMap<String, Object> equalCond = new HashMap<>();
        equalCond.put("acquired", true);
        equalCond.put("inLibrary", true);
        // Only issues that are both acquired and in the library are counted, without loading them.
        return _dataController.getIssueDao().countQuery(equalCond, null);
    }

    /**
     * Obtain issues between two dates in the Database.
     * 
     * @param fromDate
     *            start of the publication date range
     * @param toDate
     *            end of the publication date range
     * @return List of issues between those two dates
     */
    public List<Issue> getIssuesBetweenDates(Date fromDate, Date toDate) {

        // The result is sorted by ascending publication date, with -1 as the row limit.
        return _dataController.getIssueDao().queryBetween("publicationDate", fromDate, toDate, "publicationDate", true, -1L);
    }

    // ////////////////////////////////////////////////////////
    // ////////////////////// SYNCHRONIZATION //////////////
    // ////////////////////////////////////////////////////////

    public void updateIssuesForMonthInDate(Date date) {
        // The request type and date are kept in fields. The callback below reads _issueRequestDate
        // when it fires, so a second call made before it fires changes the date that the first
        // callback uses.
        _issueRequest = ControllerIssueRequestType.ControllerIssueRequestMonth;
        _issueRequestDate = date;

        // This runs once at once with the given date, and again after the remote title list comes
        // back.
        updateIssueInDate(_issueRequestDate, Calendar.MONTH);

        Runnable task = new Runnable() {
            @Override
            public void run() {
                _connectionHelper.getAllTitles(new AllTitlesListener() {

                    @Override
                    public void onAllTitlesFinished(List<TitleInfo> allTitles, ConnectionError error) {
                        // This reads the field, not the date parameter, and runs whether or not
                        // the title fetch returned an error.
                        updateIssueInDate(_issueRequestDate, Calendar.MONTH);
                    }
                });
            }
        };
        executeDPConnectionTask(task);
    }

    public void updateIssuesForYearInDate(Date date) {
        // Unlike the month variant, this starts no remote title fetch. updateIssueInDate is only
        // called with the local data.
        _issueRequest = ControllerIssueRequestType.ControllerIssueRequestYear;
        _issueRequestDate = date;

        updateIssueInDate(date, Calendar.YEAR);
    }

    private void updateIssueInDate(final Date date, final int timeInterval) {
    }

    // ////////////////////////////////////////////////////////
    // ////////////////////// ISSUES HELPERS //////////////////
    // ////////////////////////////////////////////////////////

    /**
     * Return an issue which has the passed id
     * 
     * @param issueId
     *            id of the issue
     * @return the issue, or <tt>null</tt> if none is found
     */
    public Issue getIssue(String issueId) {
        Issue issue = null;
        // A null or empty id returns null without querying. If several rows share the id, the
        // first is returned.
        if (issueId != null && issueId.length() > 0) {
            List<Issue> issues = _dataController.getIssueDao().queryEqual("id", issueId);

            if (issues.size() > 0) {
                issue = issues.get(0);
            }
        }

        return issue;
    }

    public List<Issue> getIssueForTitleWithId(String titleId) {
        List<Issue> issues = new ArrayList<Issue>();

        // The result is never null. It is empty when the id is empty, no title matches, or the
        // title has no issues. Only the first matching title is used.
        if (TextUtils.isEmpty(titleId) == false) {
            List<Title> titles = _dataController.getTitleDao().queryEqual("id", titleId);

            if (titles.size() > 0 && titles.get(0).getIssues().size() > 0) {
                Collection<Issue> issuesCollection = titles.get(0).getIssues();

                issues.addAll(issuesCollection);
            }
        }

        return issues;
    }


    /**
     * A null or empty titleId returns an empty list without querying. Results are newest
     * publicationDate first, capped at limit.
     */
    public List<Issue> getIssueForTitleWithIdAndlimit(String titleId, int limit)
    {
        List<Issue> issues = new ArrayList<>();
        if (!TextUtils.isEmpty(titleId))
        {
            final HashMap<String, Boolean> orderByWithColumnNameAndAscending = new HashMap<>();
            orderByWithColumnNameAndAscending.put("publicationDate", false);
            List<String> titleIds = new ArrayList<String>();
            titleIds.add(titleId);
            issues = _dataController.getIssueDao().query("titleBundleId", titleIds, orderByWithColumnNameAndAscending, (long) limit);
        }
        return issues;
    }

    /**
     * Null and empty SKUs are dropped before the query. Results are ordered by SKU, descending.
     */
    public List<Issue> getIssuesWithSkus(Set<String> skus) {
        List<Object> skusTmp = new ArrayList<>();
        for (String sku : skus) {
            if (sku != null && sku.length() > 0) {
                skusTmp.add(sku);
            }
        }
        List<Issue> issues = _dataController.getIssueDao().query("sku", skusTmp, "sku", false, null);
        return issues;
    }

    public List<Issue> getIssuesWithIds(Set<String> ids) {
        // Passes -1 for both offset and limit, the same values other unbounded queries in this
        // class use.
        return getIssuesWithIds(ids, Long.valueOf(-1), Long.valueOf(-1));
    }

    /**
     * Takes offset before limit, while the DAO call below receives limit before offset.
     */
    public List<Issue> getIssuesWithIds(Set<String> ids, Long offset, Long limit) {
        List<Object> idsTmp = new ArrayList<>();
        for (String id : ids) {
            if (id != null && id.length() > 0) {
                idsTmp.add(id);
            }
        }
        HashMap<String, Boolean> orderByWithColumnNameAndAscending = new HashMap<>();
        orderByWithColumnNameAndAscending.put("publicationDate", false);
        return _dataController.getIssueDao().query("id", idsTmp, orderByWithColumnNameAndAscending, limit, offset);
    }

    public List<Issue> getIssuesWithIds(Set<String> ids, HashMap<String, Boolean> orderByWithColumnNameAndAscending) {
        List<Object> idsTmp = new ArrayList<>();
        for (String id : ids) {
            if (id != null && id.length() > 0) {
                idsTmp.add(id);
            }
        }

        return _dataController.getIssueDao().query("id", idsTmp, orderByWithColumnNameAndAscending, null);
    }

    /**
     * Returns the first stored issue with this SKU, or null when the SKU is null, empty or not
     * found.
     */
    public Issue getIssueWithSku(String sku) {
        Issue issue = null;

        if (sku != null && sku.length() > 0) {
            List<Issue> issues = _dataController.getIssueDao().queryEqual("sku", sku);
            if (issues.size() > 0) {
                issue = issues.get(0);
            }
        }

        return issue;
    }

    /**
     * Returns the total number of purchased issues.
     *
     * @return The number of purchased issues.
     */
    public long numberOfPurchasedIssues()
    {
        // Counts issues flagged acquired.
        HashMap<String, Object> equalCond = new HashMap<String, Object>();
        equalCond.put("acquired", true);
        return _dataController.getIssueDao().countQuery(equalCond, null);
    }

    /**
     * Tells whether we have already an issue in the database.
     *
     * @return <code>true</code> if the issue is in the database, <code>false</code> otherwise.
     */
    public boolean isIssueInDatabase(String issueId)
    {
        HashMap<String, Object> equalCond = new HashMap<String, Object>();
        equalCond.put("id", issueId);
        return _dataController.getIssueDao().countQuery(equalCond, null) > 0;
    }

    /**
     * Clear all differences from a list of issues
     *
     * @param issueList the list of issues to clear.
     */
    private void clearDifferencesForIssues(@NonNull List<Issue> issueList)
    {
        if (issueList != null && !issueList.isEmpty())
        {
            // Despite the name, every issue in the list is deleted by id in one batch. The fresh
            // copies are saved afterwards by updateIssues. Any failure, including a null deleter,
            // is only printed and the commit is skipped.
            final SuperDao<Issue, String>.Deleter deleter = _dataController.getIssueDao().buildDeleter("id", true);
            try
            {
                if (deleter == null)
                {
                    throw new RuntimeException("Couldn't create the deleter, :(");
                }
                for (Issue issue : issueList)
                {
                    deleter.delete(issue.getId());
                }
                deleter.commit();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Delete a category.
     *
     * @param category the category to delete.
     */
    private void deleteCategory(@Nullable final Category category)
    {
        if (category != null)
        {
            List<Category> categoryList = new ArrayList<Category>();
            categoryList.add(category);
            deleteCategories(categoryList);
        }
    }


    /**
     * Delete a list of categories.
     * Note that links and the categories are removed.
     *
     * @param categoryList the list of categories to delete.
     */
    private void deleteCategories(@NonNull List<Category> categoryList)
    {
        if (categoryList != null && !categoryList.isEmpty())
        {
            // Removes the category rows together with their issue and title links, all keyed by
            // the category id, in one batch per table.
            final SuperDao<Category, String>.Deleter deleter = _dataController.getCategoryDao().buildDeleter("id", true);
            final SuperDao<CategoryIssue, String>.Deleter categoryIssueDeleter = _dataController.getCategoryIssueDao().buildDeleter("categoryId", true);
            final SuperDao<CategoryTitle, String>.Deleter categoryTitleDeleter = _dataController.getCategoryTitleDao().buildDeleter("categoryId", true);
            try
            {
                if (deleter == null || categoryIssueDeleter == null || categoryTitleDeleter == null)
                {
                    throw new RuntimeException("Couldn't create the deleter, :(");
                }

                for (Category category : categoryList)
                {
                    deleter.delete(category.getId());
                    categoryIssueDeleter.delete(category.getId());
                    categoryTitleDeleter.delete(category.getId());
                }
                deleter.commit();
                categoryIssueDeleter.commit();
                categoryTitleDeleter.commit();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Delete all root categories (and sub-categories recursively).
     */
    private void deleteAllRootCategories()
    {
        // Root categories are those whose categoryParentId is null.
        List<Category> categories = _dataController.getCategoryDao().queryIsNullWithProjection("categoryParentId", new Long(0), "id");
        deleteCategoriesAndChildren(categories);
    }

    /**
     * Delete root categories that are not in the parameter <code>categoryList</code> (and sub-categories recursively).
     *
     * @param categoryList the list of new root categories.
     */
    private void deleteNonPresentRootCategories(@NonNull List<Category> categoryList)
    {
        List<Category> categories = _dataController.getCategoryDao().queryIsNullWithProjection("categoryParentId", new Long(0), "id");
        List<Category> categoriesToDelete = new ArrayList<Category>();

        for (Category c : categories)
        {
            // Membership uses Category.equals on rows loaded with only the "id" column.
            if (!categoryList.contains(c))
            {
                categoriesToDelete.add(c);
            }
        }

        deleteCategoriesAndChildren(categoriesToDelete);
    }


    /**
     * Delete sub-categories of a specific parent category that are not in the parameter <code>categoryList</code> (and sub-categories recursively).
     *
     * @param categoryList     the list of new sub-categories.
     * @param categoryParentId the parent category.
     */
    private void deleteNonPresentCategoriesOfParent(@NonNull List<Category> categoryList, String categoryParentId)
    {
        List<Category> categories = _dataController.getCategoryDao().queryEqualWithProjection("categoryParentId", categoryParentId, "id");
        List<Category> categoriesToDelete = new ArrayList<Category>();

        for (Category c : categories)
        {
            if (!categoryList.contains(c))
            {
                categoriesToDelete.add(c);
            }
        }

        deleteCategoriesAndChildren(categoriesToDelete);
    }

    /**
     * Recursive method to delete all children (and sub-children) of a list of categories.
     *
     * @param categoriesParent list in which categories's children should be deleted.
     */
    private void deleteCategoriesAndChildren(@NonNull List<Category> categoriesParent)
    {
        // Each parent's deletion is queued before its subcategories are fetched from the database.
        // The recursion handles the children first, and this level commits last. If anything
        // throws, this level's deletions are not committed.
        final SuperDao<Category, String>.Deleter deleter = _dataController.getCategoryDao().buildDeleter("id", true);
        try
        {
            if (deleter == null)
            {
                throw new RuntimeException("Couldn't create the deleter, :(");
            }
            List<Category> subCategories = new ArrayList<Category>();
            List<Category> categoriesWithItems = new ArrayList<Category>();
            for (Category categoryParent : categoriesParent)
            {
                deleter.delete(categoryParent.getId());

                // A category with subcategories never has its own item links removed here. Links
                // are removed only for categories with no subcategories and at least one item.
                if (categoryParent.getSubcategoriesCount() > 0)
                {
                    subCategories.addAll(getSubcategoriesIdsForCategoryFromDatabase(categoryParent.getId(), 0));
                }
                else if (categoryParent.getItemsCount() > 0)
                {
                    //delete the link in categoryTitle and categoryIssue, as the category will be deleted anyway.
                    categoriesWithItems.add(categoryParent);
                }
            }

            if (!subCategories.isEmpty())
            {
                deleteCategoriesAndChildren(subCategories);
            }

            if (!categoriesWithItems.isEmpty())
            {
                deleteLinksForCategories(categoriesWithItems);
            }

            deleter.commit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Delete the links between a <code>category</code> and its children.
     * <code>category</code>should have at least 1 item (title or issue).
     *
     * @param category the category whose links are deleted.
     */
    private void deleteLinksForCategory(@NonNull Category category)
    {
        if (category != null)
        {
            _dataController.getCategoryIssueDao().delete("categoryId", category.getId());
            _dataController.getCategoryTitleDao().delete("categoryId", category.getId());
        }
    }

    /**
     * Delete all link between a list of <code>category</code> and its children.
     *
     * @param categoryList the categories whose links are deleted.
     */
    private void deleteLinksForCategories(@NonNull List<Category> categoryList)
    {
        if (categoryList != null && !categoryList.isEmpty())
        {
            final SuperDao<CategoryIssue, String>.Deleter categoryIssueDeleter = _dataController.getCategoryIssueDao().buildDeleter("categoryId", true);
            final SuperDao<CategoryTitle, String>.Deleter categoryTitleDeleter = _dataController.getCategoryTitleDao().buildDeleter("categoryId", true);
            try
            {
                if (categoryIssueDeleter == null || categoryTitleDeleter == null)
                {
                    throw new RuntimeException("Couldn't create the deleter, :(");
                }
                for (Category category : categoryList)
                {
                    categoryIssueDeleter.delete(category.getId());
                    categoryTitleDeleter.delete(category.getId());
                }

                categoryIssueDeleter.commit();
                categoryTitleDeleter.commit();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Goes through the list path with cleanup enabled, so the stored copy of this issue is deleted
     * and saved again. Returns null for a null issueInfo or when nothing was produced.
     */
    @Nullable
    private Issue updateIssueInDatabase(@NonNull final Title title, @Nullable IssueInfo issueInfo)
    {
        Issue issue = null;
        if (issueInfo != null)
        {
            List<IssueInfo> issueInfoList = new ArrayList<IssueInfo>();
            issueInfoList.add(issueInfo);

            final List<Issue> updatedIssues = updateIssuesInDatabase(title, issueInfoList, true);

            if (!updatedIssues.isEmpty())
            {
                issue = updatedIssues.get(0);
            }
        }
        return issue;
    }

    /**
     * A null or empty list touches nothing in the database and returns a new empty list.
     */
    @NonNull
    private List<Issue> updateIssuesInDatabase(@NonNull Title title, @Nullable List<IssueInfo> issueInfoList, final boolean shouldCleanupIssues)
    {
        List<Issue> issuesToSave;
        if (issueInfoList != null && !issueInfoList.isEmpty())
        {
            /*Transformation of IssueInfo to Issue*/
            final IssueInfosToIssuesTransformer issueInfosToIssuesTransformer = new IssueInfosToIssuesTransformer(title, issueInfoList);
            issueInfosToIssuesTransformer.transform();

            issuesToSave = issueInfosToIssuesTransformer.getIssuesToSave();
            final List<Source> sourcesToSave = issueInfosToIssuesTransformer.getSourcesToSave();
            final Set<String> skusToUpdate = issueInfosToIssuesTransformer.getSkusToUpdate();
            updateIssues(issueInfoList, shouldCleanupIssues, issuesToSave, sourcesToSave, skusToUpdate);
        }
        else
        {
            issuesToSave = new ArrayList<>();
        }
        return issuesToSave;
    }

    /**
     * Builds a sku-to-price map; items with a null SKU are skipped. A repeated SKU keeps the last
     * price: [A->1.99, A->2.99] gives A the price 2.99. Issues whose SKU is missing from the map
     * keep their current price.
     */
    private void updatePrices(List<ItemData> skuPrices, List<Issue> issuesToUpdate)
    {
        // Convert the List<ItemData> to map (sku -> price)
        Map<String, String> itemsSkuPrice = new HashMap<String, String>();
        for (int i = 0; i < skuPrices.size(); i++)
        {
            ItemData item = skuPrices.get(i);
            if (item != null && item.getSku() != null)
            {
                itemsSkuPrice.put(item.getSku(), item.getPrice());
            }
        }

        if (issuesToUpdate.size() > 0)
        {
            // For each issue retrieve the skus price and set the issue price
            for (Issue issue : issuesToUpdate)
            {
                if (issue != null && issue.getSku() != null)
                {
                    // Get issue price
                    String itemPrice = itemsSkuPrice.get(issue.getSku());
                    if (itemPrice != null)
                    {
                        // Set the issue's price
                        issue.setPrice(itemPrice);
                    }
                }
            }
        }
    }

    /**
     * Runs in a fixed order. Stale sources go first, then (optionally) the stored copies of these
     * issues, then the fresh issues, then their sources. Issues are saved exactly once: inside the
     * price callback when prices arrive, otherwise by the fallback below.
     */
    private void updateIssues(final List<IssueInfo> issueInfoList, final boolean shouldCleanupIssues, final List<Issue> issuesToSave, final List<Source> sourcesToSave, final Set<String> skusToUpdate)
    {
        clearDifferencesForSources(issueInfoList);
        if (shouldCleanupIssues)
        {
            clearDifferencesForIssues(issuesToSave);
        }
        // Also the monitor the calling thread waits on until the price callback signals
        // completion.
        final AtomicBoolean issuesSaved = new AtomicBoolean(false);
        if (skusToUpdate != null && !skusToUpdate.isEmpty())
        {

            final AtomicBoolean pricesAlreadyRetrieved = new AtomicBoolean(false);
            retrievePrice(skusToUpdate, new KioskKitRetrievePriceListener() {
                @Override
                public void onPricesRetrieved(List<ItemData> itemDatas, ConnectionError error)
                {
                    // Prices are applied only on NoError with a non-empty list. Any other outcome
                    // still ends the wait, and the issues are then saved without prices.
                    if(error.getType() == ConnectionError.ConnectionErrorType.NoError && itemDatas != null && !itemDatas.isEmpty())
                    {
                        updatePrices(itemDatas, issuesToSave);
                        saveIssues(issuesToSave);
                        issuesSaved.set(true);
                    }
                    /* Notify that operation is finished*/
                    synchronized (issuesSaved)
                    {
                        // Set inside the lock before notifying. A callback that already ran
                        // synchronously inside retrievePrice is then seen by the check below, and
                        // the wait is skipped.
                        pricesAlreadyRetrieved.set(true);
                        issuesSaved.notifyAll();
                    }
                }
            });

            /* Wait for the price's operation finished*/
            if (!pricesAlreadyRetrieved.get())
            {
                synchronized (issuesSaved)
                {
                    try
                    {
                        issuesSaved.wait();
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
            }



        }
        // Covers three cases: no SKUs to price, a store error, or an empty price list.
        if (!issuesSaved.get())
        {
            /*if no skus or don't get price from store*/
            saveIssues(issuesToSave);
        }
        saveSources(sourcesToSave);

        // After saving, every issue without a sources collection gets an empty "sources" foreign
        // collection assigned, so getForeignSources is no longer null for these issues.
        for (final Issue currentIssue : issuesToSave)
        {
            if(currentIssue.getForeignSources() == null)
            {
                _dataController.getIssueDao().assignEmptyForeignCollection(currentIssue, "sources");
            }
        }
    }

    /**
     * A title already in the database is returned as stored. The fields of t are applied only when
     * no stored title exists.
     */
    protected Title transformTitleInfoToTitle(final TitleInfo t)
    {
        final String titleId = t.getId();
        Title title = getTitleWithId(titleId);
        if(title == null)
        {
            title = Title.getTitleFromTitleInfo(t);
        }
        return title;
    }

    protected List<Title> transformTitleInfoToTitle(final List<TitleInfo> tList)
    {
        List<Title> cList = new ArrayList<Title>();
        if(tList != null && !tList.isEmpty())
        {
            for( TitleInfo t : tList)
            {
                cList.add(transformTitleInfoToTitle(t));
            }
        }
        return cList;
    }

    /**
     * With MULTIPLE_TITLES_SUBSCRIPTIONS, user subscriptions are requested once for the whole
     * application here. Otherwise they are requested per title inside the loop.
     * DONT_REQUEST_USER_SUBSCRIPTIONS disables both.
     */
    @NonNull
    private List<Title> updateTitlesInDatabase(final List<TitleInfo> allTitles)
    {
    	final Set<String> skuSet = new HashSet<String>();
    	if(!DONT_REQUEST_USER_SUBSCRIPTIONS 
    			&& MULTIPLE_TITLES_SUBSCRIPTIONS) {
    		requestApplicationUserSubscriptions();
    	}
    	
        final List<Title> titlesToSave = new ArrayList<Title>();
        for (final TitleInfo titleInfo : allTitles)
        {
            Title title = Title.getTitleFromTitleInfo(titleInfo);
            
            boolean containsSubscription = false;
           
            final List<Product> productsToSave = new ArrayList<Product>();
            // Products are looked up by id first, so a known product is updated in place rather
            // than created again. Every non-empty SKU is collected for the price refresh after the
            // loop.
            for (final ProductInfo productInfo : titleInfo.getProducts())
            {
            	Product parentSubscriptionProduct = getProductWithId(productInfo.getProductId());
            	if (parentSubscriptionProduct == null)
            	{
            		parentSubscriptionProduct = Product.getProductFromProductInfo(productInfo, title);
            	}
            	else
            	{
            		parentSubscriptionProduct.updateProductFromProductInfo(productInfo, title);
            	}
            	
            	if(!TextUtils.isEmpty(parentSubscriptionProduct.getSku()))
            	{
        			skuSet.add(parentSubscriptionProduct.getSku());
        		}            	
            	
            	productsToSave.add(parentSubscriptionProduct);

                if(productInfo.getSubscriptionProducts() != null)
                {
                    for(ProductInfo productInfoSubscription : productInfo.getSubscriptionProducts())
                    {
                        Product subscriptionProduct = getProductWithId(productInfoSubscription.getProductId());
                        if (subscriptionProduct == null)
                        {
                            subscriptionProduct = Product.getProductFromProductInfo(productInfoSubscription, title);
                        }
                        else
                        {
                            subscriptionProduct.updateProductFromProductInfo(productInfoSubscription, title);
                        }
                        if(!TextUtils.isEmpty(subscriptionProduct.getSku()))
                    	{
                			skuSet.add(subscriptionProduct.getSku());
                		}
                        // Each subscription product is linked to the product that lists it as a
                        // subscription.
                        subscriptionProduct.setSubscriptionFamily(parentSubscriptionProduct);
                        productsToSave.add(subscriptionProduct);
                        containsSubscription = true;
                    }
                }
            }
            
            // The title is saved before its products, which are built with a reference to it.
            saveTitle(title);
            saveProducts(productsToSave, true);
            
            // Once subscription products are saved, the title is read back from the database
            // instead of using the instance built from TitleInfo.
            if (containsSubscription)
            {
                title = getTitleWithId(titleInfo.getId());
            }
            titlesToSave.add(title);

        	if(title.getId() != null)
        	{
                if(!UPDATED_ONLY_TITLES)
                {
                    // Issue requests are asynchronous, one per title. Each callback reports either
                    // an issue-list update or NoIssuesError on its own, so listeners can be
                    // notified once per title.
                    requestIssuesForTitleWithId(title.getId(), new KioskKitIssuesListener()
                    {
                        @Override
                        public void onIssuesUpdated(Title title, List<Issue> issues, ConnectionError error)
                        {
                            if (error.getType() == ConnectionError.ConnectionErrorType.NoError)
                            {
                                if (issues.size() != 0)
                                {
                                    performIssueListUpdated();
                                }
                                else
                                {
                                    performError(_connectionErrorFactory.getError(ConnectionError.ConnectionErrorType.NoIssuesError));
                                }
                            }
                            else
                            {
                                performError(error);
                            }
                        }
                    });
                }

				if (!DONT_REQUEST_USER_SUBSCRIPTIONS 
						&& !MULTIPLE_TITLES_SUBSCRIPTIONS) {
					requestUserSubscriptionsForTitleId(title.getId());
				}
        	}
        } 
        
        // Runs after all titles and products of this batch are saved.
        final int nOfDeleteItem = deleteAutoProducts();
        if(LOG_ENABLE)
    	{
            Log.e("KioskKitController", " autoProduct deletion : "+nOfDeleteItem);
    	}
        
        // An empty title list is reported as NoTitlesError, but the price refresh and
        // pending-subscription steps below still run.
        if (allTitles.size() == 0)
        {
            performError(_connectionErrorFactory.getError(ConnectionError.ConnectionErrorType.NoTitlesError));

        }
        else
        {
            performTitlesUpdated();
        }
        // Prices are refreshed once, for the SKUs of every title in the batch.
        KioskKitProductController.getInstance().updatePricesForProducts(_context, skuSet);
        
        // Every pending subscription purchase is sent to the current account as its own connection
        // task. If loading or scheduling throws, all pending purchases are cleared, and any tasks
        // already scheduled still run.
        try {
        	final List<PurchaseData> subscriptionsPurchasing = loadSubscriptionsPurchasing();
        	for (final PurchaseData subscriptionPurchased : subscriptionsPurchasing) {
        		final Runnable task = new Runnable() {
        			    			
        			@Override
        			public void run() {
        				final OnSubscriptionAddedListener onSubscriptionAddedListener = createOnSubscriptionAddedListener(null);
                        _connectionHelper.addSubscriptionToCurrentAccount(subscriptionPurchased.getSubscriptionId(), subscriptionPurchased.getTitleId(), subscriptionPurchased.getReceipJson(), subscriptionPurchased.getSignature(), subscriptionPurchased.getApiVersion(), subscriptionPurchased.isSandboxMode(), onSubscriptionAddedListener);    				
        			}
        		};
        		executeDPConnectionTask(task);
        	}
        } catch (Exception e) {
        	e.printStackTrace();
        	clearSuscriptionsPurchasing();
        }
        
        return titlesToSave;
    }

    private void saveTitle(Title title)
    {
        // Title writes are serialized on the data controller instance.
        synchronized (_dataController)
        {
            final SuperDao titleDao = _dataController.getTitleDao();
            titleDao.createOrUpdate(title);
        }
    }

    private void saveTitles(List<Title> titles)
    {
        synchronized (_dataController)
        {
            final SuperDao titleDao = _dataController.getTitleDao();
            titleDao.createOrUpdate(titles);
        } 
    }

    /**
     * Uses the non-short-circuit &, so every issue and product deletion is attempted even after
     * one fails. The result is true only if all of them succeeded and the title row was removed.
     */
    private boolean deleteTitle(Title toRemove)
    {
        boolean result = true;

        List<Issue> issuesToDelete = toRemove.getIssues();
        for (Issue i : issuesToDelete)
        {
            result = result & deleteIssueAndLinks(i);
        }

        List<Product> ProductsToDelete = toRemove.getProducts();
        for (Product p : ProductsToDelete)
        {
            result = result & deleteProduct(p);

        }

        // ">" binds tighter than "&": this is result & (deletedRows > 0).
        result = result & _dataController.getTitleDao().delete("id", toRemove.getId()) > 0;
        return result;
    }

    @NonNull
    public List<Title> getTitles(final Long limit , final Long offset)
    {
        return _dataController.getTitleDao().fetchAll(limit, offset);
    }

    public List<Title> getTitles()
    {
        return _dataController.getTitleDao().fetchAll();
    }

    public List<Title> getTitlesSortedByName(final boolean ascending) {
        return getTitlesWithConditions(null, ascending);
    }

    @NonNull
    public List<Title> getTitlesWithConditions(@Nullable final HashMap<String, Object> equalConditions, final boolean ascending)
    {
        // Sorted by name. A null map is passed through unchanged to the DAO query.
        return _dataController.getTitleDao().query(equalConditions, "name", ascending, Long.valueOf(-1), Long.valueOf(-1));
    }

    /**
     * Returns the first title with this id, or null for an empty id or no match.
     */
    public Title getTitleWithId(@NonNull final String titleId)
    {
        Title title = null;
        if (!TextUtils.isEmpty(titleId))
        {
            final List<Title> titles = _dataController.getTitleDao().queryEqual("id", titleId);
            if (titles.size() > 0)
            {
                title = titles.get(0);
            }
        }
        return title;
    }

    @NonNull
    public List<Title> getTitlesWithPurchases() {
        return getTitlesWithPurchases(Long.valueOf(-1), Long.valueOf(-1));
    }

    @NonNull
    public List<Title> getTitlesWithPurchases(Long limit, Long offset) {
        HashMap<String, Object> equalCond = new HashMap<String, Object>();
        equalCond.put("acquired", true);
        // Distinct title ids of acquired issues, then the titles with those ids, paged by limit
        // and offset.
        List<String> titleIds = _dataController.getIssueDao().querySelectDistinctRawAnd("titleBundleId", equalCond, null, true);
        List<Title> titles = _dataController.getTitleDao().query("id", titleIds, null, limit, offset);
        return titles;
    }


    /**************************************************************************************************************
     ********************************************    GET TITLES METHODS    ************************************
     **************************************************************************************************************/

    private void clearDifferencesForTitles(@NonNull List<TitleInfo> newTitles) {
        // Reconciles stored titles with the incoming list. Stored titles present in it are
        // overwritten with the incoming data, the others are deleted, and incoming titles not yet
        // stored are not added. Example: stored A, B with incoming B, C saves B, deletes A and
        // ignores C. If newTitles holds duplicate ids, the last one wins.
        HashMap<String, TitleInfo> newTitlesMap = new HashMap<>();
        List<Title> currentTitles = getTitles();
        List<Title> titlesToDelete = new ArrayList<>();
        List<Title> titlesToSave = new ArrayList<>();

        for (TitleInfo newTitle : newTitles) {
            newTitlesMap.put(newTitle.getId(), newTitle);
        }

        for (Title currentTitle : currentTitles) {
            if (newTitlesMap.containsKey(currentTitle.getId())) {
                titlesToSave.add(Title.getTitleFromTitleInfo(newTitlesMap.get(currentTitle.getId())));

            } else {
                titlesToDelete.add(currentTitle);
            }
        }

        //We save only updated titles
        if (!titlesToSave.isEmpty()) {
            saveTitles(titlesToSave);
        }

        //We delete the titles that are no longer present
        for (Title title : titlesToDelete) {
            deleteTitle(title);
        }

        Log.d("KioskKitController", "Title update : " + titlesToSave.size() + " updated, " + titlesToDelete.size() + " removed.");
    }

    private void updateTitles(@NonNull List<TitleInfo> newTitles) {
        // Works like clearDifferencesForTitles, but nothing is deleted. Incoming titles that are
        // not stored yet are still ignored.
        HashMap<String, TitleInfo> newTitlesMap = new HashMap<>();
        List<Title> currentTitles = getTitles();
        List<Title> titlesToSave = new ArrayList<>();

        for (TitleInfo newTitle : newTitles) {
            newTitlesMap.put(newTitle.getId(), newTitle);
        }

        for (Title currentTitle : currentTitles) {
            if (newTitlesMap.containsKey(currentTitle.getId())) {
                titlesToSave.add(Title.getTitleFromTitleInfo(newTitlesMap.get(currentTitle.getId())));

            }
        }

        //We save only updated titles
        if (!titlesToSave.isEmpty()) {
            saveTitles(titlesToSave);
        }

        Log.d("KioskKitController", "Title update : " + titlesToSave.size() + " updated.");
    }

    /**************************************************************************************************************
     ********************************************      PRODUCTS METHODS    ***************************************
     **************************************************************************************************************/

    protected final void saveProduct(@Nullable Product product) {
        saveProduct(product, false);
    }

    protected final void saveProduct(@Nullable Product product, boolean keepSubscribedInfos) {
        // Products with a null interval, or with exactly "Unlimited" (the comparison is
        // case-sensitive), are never stored. A null product is ignored.
        if (product != null && product.getSubscriptionInterval() != null && !product.getSubscriptionInterval().contentEquals("Unlimited")) {
            if (keepSubscribedInfos) {
                // Keeps the subscription flag if necessary
                if (!product.isSubscribed()) {
                    Product oldProduct = getProductWithId(product.getId());
                    if (oldProduct != null) {
                        product.setSubscribed(oldProduct.isSubscribed());
                    }
                }
            }
            // Writes lock on _dataController, so saves from different threads are serialized.
            synchronized (_dataController) {
                _dataController.getProductDao().createOrUpdate(product);
            }
        }
    }

    protected final void saveProducts(@Nullable List<Product> products) {
        saveProducts(products, false);
    }

    /**
     * Proceeds to create or update the given products that have a limited subscription interval
     *
     * @param products            The product set to save
     * @param keepSubscribedInfos Should the subscription flag be kept
     */
    protected final void saveProducts(@Nullable List<Product> products, boolean keepSubscribedInfos) {
        if (products != null && !products.isEmpty()) {
            // Only products with a non "Unlimited" subscription interval are saved
            List<Product> productsToSave = new ArrayList<>();
            // This uses the same filter as saveProduct. The filtered list may end up empty and is
            // still passed on.
            for (Product product : products) {
                if (product.getSubscriptionInterval() != null && !product.getSubscriptionInterval().contentEquals("Unlimited")) {
                    productsToSave.add(product);
                }
            }

            // Saves the new products
            synchronized (_dataController) {
                // With keepSubscribedInfos, the subscription flag is left to
                // KeepProductSubscribedValueTrigger instead of the per-product lookup used by
                // saveProduct.
                if (keepSubscribedInfos) {
                    _dataController.getProductDao().createOrUpdate(productsToSave, new KeepProductSubscribedValueTrigger());
                } else {
                    _dataController.getProductDao().createOrUpdate(productsToSave);
                }
            }
        }
    }

    /**
     * Proceeds to delete this product from database.
     * It will also remove all products linked to it (see {@link Product#getSubscriptions()})
     *
     * @param toRemove The Product to delete
     * @return True if the propagation has succeeded, False otherwise
     */
    private boolean deleteProduct(Product toRemove) {
        // Linked products are deleted depth-first, before the product itself. A product with a
        // null id is not deleted, but the method still returns true if all of its links were
        // removed.
        boolean result = true;

        Collection<Product> productsToDelete = toRemove.getSubscriptions();
        for (Product p : productsToDelete) {
            // Because of the short-circuit, after the first linked product fails to delete, the
            // remaining linked products are not attempted and result stays false.
            if (result && deleteProduct(p)) {
                result = true;
            } else {
                result = false;
            }
        }

        if (toRemove.getId() != null) {
            // Success requires exactly one row with this id to be removed. If a linked deletion
            // failed, the product itself is kept.
            if (result && _dataController.getProductDao().delete("id", toRemove.getId()) == 1) {
                result = true;
            } else {
                result = false;
            }
        }

        return result;
    }

    public List<Product> getAllSubscribedProducts() {
        return _dataController.getProductDao().queryEqual("isSubscribed", true);
    }

    /**
     * Proceeds to delete all auto generated products
     *
     * @return The deleted element count
     */
    private int deleteAutoProducts() {
        // Ids are matched by prefix, so every product whose id starts with "auto" is removed.
        return _dataController.getProductDao().deleteBeginWith("id", "auto");
    }

    public List<Product> getAllProducts() {
        return _dataController.getProductDao().fetchAll();
    }

    /**
     * @param productId A valid product id
     * @return Null if the product doesn't exist
     */
    public Product getProductWithId(@NonNull String productId) {
        Product product = null;

        // Despite @NonNull, an empty id returns null without running a query. If several rows
        // share the id, only the first is returned.
        if (!TextUtils.isEmpty(productId)) {
            List<Product> products = _dataController.getProductDao().queryEqual("id", productId);
            if (products.size() > 0) {
                product = products.get(0);
            }
        }

        return product;
    }

    /**
     * @param sku A valid product sku
     * @return Null if the product doesn't exist
     */
    public Product getProductWithSku(@NonNull String sku) {
        Product product = null;

        // An empty sku returns null without running a query. If several rows share the sku, only
        // the first is returned.
        if (!TextUtils.isEmpty(sku)) {
            List<Product> products = _dataController.getProductDao().queryEqual("sku", sku);
            if (products.size() > 0) {
                product = products.get(0);
            }
        }

        return product;
    }

    /**
     * @param typeOfIssue A valid type
     * @return The first product (ordered by id) that corresponds to the Issue type, or null
     */
    public Product getProductWithTypeOfIssue(@NonNull String typeOfIssue) {
        HashMap<String, Object> equalCond = new HashMap<>();
        equalCond.put("typeOfIssue", typeOfIssue);

        // Rows are ordered by id, ascending, and only the first one is used.
        List<Product> products = _dataController.getProductDao().query(equalCond, "id", true, 1L, -1L);

        Product result = null;

        if (products != null && !products.isEmpty())
            result = products.get(0);

        return result;
    }

    /**
     * @return True if there is at least 1 subscription available.
     * @see ConnectionGlobals.ProductKind#Subscription
     */
    public boolean hasSubscriptions() {
        HashMap<String, Object> andEquals = new HashMap<>();
        andEquals.put("kind", ConnectionGlobals.ProductKind.Subscription.getProductKind());

        HashMap<String, Object> andNotEquals = new HashMap<>();
        andNotEquals.put("subscriptionInterval", null);
        andNotEquals.put("subscriptionInterval", "unlimited");

        return _dataController.getProductDao().countQuery(andEquals, andNotEquals) > 0;

    }

    /**
     * @return All available subscriptions
     * @see ConnectionGlobals.ProductKind#Subscription
     */
    public List<Product> getSubscriptions() {
        HashMap<String, Object> andEquals = new HashMap<>();
        andEquals.put("kind", ConnectionGlobals.ProductKind.Subscription.getProductKind());

        HashMap<String, Object> andNotEquals = new HashMap<>();
        andNotEquals.put("subscriptionInterval", null);
        andNotEquals.put("subscriptionInterval", "unlimited");

        return _dataController.getProductDao().query(andEquals, andNotEquals, "id", true, -1L, -1L);
    }

    /**
     * Return all available subscriptions.
     * Unless the user is a tester, the subscriptions which have an empty or null price are not returned in the list.
     *
     * @return All the available (i.e. non-null price) Subscription products
     */
    public List<Product> getAvailableSubscriptions() {
        List<Product> subscriptions = getSubscriptions();

        // A null query result becomes an empty list, so callers always get a list.
        if (subscriptions == null) {
            subscriptions = new ArrayList<>();
        }

        // Testers see every subscription, including those without a price. Removal goes through
        // the iterator so the list can be filtered while it is walked.
        if (!isTester()) {
            Iterator<Product> iterator = subscriptions.iterator();
            while (iterator.hasNext()) {
                Product product = iterator.next();

                if (TextUtils.isEmpty(product.getPrice())) {
                    iterator.remove();
                }
            }
        }
        return subscriptions;
    }

    /**
     * @return True IF the logged in User is subscribed to at least one subscription.
     */
    public boolean isSubscribed() {
        // This counts any product flagged as subscribed, whatever its kind or interval.
        HashMap<String, Object> andEquals = new HashMap<>();
        andEquals.put("isSubscribed", true);

        return _dataController.getProductDao().countQuery(andEquals, null) > 0;
    }

    /**
     * Update the products data with the subscribed {@link ProductInfo}(s)
     *
     * @param subscribedProductInfos The products the user is subscribed to
     * @param currentTitle           The title the products belong to
     */
    private void updateProductsInDatabase(List<ProductInfo> subscribedProductInfos, Title currentTitle) {
        // Every incoming product is stored as subscribed. A product already known keeps its stored
        // subscription family rather than one derived from the incoming data.
        List<Product> titlesToSave = new ArrayList<>();
        //get all product
        HashMap<String, Product> allProductsMap = new HashMap<>();
        List<Product> allProductsList = getAllProducts();
        for (Product product : allProductsList) {
            allProductsMap.put(product.getId(), product);
        }

        for (ProductInfo subscribedProductInfo : subscribedProductInfos) {
            Product subscribedProduct = Product.getProductFromProductInfo(subscribedProductInfo, currentTitle);
            subscribedProduct.setSubscribed(true);

            if (allProductsMap.containsKey(subscribedProduct.getId())) {
                subscribedProduct.setSubscriptionFamily(allProductsMap.get(subscribedProduct.getId()).getSubscriptionFamily());
                titlesToSave.add(subscribedProduct);

                // The contains check keeps each id only once in the user's subscribed list.
                if (!_connectionHelper.getUserData().getSubscribedProducts().contains(subscribedProduct.getId())) {
                    _connectionHelper.getUserData().getSubscribedProducts().add(subscribedProduct.getId());
                }

            } else {
                //search for a Product with the same label to link the new Product to. If not found,
                //a new auto generated subscription family is created for it.
                boolean found = false;
                // HashMap iteration order is unspecified, so when several products share a label,
                // the family chosen may differ between runs. Products with an empty label never
                // match.
                for (String titleProductsMapKey : allProductsMap.keySet()) {
                    Product titleProduct = allProductsMap.get(titleProductsMapKey);
                    if (!TextUtils.isEmpty(titleProduct.getLabel()) && !TextUtils.isEmpty(subscribedProduct.getLabel()) && titleProduct.getLabel().contentEquals(subscribedProduct.getLabel())) {
                        subscribedProduct.setSubscriptionFamily(titleProduct.getSubscriptionFamily());
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    // The generated family is marked subscribed and takes the new product's label.
                    Product newFamily = new Product();
                    newFamily.setId(Product.getAutoId());
                    newFamily.setKind(ConnectionGlobals.ProductKind.Subscription);
                    newFamily.setSubscribed(true);
                    newFamily.setLabel(subscribedProduct.getLabel());
                    subscribedProduct.setSubscriptionFamily(newFamily);
                }

                titlesToSave.add(subscribedProduct);
                if (!_connectionHelper.getUserData().getSubscribedProducts().contains(subscribedProduct.getId())) {
                    _connectionHelper.getUserData().getSubscribedProducts().add(subscribedProduct.getId());
                }
            }
        }
        // keepSubscribedInfos is false here, so the subscribed flag set above is written as is.
        saveProducts(titlesToSave, false);

        //update prices of the subscribed products in the DB
        Set<String> skuProducts = new HashSet<>();
        // Prices are requested for the SKUs of all subscribed infos, new ones included. The set
        // drops duplicate SKUs.
        for (ProductInfo subscribedProductInfo : subscribedProductInfos) {
            skuProducts.add(subscribedProductInfo.getSku());
        }

        if (skuProducts != null && !skuProducts.isEmpty()) {
            retrievePrice(skuProducts, new KioskKitRetrievePriceListener() {
                @Override
                public void onPricesRetrieved(List<ItemData> itemDatas, ConnectionError error) {
                    // Stored prices are only updated when the store answered without error and
                    // returned at least one item.
                    if (error.getType() == ConnectionError.ConnectionErrorType.NoError && itemDatas != null && !itemDatas.isEmpty()) {
                        KioskKitProductController.getInstance().updatePricesForProducts(_context, skuProducts);
                    }
                }
            });
        }
    }

    /**************************************************************************************************************
     ********************************************      SOURCES METHODS    ****************************************
     **************************************************************************************************************/

    public List<Source> getAllSources() {
        return _dataController.getSourceDao().query(null, "id", true, -1L, -1L);
    }

    protected final void saveSource(@Nullable Source source) {
        if (source != null) {
            synchronized (_dataController) {
                _dataController.getSourceDao().createOrUpdate(source);
            }
        }
    }

    protected final void saveSources(@Nullable List<Source> sources) {
        if (sources != null && !sources.isEmpty()) {
            synchronized (_dataController) {
                _dataController.getSourceDao().createOrUpdate(sources);
            }
        }
    }

    public void deleteSources(List<Source> toRemove) {
        // Each source gets its own delete call, outside the _dataController lock and without
        // batching.
        for (Source current : toRemove) {
            _dataController.getSourceDao().delete("id", current.getId());
        }
    }

    /**
     * Clear the local sources with the incoming issueInfo's sources if needed.
     *
     * @param issueInfo The new scraper infos bound to an existing issue.
     */
    private void clearDifferencesForSources(@Nullable IssueInfo issueInfo) {
        if (issueInfo != null) {
            // The single issue is wrapped so that both overloads share one deleter and one commit.
            List<IssueInfo> issueInfoList = new ArrayList<>();
            issueInfoList.add(issueInfo);
            clearDifferencesForSources(issueInfoList);
        }
    }

    /**
     * Clear the local sources with the incoming issueInfo's sources if needed.<br />
     * It's more optimized than launch an iterative call on {@link #clearDifferencesForSources(IssueInfo)}.
     *
     * @param issueInfoList The new scraper infos bound to existing issues.
     */
    private void clearDifferencesForSources(@Nullable List<IssueInfo> issueInfoList) {
        if (issueInfoList != null && !issueInfoList.isEmpty()) {
            long before = SystemClock.uptimeMillis();
            // Deletions are queued on the deleter and applied by commit. An exception before
            // commit is only printed, not rethrown.
            SuperDao<Source, String>.Deleter deleter = _dataController.getSourceDao().buildDeleter("id", true);
            try {
                if (deleter == null) {
                    throw new RuntimeException("Couldn't create the deleter, :(");
                }

                for (IssueInfo ii : issueInfoList) {
                    // Every stored source whose id appears in the incoming infos is removed.
                    for (SourceInfo si : ii.getSourceInfos()) {
                        deleter.delete(si.getId());
                    }
                }

                deleter.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d("KioskKitController", "Deleting " + deleter.getIds().size() + " sources took " + (SystemClock.uptimeMillis() - before));
        }
    }

    /**************************************************************************************************************
     **************************************      FEATURED ITEMS METHODS    ****************************************
     **************************************************************************************************************/

    /**
     * Creates or updates the given FeaturedItems.
     *
     * @param featuredItemsList The new FeaturedItems to save
     */
    private void saveFeaturedItems(@Nullable List<FeaturedItem> featuredItemsList) {
        if (featuredItemsList != null && !featuredItemsList.isEmpty()) {
            synchronized (_dataController) {
                _dataController.getFeaturedItemDao().createOrUpdate(featuredItemsList);
            }
        }
    }

    /**
     * @param key A FeaturedItem's key
     * @return A List of FeaturedItem ordered by the index column
     * @see #getDefaultFeaturedItemKey()
     */
    @NonNull
    public List<FeaturedItem> getFeaturedItems(@Nullable String key) {
        // A null or empty key falls back to the default key, the same fallback deleteFeaturedItems
        // uses.
        String s = TextUtils.isEmpty(key) ? getDefaultFeaturedItemKey() : key;

        HashMap<String, Object> equalsCond = new HashMap<>();
        equalsCond.put("key", s);

        synchronized (_dataController) {
            return _dataController.getFeaturedItemDao().query(equalsCond, "index", true, -1L, -1L);
        }
    }

    /**
     * @param ids A non-null List of FeaturedItem Ids
     * @return A List of FeaturedItem
     */
    public List<FeaturedItem> getFeaturedItemsWithIds(Set<String> ids) {
        List<Object> idsTmp = new ArrayList<>();
        for (String id : ids) {
            // Null and empty ids are dropped before the query.
            if (id != null && id.length() > 0) {
                idsTmp.add(id);
            }
        }
        return _dataController.getFeaturedItemDao().query("id", idsTmp, "index", false, null);
    }

    /**
     * @param ids                                A non-null List of FeaturedItem Ids
     * @param orderByWithColumnNameAndAscending The columns to order by, each mapped to its ascending flag
     * @return A List of FeaturedItem
     */
    public List<FeaturedItem> getFeaturedItemsWithIds(Set<String> ids, HashMap<String, Boolean> orderByWithColumnNameAndAscending) {
        List<Object> idsTmp = new ArrayList<>();
        for (String id : ids) {
            // Null and empty ids are dropped before the query.
            if (id != null && id.length() > 0) {
                idsTmp.add(id);
            }
        }
        return _dataController.getFeaturedItemDao().query("id", idsTmp, orderByWithColumnNameAndAscending, null);
    }

    @NonNull
    public List<FeaturedItem> getAllFeaturedItem() {
        synchronized (_dataController) {
            return _dataController.getFeaturedItemDao().query(null, "id", true, -1L, -1L);
        }
    }

    /**
     * Delete all FeaturedItem with the specified key
     *
     * @param key A FeaturedItem's key to delete from the cache
     */
    private void deleteFeaturedItems(@Nullable String key) {
        // A null or empty key deletes only the default key's items, never all featured items.
        String s = TextUtils.isEmpty(key) ? getDefaultFeaturedItemKey() : key;
        ArrayList<Object> orCond = new ArrayList<>();
        orCond.add(s);

        synchronized (_dataController) {
            _dataController.getFeaturedItemDao().delete("key", orCond, null, null);
        }
    }

    /**
     * Save the featured issues in the cache for a specific store and a specific locale.
     *
     * @param key           The key linked to the featured Items.
     * @param locale        Locale for the saved featured Issues title and description.
     * @param featuredItems The featured Items to save.
     * @deprecated Use {@link #getFeaturedItems(String)}
     */
    @Deprecated
    public void saveFeaturedItems(String key, String locale, List<com.ralvavan.dp.connection.model.FeaturedItem> featuredItems) {
        Gson gson = new Gson();
        String featuredItemsString = gson.toJson(featuredItems);
        // The preference key is the prefix plus "-" plus key + "_" + locale. Example: key "store"
        // and locale "en" give "featured-V2-store_en". getFeaturedItemsForKey must build the key
        // the same way. A null key or locale becomes the text "null".
        String featuredItemsName = key + "_" + locale;
        SharedPreferences prefs = _context.getSharedPreferences(KIOSKKIT_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(FEATURED_ITEM_CACHE_FOLDER_NAME + "-" + featuredItemsName, featuredItemsString);
        // commit writes synchronously and blocks the calling thread until the value is stored.
        editor.commit();
    }

    /**
     * Retrieve the featured issues from the cache for a specific store and a specific locale.
     * <p>
     * An empty result means that there isn't any featured issues in cache
     *
     * @param key    The key linked to the featured Items.
     * @param locale Locale for the retrieved featured Issues title and description.
     * @return The saved FeaturedItems
     * @deprecated Use {@link #getFeaturedItems(String)}
     */
    @Deprecated
    public List<com.ralvavan.dp.connection.model.FeaturedItem> getFeaturedItemsForKey(String key, String locale) {
        List<com.ralvavan.dp.connection.model.FeaturedItem> featuredItems = new ArrayList<>();
        String featuredItemsName = key + "_" + locale;
        SharedPreferences prefs = _context.getSharedPreferences(KIOSKKIT_PREFERENCES, Context.MODE_PRIVATE);
        String featuredItemsString = prefs.getString(FEATURED_ITEM_CACHE_FOLDER_NAME + "-" + featuredItemsName, null);

        // A missing or empty entry leaves the empty list created above.
        if (!TextUtils.isEmpty(featuredItemsString)) {
            //means that there are featured items in cache
            Gson gson = new Gson();
            featuredItems = gson.fromJson(featuredItemsString, new TypeToken<List<com.ralvavan.dp.connection.model.FeaturedItem>>() {
            }.getType());
        }

        return featuredItems;
    }

    /**************************************************************************************************************
     *****************************************      IN-APP METHODS    ***********************************************
     **************************************************************************************************************/

    /**
     * @return True if the In-App Manager is available and supports item data
     * @see InAppManager#isItemDataSupported()
     */
    public boolean canRetrievePrices() {
        boolean canRetrievePrices = false;
        // Without an in-app manager, prices are reported as unavailable.
        if (_inAppManager != null) {
            canRetrievePrices = _inAppManager.isItemDataSupported();
        }
        return canRetrievePrices;
    }

    /**
     * @return True if the Push is available
     */
    public boolean isPushSupported() {
        boolean isPushAvailable = false;
        // Without a push manager, push is reported as unsupported.
        if (_pushManager != null) {
            isPushAvailable = _pushManager.isPushSupported();
        }
        return isPushAvailable;
    }

    /**
     * @return True if the In-App Manager is available and the restoration of transactions is enabled.
     * @see InAppManager#isRestoreTransactionsEnabled()
     */
    public boolean canRestoreInAppTransactions() {
        boolean canRestoreInAppTransactions = false;
        // Without an in-app manager, restoring transactions is reported as disabled.
        if (_inAppManager != null) {
            canRestoreInAppTransactions = _inAppManager.isRestoreTransactionsEnabled();
        }
        return canRestoreInAppTransactions;
    }

    /**
     * Proceed to make the Buy request for this issue and add the purchase.
     *
     * @param c                The Context
     * @param issue            The Issue to buy
     * @param issueFields      The custom fields associated with the Issue
     * @param purchaseListener The purchase's result callback
     * @return Any of {@link com.ralvavan.dp.connection.error.ConnectionError} if so
     */
    public ConnectionError buyIssue(final Context c, final Issue issue, Map<String, Object> issueFields,
                                    final KioskKitPurchaseListener purchaseListener) {
        // NoError is returned by every branch that finishes asynchronously, so the real outcome of
        // those branches reaches the caller only through purchaseListener.
        ConnectionError result = _connectionErrorFactory.getError(ConnectionError.ConnectionErrorType.NoError);
        String sku = null;

        if (!issue.isFree()) {
            sku = issue.getSku();
        }

        // The connection check comes before the free-issue check, so even a free issue fails when
        // offline. The listener is still called, posted to the UI thread, and the same
        // NoConnectionError is also returned.
        if (!Internet.checkInternetConnection(c)) {
            result = _connectionErrorFactory.getError(ConnectionError.ConnectionErrorType.NoConnectionError);
            final ConnectionError resultWhenNoInternetConnection = result;
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    purchaseListener.onPurchaseFailed(null, resultWhenNoInternetConnection, true);
                }
            };

            Handler uiHandler = SafeHandler.getInstance().createUIHandler();
            uiHandler.post(task);

        } else if (TextUtils.isEmpty(sku)) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    _connectionHelper.addIssueToCurrentAccount(issue.getId(), "", "", "", false, createOnIssueAddedListener(null, purchaseListener, true));
                }
            };
            executeDPConnectionTask(task);

        } else if (issue.isAcquirableViaSubscription()) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    _connectionHelper.addSelectedIssueToCurrentAccount(issue.getId(), issueFields, createOnIssueAddedListener(null, purchaseListener, true));
                }
            };
            executeDPConnectionTask(task);

        } else if (isTester()) {
            DialogUtils.showSimpleQuestionDial(c, R.style.ThemeLightAlertDialog, 0, _context.getString(R.string.afdpkk_buy_test_issue),
                    _context.getString(R.string.afdpkk_you_are_about_to_buy_a_test_issue__do_you_want_to_bypass_the_appstore__), _context.getString(R.string.yes), _context.getString(R.string.no), new DialogUtils.SimpleQuestionListener() {
                        @Override
                        public void dialogResponse(boolean positive, Object tag) {
                            if (positive) {
                                _connectionHelper.addIssueToCurrentAccount(issue.getId(), null, null, null, false, createOnIssueAddedListener(null, purchaseListener, true));
                            } else {
                                sendRequestToInAppBillingInterface(issue, purchaseListener);
                            }
                        }

                        @Override
                        public void dialogCancelled(Object tag) {
                            // Cancelling the dialog reports UserCancelNoError with false as the
                            // last argument, whereas the offline failure passes true.
                            final ConnectionError userCancelError = ConnectionErrorFactory.getInstance(_context)
                                    .getError(ConnectionError.ConnectionErrorType.UserCancelNoError);

                            Runnable task = new Runnable() {
                                @Override
                                public void run() {
                                    purchaseListener.onPurchaseFailed(null, userCancelError, false);
                                }
                            };

                            Handler uiHandler = SafeHandler.getInstance().createUIHandler();
                            uiHandler.post(task);
                        }
                    }, null);

        } else {
            // Only this branch returns the error produced by the billing request itself.
            result = sendRequestToInAppBillingInterface(issue, purchaseListener);
        }

        return result;
    }

    /**
     * Proceed to make the Buy request for this issue and add the purchase.
     *
     * @param c                The Context
     * @param issue            The Issue to buy
     * @param purchaseListener The purchase's result callback
     * @return Any of {@link com.ralvavan.dp.connection.error.ConnectionError} if so
     */
    public ConnectionError buyIssue(final Context c, final Issue issue, final KioskKitPurchaseListener purchaseListener) {
        // Custom fields are null here. They are only read when the issue is acquirable via
        // subscription.
        return buyIssue(c, issue, null, purchaseListener);
    }


    private ConnectionError sendRequestToInAppBillingInterface(final Issue issue, final KioskKitPurchaseListener _purchaseListener)
    {
        ConnectionError result;
        result = _connectionErrorFactory.getError(ConnectionError.ConnectionErrorType.NoError);

        final String sku = issue.getSku();
        final String issueId = issue.getId();

        HashMap<String, String> developerPayload = new HashMap<String, String>();
        developerPayload.put("issueId", issueId);
        // When the issue has no Title object, its titleBundleId is sent as the titleId in the
        // payload.
        developerPayload.put("titleId", issue.getTitle() != null ? issue.getTitle().getId() : issue.getTitleBundleId());

        final InnAppIssueValidator validator = new InnAppIssueValidator(issueId, _purchaseListener);

        if (_inAppManager != null)
        {
            new AsyncTask<Void, Void, Void>()
            {
                @Override
                protected Void doInBackground(Void... params)
                {
                    // The issue is flagged as buying and saved before the purchase request starts,
                    // so the stored state already shows a purchase in progress. This runs off the
                    // calling thread. The method returns NoError right away, and the real outcome
                    // arrives through the validator.
                    issue.setBuying(true);
                    saveIssue(issue);

                    _inAppManager.requestPurchase(sku, InAppManager.InAppItemType.inapp, developerPayload, validator);

                    return null;
                }
            }.execute();
        }
        else
        {
            result = _connectionErrorFactory.getError(ConnectionError.ConnectionErrorType.ActionFailedError);
            result.setAditionalMessage(_context.getString(R.string.afdpkk_inapp_store_configuration_problem));

            // This copy exists only so the anonymous Runnable can capture a final reference to the
            // error.
            final ConnectionError resultWhenAppManagerNull = result;

            Runnable task = new Runnable()
            {
                @Override
                public void run()
                {
                    _purchaseListener.onPurchaseFailed(null, resultWhenAppManagerNull, true);
                }
            };

            // The failure is posted to the UI handler, so onPurchaseFailed() runs after this
            // method has returned. subscribeForProduct() instead calls its listener before
            // returning.
            Handler uiHandler = SafeHandler.getInstance().createUIHandler();
            uiHandler.post(task);
        }

        return result;
    }


    // Utils.


    public List<Title> getTitlesWithIds(Set<String> titleIds)
    {
        // Null and empty ids are dropped before the query. A set holding only such ids queries
        // with an empty id list.
        List<String> ids = new ArrayList<String>();

        for (String id : titleIds)
        {
            if (id != null && id.length() > 0)
            {
                ids.add(id);
            }
        }

        return _dataController.getTitleDao().query("id", ids, "creationDate", false, null);
    }

    public List<Title> getTitlesWithIds(Set<String> titleIds, HashMap<String,Boolean> orderByWithColumnNameAndAscending)
    {
        List<String> ids = new ArrayList<String>();

        for (String id : titleIds)
        {
            if (id != null && id.length() > 0)
            {
                ids.add(id);
            }
        }

        return _dataController.getTitleDao().query("id", ids,orderByWithColumnNameAndAscending, null);
    }

    // Product.


    public ConnectionError subscribeForProduct(Product product, final KioskKitPurchaseListener _purchaseListener)
    {
        return subscribeForProduct(product, null, _purchaseListener);
    }

    public ConnectionError subscribeForProduct(Product product, String titleBundleId, final KioskKitPurchaseListener _purchaseListener)
    {
        ConnectionError result = _connectionErrorFactory.getError(ConnectionError.ConnectionErrorType.NoError);

        String sku = product.getSku();
        String productId = product.getId();

        // Without a title id, fall back to the first title.
        if (titleBundleId == null)
        {
            titleBundleId = getTitles().get(0).getId();
        }

        // Product SKU is empty, add the subscription without asking IAP.
        if (TextUtils.isEmpty(sku))
        {
            addSubscription(productId, titleBundleId, "", "", "", false, _purchaseListener);
        }
        else if (Internet.checkInternetConnection(_context))
        {
            HashMap<String, String> developerPayload = new HashMap<String, String>();
            developerPayload.put("subscriptionId", product.getId());
            // The payload titleId comes from the product's own title, not from titleBundleId. The
            // validator, however, receives titleBundleId.
            developerPayload.put("titleId", product.getTitle().getId());

            final InnAppSubscriptionValidator subscribeValidator = new InnAppSubscriptionValidator(productId, titleBundleId, _purchaseListener);

            if (_inAppManager != null)
            {
                _inAppManager.requestPurchase(sku, InAppManager.InAppItemType.subs, developerPayload, subscribeValidator);
            }
            else
            {
                // On the failure paths here, the listener is called synchronously and the same
                // error is also returned.
                result = _connectionErrorFactory.getError(ConnectionError.ConnectionErrorType.ActionFailedError);
                result.setAditionalMessage(_context.getString(R.string.afdpkk_inapp_store_configuration_problem));
                _purchaseListener.onPurchaseFailed(null, result, true);
            }
        }
        else
        {
            result = _connectionErrorFactory.getError(ConnectionError.ConnectionErrorType.NoConnectionError);
            _purchaseListener.onPurchaseFailed(null, result, true);
        }

        return result;
    }

    // Restore transactions.


    /**
     * Returns a boolean flag indicating if the controller is working on restore transaction sequence.
     *
     * @return <code>true</code> if the controller is restoring transactions, <code>false</code> if not.
     */
    public boolean isTransactionsRestoring()
    {
        return _isTransactionsRestoring.get();
    }

    /**
     * Tries to restore all of user's in-app transactions, one by one.
     * <p>
     * This method results in the following event patterns :
     * <ol>
     * <li><code>onAllTransactionsRetrieved()</code> is called with the list of retrieved transactions; when it is empty, a <code>NoTransactionsToRestore</code> error is returned to <code>onAllTransactionsRestored()</code></li>
     * <li><code>onTransactionRestoring()</code> is called for each restored transaction (giving index and total)</li>
     * <li><code>onAllTransactionsRestored()</code> when all transactions are restored, or with an error when the restore failed</li>
     * </ol>
     *
     * @param restoreTransactionsListener <code>KioskKitRestoreTransactionsListener</code> listener implementation instance object.
     */
    public void restoreInAppTransactions(final KioskKitRestoreTransactionsListener restoreTransactionsListener)
    {
        // The flag is raised before any check. Every exit path below clears it before posting
        // onAllTransactionsRestored(), so listeners see isTransactionsRestoring() as false.
        _isTransactionsRestoring.set(true);

        if (_inAppManager != null)
        {
            if (_inAppManager.isRestoreTransactionsEnabled())
            {
                _inAppManager.requestRestoreTransactions(new InAppManager.InAppBillingRestoreListener()
                {

                    @Override
                    public void onTransactionsRestored(final List<TransactionData> transactions)
                    {
                        // The restore waits for the backend on each transaction, so it runs in a background task.
                        // Listener notifications are posted through sHandler.

                        BaseAsyncTask<Void, Void, Void> restoreAsyncTask = new BaseAsyncTask<Void, Void, Void>()
                        {
                            @Override
                            protected Void doInBackground(Void... params)
                            {
                                // This NoError instance is the one posted to
                                // onAllTransactionsRetrieved(). Later reassignments of the field
                                // do not change what that callback receives.
                                _restoreConnectiontError = ConnectionErrorFactory.getInstance(_context).getError(ConnectionError.ConnectionErrorType.NoError);

                                performAllTransactionsRetrieved(restoreTransactionsListener, transactions, _restoreConnectiontError);

                                // An empty transaction list sends no backend request. The restore
                                // then completes with NoTransactionsToRestore, after
                                // onAllTransactionsRetrieved() has already been posted with the
                                // empty list.
                                if (transactions.size() == 0)
                                {
                                    _restoreConnectiontError = ConnectionErrorFactory.getInstance(_context).getError(ConnectionError.ConnectionErrorType.NoTransactionsToRestore);
                                }
                                else
                                {

                                    OnTransactionRestoredListener onTransactionRestoredListener = new OnTransactionRestoredListener()
                                    {

                                        @Override
                                        public void onTransactionRestored(ConnectionError error, String payload)
                                        {
                                            incrTransactionRestoredSync(error);
                                        }
                                    };

                                    // Transactions are sent to the backend one by one.
                                    initRestoreSync(transactions.size());

                                    // Transactions are restored strictly one at a time: each pass
                                    // sends one receipt and blocks until the backend callback
                                    // arrives. The loop stops at the end of the list or at the
                                    // first error stored by incrTransactionRestoredSync(), so
                                    // transactions after a failed one are never sent.
                                    while (_restoreTransactionIndex < _restoreTransactionTotal && _restoreConnectiontError.getType() == ConnectionError.ConnectionErrorType.NoError)
                                    {
                                        // The index is copied before the backend call because the
                                        // callback increments _restoreTransactionIndex. Reading it
                                        // afterwards would report rank n+1 for transaction n.
                                        int indexCopy = _restoreTransactionIndex;
                                        final TransactionData transaction = transactions.get(_restoreTransactionIndex);

                                        restoreTransaction(transaction.getReceipJson(), transaction.getSignature(), transaction.getApiVersion(), transaction.isSandboxMode(), onTransactionRestoredListener);

                                        // Waits until onTransactionRestored() increments the index.
                                        waitRestoreTransactionSync();

                                        // A failed transaction gets no onTransactionRestoring()
                                        // event. Its error is what onPostExecute() hands to
                                        // onAllTransactionsRestored().
                                        if (_restoreConnectiontError.getType() == ConnectionError.ConnectionErrorType.NoError)
                                        {
                                            // Notify after each backend call.
                                            performTransactionRestoring(restoreTransactionsListener, transaction, indexCopy, _restoreTransactionTotal);
                                        }
                                    }
                                }

                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void result)
                            {
                                super.onPostExecute(result);

                                // Titles are requested again after the restore, whatever the
                                // outcome. The flag is cleared before the final event is posted.
                                requestAllTitles();
                                _isTransactionsRestoring.set(false);
                                performAllTransactionsRestored(restoreTransactionsListener, _restoreConnectiontError);
                            }
                        };


                        restoreAsyncTask.submit();


                    }

                    @Override
                    public void onTransactionsFailed(int responseCode, String result)
                    {
                        ConnectionError transactionError = ConnectionErrorFactory.getInstance(_context).getError(ConnectionError.ConnectionErrorType.ActionFailedError);
                        _isTransactionsRestoring.set(false);
                        performAllTransactionsRestored(restoreTransactionsListener, transactionError);
                    }
                });
            }
            else
            {
                ConnectionError connectionError = _connectionErrorFactory.getError(ConnectionError.ConnectionErrorType.ActionFailedError);
                connectionError.setAditionalMessage("Can't restore transactions from this market place.");
                _isTransactionsRestoring.set(false);
                performAllTransactionsRestored(restoreTransactionsListener, connectionError);
            }
        }
        else
        {
            ConnectionError connectionError = _connectionErrorFactory.getError(ConnectionError.ConnectionErrorType.ActionFailedError);
            connectionError.setAditionalMessage(_context.getString(R.string.afdpkk_inapp_store_configuration_problem));
            _isTransactionsRestoring.set(false);
            performAllTransactionsRestored(restoreTransactionsListener, connectionError);
        }
    }

    // Prices.

    public void retrievePrice(Set<String> skus, final KioskKitRetrievePriceListener kioskKitRetrievePriceListener)
    {
        // A null or empty SKU set is not an error: the listener gets an empty list with NoError. A
        // missing or unsupported store gets an empty list with ActionFailedError. A null listener
        // is allowed on every path.
        if (skus != null && !skus.isEmpty())
        {
            if (_inAppManager != null && _inAppManager.isItemDataSupported())
            {
                _inAppManager.requestItemData(skus, new InAppManager.InAppBillingItemDatasListener()
                {
                    @Override
                    public void onItemDataReceived(List<ItemData> itemDatas)
                    {
                        if (kioskKitRetrievePriceListener != null)
                        {
                            kioskKitRetrievePriceListener.onPricesRetrieved(itemDatas, ConnectionErrorFactory.getInstance(_context).getError(ConnectionError.ConnectionErrorType.NoError));
                        }
                    }
                });
            }
            else if (kioskKitRetrievePriceListener != null)
            {
                kioskKitRetrievePriceListener.onPricesRetrieved(new ArrayList<ItemData>(), ConnectionErrorFactory.getInstance(_context).getError(ConnectionError.ConnectionErrorType.ActionFailedError));
            }
        }
        else if (kioskKitRetrievePriceListener != null)
        {
            kioskKitRetrievePriceListener.onPricesRetrieved(new ArrayList<ItemData>(), ConnectionErrorFactory.getInstance(_context).getError(ConnectionError.ConnectionErrorType.NoError));
        }
    }

    public void incrTransactionRestoredSync(ConnectionError connectionError)
    {
        // Wakes the restore loop once a transaction is restored.
        synchronized (_restoreInProgressLock)
        {
            _restoreTransactionIndex++;
            _restoreConnectiontError = connectionError;
            _restoreInProgressLock.notify();
        }
    }

    public boolean waitRestoreTransactionSync()
    {
        boolean didFinish = true;

        try
        {
            synchronized (_restoreInProgressLock)
            {
                // Checking the index under the lock before waiting covers a notify() that happened
                // before this thread got here. Without the check, the restore loop could block
                // forever on a callback that has already fired.
                if (_restoreTransactionIndex < _restoreTransactionTotal)
                {
                    _restoreInProgressLock.wait();
                }
            }
        }
        catch (InterruptedException ex)
        {
            // An interruption is logged and reported as false. The caller goes on as though the
            // wait had finished.
            Log.w("KioskKitController", "waitRestoreTransactionSync interrupted : " + ex.toString());
            didFinish = false;
        }

        return didFinish;
    }

    private void initRestoreSync(int count)
    {
        // The counters and the shared error are reset under the same lock the callback uses. No
        // leftover index or error from an earlier restore can leak into this one.
        synchronized (_restoreInProgressLock)
        {
            _restoreTransactionIndex = 0;
            _restoreTransactionTotal = count;
            _restoreConnectiontError = ConnectionErrorFactory.getInstance(_context).getError(ConnectionError.ConnectionErrorType.NoError);
        }
    }

    private void performAllTransactionsRetrieved(final KioskKitRestoreTransactionsListener restoreTransactionsListener, final List<TransactionData> transactions, final ConnectionError connectionError)
    {
        sHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (restoreTransactionsListener != null)
                {
                    restoreTransactionsListener.onAllTransactionsRetrieved(transactions, connectionError);
                }
            }
        });
    }

    private void performAllTransactionsRestored(final KioskKitRestoreTransactionsListener restoreTransactionsListener, final ConnectionError connectionError)
    {
        sHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (restoreTransactionsListener != null)
                {
                    restoreTransactionsListener.onAllTransactionsRestored(connectionError);
                }
            }
        });
    }

    private void performTransactionRestoring(final KioskKitRestoreTransactionsListener restoreTransactionsListener, final TransactionData transaction, final int rank, final int total)
    {
        sHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (restoreTransactionsListener != null)
                {
                    restoreTransactionsListener.onTransactionRestoring(transaction, rank, total);
                }
            }
        });
    }

    // Refresh session.


    private void refreshSessionData()
    {
        if (REQUEST_ALL_TITLES)
        {
            requestAllTitles();
        }

        // Push location is sent only when the user is subscribed to notifications, location is
        // allowed, and network location is reachable. The outcome is only logged.
        if (isSubscribedToNotifications() && isDeviceLocationAllowed() && LocationUtils.isNetworkLocationAccessible(_context))
        {
            requestPushLocationUpdate(new KioskKitPushNotificationsUpdateListener()
            {
                @Override
                public void onPushNotificationsUpdateFailed(ConnectionError error)
                {
                    Log.e("KioskKitController", "Update push location failed (" + error.getMessage() + ")");
                }

                @Override
                public void onPushNotificationsUpdateCompleted()
                {
                    Log.i("KioskKitController", "Update push location sent succesfully");
                }
            });
        }
    }

    // ConnectionListener.

    @Override
    public void onConnectionEtablished(ConnectionError connectionError)
    {
        // SessionExistError counts as a successful login. Every other non-NoError type is reported
        // as a login failure.
        if (connectionError.getType() != ConnectionError.ConnectionErrorType.NoError && connectionError.getType() != ConnectionError.ConnectionErrorType.SessionExistError)
        {
            performLoginFailed(connectionError);
        }
        else
        {
            // Returned error: NoError, SessionExistError
            performLoginCompleted();

            refreshSessionData();

            synchronizeRemoteUserData();
        }

        // Bad login on a linked account: reset user data and connect again.
        if (connectionError.getType() == ConnectionError.ConnectionErrorType.BadLoginError && isLinked())
        {
            resetUserData();
            connect();
        }
    }

    @Override
    public void onAccountCreationFinished(ConnectionError connectionError)
    {
        performAccountCreated(connectionError);
    }

    @Override
    public void onLookUpAccountFinished(ConnectionError connectionError)
    {
        performAccountFounded(connectionError);
    }

    @Override
    public void onAccountLinked(ConnectionError connectionError)
    {
        // The mail is read before the temporary credentials are cleared, so the linked event still
        // receives it.
        String userMailTmp = _userMailTmp;

        if (connectionError.getType() == ConnectionError.ConnectionErrorType.NoError)
        {
            performLoginCompleted();
            requestAllTitles();
            clearAndSynchronizeRemoteUserData();
        }

        // The temporary credentials are cleared whether or not linking succeeded.
        _userMailTmp = null;
        _passwordTmp = null;
        _connectionTypeTmp = null;
        performAccountLinked(userMailTmp, connectionError);
    }

    @Override
    public void onAccountUnlinked(ConnectionError connectionError)
    {
        if (connectionError.getType() == ConnectionError.ConnectionErrorType.NoError)
        {
            // Reset all user's purchases.
            resetAllAcquiredIssues();
            resetAllSubscribedProducts();

            refreshSessionData();
            clearAndSynchronizeRemoteUserData();
        }

        performAccountUnlinked(connectionError);
    }

    private void resetAllAcquiredIssues()
    {
        // These three flags are set to false on issues selected by the reference values, which are
        // the same flags set to true.
        HashMap<String, Object> valuesToUpdate = new HashMap<String, Object>();
        valuesToUpdate.put("acquirableViaSubscription", false);
        valuesToUpdate.put("acquired", false);
        valuesToUpdate.put("inLibrary", false);

        HashMap<String, Object> referenceToUpdate = new HashMap<String, Object>();
        referenceToUpdate.put("acquired", true);
        referenceToUpdate.put("acquirableViaSubscription", true);
        referenceToUpdate.put("inLibrary", true);

        int nbUpdatedIssues = _dataController.getIssueDao().updateAll(valuesToUpdate, referenceToUpdate);
        if (LOG_ENABLE)
        {
            Log.i("KioskKitController", nbUpdatedIssues + " updated issues");
        }

        // Listeners are notified only when at least one row changed. The same rule applies to
        // removed subscribed products.
        if (nbUpdatedIssues > 0)
        {
            performIssueListUpdated();
        }
    }

    private void resetAllSubscribedProducts()
    {
        int nbRemoved = _dataController.getProductDao().delete("isSubscribed", true);
        if (LOG_ENABLE)
        {
            Log.i("KioskKitController", nbRemoved + " deleted products");
        }

        if (nbRemoved > 0)
        {
            performSubscriptionsUpdated();
        }
    }

    @Override
    public void onAllIssuesFinished(final String titleId, final List<IssueInfo> allIssues, ConnectionError connectionError)
    {
        if (connectionError.getType() == ConnectionError.ConnectionErrorType.NoError)
        {
            // A successful reply with no issues is reported as NoIssuesError, and nothing is
            // written to the database.
            if (allIssues.size() != 0)
            {
                BaseAsyncTask<Void, Void, Void> saveIssueAsyncTask = new BaseAsyncTask<Void, Void, Void>()
                {

                    @Override
                    protected Void doInBackground(Void... params)
                    {
                        Title title = getTitleWithId(titleId);
                        updateIssuesInDatabase(title, allIssues, true);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result)
                    {
                        super.onPostExecute(result);

                        // _issueRequest and _issueRequestDate are read when the save finishes, not
                        // when the reply arrived. They reflect the latest request made on this
                        // controller.
                        switch (_issueRequest)
                        {
                            case ControllerIssueRequestYear:
                                updateIssueInDate(_issueRequestDate, Calendar.YEAR);
                                break;
                            case ControllerIssueRequestMonth:
                                updateIssueInDate(_issueRequestDate, Calendar.MONTH);
                                break;
                            default:
                                break;
                        }

                        performIssueListUpdated();
                    }

                };

                saveIssueAsyncTask.submit();
            }
            else
            {
                performError(_connectionErrorFactory.getError(ConnectionError.ConnectionErrorType.NoIssuesError));
            }
        }
        else
        {
            performError(connectionError);
        }
    }

    @Override
    public void onGetUserLibraryIssuesFinished(final List<IssueInfo> userLibraryIssues, ConnectionError connectionError)
    {
        onIssueInLibraryGot(userLibraryIssues, connectionError, null);
    }

    public void onIssueInLibraryGot(final List<IssueInfo> userLibraryIssues, final ConnectionError connectionError, final KioskKitIssuesListener kioskKitIssuesListener)
    {
        if (connectionError.getType() == ConnectionError.ConnectionErrorType.NoError)
        {
            BaseAsyncTask<Void, Void, List<Issue>> saveIssueAsyncTask = new BaseAsyncTask<Void, Void, List<Issue>>()
            {
                @Override
                protected List<Issue> doInBackground(Void... params)
                {
                    // The local in-library issues are read before the server list is applied, so
                    // they can be compared with it afterwards.
                    List<Issue> localUserLibraryIssues = getInLibraryIssues();

                    IssueInfosToIssuesTransformer issueInfosToIssuesTransformer = new IssueInfosToIssuesTransformer(null, userLibraryIssues);
                    issueInfosToIssuesTransformer.transform();
                    List<Issue> issuesToSave = issueInfosToIssuesTransformer.getIssuesToSave();
                    List<Source> sourcesToSave = issueInfosToIssuesTransformer.getSourcesToSave();

                    updateIssues(userLibraryIssues, true, issuesToSave, sourcesToSave, null);

                    // Get the issues that have been removed from server side, but that continue to be flagged as "in library"
                    localUserLibraryIssues.removeAll(issuesToSave);
                    for (Issue issue : localUserLibraryIssues) {
                        issue.setInLibrary(false);
                    }

                    saveIssues(localUserLibraryIssues);

                    performRemoveListIssue(localUserLibraryIssues);

                    return issuesToSave;
                }

                @Override
                protected void onPostExecute(List<Issue> result)
                {
                    super.onPostExecute(result);

                    // For year or month requests, only the date update runs. The supplied listener
                    // and performIssueListUpdated() are not called from here.
                    switch (_issueRequest)
                    {
                        case ControllerIssueRequestYear:
                            updateIssueInDate(_issueRequestDate, Calendar.YEAR);
                            break;
                        case ControllerIssueRequestMonth:
                            updateIssueInDate(_issueRequestDate, Calendar.MONTH);
                            break;
                        default:

                            if (kioskKitIssuesListener != null)
                            {
                                kioskKitIssuesListener.onIssuesUpdated(null, result, connectionError);
                            }

                            performIssueListUpdated();
                            break;
                    }
                }

            };

            saveIssueAsyncTask.submit();
        }
        else
        {
            // On failure, the listener gets a null issue list with the received error.
            // performError() is always given NoIssuesError instead.
            if (kioskKitIssuesListener != null)
            {
                kioskKitIssuesListener.onIssuesUpdated(null, null, connectionError);
            }

            performError(_connectionErrorFactory.getError(ConnectionError.ConnectionErrorType.NoIssuesError));
        }
    }

    @Override
    public void onAddInUserLibraryIssuesFinished(List<String> issueInfoIds, ConnectionError connectionError)
    {
        // The library is fetched again regardless of the returned error.
        requestUserLibrary();
    }

    @Override
    public void onRemoveFromUserLibraryIssuesFinished(List<String> issueInfoIds, ConnectionError connectionError)
    {
        requestUserLibrary();
    }


    @Override
    public void onIssueSourceFinished(String issueId, String url, String hashUBIH, String kind, ConnectionError error, List<ZavePart> parts) {
        Issue issue = getIssue(issueId);
        // Only the first foreign source is checked
        Iterator<Source> iterator = CollectionsUtils.collectionToList(issue.getForeignSources()).iterator();
        if (iterator.hasNext()) {
            Source s = iterator.next();
            if (s.getType() == SourceInfo.SourceType.CONTENT) {
                s.setUrl(url);
                saveSource(s);
            }
        }
    }

    @Override
    public void onIssueThumbFinished(HashMap<String, Object> issueInfo) {
    }

    @Override
    public void onIssueMiniThumbFinished(HashMap<String, Object> issueInfo) {
    }

    @Override
    public void onIssuePreviewFinished(HashMap<String, Object> issueInfo) {
    }

    @Override
    public void onIssueSummaryFinished(HashMap<String, Object> issueInfo) {
    }

    @Override
    public void onUserSubscriptionsFinished(final String titleId, final List<ProductInfo> newUserSubscriptions,
                                            final ConnectionError error) {
        if (error.getType() == ConnectionError.ConnectionErrorType.NoError) {

            BaseAsyncTask<Void, Void, Void> saveSubscriptions = new BaseAsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    Title currentTitle = getTitleWithId(titleId);

                    if (currentTitle != null) {
                        List<Product> titleProductsList = currentTitle.getProducts();
                        for (Product titleProduct : titleProductsList) {
                            _connectionHelper.getUserData().getSubscribedProducts().remove(titleProduct.getId());
                        }

                        for (ProductInfo newUserSubscriptiontitleInfo : newUserSubscriptions) {
                            _connectionHelper.getUserData().getSubscribedProducts().add(newUserSubscriptiontitleInfo.getProductId());
                        }

                        _connectionHelper.getUserData().save(_context);

                        updateProductsInDatabase(newUserSubscriptions, currentTitle);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    performSubscriptionsUpdated();
                }
            };

            saveSubscriptions.submit();

        } else {
            performError(error);
            if (LOG_ENABLE)
                Log.e("KioskKitController", "AllsubscriptionsDidFinish Error:" + error.getMessage());
        }

    }

    public void onMetadataValueFinished(HashMap<String, Object> metadataInfo, ConnectionError error) {
    }

    @Override
    public void onIssuesMetadataFinished(HashMap<String, Object> metadataInfo, ConnectionError error) {
    }

    @Override
    public void onTransactionRestored(ConnectionError error, String payload) {
    }

    @Override
    public void onNotificationSubscribed(ConnectionError error) {
    }

    @Override
    public void onNotificationUnsubscribed(ConnectionError error) {
    }

    private void performAccountCreated(final ConnectionError connectionError) {
        sHandler.post(new Runnable() {

            @Override
            public void run() {
                for (KioskKitConnectionListener connectionListener : _kioskKitConnectionListeners) {
                    connectionListener.onAccountCreated(KioskKitController.this, connectionError);
                }
            }
        });
    }

    private void performAccountFounded(final ConnectionError connectionError) {
        sHandler.post(new Runnable() {

            @SuppressWarnings("deprecation")
            @Override
            public void run() {
                boolean success = connectionError.getType() == ConnectionError.ConnectionErrorType.NoError ? true : false;
                ConnectionError error = connectionError;
                if (connectionError.getType() == ConnectionError.ConnectionErrorType.NoError
                        || connectionError.getType() == ConnectionError.ConnectionErrorType.UserNotFoundError) {
                    error = ConnectionError.NO_ERROR;
                }
                for (KioskKitConnectionListener connectionListener : _kioskKitConnectionListeners) {
                    connectionListener.onAccountFounded(KioskKitController.this, success, error);
                    connectionListener.onAccountFounded(KioskKitController.this, success);
                }
            }
        });
    }

    private void performAccountLinked(final String email, final ConnectionError connectionError) {
        sHandler.post(new Runnable() {

            @Override
            public void run() {
                for (KioskKitConnectionListener connectionListener : _kioskKitConnectionListeners) {
                    connectionListener.onAccountLinked(KioskKitController.this, email, connectionError);
                }
            }
        });
    }

    private void performAccountUnlinked(final ConnectionError connectionError) {
        sHandler.post(new Runnable() {

            @Override
            public void run() {
                for (KioskKitConnectionListener connectionListener : _kioskKitConnectionListeners) {
                    connectionListener.onAccountUnlinked(KioskKitController.this, connectionError);
                }
            }
        });
    }

    private void performLoginCompleted() {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                for (KioskKitControllerListener kioskKitControllerListener : _kioskKitControllerListeners) {
                    kioskKitControllerListener.onLoginCompleted(KioskKitController.this);
                }

            }
        });
    }

    private void performLoginFailed(final ConnectionError connectionError) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                for (KioskKitControllerListener kioskKitControllerListener : _kioskKitControllerListeners) {
                    kioskKitControllerListener.onLoginFailed(KioskKitController.this, connectionError);
                }
            }
        });
    }

    private void performIssueListUpdated() {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                for (KioskKitControllerListener kioskKitControllerListener : _kioskKitControllerListeners) {
                    kioskKitControllerListener.onIssueListUpdated(KioskKitController.this);
                }
            }
        });
    }

    private void performRemoveListIssue(final List<Issue> issues) {
        sHandler.post(new Runnable() {

            @Override
            public void run() {
                for (KioskKitControllerListener kioskKitControllerListener : _kioskKitControllerListeners) {
                    kioskKitControllerListener.canRemoveDataForIssue(issues);
                }
            }
        });
    }

    private void performTitlesUpdated() {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                for (KioskKitTitlesListener kioskKitTitlesListener : _kioskKitTitlesListeners) {
                    kioskKitTitlesListener.onTitlesUpdated(KioskKitController.this);
                }
            }
        });
    }

    private void performError(final ConnectionError error) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                for (KioskKitControllerListener kioskKitControllerListener : _kioskKitControllerListeners) {
                    kioskKitControllerListener.onError(KioskKitController.this, error);
                }
            }
        });
    }

    private void performSubscriptionsUpdated() {
        sHandler.post(new Runnable() {

            @Override
            public void run() {
                for (KioskKitSubscriptionsListener kioskKitSubscriptionsListener : _kioskKitSubscriptionsListeners) {
                    kioskKitSubscriptionsListener.onSubscriptionsUpdated();
                }
            }
        });
    }

    private OnIssueAddedListener createOnIssueAddedListener(final String requestId, final KioskKitPurchaseListener purchaseListener, final boolean errorMessageAlreadyShown) {
        return new OnIssueAddedListener() {
            @Override
            public void onIssueAdded(final String issueId, final ConnectionError error, final String requestId) {

                BaseAsyncTask<Void, Void, Issue> issueAddedAsyncTask = new BaseAsyncTask<Void, Void, Issue>() {

                    @Override
                    protected Issue doInBackground(Void... params) {
                        Issue issue = getIssue(issueId);
                        if (issue != null) {
                            if (error.getType() == ConnectionError.ConnectionErrorType.NoError) {
                                issue.setAcquired(true);
                            }
                            issue.setBuying(false);
                            saveIssue(issue);
                        }

                        return issue;
                    }

                    @Override
                    protected void onPostExecute(Issue result) {
                        super.onPostExecute(result);

                        if (error.getType() == ConnectionError.ConnectionErrorType.NoError) {
                            if (purchaseListener != null) {
                                purchaseListener.onPurchaseCompleted(requestId, issueId);
                            }
                            performIssueListUpdated();
                        } else {
                            if (purchaseListener != null) {
                                purchaseListener.onPurchaseFailed(requestId, error, errorMessageAlreadyShown);
                            }
                        }

                    }
                };

                issueAddedAsyncTask.submit();
            }
        };
    }

    private OnSubscriptionAddedListener createOnSubscriptionAddedListener(final KioskKitPurchaseListener kioskKitPurchaseListener) {
        return new OnSubscriptionAddedListener() {
            @Override
            public void onSubscriptionAdded(final String titleId, final String subscriptionId, final ConnectionError error, final String requestId) {
                if (error.getType() == ConnectionError.ConnectionErrorType.NoError) {

                    _connectionHelper.getUserData().setSubscriptionValid(subscriptionId, true);

                    requestIssuesForTitleWithId(titleId, new KioskKitIssuesListener() {

                        @Override
                        public void onIssuesUpdated(Title title, List<Issue> issues, ConnectionError error) {
                            performIssueListUpdated();
                        }
                    });

                    clearSubscriptionPurchasing(subscriptionId);


                    performSubscriptionsUpdated();

                    if (kioskKitPurchaseListener != null) {
                        kioskKitPurchaseListener.onPurchaseCompleted(requestId, subscriptionId);
                    }
                } else if (kioskKitPurchaseListener != null) {
                    kioskKitPurchaseListener.onPurchaseFailed(requestId, error, true);
                }
            }
        };
    }

    public Context getContex() {
        return _context;
    }

    protected boolean addProductToCurrentAccount (PurchaseData purchaseData, KioskKitPurchaseListener purchaseListener)
    {

        boolean requestlaunch = false;
        String requestId = purchaseData.getRequestId();

        if (purchaseData.getReceipJson() == null && purchaseData.getSignature() == null) {
            Log.i("KioskKitController", "inapp google test");

            if (purchaseData.getIssueId() != null) {
                // Test purchase without receipt or signature
                addIssue(purchaseData.getIssueId(), null, null, purchaseData.getApiVersion(), purchaseData.isSandboxMode(), createOnIssueAddedListener(requestId, purchaseListener, true));

            }

        } else {

            if (purchaseData.getSubscriptionId() != null && purchaseData.getTitleId() != null) {

                Log.i("KioskKitController", "inapp addsubscripion");
                addSubscription(purchaseData.getSubscriptionId(), purchaseData.getTitleId(), purchaseData.getReceipJson(), purchaseData.getSignature(), purchaseData.getApiVersion(), purchaseData.isSandboxMode(), purchaseListener);

                requestlaunch = true;

            } else if (purchaseData.getIssueId() != null && purchaseData.getTitleId() != null) {

                Log.i("KioskKitController", "inapp addissue");
                addIssue(purchaseData.getIssueId(), purchaseData.getReceipJson(), purchaseData.getSignature(), purchaseData.getApiVersion(), purchaseData.isSandboxMode(), createOnIssueAddedListener(requestId, purchaseListener, true));

                requestlaunch = true;

            }else{

                Log.i("KioskKitController", "inapp restore receipt");
                restoreTransaction(purchaseData.getReceipJson(), purchaseData.getSignature(), purchaseData.getApiVersion(), purchaseData.isSandboxMode());

                requestlaunch = true;
            }
        }

        return requestlaunch;
    }

    public void onProductAdded(String receipJson, String signature, ConnectionError error) {

        if (error != null && error.getType() == ConnectionError.ConnectionErrorType.NoError) {
            Log.w("KioskKitController", "addProductToCurrentAccount RESULT_OK");
        } else if (error != null && (error.getType() == ConnectionError.ConnectionErrorType.ConnectionCouldNotBeEstablishedError || error.getType() == ConnectionError.ConnectionErrorType.TimeOutError)) {
            Log.w("KioskKitController", "addProductToCurrentAccount RESULT_SERVICE_UNAVAILABLE");
        } else {
            Log.w("KioskKitController", "addProductToCurrentAccount RESULT_NOT_OK " + (error != null ? error.getMessage() : null));
        }
    }

    private void addIssue(final String issueID, final String receipJson, final String signature, final String apiVersion, final boolean isSandboxMode, final OnIssueAddedListener onIssueAddedListener) {

        if (LOG_ENABLE) {
            Log.d("KioskKitController", "addIssue =>");
            Log.d("KioskKitController", "issueID = " + issueID);
            Log.d("KioskKitController", "receipJson = " + receipJson);
            Log.d("KioskKitController", "signature = " + signature);
        }
        Runnable task = new Runnable() {

            @Override
            public void run() {
                ConnectionHelper.getInstance(_context).addIssueToCurrentAccount(issueID, receipJson, signature, apiVersion, isSandboxMode, onIssueAddedListener);

            }
        };

        executeDPConnectionTask(task);
    }

    public void addSubscription(final String productId, final String titleId, final String receipJson, final String signature, final String apiVersion, final boolean isSandboxMode, final KioskKitPurchaseListener kioskKitPurchaseListener) {

        if (LOG_ENABLE) {
            Log.d("KioskKitController", "addSubscription =>");
            Log.d("KioskKitController", "productID = " + productId);
            Log.d("KioskKitController", "titleId = " + titleId);
            Log.d("KioskKitController", "receipJson = " + receipJson);
            Log.d("KioskKitController", "signature = " + signature);
        }

        saveSubscriptionPurchasing(productId, titleId, receipJson, signature, apiVersion, isSandboxMode);

        Runnable task = new Runnable() {

            @Override
            public void run() {
                _connectionHelper.addSubscriptionToCurrentAccount(productId, titleId, receipJson, signature, apiVersion, isSandboxMode, createOnSubscriptionAddedListener(kioskKitPurchaseListener));

            }
        };

        executeDPConnectionTask(task);
    }

    /**
     * Store subscriptions purchasing.
     *
     * @param productId   the product id
     * @param titleId     the title id
     * @param receipJson  the receip json
     * @param signature   the signature
     * @param apiVersion  the api version
     * @param isSandboxMode the is sandbox mode
     */
    public void saveSubscriptionPurchasing(String productId, String titleId, String receipJson, String signature, String apiVersion, boolean isSandboxMode) {
        try {
            PurchaseData purchaseData = new PurchaseData();
            purchaseData.setSubscriptionId(productId);
            purchaseData.setTitleId(titleId);
            purchaseData.setReceipJson(receipJson);
            purchaseData.setSignature(signature);
            purchaseData.setApiVersion(apiVersion);
            purchaseData.setIsSandboxMode(isSandboxMode);
            List<PurchaseData> purchasesDatas = new ArrayList<PurchaseData>();
            purchasesDatas.addAll(loadSubscriptionsPurchasing());

            Iterator<PurchaseData> iterator = purchasesDatas.iterator();

            while (iterator.hasNext()) {

                PurchaseData purchaseSaved = iterator.next();
                if (purchaseSaved.getSubscriptionId().equals(purchaseData.getSubscriptionId())) {
                    iterator.remove();
                }
            }

            purchasesDatas.add(purchaseData);

            SharedPreferences subscriptionsPref = _context.getSharedPreferences("SubscriptionsPendingPref", Context.MODE_PRIVATE);
            SharedPreferences.Editor subscriptionsEditorPref = subscriptionsPref.edit();


            HashMap<String, Object> purchasesHashMap = new HashMap<String, Object>();
            purchasesHashMap.put("SubscriptionsPendingMapKey", purchasesDatas);

            Gson gson = new Gson();
            String purchasesJSON = gson.toJson(purchasesHashMap);

            subscriptionsEditorPref.putString("SubscriptionsPendingKey", purchasesJSON);
            subscriptionsEditorPref.commit();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Load subscriptions purchasing.
     *
     * @return the list
     */
    public List<PurchaseData> loadSubscriptionsPurchasing() {

        List<PurchaseData> purchasesSaved = new ArrayList<PurchaseData>();
        try {
            SharedPreferences subscriptionsPref = _context.getSharedPreferences("SubscriptionsPendingPref", Context.MODE_PRIVATE);
            String purchaseJSONSaved = subscriptionsPref.getString("SubscriptionsPendingKey", "{}");
            HashMap<String, Object> purchasesSavedHashMap = JSONUtils.dictionaryWithJSONString(purchaseJSONSaved);
            List<HashMap<String, Object>> hashMapSaved = null;
            if (purchasesSavedHashMap.containsKey("SubscriptionsPendingMapKey")) {
                hashMapSaved = (List<HashMap<String, Object>>) purchasesSavedHashMap.get("SubscriptionsPendingMapKey");
            }

            if (hashMapSaved != null) {
                for (HashMap<String, Object> hashMap : hashMapSaved) {
                    PurchaseData purchaseData = transformToTransactionData(hashMap);
                    if (purchaseData != null) {
                        purchasesSaved.add(purchaseData);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return purchasesSaved;
    }

    /**
     * Transform to transaction data.
     *
     * @param purchaseDataHashMap
     * @return the purchase data
     */
    public PurchaseData transformToTransactionData(HashMap<String, Object> purchaseDataHashMap) {
        PurchaseData purchaseData = null;

        if (purchaseDataHashMap != null && !purchaseDataHashMap.isEmpty()) {

            purchaseData = new PurchaseData();
            purchaseData.setApiVersion((String) purchaseDataHashMap.get("_apiVersion"));
            purchaseData.setIssueId((String) purchaseDataHashMap.get("_issueId"));
            purchaseData.setPayload((String) purchaseDataHashMap.get("_payload"));
            purchaseData.setReceipJson((String) purchaseDataHashMap.get("_receipJson"));
            purchaseData.setRequestId((String) purchaseDataHashMap.get("_requestId"));
            purchaseData.setSignature((String) purchaseDataHashMap.get("_signature"));
            purchaseData.setSubscriptionId((String) purchaseDataHashMap.get("_subscriptionId"));
            purchaseData.setTitleId((String) purchaseDataHashMap.get("_titleId"));

        }

        return purchaseData;
    }

    /**
     * Clear suscriptions purchasing.
     */
    public void clearSuscriptionsPurchasing() {
        try {
            SharedPreferences subscriptionsPref = _context.getSharedPreferences("SubscriptionsPendingPref", Context.MODE_PRIVATE);
            SharedPreferences.Editor subscriptionsEditorPref = subscriptionsPref.edit();

            subscriptionsEditorPref.putString("SubscriptionsPendingKey", "");
            subscriptionsEditorPref.commit();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearSubscriptionPurchasing(final String subscriptionId) {
        List<PurchaseData> subscriptionsPurchased = loadSubscriptionsPurchasing();
        clearSuscriptionsPurchasing();

        for (PurchaseData subscriptionPurchased : subscriptionsPurchased) {
            if (TextUtils.isEmpty(subscriptionPurchased.getSubscriptionId()) || TextUtils.isEmpty(subscriptionId)
                    || !subscriptionPurchased.getSubscriptionId().equals(subscriptionId)) {
                saveSubscriptionPurchasing(subscriptionPurchased.getSubscriptionId(), subscriptionPurchased.getTitleId(), subscriptionPurchased.getReceipJson(), subscriptionPurchased.getSignature(), subscriptionPurchased.getApiVersion(), subscriptionPurchased.isSandboxMode());
            }

        }
    }

    public void restoreTransaction(final String receipJson, final String signature, final String apiVersion, final boolean isSandboxMode) {
        restoreTransaction(receipJson, signature, apiVersion, isSandboxMode, null);
    }


    @SuppressWarnings("unused")
    public void restoreTransaction(final String receipJson, final String signature, final String apiVersion,
                                   final boolean isSandboxMode, final OnTransactionRestoredListener onTransactionRestoredListener) {
        // If the receipt is not valid JSON or has no "purchaseToken", the payload stays the empty
        // string and the restore is still attempted.
        String payloadValue = "";
        try {
            payloadValue = new JSONObject(receipJson).getString("purchaseToken");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String payload = payloadValue;

        sHandler.post(new Runnable() {
            @Override
            public void run() {
                ConnectionHelper.getInstance(_context).restoreTransaction(receipJson, signature, payload, apiVersion, isSandboxMode, new OnTransactionRestoredListener() {

                    @Override
                    public void onTransactionRestored(ConnectionError error, String payload) {
                        logProductRestored(receipJson, signature, error);
                        if (onTransactionRestoredListener != null) {
                            onTransactionRestoredListener.onTransactionRestored(error, payload);
                        }
                    }
                });
            }

        });
    }

    @SuppressWarnings({"unused", "UnusedParameters"})
    public void logProductRestored(String receipJson, String signature,
                                   ConnectionError error) {
        // Only a non-null error of type NoError counts as success. A null error falls through to
        // the NOT_OK branch and logs a null message.
        if (error != null
            && error.getType() == ConnectionError.ConnectionErrorType.NoError) {
            Log.w("KioskKitController", "restore ProductToCurrentAccount RESULT_OK");
        } else if (error != null
            && (error.getType() == ConnectionError.ConnectionErrorType.ConnectionCouldNotBeEstablishedError || error
            .getType() == ConnectionError.ConnectionErrorType.TimeOutError)) {
            Log.w("KioskKitController",
                "restore ProductToCurrentAccount RESULT_SERVICE_UNAVAILABLE");
        } else {
            Log.w("KioskKitController", "restore ProductToCurrentAccount RESULT_NOT_OK : "
                + (error != null ? error.getMessage() : null));
        }
    }

    /**
     * Status 2 to 5 map to specific push error types. Status 1 and any unknown status both give
     * PushServiceError.
     */
    private ConnectionError getPushError(int status) {
        ConnectionError.ConnectionErrorType errorType = ConnectionError.ConnectionErrorType.PushServiceError;
        if (status == 1) {
            errorType = ConnectionError.ConnectionErrorType.PushServiceError;
        }
        if (status == 2) {
            errorType = ConnectionError.ConnectionErrorType.PushServiceMissing;
        }
        if (status == 3) {
            errorType = ConnectionError.ConnectionErrorType.PushServiceUpdateRequired;
        }
        if (status == 4) {
            errorType = ConnectionError.ConnectionErrorType.PushServiceDisabled;
        }
        if (status == 5) {
            errorType = ConnectionError.ConnectionErrorType.PushServiceInvalid;
        }
        return ConnectionErrorFactory.getInstance(_context).getError(errorType);
    }

    @SuppressWarnings("unused")
    private void savePushRegistrationId(String regId) {
        final SharedPreferences prefs = _context.getSharedPreferences(
            KIOSKKIT_PREFERENCES, Context.MODE_PRIVATE);
        int appVersion = getApplicationVersion(_context);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PUSH_REGISTRATION_ID_KEY, regId);
        // The app version is stored next to the id so that loadPushRegistrationId can drop an id
        // saved by another version.
        editor.putInt(PUSH_APPLICATION_VERSION_KEY, appVersion);
        // commit() writes synchronously, so the id is on disk when this method returns.
        editor.commit();
    }

    @SuppressWarnings("unused")
    private String loadPushRegistrationId() {

        final SharedPreferences prefs = _context.getSharedPreferences(
            KIOSKKIT_PREFERENCES, Context.MODE_PRIVATE);
        String registrationId = prefs.getString(PUSH_REGISTRATION_ID_KEY,
            "");

        // This returns "" when no id is stored, or when the stored version differs from the
        // current one. A missing version reads as Integer.MIN_VALUE, so such an entry is treated
        // as stale.
        if (registrationId.length() == 0) {
            registrationId = "";
        } else {
            final int registeredVersion = prefs.getInt(
                PUSH_APPLICATION_VERSION_KEY, Integer.MIN_VALUE);
            final int currentVersion = getApplicationVersion(_context);
            if (registeredVersion != currentVersion) {
                registrationId = "";
            }
        }
        return registrationId;
    }

    /**
     * A null map gives an empty result. "moreToLoad" is copied under the key "MoreToLoad" only
     * when the source has it, defaulting to false if it cannot be read as a boolean.
     */
    private static HashMap<String, Object> parseRequestInfos(
        HashMap<String, Object> dataMap) {
        final HashMap<String, Object> res = new HashMap<String, Object>();
        if (dataMap != null) {
            // moreToLoad
            if (dataMap.containsKey("moreToLoad")) {
                res.put("MoreToLoad", CollectionsUtils.optBooleanFromMap(dataMap, "moreToLoad", false));
            }
        }
        return res;
    }

    /**
     * If two titles share an id, the later one in the list wins.
     */
    private static HashMap<String, Title> titleListToHashmap(List<Title> list) {
        HashMap<String, Title> res = new HashMap<String, Title>();
        for (Title title : list) {
            res.put(title.getId(), title);
        }
        return res;
    }

    /**
     * If two issues share an id, the later one in the list wins.
     */
    private static HashMap<String, Issue> issuesListToHashMap(List<Issue> list) {
        HashMap<String, Issue> res = new HashMap<String, Issue>();
        for (Issue issue : list) {
            res.put(issue.getId(), issue);
        }
        return res;
    }

    /**
     * This returns 0 when the package info cannot be read.
     */
    private static int getApplicationVersion(Context ctx) {
        int versionCode = 0;
        try {
            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(
                ctx.getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    @NonNull
    public String getDefaultFeaturedItemKey() {
        // Every device type other than PHONE maps to "tablet".
        return DeviceUtils.getDeviceType(_context) == DeviceUtils.DeviceType.PHONE ? "phone" : "tablet";
    }

    /**
     * Allow to get the categories for an issue.
     *
     * @param issue Issue
     * @return List<Category>
     */
    public List<Category> getCategoriesForIssue(Issue issue) {
        List<Category> result = new ArrayList<Category>();
        // A null issue or an issue without an id yields an empty list, not null.
        if (issue != null && issue.getId() != null) {
            List<CategoryIssue> categoryIssues = this._dataController.getCategoryIssueDao().queryEqual("issueId", issue.getId());
            List<String> ids = new ArrayList<String>();
            for (CategoryIssue ci : categoryIssues) {
                ids.add(ci.getCategory().getId());
            }
            result = this._dataController.getCategoryDao().query("id", ids, null, null);
        }
        return result;
    }

    /**
     * Allow to get the categories for a set of issue id.
     *
     * @param issueIds Set<String>
     * @return List<Category>
     */
    public List<Category> getCategoriesWithIssueIds(Set<String> issueIds) {
        List<Category> result = new ArrayList<Category>();
        List<String> ids = new ArrayList<String>();
        // Null or empty sets yield an empty list. Empty ids inside the set are skipped, and
        // category ids shared by several issues are collected once per issue.
        if (issueIds != null && issueIds.size() > 0) {
            for (String currentId : issueIds) {
                if (!TextUtils.isEmpty(currentId)) {
                    List<CategoryIssue> categoryIssues = this._dataController.getCategoryIssueDao().queryEqual("issueId", currentId);
                    for (CategoryIssue catIss : categoryIssues) {
                        ids.add(catIss.getCategory().getId());
                    }
                }
            }
            result = this._dataController.getCategoryDao().query("id", ids, null, null);
        }
        return result;
    }

    /**
     * Allow to get the categories for a title.
     *
     * @param title Title
     * @return List<Category>
     */
    public List<Category> getCategoriesForTitle(Title title) {
        List<Category> result = new ArrayList<Category>();
        if (title != null && title.getId() != null) {
            List<CategoryTitle> categoryTitles = this._dataController.getCategoryTitleDao().queryEqual("titleId", title.getId());
            List<Object> ids = new ArrayList<Object>();
            for (CategoryTitle ct : categoryTitles) {
                ids.add(ct.getCategory().getId());
            }
            result = this._dataController.getCategoryDao().query("id", ids, null, null);
        }
        return result;
    }

    public Category getCategoryWithIdFromDatabase(@NonNull String categoryId) {
        Category category = null;
        // This returns the first matching row, or null when the id is empty or unknown.
        if (!TextUtils.isEmpty(categoryId)) {
            List<Category> categories = _dataController.getCategoryDao().queryEqual("id", categoryId);
            if (categories.size() > 0) {
                category = categories.get(0);
            }
        }
        return category;
    }

    public List<Category> getCategoriesWithIds(Set<String> ids) {
        List<String> idsTmp = new ArrayList<String>();

        // ids must not be null. Null and empty entries are dropped before querying.
        for (String id : ids) {
            if (id != null && id.length() > 0) {
                idsTmp.add(id);
            }
        }

        return _dataController.getCategoryDao().query("id", idsTmp, null, null);
    }

    public List<Category> getCategoriesWithIds(Set<String> ids, HashMap<String, Boolean> orderByWithColumnNameAndAscending) {
        List<String> idsTmp = new ArrayList<String>();

        // ids must not be null. Null and empty entries are dropped. The map gives the order-by
        // columns and whether each sorts ascending.
        for (String id : ids) {
            if (id != null && id.length() > 0) {
                idsTmp.add(id);
            }
        }

        return _dataController.getCategoryDao().query("id", idsTmp, orderByWithColumnNameAndAscending, null);
    }

    /**
     * Returns the id of Issues linked to a category.
     *
     * @param categoryId Category id
     * @return List<String>
     */
    public List<String> getIssuesIdsForCategoryFromDatabase(String categoryId, int limit) {
        List<String> result = new ArrayList<String>();
        if (categoryId != null) {
            // The limit applies to the link rows before sorting and before the availability
            // filter. The result can therefore hold fewer than limit ids, and which rows are kept
            // is decided by the query, not by ORDER_SORT.
            List<CategoryIssue> categoryIssues = _dataController.getCategoryIssueDao()
                .queryEqual("categoryId", categoryId, (long) limit);

            Collections.sort(categoryIssues, ComparatorUtil.getComparator(new ComparatorCriteria(CategoryIssueComparator.ORDER_SORT, true)));

            for (CategoryIssue ct : categoryIssues) {
                if (isIssueAvailable(ct.getIssue())) {
                    result.add(ct.getIssue().getId());
                }
            }
        }
        return result;
    }

    public List<Issue> getIssuesForCategoryFromDatabase(String categoryId, int limit) {
        List<Issue> result = null;
        if (categoryId != null) {
            // This returns null for a null categoryId or a null query result, otherwise a list.
            // Availability is checked again on each loaded Issue.
            List<Issue> tmpResult = _dataController.getIssueDao().query("id", getIssuesIdsForCategoryFromDatabase(categoryId, limit), null, null);
            if (tmpResult != null) {
                result = new ArrayList<Issue>();
                for (Issue issue : tmpResult) {
                    if (isIssueAvailable(issue)) {
                        result.add(issue);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns the id of Titles linked to a category.
     *
     * @param categoryId Category id
     * @return List<String>
     */
    public List<String> getTitlesIdsForCategoryFromDatabase(String categoryId, int limit) {
        List<String> result = new ArrayList<String>();
        if (categoryId != null) {
            // The limit is applied before sorting. Unlike issues, titles are not filtered for
            // availability.
            List<CategoryTitle> categoryTitles = _dataController.getCategoryTitleDao().queryEqual("categoryId", categoryId, (long) limit);

            Collections.sort(categoryTitles, ComparatorUtil.getComparator(new ComparatorCriteria(CategoryTitleComparator.ORDER_SORT, true)));

            for (CategoryTitle ct : categoryTitles) {
                result.add(ct.getTitle().getId());
            }
        }
        return result;
    }

    public List<Title> getTitlesForCategoryFromDatabase(String categoryId, int limit) {
        List<Title> result = null;
        if (categoryId != null) {
            // This returns null when categoryId is null.
            result = _dataController.getTitleDao().query("id", getTitlesIdsForCategoryFromDatabase(categoryId, limit), null, null);
        }
        return result;
    }

    /**
     * Returns the subcategories linked to a category.
     *
     * @param categoryId Category id
     * @return List<Category>
     */
    public List<Category> getSubcategoriesForCategoryFromDatabase(String categoryId, int limit) {
        List<Category> categories = new ArrayList<Category>();
        if (categoryId != null) {
            categories = _dataController.getCategoryDao().queryEqual("categoryParentId", categoryId, (long) limit);
        }
        return categories;
    }

    public List<Category> getSubcategoriesIdsForCategoryFromDatabase(String categoryId, int limit) {
        List<Category> categories = new ArrayList<Category>();
        if (categoryId != null) {
            // Only the "id" column is requested for the returned categories.
            categories = _dataController.getCategoryDao().queryEqualWithProjection("categoryParentId",
                categoryId, (long) limit, "id");
        }
        return categories;
    }

    public List<Category> getCategories() {
        return _dataController.getCategoryDao().fetchAll();
    }

    public List<Category> getAllRootCategories(int limit) {
        // Root categories are those with a null categoryParentId.
        return _dataController.getCategoryDao().queryIsNull("categoryParentId", (long) limit);
    }

    protected final void saveCategory(@Nullable final Category category) {
        if (category != null) {
            // Writes lock on _dataController so that saves from concurrent background tasks do not
            // interleave.
            synchronized (_dataController) {
                _dataController.getCategoryDao().createOrUpdate(category);
            }
        }
    }

    protected final void saveCategoriesIssues(@Nullable List<CategoryIssue> categoriesIssues) {
        // Null or empty lists are skipped without touching the database.
        if (categoriesIssues != null && !categoriesIssues.isEmpty()) {
            synchronized (_dataController) {
                _dataController.getCategoryIssueDao().createOrUpdate(categoriesIssues);
            }
        }
    }

    protected final void saveCategoriesTitles(@Nullable List<CategoryTitle> categoriesTitles) {
        if (categoriesTitles != null && !categoriesTitles.isEmpty()) {
            synchronized (_dataController) {
                _dataController.getCategoryTitleDao().createOrUpdate(categoriesTitles);
            }
        }
    }

    protected final void saveCategories(@Nullable final List<Category> categories) {
        if (categories != null && !categories.isEmpty()) {
            synchronized (_dataController) {
                _dataController.getCategoryDao().createOrUpdate(categories);
            }
        }
    }

    /**
     * The parent is looked up in the database and returned even when categories is empty. If the
     * parent is not stored, the categories are left unchanged and null is returned.
     */
    private Category assignCategoryParentToSubcategories(String parentId, List<Category> categories) {
        Category parent = getCategoryWithIdFromDatabase(parentId);
        if (categories != null && !categories.isEmpty() && parent != null) {
            for (Category c : categories) {
                c.setCategoryParent(parent);
            }
        }
        return parent;
    }

    protected Category transformCategoryInfoToCategory(CategoryInfo ci) {
        Category c = new Category();
        c.setId(ci.getCategoryId());
        c.setName(ci.getName());
        c.setDescription(ci.getDescription());
        c.setItemsCount(ci.getItemsCount());
        c.setSubcategoriesCount(ci.getSubcategoriesCount());
        // List and map fields are stored as Gson JSON strings on the Category.
        c.setHeaderImagesIdsString(_gson.toJson(ci.getHeaderImagesIds()));
        c.setImagesIdsString(_gson.toJson(ci.getImagesIds()));
        c.setHeaderText(ci.getHeaderText());
        c.setMetaDatasString(_gson.toJson(ci.getMetadata()));

        String typeOfItemsString = ci.getTypeOfItems();
        // A positive subcategory count takes precedence over typeOfItems. A type other than
        // "issue" or "title" (case-insensitive) leaves the type unset.
        if (ci.getSubcategoriesCount() > 0) {
            c.setTypeOfItems(CategoryTypeOfItems.CATEGORY);
        } else if (typeOfItemsString.equalsIgnoreCase("issue")) {
            c.setTypeOfItems(CategoryTypeOfItems.ISSUE);
        } else if (typeOfItemsString.equalsIgnoreCase("title")) {
            c.setTypeOfItems(CategoryTypeOfItems.TITLE);
        }

        return c;
    }

    protected List<Category> transformCategoryInfoToCategory(List<CategoryInfo> ciList) {
        List<Category> cList = new ArrayList<Category>();
        // A null or empty input gives an empty list, never null.
        if (ciList != null && !ciList.isEmpty()) {
            for (CategoryInfo ci : ciList) {
                cList.add(transformCategoryInfoToCategory(ci));
            }
        }
        return cList;
    }

    public void requestAllCategories(final int limit, final int offset, final KioskKitCategoriesListener kioskKitCategoriesListener) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                KioskKitController.this._connectionHelper.getAllCategories(new AllCategoriesListener() {

                    @Override
                    public void onAllCategoriesFinished(final List<CategoryInfo> categoriesInfo, final ConnectionError error) {
                        if (error.getType() == ConnectionError.ConnectionErrorType.NoError) {
                            BaseAsyncTask<Void, Void, Void> saveCategoriesAsyncTask = new BaseAsyncTask<Void, Void, Void>() {

                                private List<Category> categories;

                                private AtomicBoolean hasNotifyUI = new AtomicBoolean(false);
                                private AtomicBoolean hasDBUpdateReached = new AtomicBoolean(false);
                                private final Object dbUpdateLock = new Object();

                                @Override
                                protected Void doInBackground(Void... params) {
                                    categories = transformCategoryInfoToCategory(categoriesInfo);

                                    if (kioskKitCategoriesListener != null) {
                                        Runnable task = new Runnable() {

                                            @Override
                                            public void run() {
                                                // Notify listener of retrieved categories and return asked information
                                                kioskKitCategoriesListener.onRequestCategoriesGot(new ArrayList<Category>(categories), error);

                                                // The UI task only calls notify if the background
                                                // thread has already reached the wait point. If it
                                                // has not, setting hasNotifyUI makes that thread
                                                // skip the wait entirely.
                                                synchronized (dbUpdateLock) {
                                                    hasNotifyUI.set(true);

                                                    if (hasDBUpdateReached.get()) {
                                                        dbUpdateLock.notify();
                                                    }
                                                }
                                            }
                                        };

                                        Handler uiHandler = SafeHandler.getInstance().createUIHandler();
                                        uiHandler.post(task);

                                        // Wait (bounded) for the UI notification before touching the database
                                        try {
                                            // The background thread marks that it has reached the
                                            // wait point before checking whether the UI has
                                            // already been notified. Both flags are read and
                                            // written under dbUpdateLock, so a notify cannot slip
                                            // in between the check and the wait.
                                            synchronized (dbUpdateLock) {
                                                hasDBUpdateReached.set(true);

                                                if (!hasNotifyUI.get()) {
                                                    // This waits at most
                                                    // MAX_TIME_TO_WAIT_FOR_UI_NOTIFICATION_FOR_DB_UPDATE_IN_MILLIS
                                                    // (5000 ms), and only once. When the wait returns,
                                                    // whether by notify or by timeout, the delete and
                                                    // save below go ahead.
                                                    dbUpdateLock.wait(MAX_TIME_TO_WAIT_FOR_UI_NOTIFICATION_FOR_DB_UPDATE_IN_MILLIS);
                                                }
                                            }
                                        } catch (InterruptedException e) {
                                            // An interrupt only ends the wait early. The database
                                            // update below still runs.
                                            e.printStackTrace();
                                        }
                                    }

                                    // Update only categories that are returned by task
                                    deleteNonPresentRootCategories(categories);
                                    // The delete step always runs first. saveCategories writes
                                    // nothing when the list is empty, so an empty response only
                                    // deletes.
                                    saveCategories(categories);

                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void result) {
                                    super.onPostExecute(result);

                                    if (kioskKitCategoriesListener != null) {
                                        // This runs after doInBackground has saved, so
                                        // onRequestCategoriesGot always comes before
                                        // onRequestCategoriesPersisted for the same request.
                                        kioskKitCategoriesListener.onRequestCategoriesPersisted(categories, error);
                                    }
                                }
                            };

                            saveCategoriesAsyncTask.submit();
                        } else if (kioskKitCategoriesListener != null) {
                            // On error the listener only gets onRequestCategoriesGot with a null
                            // list. No persisted callback follows.
                            kioskKitCategoriesListener.onRequestCategoriesGot(null, error);
                        }
                    }
                });
            }
        };
        this.executeDPConnectionTask(task);
    }

    public void requestCategoryByID(final String categoryId, final KioskKitCategoryListener kioskKitCategoryListener) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                KioskKitController.this._connectionHelper.getCategoryById(categoryId, new CategoryByIdListener() {

                    @Override
                    public void onCategoryByIdFinished(final CategoryInfo categoryInfo, final ConnectionError error) {
                        if (error.getType() == ConnectionError.ConnectionErrorType.NoError) {
                            BaseAsyncTask<Void, Void, Void> saveCategoriesAsyncTask = new BaseAsyncTask<Void, Void, Void>() {

                                private Category category = null;

                                private AtomicBoolean hasNotifyUI = new AtomicBoolean(false);
                                private AtomicBoolean hasDBUpdateReached = new AtomicBoolean(false);
                                private final Object dbUpdateLock = new Object();

                                @Override
                                protected Void doInBackground(Void... params) {
                                    if (categoryInfo != null) {
                                        category = transformCategoryInfoToCategory(categoryInfo);
                                        // A category built from CategoryInfo never has a parent
                                        // set. The parent already stored for this id is copied
                                        // over so the save below keeps that link.
                                        Category catFromDB = getCategoryWithIdFromDatabase(category.getId());
                                        if (catFromDB != null && catFromDB.getCategoryParent() != null) {
                                            category.setCategoryParent(catFromDB.getCategoryParent());
                                        }
                                    }

                                    if (kioskKitCategoryListener != null) {
                                        Runnable task = new Runnable() {

                                            @Override
                                            public void run() {
                                                // Notify listener of retrieved
                                                // categories and return asked
                                                // information
                                                kioskKitCategoryListener.onRequestCategoryByIdGot(category, error);

                                                synchronized (dbUpdateLock) {
                                                    hasNotifyUI.set(true);

                                                    if (hasDBUpdateReached.get()) {
                                                        dbUpdateLock.notify();
                                                    }
                                                }
                                            }
                                        };

                                        Handler uiHandler = SafeHandler.getInstance().createUIHandler();
                                        uiHandler.post(task);

                                        // Wait (bounded) for the UI notification before touching the database
                                        try {
                                            // This is the same bounded handshake as in
                                            // requestAllCategories. The single category is saved
                                            // only after the UI callback has run or 5000 ms have
                                            // passed.
                                            synchronized (dbUpdateLock) {
                                                hasDBUpdateReached.set(true);

                                                if (!hasNotifyUI.get()) {
                                                    dbUpdateLock.wait(MAX_TIME_TO_WAIT_FOR_UI_NOTIFICATION_FOR_DB_UPDATE_IN_MILLIS);
                                                }
                                            }
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // saveCategory ignores null. When categoryInfo is null nothing
                                    // is stored, but both listener callbacks still receive a null
                                    // category.
                                    saveCategory(category);

                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void result) {
                                    if (kioskKitCategoryListener != null) {
                                        kioskKitCategoryListener.onRequestCategoryByIdPersisted(category, error);
                                    }
                                }
                            };

                            saveCategoriesAsyncTask.submit();
                        } else if (kioskKitCategoryListener != null) {
                            // On error only onRequestCategoryByIdGot is called, with a null
                            // category.
                            kioskKitCategoryListener.onRequestCategoryByIdGot(null, error);
                        }
                    }
                });
            }
        };

        this.executeDPConnectionTask(task);
    }


  /**
   * Request for a list of {@link Issue} or {@link Title} or {@link Category} which are available for this category ID.
   * The received items and subcategories are persisted in the local database.
   *
   * @param categoryIdOrPath    The ID of the category to retrieve.
   * @param fields              A Map to retrieve the issues info more filtered
   * @param offset              Start position in the list to return
   * @param limit               Number of items to return. When not positive, the previous links of the category are cleared.
   * @param getCategories       Whether categories are requested as well
   * @param specificFieldsToRetrieve Restrict the fields to retrieve.
   *                            Should be {@link ConnectionHelper.CategoryItemsType#DEFAULT} to download all constituting fields.
   * @param listener            {@link KioskKitCategoriesListener}
    */
  public void requestItemsForCategory(final String categoryIdOrPath,
                                      final Map<String, Object> fields,
                                      final int offset,
                                      final int limit,
                                      final boolean getCategories,
                                      final ConnectionHelper.CategoryItemsType specificFieldsToRetrieve,
                                      final KioskKitCategoriesListener listener) {
    // The request runs through executeDPConnectionTask. Its callbacks hand the saving to a
    // background task.
    final Runnable task = new Runnable() {
      @Override
      public void run() {
        _connectionHelper.getItemsForCategoryWithId(categoryIdOrPath, fields, offset, limit, getCategories,
                _issueAvailability, specificFieldsToRetrieve,
                new ItemsForCategoryListener() {
                  @Override
                  public void onIssuesForCategoryFinished(final List<IssueInfo> issuesInfo, final List<CategoryInfo> categoriesInfo, HashMap<String, Object> tagInfoMap, final ConnectionError connectionError) {
                    // Any error other than NoError ends here. The listener gets null lists,
                    // nothing is saved and no Persisted callback follows. connectionError is read
                    // unconditionally, so it must not be null.
                    if (connectionError.getType() != ConnectionError.ConnectionErrorType.NoError) {
                      if (listener != null) {
                        listener.onRequestIssuesAndCategoriesGot(categoryIdOrPath, null, null, connectionError);
                      }
                      return;
                    }

                    // Save in background
                    BaseAsyncTask<Void, Void, Void> saveIssuesAsyncTask = new BaseAsyncTask<Void, Void, Void>() {

                      // Set in doInBackground. The Got callback receives only available issues,
                      // while the Persisted callback receives this full list.
                      private List<Issue> issues;
                      private List<Category> categoriesToSave = new ArrayList<>();
                      // Handshake flags for the bounded wait. hasNotifyUI is set once the listener
                      // has been told, and hasDBUpdateReached once the saving thread is about to
                      // wait. Both are read and set only under dbUpdateLock, so a notify cannot
                      // slip in between the check and the wait.
                      private AtomicBoolean hasNotifyUI = new AtomicBoolean(false);
                      private AtomicBoolean hasDBUpdateReached = new AtomicBoolean(false);
                      private final Object dbUpdateLock = new Object();

                      @Override
                      protected Void doInBackground(Void... params) {
                        // Transform categories
                        categoriesToSave = transformCategoryInfoToCategory(categoriesInfo);
                        final Category parentCategory = assignCategoryParentToSubcategories(categoryIdOrPath, categoriesToSave);

                        // Transform in issues
                        IssueInfosToIssuesTransformer issueInfosToIssuesTransformer = new IssueInfosToIssuesTransformer(null, issuesInfo);
                        issueInfosToIssuesTransformer.transform();
                        issues = issueInfosToIssuesTransformer.getIssuesToSave();
                        // Issues without sources get an empty foreign collection named "sources"
                        // before they are saved.
                        for (Issue currentIssue : issues) {
                          if (currentIssue.getForeignSources() == null) {
                            _dataController.getIssueDao().assignEmptyForeignCollection(currentIssue, "sources");
                          }
                        }

                        final List<Source> sourcesToSave = issueInfosToIssuesTransformer.getSourcesToSave();
                        final Set<String> skusToUpdate = issueInfosToIssuesTransformer.getSkusToUpdate();

                        // Notify listener
                        if (listener != null) {
                          // Notify the UI Thread with sending all issues, categories & errors
                          final Runnable task = new Runnable() {
                            @Override
                            public void run() {

                              // Remove non available issues
                              List<Issue> issuesToNotify = new ArrayList<>();
                              // Unavailable issues are dropped only from what the UI is told. They
                              // are still saved and linked below.
                              for (Issue issue : issues) {
                                if (isIssueAvailable(issue)) {
                                  issuesToNotify.add(issue);
                                }
                              }
                              // Categories are copied so the listener holds its own list while the
                              // same objects are saved.
                              listener.onRequestIssuesAndCategoriesGot(categoryIdOrPath, issuesToNotify, new ArrayList<>(categoriesToSave), connectionError);
                              // Runs on the UI thread after the listener returns. If the saver is
                              // already waiting, it is woken. If not, the flag makes it skip the
                              // wait.
                              synchronized (dbUpdateLock) {
                                hasNotifyUI.set(true);
                                if (hasDBUpdateReached.get()) {
                                  dbUpdateLock.notify();
                                }
                              }
                            }
                          };

                          final Handler uiHandler = SafeHandler.getInstance().createUIHandler();
                          // The UI notification is posted only from the price callback, so the
                          // bounded wait below also has to cover price retrieval. Prices are
                          // applied only on NoError with a non-empty result. On any other outcome
                          // the issues are notified unchanged.
                          retrievePrice(skusToUpdate, new KioskKitRetrievePriceListener() {
                            @Override
                            public void onPricesRetrieved(List<ItemData> itemData, ConnectionError error) {
                              if (error.getType() == ConnectionError.ConnectionErrorType.NoError && itemData != null && !itemData.isEmpty()) {
                                updatePrices(itemData, issues);
                              }
                              uiHandler.post(task);
                            }
                          });
                          // Wait for the UI notification before saving
                          try {
                            // Wait at most
                            // MAX_TIME_TO_WAIT_FOR_UI_NOTIFICATION_FOR_DB_UPDATE_IN_MILLIS (5000
                            // ms) for the listener, so the UI gets the lists before the database
                            // writes start. If the UI runnable has already run, no wait happens.
                            // If it never runs, saving continues after 5 s.
                            synchronized (dbUpdateLock) {
                              hasDBUpdateReached.set(true);
                              if (!hasNotifyUI.get()) {
                                dbUpdateLock.wait(MAX_TIME_TO_WAIT_FOR_UI_NOTIFICATION_FOR_DB_UPDATE_IN_MILLIS);
                              }
                            }
                          } catch (InterruptedException e) {
                            // An interrupt ends the wait early. The stack trace is printed and
                            // saving still runs.
                            e.printStackTrace();
                          }
                        }

                        // Save categories and issues
                        if (categoriesToSave != null && !categoriesToSave.isEmpty()) {
                          // Categories are pruned and saved only when the response has some. A
                          // null or empty category list leaves the stored ones untouched.
                          deleteNonPresentCategoriesOfParent(categoriesToSave, categoryIdOrPath);
                          saveCategories(categoriesToSave);
                        }
                        updateIssues(issuesInfo, true, issues, sourcesToSave, skusToUpdate);

                        // Without a limit, clear all previous links for that category
                        if (limit <= 0) {
                          // With limit <= 0 the response is taken as the whole category, so old
                          // links are removed before the new ones are made. With a positive limit,
                          // links saved from other pages are kept.
                          deleteLinksForCategory(parentCategory);
                        }

                        // Create links
                        List<CategoryIssue> categoryIssueList = new ArrayList<>();
                        // Positions start at 0 for every response and offset is not added. With
                        // offset 20, the first issue of that page still gets position 0.
                        int i = 0;
                        if (parentCategory != null) {
                          for (Issue issue : issues) {
                            CategoryIssue ci = new CategoryIssue(issue, parentCategory, i);
                            categoryIssueList.add(ci);
                            i++;
                          }
                        }
                        saveCategoriesIssues(categoryIssueList);
                        return null;
                      }

                      @Override
                      protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);

                        if (listener != null) {
                          // Runs after doInBackground has returned, so after categories, issues
                          // and links were saved. It gets the unfiltered issues.
                          listener.onRequestIssuesAndCategoriesPersisted(categoryIdOrPath, issues, categoriesToSave, connectionError);
                        }
                      }
                    };
                    // submit returns at once, so the connection callback does not wait for the
                    // save.
                    saveIssuesAsyncTask.submit();
                  }

                  @Override
                  public void onTitlesForCategoryFinished(final List<TitleInfo> titlesInfo, final List<CategoryInfo> categoriesInfo, HashMap<String, Object> tagInfoMap, final ConnectionError connectionError) {
                    if (connectionError.getType() != ConnectionError.ConnectionErrorType.NoError) {
                      if (listener != null) {
                        listener.onRequestTitlesAndCategoriesGot(categoryIdOrPath, null, null, connectionError);
                      }
                      return;
                    }

                    // Save in background
                    BaseAsyncTask<Void, Void, Void> saveTitlesAsyncTask = new BaseAsyncTask<Void, Void, Void>() {

                      private List<Title> titles;
                      private List<Category> categoriesToSave = new ArrayList<>();
                      private AtomicBoolean hasNotifyUI = new AtomicBoolean(false);
                      private AtomicBoolean hasDBUpdateReached = new AtomicBoolean(false);
                      private final Object dbUpdateLock = new Object();

                      @Override
                      protected Void doInBackground(Void... params) {
                        // Convert categoryInfos to categories
                        categoriesToSave = transformCategoryInfoToCategory(categoriesInfo);
                        final Category parentCategory = assignCategoryParentToSubcategories(categoryIdOrPath, categoriesToSave);

                        // Convert titleInfos to title
                        titles = transformTitleInfoToTitle(titlesInfo);

                        // Notify listener
                        if (listener != null) {
                          // Notify the UI Thread with sending all titles, categories & errors
                          final Runnable task = new Runnable() {
                            @Override
                            public void run() {
                              // Copies are handed over because titles is later replaced by the
                              // database result. The Persisted callback receives that result
                              // instead.
                              listener.onRequestTitlesAndCategoriesGot(categoryIdOrPath, new ArrayList<>(titles), new ArrayList<>(categoriesToSave), connectionError);
                              synchronized (dbUpdateLock) {
                                hasNotifyUI.set(true);
                                if (hasDBUpdateReached.get()) {
                                  dbUpdateLock.notify();
                                }
                              }
                            }
                          };
                          // Titles have no price step, so the UI notification is posted at once.
                          final Handler uiHandler = SafeHandler.getInstance().createUIHandler();
                          uiHandler.post(task);
                          // Wait for the UI notification before saving
                          try {
                            synchronized (dbUpdateLock) {
                              hasDBUpdateReached.set(true);
                              if (!hasNotifyUI.get()) {
                                dbUpdateLock.wait(MAX_TIME_TO_WAIT_FOR_UI_NOTIFICATION_FOR_DB_UPDATE_IN_MILLIS);
                              }
                            }
                          } catch (InterruptedException e) {
                            e.printStackTrace();
                          }
                        }

                        // Save categories and titles
                        if (categoriesToSave != null && !categoriesToSave.isEmpty()) {
                          deleteNonPresentCategoriesOfParent(categoriesToSave, categoryIdOrPath);
                          saveCategories(categoriesToSave);
                        }
                        // Differences are cleared from titlesInfo before the titles are updated
                        // from it. From here on titles holds the database result, which the links
                        // and the Persisted callback use.
                        clearDifferencesForTitles(titlesInfo);
                        titles = updateTitlesInDatabase(titlesInfo);

                        // Without a limit, clear all previous links for that category
                        if (limit <= 0 && parentCategory != null) {
                          // Links are deleted and created only when a parent category was
                          // resolved. Without one, an empty link list is saved.
                          deleteLinksForCategory(parentCategory);
                        }

                        // Create links
                        List<CategoryTitle> categoryTitleList = new ArrayList<>();
                        if (parentCategory != null) {
                          int i = 0;
                          for (Title t : titles) {
                            CategoryTitle ct = new CategoryTitle(t, parentCategory, i);
                            categoryTitleList.add(ct);
                            i++;
                          }
                        }
                        saveCategoriesTitles(categoryTitleList);
                        return null;
                      }

                      @Override
                      protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);

                        if (listener != null) {
                          listener.onRequestTitlesAndCategoriesPersisted(categoryIdOrPath, titles, categoriesToSave, connectionError);
                        }
                      }
                    };
                    saveTitlesAsyncTask.submit();
                  }

                  @Override
                  public void onSubcategoriesForCategoryFinished(final List<CategoryInfo> categoriesInfo, HashMap<String, Object> tagInfoMap, final ConnectionError connectionError) {
                    if (connectionError.getType() != ConnectionError.ConnectionErrorType.NoError) {
                      if (listener != null) {
                        listener.onRequestSubcategoriesGot(categoryIdOrPath, null, connectionError);
                      }
                      return;
                    }

                    // Save in background
                    BaseAsyncTask<Void, Void, Void> saveSubcategoriesAsyncTask = new BaseAsyncTask<Void, Void, Void>() {

                      private List<Category> categoriesToSave = new ArrayList<>();
                      private AtomicBoolean hasNotifyUI = new AtomicBoolean(false);
                      private AtomicBoolean hasDBUpdateReached = new AtomicBoolean(false);
                      private final Object dbUpdateLock = new Object();

                      @Override
                      protected Void doInBackground(Void... params) {
                        // Convert categoryInfos to categories
                        categoriesToSave = transformCategoryInfoToCategory(categoriesInfo);
                        // The returned parent is not used here. Only the parent assignment on the
                        // subcategories matters.
                        assignCategoryParentToSubcategories(categoryIdOrPath, categoriesToSave);

                        // Notify listener
                        if (listener != null) {
                          // Notify the UI Thread with sending all categories & errors
                          final Runnable task = new Runnable() {
                            @Override
                            public void run() {
                              listener.onRequestSubcategoriesGot(categoryIdOrPath, new ArrayList<>(categoriesToSave), connectionError);
                              synchronized (dbUpdateLock) {
                                hasNotifyUI.set(true);
                                if (hasDBUpdateReached.get()) {
                                  dbUpdateLock.notify();
                                }
                              }
                            }
                          };
                          final Handler uiHandler = SafeHandler.getInstance().createUIHandler();
                          uiHandler.post(task);
                          // Wait for the UI notification before saving
                          try {
                            synchronized (dbUpdateLock) {
                              hasDBUpdateReached.set(true);
                              if (!hasNotifyUI.get()) {
                                dbUpdateLock.wait(MAX_TIME_TO_WAIT_FOR_UI_NOTIFICATION_FOR_DB_UPDATE_IN_MILLIS);
                              }
                            }
                          } catch (InterruptedException e) {
                            e.printStackTrace();
                          }
                        }

                        // Save categories
                        deleteNonPresentCategoriesOfParent(categoriesToSave, categoryIdOrPath);
                        // Unlike the issue and title paths, pruning and saving run here even for
                        // an empty list.
                        saveCategories(categoriesToSave);

                        return null;
                      }

                      @Override
                      protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);

                        if (listener != null) {
                          listener.onRequestSubcategoriesPersisted(categoryIdOrPath, categoriesToSave, connectionError);
                        }
                      }
                    };
                    saveSubcategoriesAsyncTask.submit();
                  }

                  @Override
                  public void onError(ConnectionError connectionError) {
                    if (listener != null) {
                      listener.onError(connectionError);
                    }
                  }

                  @Override
                  public void onNoItems(HashMap<String, Object> tagInfoMap, ConnectionError connectionError) {
                    if (listener != null) {
                      listener.onNoItems(connectionError);
                    }
                  }
                }
        );
      }
    };

    executeDPConnectionTask(task);
  }

  /**
   * Same as the full request, without issue fields and with {@link ConnectionHelper.CategoryItemsType#DEFAULT}.
   */
  public void requestItemsForCategory(final String categoryIdOrPath,
                                      final int offset,
                                      final int limit,
                                      final boolean getCategories,
                                      final KioskKitCategoriesListener listener) {
    // Passes null fields, so no extra issue filters are sent.
    requestItemsForCategory(categoryIdOrPath, null, offset, limit, getCategories,
        ConnectionHelper.CategoryItemsType.DEFAULT, listener);
  }

  public void requestCategoriesForNavigationMenu(@Nullable final KioskKitCategoriesListener listener) {
    final Runnable task = new Runnable() {
      @Override
      public void run() {
        _connectionHelper.getNavigationMenu(new NavigationMenuListener() {
          @Override
          public void onNavigationMenuRetrieved(final List<?> menuItemInfo, final ConnectionError connectionError) {
            // On error the listener gets a null list and nothing is saved.
            if (connectionError.getType() != ConnectionError.ConnectionErrorType.NoError) {
              if (listener != null) {
                listener.onRequestCategoriesGot(null, connectionError);
              }
              return;
            }

            // This cast checks only the list's class. Elements are taken as CategoryInfo without a
            // check, so a different element type fails only when it is read.
            final List<CategoryInfo> menuCategoriesInfo = (ArrayList<CategoryInfo>) menuItemInfo;

            // Save in background
            BaseAsyncTask<Void, Void, Void> saveCategoriesAsyncTask = new BaseAsyncTask<Void, Void, Void>() {

              private List<Category> categories;
              private AtomicBoolean hasNotifyUI = new AtomicBoolean(false);
              private AtomicBoolean hasDBUpdateReached = new AtomicBoolean(false);
              private final Object dbUpdateLock = new Object();

              @Override
              protected Void doInBackground(Void... params) {
                // Convert categoryInfos to categories
                categories = transformCategoryInfoToCategory(menuCategoriesInfo);

                // Notify listener
                if (listener != null) {
                  // Notify the UI Thread with sending all categories & errors
                  final Runnable task = new Runnable() {
                    @Override
                    public void run() {
                      listener.onRequestCategoriesGot(new ArrayList<>(categories), connectionError);
                      synchronized (dbUpdateLock) {
                        hasNotifyUI.set(true);
                        if (hasDBUpdateReached.get()) {
                          dbUpdateLock.notify();
                        }
                      }
                    }
                  };
                  final Handler uiHandler = SafeHandler.getInstance().createUIHandler();
                  uiHandler.post(task);
                  // Wait for the UI notification before saving
                  try {
                    synchronized (dbUpdateLock) {
                      hasDBUpdateReached.set(true);
                      if (!hasNotifyUI.get()) {
                        dbUpdateLock.wait(MAX_TIME_TO_WAIT_FOR_UI_NOTIFICATION_FOR_DB_UPDATE_IN_MILLIS);
                      }
                    }
                  } catch (InterruptedException e) {
                    e.printStackTrace();
                  }
                }

                // Save categories
                deleteNonPresentRootCategories(categories);
                // Root categories missing from the menu response are deleted first, then the menu
                // categories are saved.
                saveCategories(categories);

                return null;
              }

              @Override
              protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                if (listener != null) {
                  listener.onRequestCategoriesPersisted(categories, connectionError);
                }
              }
            };
            saveCategoriesAsyncTask.submit();
          }
        });
      }
    };

    executeDPConnectionTask(task);
  }

  /**
   * Notifies the connection helper that the application was paused.
   */
  public void notifyApplicationPaused() {
    _connectionHelper.notifyApplicationPaused();
  }

  /**
   * Notifies the connection helper that the application was resumed.
   * If the account was remotely disconnected and the listener asks for it, the device is unlinked.
   */
  public void notifyApplicationResumed(@NonNull final KioskKitResumeListener listener) {
    _connectionHelper.notifyApplicationResumed(new ResumeListener() {
      @Override
      public void onAccountRemotelyDisconnected() {
        // Unlinking happens only when the listener returns true. It uses the linked login,
        // password and current account connection type, and this controller receives the result.
        boolean shouldUnlink = listener.onAccountRemotelyDisconnected();
        if (shouldUnlink) {
          ConnectionHelper.AccountConnectionType type = _connectionHelper.getLinkedAccountConnectionType();
          _connectionHelper.unlinkDeviceWithUser(getLinkedLogin(), getLinkedPassword(), type, KioskKitController.this);
        }
      }
    });
  }

  /**
   * Call this method if you need to retrieve all remote user data.
   *
   * @param itemType        The data type you want to retrieve.
   * @param offset          Allows to skip user data to retrieve.
   * @param limit           Indicates the max amount of user data to retrieve.
   * @param loadedListener  Callback listener.
   *
   * @see KioskKitRemoteUserDataRetrievedListener
   */
  public void requestAllRemoteUserData(@NonNull final RemoteUserDataInfo.Types itemType, final int offset, final int limit,
                                       @NonNull final KioskKitRemoteUserDataRetrievedListener loadedListener) {
    _connectionHelper.getAllRemoteUserData(itemType, offset, limit, new RemoteUserDataInfoRetrievedListener() {
      @Override
      public void onUserDataRetrieved(@NonNull RemoteUserDataInfo.Types type, int offset, int limit,
                                      @NonNull ConnectionError error, Collection<RemoteUserDataInfo> result) {
        // A null or empty result reaches the listener as null, not as an empty list. Each entry is
        // wrapped with the type given in the callback.
        List<RemoteUserData> converted = null;
        if (result != null && !result.isEmpty()) {
          converted = new ArrayList<>(result.size());
          for (RemoteUserDataInfo info : result) {
            converted.add(new RemoteUserData(type, info));
          }
        }
        loadedListener.onUserDataRetrieved(type, offset, limit, error, converted);
      }
    });
  }

  /**
   * Call this method if you need to retrieve user data for a list of specified keys.
   *
   * @param itemType          The data type you want to retrieve.
   * @param keys              List of keys to retrieve the remote data for.
   * @param loadedListener    Callback listener.
   *
   * @see KioskKitRemoteUserDataRetrievedListener
   */
  public void requestRemoteUserDataByKeys(@NonNull final RemoteUserDataInfo.Types itemType, @NonNull final Collection<String> keys,
                                          @NonNull final KioskKitRemoteUserDataRetrievedListener loadedListener) {
    _connectionHelper.getRemoteUserDataByKeys(itemType, keys, new RemoteUserDataInfoRetrievedListener() {
      @Override
      public void onUserDataRetrieved(@NonNull RemoteUserDataInfo.Types type, int offset, int limit,
                                      @NonNull ConnectionError error, Collection<RemoteUserDataInfo> result) {
        // Same conversion as for all user data: a null or empty result is passed on as null.
        List<RemoteUserData> converted = null;
        if (result != null && !result.isEmpty()) {
          converted = new ArrayList<>(result.size());
          for (RemoteUserDataInfo info : result) {
            converted.add(new RemoteUserData(type, info));
          }
        }
        loadedListener.onUserDataRetrieved(type, offset, limit, error, converted);
      }
    });
  }

  /**
   * Call this method if you need to retrieve remote user data for a single key.
   *
   * @param itemType        The data type you want to retrieve.
   * @param key             Key to retrieve the remote data for.
   * @param loadedListener  Callback listener.
   *
   * @see KioskKitRemoteUserDataRetrievedListener
   */
  public void requestRemoteUserDataByKey(@NonNull final RemoteUserDataInfo.Types itemType, @NonNull final String key,
                                         @NonNull final KioskKitRemoteUserDataRetrievedListener loadedListener) {
    // A one-element list holding the key, so the request follows the multi-key path.
    Collection<String> keys = new ArrayList<String>() {
      {
        add(key);
      }
    };
    requestRemoteUserDataByKeys(itemType, keys, loadedListener);
  }


    /**
     * Issue request type, mapped to an integer code.
     */
    protected enum ControllerIssueRequestType {
        ControllerIssueRequestAll(1),
        ControllerIssueRequestLast(2),
        ControllerIssueRequestMonth(3),
        ControllerIssueRequestYear(4);
        private int _issueRequest;

        ControllerIssueRequestType(int issueRequest) {
            _issueRequest = issueRequest;
        }

        /**
         * Return the integer code of this issue request type.
         *
         * @return The issue request code.
         */
        public int getIssueRequestCode() {
            return _issueRequest;
        }

        /**
         * This is the inverse of getIssueRequestCode. A code outside 1 to 4 falls back to
         * ControllerIssueRequestAll.
         */
        public static ControllerIssueRequestType getControllerIssueRequestType(int issueRequest) {
            ControllerIssueRequestType controllerIssueRequestType = ControllerIssueRequestAll;
            switch (issueRequest) {
                case 1:
                    controllerIssueRequestType = ControllerIssueRequestAll;
                    break;
                case 2:
                    controllerIssueRequestType = ControllerIssueRequestLast;
                    break;
                case 3:
                    controllerIssueRequestType = ControllerIssueRequestMonth;
                    break;
                case 4:
                    controllerIssueRequestType = ControllerIssueRequestYear;
                    break;
            }

            return controllerIssueRequestType;
        }
    }

    /**
     * This bridges billing callbacks for a single issue purchase to a KioskKitPurchaseListener.
     */
    private class InnAppIssueValidator implements InAppManager.InAppBillingPurchaseListener {

        private String _purchaseRequestId;
        private String _issueId;
        private KioskKitPurchaseListener _purchaseListener;

        public InnAppIssueValidator(String issueId, KioskKitPurchaseListener purchaseListener) {
            _issueId = issueId;
            _purchaseListener = purchaseListener;
        }

        @Override
        public boolean onRequestShouldBeValidated(PurchaseData purchaseData) {
            boolean isValid = false;
            // The purchase and this validator's listener are handed to addProductToCurrentAccount.
            // The method returns false.
            addProductToCurrentAccount(purchaseData, _purchaseListener);
            return isValid;
        }

        @Override
        public void onInAppPurchaseValidated(String productId, String purchaseRequestId) {
            ConnectionError noError = _connectionErrorFactory.getError(ConnectionError.ConnectionErrorType.NoError);
            createOnIssueAddedListener(_purchaseRequestId, _purchaseListener, true).onIssueAdded(_issueId, noError, _purchaseRequestId);
        }

        @Override
        public void onInAppPurchaseError(int purchaseType, String additionalMessage, boolean errorMessageAlreadyShown) {
            ConnectionError errorCode;
            // The purchaseType codes map to errors as follows: 2 means already bought, 3 means
            // user cancel, 4 means SKU error, and 5 means consumable already bought. Any other
            // code becomes ActionFailedError.
            if (purchaseType == 2) {
                errorCode = ConnectionErrorFactory.getInstance(_context)
                        .getError(ConnectionError.ConnectionErrorType.IssueAlreadyBoughtError);
            } else if (purchaseType == 4) {
                errorCode = ConnectionErrorFactory.getInstance(_context)
                        .getError(ConnectionError.ConnectionErrorType.InAppProductSkuError);
            } else if (purchaseType == 3) {
                errorCode = ConnectionErrorFactory.getInstance(_context)
                        .getError(ConnectionError.ConnectionErrorType.UserCancelNoError);
            } else if (purchaseType == 5) {
                errorCode = ConnectionErrorFactory.getInstance(_context)
                        .getError(ConnectionError.ConnectionErrorType.ConsumableAlreadyBoughtError);
            } else {
                errorCode = ConnectionErrorFactory.getInstance(_context)
                        .getError(ConnectionError.ConnectionErrorType.ActionFailedError);
            }
            // The billing message is attached to whichever error was chosen above.
            errorCode.setAditionalMessage(additionalMessage);

            _purchaseListener.onPurchaseFailed(_purchaseRequestId, errorCode, errorMessageAlreadyShown);
        }
    }

    /**
     * This bridges billing callbacks for a subscription purchase to a KioskKitPurchaseListener.
     */
    private class InnAppSubscriptionValidator implements InAppManager.InAppBillingPurchaseListener {

        private String _purchaseRequestId;
        private String _title;
        private KioskKitPurchaseListener _purchaseListener;

        public InnAppSubscriptionValidator(String id, String subscriptionTitle, KioskKitPurchaseListener purchaseListener) {
            _title = subscriptionTitle;
            _purchaseListener = purchaseListener;
        }

        @Override
        public boolean onRequestShouldBeValidated(PurchaseData purchaseData) {
            boolean isValid = false;
            addProductToCurrentAccount(purchaseData, _purchaseListener);
            return isValid;
        }

        @Override
        public void onInAppPurchaseValidated(String productId, String purchaseRequestId) {
            createOnSubscriptionAddedListener(_purchaseListener).onSubscriptionAdded(_title, productId, _connectionErrorFactory.getError(ConnectionError.ConnectionErrorType.NoError), _purchaseRequestId);
        }

        @Override
        public void onInAppPurchaseError(int purchaseType, String additionalMessage, boolean errorMessageAlreadyShown) {
            ConnectionError errorCode;
            // This method has no branch for code 5, so a 5 here becomes ActionFailedError. Code 2
            // maps to the subscription variant of "already bought".
            if (purchaseType == 2) {
                errorCode = ConnectionErrorFactory.getInstance(_context).getError(ConnectionError.ConnectionErrorType.SubscriptionAlreadyBoughtError);
            } else if (purchaseType == 4) {
                errorCode = ConnectionErrorFactory.getInstance(_context).getError(ConnectionError.ConnectionErrorType.InAppProductSkuError);
            } else if (purchaseType == 3) {
                errorCode = ConnectionErrorFactory.getInstance(_context).getError(ConnectionError.ConnectionErrorType.UserCancelNoError);
            } else {
                errorCode = ConnectionErrorFactory.getInstance(_context).getError(ConnectionError.ConnectionErrorType.ActionFailedError);
            }
            errorCode.setAditionalMessage(additionalMessage);

            _purchaseListener.onPurchaseFailed(_purchaseRequestId, errorCode, errorMessageAlreadyShown);
        }
    }

    /**
     * This method is to request to the remote Store all saved RemoteUserData data from a given type since a given time stamp.
     *
     * @param type     Type of RemoteUserData to retrieve.
     * @param fromTime Time stamp to retrieve RemoteUserData from. Only relative UTC time is valid here. @see #getRelativeUTC().
     */
    public void requestRemoteUserDataSince(@NonNull RemoteUserDataInfo.Types type, long fromTime, @NonNull final KioskKitRemoteUserDataRetrievedListener listener) {

        // Each server record is wrapped into a RemoteUserData with the type reported in the
        // callback.
        _connectionHelper.getRemoteUserDataSince(type, fromTime, new RemoteUserDataInfoRetrievedListener() {
            @Override
            public void onUserDataRetrieved(@NonNull RemoteUserDataInfo.Types type, int offset, int limit, @NonNull ConnectionError error, Collection<RemoteUserDataInfo> result) {
                List<RemoteUserData> dbObjResult = null;
                // A null or empty result is passed on as null, never as an empty list.
                if (result != null && result.isEmpty() == false) {
                    dbObjResult = new ArrayList<RemoteUserData>(result.size());
                    for (RemoteUserDataInfo userDataInfo : result) {
                        dbObjResult.add(new RemoteUserData(type, userDataInfo));
                    }
                }

                listener.onUserDataRetrieved(type, offset, limit, error, dbObjResult);
            }
        });

    }

    /**
     * Put remote user data to the server and the local database.
     *
     * @param type     Type of RemoteUserData to store.
     * @param key      Unique key to store RemoteUserData. The RemoteUserData will be override if a value already exist with this key.
     * @param keyDate  keyDate of the data.
     * @param metadata AdditionalData of data to store.
     */
    protected void putRemoteUserData(@NonNull RemoteUserDataInfo.Types type, @NonNull String key, long keyDate, String metadata) {

        List<RemoteUserDataInfo> listCollection = new ArrayList<RemoteUserDataInfo>();
        // A single entry is wrapped in a list so that it takes the same save-or-queue path as a
        // batch.
        listCollection.add(new RemoteUserDataInfo(key, metadata, keyDate));
        putRemoteUserDatas(type, listCollection);
    }

    /**
     * Put remote user datas to the server and the local database.
     *
     * @param type       Type of RemoteUserData to store.
     * @param collection Collection of data to store.
     */
    protected void putRemoteUserDatas(@NonNull RemoteUserDataInfo.Types type,
                                      @NonNull Collection<RemoteUserDataInfo> collection) {

        Collection<RemoteUserData> dbObjCollection = new ArrayList<RemoteUserData>();
        for (RemoteUserDataInfo remoteUserDataInfo : collection) {
            dbObjCollection.add(new RemoteUserData(type, remoteUserDataInfo));
        }
        // The local database is written before any network work, whatever the connection state, so
        // local reads see the change at once. When offline, the entries go to a per-type pending
        // queue in SharedPreferences.
        _dataController.getRemoteUserDataDao().createOrUpdate(dbObjCollection);
        if (isConnected()) {
            _connectionHelper.putRemoteUserData(type, collection);
        } else {
            enqueueRemoteUserDataCollection(type, collection);
        }
    }

    /**
     * Return all remote user data existing in local database.
     *
     * @param type   Type of RemoteUserData to retrieve.
     * @param offset Offset of the first data to retrieve. Ignored when 0 or less.
     * @param limit  Maximum number of data to retrieve. Ignored when 0 or less.
     */
    public void getAllRemoteUserDataFromDatabase(@NonNull RemoteUserDataInfo.Types type, int offset, int limit, @NonNull KioskKitRemoteUserDataRetrievedListener listener) {

        try {

            QueryBuilder<RemoteUserData, String> queryBuilder = _dataController.getRemoteUserDataDao().queryBuilder();
            // A limit or offset of 0 or less is not applied, so 0 returns every matching row.
            if (limit > 0)
                queryBuilder.limit(Long.valueOf(limit));

            if (offset > 0)
                queryBuilder.offset(Long.valueOf(offset));

            queryBuilder.where().eq("type", type);
            // false sorts the timestamp column in descending order.
            queryBuilder.orderBy("timestamp", false); //SORT TO GET MOST RECENT FIRST
            // The listener is called synchronously, on the calling thread, before this method
            // returns.
            listener.onUserDataRetrieved(type, offset, limit, ConnectionError.NO_ERROR, queryBuilder.query());

        } catch (Exception e) {
            e.printStackTrace();
            // On a query failure the error argument stays NO_ERROR. Callers can only detect the
            // failure from the null result.
            listener.onUserDataRetrieved(type, offset, limit, ConnectionError.NO_ERROR, null);
        }
    }

    /**
     * Reutrn all remote user data existing in local database with matching key.
     *
     * @param type Type of RemoteUserData to retrieve.
     * @param key  Key of the data to retrieve.
     */
    public void getRemoteUserDataFromDatabaseByKey(@NonNull RemoteUserDataInfo.Types type, String key, @NonNull KioskKitRemoteUserDataRetrievedListener listener) {

        try {

            QueryBuilder<RemoteUserData, String> queryBuilder = _dataController.getRemoteUserDataDao().queryBuilder();
            queryBuilder.groupBy("type");
            queryBuilder.where().eq("type", type).and().eq("key", key);
            // -1 for offset and limit marks a result that is not paged.
            listener.onUserDataRetrieved(type, -1, -1, ConnectionError.NO_ERROR, queryBuilder.query());

        } catch (Exception e) {
            e.printStackTrace();
            listener.onUserDataRetrieved(type, -1, -1, ConnectionError.NO_ERROR, null);
        }
    }

    private String getSharedPrefKeyForPendingRemoteUserData(@NonNull RemoteUserDataInfo.Types type) {
        // There is one pending-queue key per type. Renaming the prefix orphans entries already
        // queued under the old key.
        return "PendingRemoteUserDataKey_" + type.getCCKey();
    }

    private String getSharedPrefKeyForLastRemoteUserDataSync(@NonNull RemoteUserDataInfo.Types type) {
        // There is one last-sync key per type. Renaming the prefix makes the next sync start again
        // from 0.
        return "LastRemoteUserDataSyncKey_" + type.getCCKey();
    }

    /**
     * Synchronise all remote user data of a given {@link com.ralvavan.dp.connection.model.RemoteUserDataInfo.Types type} since the last stored synchronisation.
     *
     * @param type Type of RemoteUserData to synchronise.
     */
    protected void synchronizeRemoteUserData(@NonNull RemoteUserDataInfo.Types type) {
        final String sharedKey = getSharedPrefKeyForLastRemoteUserDataSync(type);
        // All keys of this class live in the "KioskKitPreferences" file.
        final SharedPreferences prefs = _context.getSharedPreferences(KIOSKKIT_PREFERENCES, Context.MODE_PRIVATE);
        // A missing key gives 0, so the first sync, and any sync after
        // clearAndSynchronizeRemoteUserData, fetches everything of this type.
        Long lastModificationTime = prefs.getLong(sharedKey, 0l);

        requestRemoteUserDataSince(type, lastModificationTime, new KioskKitRemoteUserDataRetrievedListener() {
            @Override
            public void onUserDataRetrieved(@NonNull RemoteUserDataInfo.Types type, int offset, int limit, @Nullable ConnectionError error, @Nullable Collection<RemoteUserData> result) {
                // An empty server answer reaches this listener as null, so it counts as a failure
                // here. The sync time is then not advanced, and the next sync asks for the same
                // window again.
                if (result == null || error == null || error.getType().equals(ConnectionError.ConnectionErrorType.NoError) == false) {
                    //SERVER ERROR. ERROR WILL BE SIGNALLED ONUSERDATASYNCHRONIZED
                } else {
                    _dataController.getRemoteUserDataDao().createOrUpdate(result);
                    // The time is written only after the local save returns, so if the save
                    // throws, the same records are fetched again next time. getRelativeUTC is used
                    // because requestRemoteUserDataSince accepts only relative UTC time stamps.
                    prefs.edit().putLong(sharedKey, getRelativeUTC()).apply();
                }
                // Listeners are notified on success and on failure alike. The error may be null.
                dispatchRemoteUserDataSynchronized(type, error);
            }
        });
    }

    /**
     * Synchronize the user data with the server.
     */
    public void synchronizeRemoteUserData() {

        synchronizeRemoteUserData(RemoteUserDataInfo.Types.READING_HISTORY);

        requestAllRemoteUserData(RemoteUserDataInfo.Types.FAVORITE_TITLE, -1, -1, new KioskKitRemoteUserDataRetrievedListener() {
            @Override
            public void onUserDataRetrieved(@NonNull RemoteUserDataInfo.Types type, int offset, int limit, @Nullable ConnectionError error, @Nullable Collection<RemoteUserData> result) {
                if (result == null || error == null || error.getType().equals(ConnectionError.ConnectionErrorType.NoError) == false) {
                    //SERVER ERROR. ERROR WILL BE SIGNALLED ON SYNCHRONIZED
                } else {
                    // The server list replaces every local favorite, so a favorite removed
                    // elsewhere also disappears here. On error the local favorites are left
                    // untouched.
                    _dataController.getRemoteUserDataDao().delete("type", RemoteUserDataInfo.Types.FAVORITE_TITLE);
                    _dataController.getRemoteUserDataDao().createOrUpdate(result);
                }
                dispatchRemoteUserDataSynchronized(RemoteUserDataInfo.Types.FAVORITE_TITLE, error);
            }
        });

        // Pending entries queued while offline are retried for every type on each sync.
        for (RemoteUserDataInfo.Types remoteUserDataType : RemoteUserDataInfo.Types.values()) {
            retryEnqueuedRemoteUserData(remoteUserDataType);
        }

    }

    /**
     * Add a listener that will be called for {@link #synchronizeRemoteUserData() user data synchronization}.
     *
     * @param listener Listener to add.
     */
    public void addRemoteUserDataSynchronisationListener(KioskKitRemoteUserDataSynchronisationListener listener) {
        synchronized (_remoteUserDataSyncListeners) {
            _remoteUserDataSyncListeners.add(listener);
        }
    }

    /**
     * Remove a listener that was called for {@link #synchronizeRemoteUserData() user data synchronization}.
     *
     * @param listener Listener to remove.
     */
    public void removeRemoteUserDataSynchronisationListener(KioskKitRemoteUserDataSynchronisationListener listener) {
        synchronized (_remoteUserDataSyncListeners) {
            _remoteUserDataSyncListeners.remove(listener);
        }
    }

    private void dispatchRemoteUserDataSynchronized(RemoteUserDataInfo.Types userDataType, @Nullable ConnectionError error) {

        synchronized (_remoteUserDataSyncListeners) {
            // Listeners run while the lock is held. Adding or removing a listener from inside
            // onRemoteUserDataSynchronized on the same thread changes the list during iteration
            // and throws ConcurrentModificationException.
            for (KioskKitRemoteUserDataSynchronisationListener listener : _remoteUserDataSyncListeners) {
                listener.onRemoteUserDataSynchronized(userDataType, error);
            }
        }
    }

    /**
     * The method is to clear local user data then synchronise them again.
     */
    public void clearAndSynchronizeRemoteUserData() {

        SharedPreferences.Editor prefs = _context.getSharedPreferences(KIOSKKIT_PREFERENCES, Context.MODE_PRIVATE).edit();
        for (RemoteUserDataInfo.Types type : RemoteUserDataInfo.Types.values()) {
            _dataController.getRemoteUserDataDao().delete("type", type);
            // Removing the last-sync time makes the following sync fetch from 0. The pending
            // queues are kept, so unsent changes are still retried.
            prefs.remove(getSharedPrefKeyForLastRemoteUserDataSync(type)).apply();
        }
        // The full sync runs only after every type has been cleared, so it refetches everything
        // from 0.
        synchronizeRemoteUserData();
    }

    private void enqueueRemoteUserDataCollection(@NonNull RemoteUserDataInfo.Types type, @NonNull Collection<RemoteUserDataInfo> userDataCollection) {
        String sharedKey = getSharedPrefKeyForPendingRemoteUserData(type);
        SharedPreferences prefs = _context.getSharedPreferences(KIOSKKIT_PREFERENCES, Context.MODE_PRIVATE);
        // Copy: the set returned by SharedPreferences must not be modified in place
        Set<String> pendingList = new TreeSet<String>(prefs.getStringSet(sharedKey, new TreeSet<String>()));

        StringBuilder stringBuilder = new StringBuilder();
        for (RemoteUserDataInfo userData : userDataCollection) {
            // The builder is reset for each entry so that every set element holds exactly one JSON
            // object.
            stringBuilder.setLength(0);
            try {
                RemoteUserDataInfo.toJSON(stringBuilder, userData);
                // Entries are kept in a set, so byte-identical serialized entries collapse into
                // one. The TreeSet orders them by JSON text, not by time.
                pendingList.add(stringBuilder.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        prefs.edit().putStringSet(sharedKey, pendingList).apply();

    }

    private void retryEnqueuedRemoteUserData(@NonNull RemoteUserDataInfo.Types type) {

        String sharedKey = getSharedPrefKeyForPendingRemoteUserData(type);
        SharedPreferences prefs = _context.getSharedPreferences(KIOSKKIT_PREFERENCES, Context.MODE_PRIVATE);
        Set<String> pendingList = prefs.getStringSet(sharedKey, new TreeSet<String>());
        if (pendingList.isEmpty() == false) {
            try {
                Collection<RemoteUserDataInfo> pendingCollection = new ArrayList<>(pendingList.size());
                for (String pendingJsonData : pendingList) {
                    pendingCollection.add(RemoteUserDataInfo.fromJSON(pendingJsonData));
                }
                putRemoteUserDatas(type, pendingCollection);
                // The queue is removed only after every entry has parsed and putRemoteUserDatas
                // has returned. One unparsable entry keeps the whole queue.
                prefs.edit().remove(sharedKey).apply();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This method allows you to remove remote user data from storage by specifying their key.
     *
     * @param type The type of these remote user data.
     * @param keys The keys of these remote user data.
     */
    public void deleteRemoteUserDataByKeys(@NonNull RemoteUserDataInfo.Types type, @NonNull Collection<String> keys) {

        try {
            //DELETE LOCALS, of this type only
            _dataController.getRemoteUserDataDao().delete("key", new ArrayList<Object>(keys), Collections.singletonMap("type", type), null);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The server delete is sent even if the local delete threw, and it is sent whether or not
        // a connection is up. Deletions have no pending queue.
        _connectionHelper.deleteRemoteUserDataByKeys(type, keys);
    }

    /**
     * This method allows you to delete a remote user data from storage by specifying its key.
     *
     * @param type The type of this remote user data.
     * @param key  The key of this remote user data.
     */
    public void deleteRemoteUserDataByKey(@NonNull RemoteUserDataInfo.Types type, @NonNull final String key) {
        Collection<String> keys = new ArrayList<String>(1) {{
            add(key);
        }};
        deleteRemoteUserDataByKeys(type, keys);
    }

    /**
     * Return the server time offset (in millisecond).
     *
     * @return The server time offset (in millisecond).
     */
    public long getServerTimeOffset() {
        return _connectionHelper.getServerTimeOffset();
    }

    /**
     * Return the device time in Greenwich Mean Time plus the server time offset.
     *
     * @return The device time in Greenwich Mean Time plus the server time offset.
     */
    public long getRelativeUTC() {
        return _connectionHelper.getRelativeUTC();
    }

    /**
     * This method allows you to register a new reading history entry for a data resource.
     *
     * @param newReadingHistorySourceEntry The new {@link ReadingHistoryData} to log.
     */
    public void logRemoteReadingHistoryForSource(@NonNull final ReadingHistoryData newReadingHistorySourceEntry) {

        // The reading end time is taken before the asynchronous lookup. The key date at 507 is
        // read later, when the answer arrives.
        final long readEnd = getRelativeUTC();

        requestRemoteUserDataByKey(RemoteUserDataInfo.Types.READING_HISTORY, newReadingHistorySourceEntry.getIssueID(), new KioskKitRemoteUserDataRetrievedListener() {
            @Override
            public void onUserDataRetrieved(@NonNull RemoteUserDataInfo.Types type, int offset, int limit, @Nullable ConnectionError error, @Nullable Collection<RemoteUserData> previousRemoteUserData) {

                String previousEntryStr = null;
                if (previousRemoteUserData != null && previousRemoteUserData.size() > 0)
                    previousEntryStr = previousRemoteUserData.iterator().next().getMetadata();

                String metadata = RemoteUserData.mergeReadingHistoryMetaData(previousEntryStr, newReadingHistorySourceEntry, readEnd);

                Collection<RemoteUserDataInfo> userDatas = new ArrayList<>();
                userDatas.add(new RemoteUserDataInfo(newReadingHistorySourceEntry.getIssueID(), metadata, getRelativeUTC()));

                // When offline, the merged entry is only queued. It reaches the local database
                // when the queue is retried during synchronizeRemoteUserData. Any other outcome
                // goes through putRemoteUserDatas, which saves locally first and checks the
                // connection itself.
                if (error != null && error.getType().equals(ConnectionError.ConnectionErrorType.NoConnectionError)) {
                    enqueueRemoteUserDataCollection(RemoteUserDataInfo.Types.READING_HISTORY, userDatas);
                } else {
                    putRemoteUserDatas(RemoteUserDataInfo.Types.READING_HISTORY, userDatas);
                }

            }
        });
    }

    /**
     * This method allows you to retrieve the last reading location for a source of a magazine.
     *
     * @param issueId  The issue id of the source.
     * @param sourceID The source identifier.
     */
    @Nullable
    public ReadingHistoryData.LocationInfos getLastSourceLocationFromDatabase(String issueId, String sourceID) {
        try {

            // Reading history entries use the issue id as their key.
            RemoteUserData remoteUserData = _dataController.getRemoteUserDataDao().queryBuilder().where().eq("key", issueId).and().eq("type", RemoteUserDataInfo.Types.READING_HISTORY).queryForFirst();

            if (remoteUserData != null) {
                return RemoteUserData.getLastSourceLocationFromMetadata(remoteUserData.getMetadata(), sourceID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;

    }

    /**
     * This method allows you to retrieve the last cross reading location of a magazine.
     *
     * @param issueId The issue id of the source.
     */
    @Nullable
    public String getLastCrossLocationFromDatabase(String issueId) {
        try {

            RemoteUserData remoteUserData = _dataController.getRemoteUserDataDao().queryBuilder()
                    .where().eq("key", issueId).and().eq("type", RemoteUserDataInfo.Types.READING_HISTORY).queryForFirst();

            if (remoteUserData != null) {
                return RemoteUserData.getLastCrossLocationFromMetadata(remoteUserData.getMetadata());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;

    }

    /**
     * This method allows you to check if a title has been added to the favorites or not.
     *
     * @param titleId The id of the title.
     */
    public boolean checkFavoriteTitleFromDatabase(final String titleId) {

        try {
            QueryBuilder<RemoteUserData, String> queryBuilder = _dataController.getRemoteUserDataDao().queryBuilder();
            queryBuilder.groupBy("type");
            queryBuilder.where().eq("type", RemoteUserDataInfo.Types.FAVORITE_TITLE).and().eq("key", titleId);
            // Only existence is tested, so fetching the first row is enough.
            return queryBuilder.queryForFirst() != null;

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * This method allows you to add a title to the user's favorite content.
     *
     * @param titleId The id of the title.
     */
    public void activateFavoriteTitleByID(@NonNull String titleId) {
        // A favorite carries no metadata. It is identified only by its key, and its key date is
        // the current relative UTC time.
        putRemoteUserData(RemoteUserDataInfo.Types.FAVORITE_TITLE, titleId, getRelativeUTC(), null);
    }

    /**
     * This method allows you to remove a title from the user's favorite content.
     *
     * @param titleId The id of the title.
     */
    public void deactivateFavoriteTitleByID(@NonNull String titleId) {
        deleteRemoteUserDataByKey(RemoteUserDataInfo.Types.FAVORITE_TITLE, titleId);
    }

    /**
     * This method allows you to retrieve the user's reading history entries.
     *
     * @param offset   The offset of the first retrieved entry. Ignored when 0 or less.
     * @param limit    The maximum amount of entries. Ignored when 0 or less.
     * @param listener The response listener.
     */
    public void getAllReadingHistoryFromDatabase(final int offset, final int limit, @NonNull final KioskKitReadingHistoryEntryListener listener) {
        getAllRemoteUserDataFromDatabase(RemoteUserDataInfo.Types.READING_HISTORY, offset, limit, new KioskKitRemoteUserDataRetrievedListener() {
            @Override
            public void onUserDataRetrieved(@NonNull RemoteUserDataInfo.Types type, int offset, int limit, @NonNull ConnectionError error, @Nullable Collection<RemoteUserData> result) {
                if (result == null) {
                    listener.onUserDataRetrieved(offset, limit, null);
                } else {
                    List<ReadingHistoryEntry> entryList = new ArrayList<ReadingHistoryEntry>(result.size());
                    for (RemoteUserData remoteUserData : result) {
                        entryList.add(new ReadingHistoryEntry(remoteUserData));
                    }

                    listener.onUserDataRetrieved(offset, limit, entryList);
                }
            }
        });

    }
}
