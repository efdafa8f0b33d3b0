/*
 * Configures process-wide settings for a kiosk storefront application. initializeApplication sets
 * static flags on KioskKitController, InAppManager, ConnectionGlobals, the image cache and the
 * push receiver, then wires issue storage paths and the download notification view. Subclasses
 * supply app-specific pieces by overriding the protected hooks for notification icons, app name,
 * launcher activity and push download parameters. The kiosk controller factory is held here, and
 * the static getInstance hands out the application cast to this type.
 */
package com.ralvavan.afdptemplatemodule;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.ralvavan.afdptemplatemodule.factory.KioskControllerFactoryInterface;
import com.ralvavan.afdptemplatemodule.splashscreen.ModuleSplashscreenActivity;
import com.ralvavan.afdptemplatemodule.utils.KioskParams;
import com.ralvavan.afdptemplatemodule.utils.deeplink.ModuleIntentFactoryInterface;
import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskConstants;
import com.ralvavan.dp.kioskwidgets.manager.KioskKitManagerFactoryInterface;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.push.PushController;
import com.ralvavan.dp.kioskwidgets.push.PushReceiver;
import com.ralvavan.dp.kioskwidgets.push.TaskInfoPushFactory;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.store.inapp.InAppManager;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.tasks.TaskInfo;
import com.ralvavan.tasks.TasksManagerNotifView;
import com.ralvavan.utils.greendroid.ImageLoader;
import com.ralvavan.utils.zave.ZaveDownloadManager;

public abstract class ModuleKioskApplication extends StoreKitApplication {

    /**
     * Set through setKioskControllerFactory and cleared in onTerminate.
     */
    KioskControllerFactoryInterface _kioskControllerFactory;
    private String[] _orderedCategoriesIdsTab;

    public String[] getOrderedCategoriesIdsTab() {
        return _orderedCategoriesIdsTab;
    }

    public void setOrderedCategoriesIdsTab(String[] orderedCategoriesIdsTab) {
        this._orderedCategoriesIdsTab = orderedCategoriesIdsTab;
    }

    public KioskControllerFactoryInterface getKioskControllerFactory() {
        return _kioskControllerFactory;
    }

    public void setKioskControllerFactory(KioskControllerFactoryInterface kioskControllerFactory) {
        // The first non-null value wins; later calls keep the existing factory and only print the
        // stack trace of an exception that is built but not thrown. If null is passed first, the
        // next call is still accepted.
        if (this._kioskControllerFactory == null)
            this._kioskControllerFactory = kioskControllerFactory;
        else
            new RuntimeException("Kiosk Controller's factory " + this._kioskControllerFactory.getClass() + " should be instantiated only once. " +
                    "Think about the right time to instantiate this factory.").printStackTrace();
    }

    @Override
    public void setKioskKitManagerFactory(KioskKitManagerFactoryInterface kioskKitManagerFactory) {
        super.setKioskKitManagerFactory(kioskKitManagerFactory);
        // Hooks the push task-info factory into the issue manager each time a manager factory is
        // set, and skips this when the factory is null.
        if (getKioskKitManagerFactory() != null)
            getKioskKitManagerFactory().getIssueManager().setTaskInfoFactory(getPushInfoFactory());
    }

    @Override
    public ModuleIntentFactoryInterface getIntentFactory() {
        // The cast throws ClassCastException if the stored intent factory does not implement
        // ModuleIntentFactoryInterface.
        return (ModuleIntentFactoryInterface) _intentFactory;
    }

