/*
 * Application class that supplies the app-specific parts to ModuleKioskApplication: a singleton
 * accessor, the connection certificate path, the push task-info factory and notification launcher,
 * the controller factory and the intent factory. initializePush writes its settings into static
 * fields on PushReceiver, which is global state read by the push code. The controller factory is
 * stored once, on the first non-null call to setKioskControllerFactory.
 */
package com.ralvavan.afdptemplatenextgen;

import com.ralvavan.afdptemplatemodule.ModuleKioskApplication;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskSplashscreenActivity;
import com.ralvavan.afdptemplatenextgen.factory.NextGenControllerFactoryInterface;
import com.ralvavan.afdptemplatenextgen.factory.NextGenIntentFactory;
import com.ralvavan.afdptemplatenextgen.factory.NextGenTaskInfoFactory;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.kioskwidgets.push.PushController;
import com.ralvavan.dp.kioskwidgets.push.PushReceiver;
import com.ralvavan.dp.kioskwidgets.push.TaskInfoPushFactory;

public class NextGenApplication extends ModuleKioskApplication {

    /**
     * The controller factory of all controllers used in this NextGen
     */
    private NextGenControllerFactoryInterface _nextGenControllerFactory;

    public static NextGenApplication getInstance(){
        // Casts the base class's shared instance, so it works only while this class is the running
        // Application.
        return (NextGenApplication) sInstance;
    }

    @Override
    public void onCreate() {
        // Set before super.onCreate so that anything the base onCreate does sees this path.
        ConnectionHelper.CERTIFICATE_DEFAULT_LOCATION = "com/ralvavan/dp/connection/resources/certificat.aveapp";

        super.onCreate();
    }

    @Override
    protected void initializeApplication() {
        super.initializeApplication();
    }

    @Override
    public TaskInfoPushFactory getPushInfoFactory() {
        return new NextGenTaskInfoFactory();
    }

    @Override
    protected void defineNoticationActivityLauncher() {
        PushReceiver.NOTIFICATION_ACTIVITY_LAUNCHER_CLASS = NextGenKioskSplashscreenActivity.class;
    }

    @Override
    protected void initializePush() {
        // The sender id comes from a string resource and goes to the push controller before the
        // receiver's static fields are filled.
        PushController.getInstance(getApplicationContext()).initialize(getResources().getString(R.string.app_push_sender_id));
        PushReceiver.NOTIFICATION_APP_NAME = getNotificationAppName();
        PushReceiver.NOTIFICATION_ICON = getNotificationDrawableResourceId();
        PushReceiver.NOTIFICATION_ICON_SMALL = getSmallNotificationDrawableResourceId();
        // Sets PushReceiver.NOTIFICATION_ACTIVITY_LAUNCHER_CLASS to the splash screen activity.
        defineNoticationActivityLauncher();
        PushReceiver.sTaskInfoFactory = getPushInfoFactory();

        // Every value here goes into a static field on PushReceiver, so the last call to
        // initializePush wins for the whole process.
        PushReceiver.sDownloadParams = getPushReceiverDownloadParams();
    }

    /**
     * This method set the instance Controller factory.
     * <p>
     * It can be instantiated only once.
     * </p>
     *
     * @param nextGenControllerFactory
     */
    public void setKioskControllerFactory(NextGenControllerFactoryInterface nextGenControllerFactory) {
        // Only the first non-null factory is kept. A null argument leaves the field empty, so a
        // later call can still set it.
        if (_nextGenControllerFactory == null) {
            _nextGenControllerFactory = nextGenControllerFactory;
        } else {
            // The exception is created and printed but never thrown, so a repeated call returns
            // normally and the first factory stays in use.
            new RuntimeException("Kiosk Controller's factory " + _nextGenControllerFactory.getClass() + " should be instantiated only once. Think about the right time to instantiate this factory.").printStackTrace();
        }
    }

    @Override
    public NextGenControllerFactoryInterface getKioskControllerFactory() {
        return _nextGenControllerFactory;
    }

    @Override
    public Class getBuildConfig() {
        return BuildConfig.class;
    }

    @Override
    public NextGenIntentFactory getIntentFactory() {
        // Casts the base class's intent factory, so it must have been created as a
        // NextGenIntentFactory.
        return (NextGenIntentFactory) _intentFactory;
    }

}