    public static ModuleKioskApplication getInstance() {
        // The cast requires the running application class to extend this one.
        return (ModuleKioskApplication) sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void initializeApplication() {

        // Flag for parsing Kiosk KIt
        KioskKitController.REQUEST_ALL_TITLES = false;
        KioskKitController.UPDATED_ONLY_TITLES = true;
        //We can subscribe only one title at a time.
        KioskKitController.MULTIPLE_TITLES_SUBSCRIPTIONS = false;
        KioskKitController.MULTI_PART_ACCESS = true;
        KioskKitController.DONT_REQUEST_USER_SUBSCRIPTIONS = true;
        // The flags above are assigned before initHandler runs.
        KioskKitController.initHandler();

        // KioskParams decides from the app's resources whether purchases are consumable.
        InAppManager.INAPP_IS_CONSUMABLE = KioskParams.isPurchaseConsumable(this);

        // Market taken from the public market configuration resource
        ConnectionGlobals.MARKET_TYPE_ID = ConnectionGlobals.getMarketID(getResources().getString(R.string.afdptek_public_market_cfg));

        // Clearing first keeps the licence list at exactly these two ids even if initialization
        // runs again.
        ConnectionGlobals.APPLICATION_LICENCE_TYPE.clear();
        ConnectionGlobals.APPLICATION_LICENCE_TYPE.add("com.ralvavan.appfactory.googleplay.nextgenkiosk");
        ConnectionGlobals.APPLICATION_LICENCE_TYPE.add("com.ralvavan.appfactory.amazon.nextgenkiosk");

        // Pixel cache
        Pixels.initCache(getResources().getDisplayMetrics());

        // initializeConstants must initialize the covers directory before its path is copied into
        // the image loader cache setting.
        initializeConstants();

        initializeZaveDownloadManager();

        // Push
        initializePush();
    }

    protected void initializeConstants() {
        // Constants
        KioskConstants.initPathDir(this);
        KioskConstants.initCoversDir(this);
        // Copies the current reference, so ImageLoader does not see later reassignments of
        // COVERS_DIR.
        ImageLoader.CACHE_SDCARD_DIR_PATH = KioskConstants.COVERS_DIR;
        /**
         * Construct needed directory for images loading, preview of title and
         * zave storage
         */
    }

    protected void initializePush() {
        // Push
        PushController.getInstance(getApplicationContext()).initialize(getResources().getString(R.string.google_cloud_messaging_id));
        // Push Notifications
        PushReceiver.NOTIFICATION_APP_NAME = getNotificationAppName();
        PushReceiver.NOTIFICATION_ICON = getNotificationDrawableResourceId();
        PushReceiver.NOTIFICATION_ICON_SMALL = getSmallNotificationDrawableResourceId();

        // An overridable hook; by default, pushes open ModuleSplashscreenActivity.
        defineNoticationActivityLauncher();
        // getPushInfoFactory creates a new factory on each call, so the receiver and the issue
        // manager hold separate instances.
        PushReceiver.sTaskInfoFactory = getPushInfoFactory();
        PushReceiver.sDownloadParams = getPushReceiverDownloadParams();
    }

    /**
     * Define the activity to lauch for pushes
     */
    protected void defineNoticationActivityLauncher() {
        PushReceiver.NOTIFICATION_ACTIVITY_LAUNCHER_CLASS = ModuleSplashscreenActivity.class;
    }

    public TaskInfoPushFactory getPushInfoFactory() {
        return new TaskInfoPushFactory() {

            @Override
            public TaskInfo getTaskInfo(IssueKiosk issue, Context context) {
                // Returns an empty TaskInfo whatever the issue.
                return new TaskInfo();
            }
        };
    }

    protected PushReceiver.PushReceiverDownloadParams getPushReceiverDownloadParams() {
        // Default push downloads request CONTENT sources in AVEPDF format; a subclass overrides
        // this method to change them.
        return new PushReceiver.PushReceiverDownloadParams(SourceInfo.SourceType.CONTENT, SourceInfo.SourceFormatType.AVEPDF);
    }

    /**
     * Return the id of the drawable used for icon in small notification of
     * push.
     *
     * @return the id of icon
     */
    protected int getSmallNotificationDrawableResourceId() {
        return R.drawable.ic_notification_small;
    }

    /**
     * Return the id of the drawable used for icon in notification of push.
     *
     * @return the id of icon
     */
    protected int getNotificationDrawableResourceId() {
        return R.drawable.ic_notification;
    }

    /**
     * Return the name of the application which appaers in notification
     *
     * @return the application name
     */
    protected String getNotificationAppName() {
        return getString(R.string.afsmt_app_name);
    }

    protected void initializeZaveDownloadManager() {
        ZaveDownloadManager.getInstance(getApplicationContext()).setZaveDestinationPathBuilder(new ZaveDownloadManager.ZaveDestinationPathBuilder() {

            @Override
            public String buildPathFromId(Context context, String issueId) {
                // The supplied context is ignored; the issue path is built from the application
                // context and the issue id.
                return KioskConstants.buildIssueFilePath(ModuleKioskApplication.this.getApplicationContext(), issueId);
            }
        });

        // Tasks Manager View
        ZaveDownloadManager.getInstance(this).setTasksManagerNotifView(
                new TasksManagerNotifView(this, android.R.drawable.stat_sys_download, "title", "notifTitle...", null));
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Dropping the factory lets a later setKioskControllerFactory call be accepted.
        _kioskControllerFactory = null;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed right after the base context is attached, before classes from
        // secondary dex files are needed.
        MultiDex.install(this);
    }
}
