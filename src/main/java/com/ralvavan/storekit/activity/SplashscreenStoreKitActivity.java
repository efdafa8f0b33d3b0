/*
 * Runs the startup screen that registers the app's factories, push settings and deep-link handler,
 * then waits for a controller callback before handing off to the main screen. onCreate builds the
 * view first and then initializes. The Application must be a StoreKitApplication, the subclass
 * supplies the controller and view initializer, and the initializer registers factories on the
 * application. Push setup then reads the push factory that the initializer has just registered.
 * Each time the window gains focus before the main screen starts, the controller is asked to
 * connect. Its success or failure callback decides whether to start the main screen, show a
 * no-connection dialog, or continue offline with a toast.
 */
package com.ralvavan.storekit.activity;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskwidgets.push.PushController;
import com.ralvavan.dp.kioskwidgets.push.PushReceiver;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.implement.SplashscreenStoreKitController;
import com.ralvavan.storekit.listener.StoreKitControllerInitializedListener;
import com.ralvavan.storekit.util.deeplink.StoreKitDeepLinkHandler;
import com.ralvavan.storekit.view.R;

public abstract class SplashscreenStoreKitActivity extends AppCompatActivity implements StoreKitControllerInitializedListener {

    public static final String PUSH_INTENT_KEY = "PUSH_INTENT_KEY";
    public static final String PUSH_INTENT_ISSUE_ID_KEY = "PUSH_INTENT_ISSUE_ID_KEY";

    protected SplashscreenStoreKitController _splashscreenStoreKitController;
    protected StoreKitViewInitializer _storeKitViewInitializer;
    /**
     * Set to true just before every call to startMainActivity, so onWindowFocusChanged stops
     * retrying the connection once handoff has begun.
     */
    private boolean _mainActivityStarted;

    protected abstract SplashscreenStoreKitController getSplashscreenStoreKitController();

    protected abstract StoreKitViewInitializer getStoreKitViewInitializer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // buildUI runs before intialized, so a subclass's createView cannot rely on the
        // application factories, push fields or deep-link handler being set yet.
        buildUI();
        intialized();
    }

    protected void intialized() {

        // The application class must be a StoreKitApplication
        Application app = (Application) getApplicationContext();
        // Fails fast with a RuntimeException, because every later step casts to
        // StoreKitApplication or calls into its singleton.
        if (!(app instanceof StoreKitApplication)) {
            throw new RuntimeException("Your Application class should inherit from StoreKitApplication");
        }

        _splashscreenStoreKitController = getSplashscreenStoreKitController();
        _storeKitViewInitializer = getStoreKitViewInitializer();
        // Must run before initializePush, which reads getTaskInfoPushFactory from the application
        // that this call fills in.
        _storeKitViewInitializer.initApplication((StoreKitApplication) app);
        initializePush();
        initializeDeepLinkHandler();
    }

    private void initializeDeepLinkHandler() {
        StoreKitApplication.getInstance().setDeepLinkHandler(new StoreKitDeepLinkHandler());
    }

    protected void initializePush() {
        // Initializes the push controller with the id from getNotificationGoogleCloudId; the
        // static PushReceiver fields below are assigned afterwards, and each of them can be
        // overridden through its getter.
        PushController.getInstance(this).initialize(getNotificationGoogleCloudId());
        PushReceiver.NOTIFICATION_APP_NAME = getNotificationAppName();
        PushReceiver.NOTIFICATION_ICON = getNotificationDrawableResourceId();
        PushReceiver.NOTIFICATION_ICON_SMALL = getSmallNotificationDrawableResourceId();
        defineNoticationActivityLauncher();
        PushReceiver.sTaskInfoFactory = StoreKitApplication.getInstance().getTaskInfoPushFactory();
        PushReceiver.sDownloadParams = getPushReceiverDownloadParams();

        // The issue manager receives the same task info factory as PushReceiver.sTaskInfoFactory,
        // so push-started and manager-started tasks are built by one factory.
        StoreKitApplication.getInstance().getKioskKitManagerFactory().getIssueManager().setTaskInfoFactory(StoreKitApplication.getInstance().getTaskInfoPushFactory());
    }

    protected abstract String getNotificationGoogleCloudId();

    protected int getSmallNotificationDrawableResourceId() {
        return R.drawable.ic_notification_small ;
    }

    protected int getNotificationDrawableResourceId() {
        return R.drawable.ic_notification ;
    }

    protected abstract void defineNoticationActivityLauncher();

    protected PushReceiver.PushReceiverDownloadParams getPushReceiverDownloadParams() {
        // Default parameters request CONTENT sources in AVEPDF format; override this getter to
        // change what a pushed download uses.
        return new PushReceiver.PushReceiverDownloadParams(SourceInfo.SourceType.CONTENT, SourceInfo.SourceFormatType.AVEPDF);
    }

    protected String getNotificationAppName() {
        return getResources().getString(R.string.afsmt_app_name);
    }

    protected abstract View createView();

    protected void buildUI() {
        createView();
    }

    @Override
    public void storeKitControllerInitialized() {
        _mainActivityStarted = true;
        startMainActivity();
    }

    @Override
    public void storeKitControllerNotInitialized(ConnectionError error) {
        // Only a NoConnectionError asks the user what to do; any other error is logged, shown as a
        // long toast, and the main screen starts anyway.
        if (error.getType() == ConnectionError.ConnectionErrorType.NoConnectionError) {
            showNoConnectionDialog(this);
        } else {
            Log.d("StoreKit", "storeKitControllerNotInitialized: " + error);
            Toast.makeText(this, R.string.offline_error_connection, Toast.LENGTH_LONG).show();
            _mainActivityStarted = true;
            startMainActivity();
        }
    }

    protected abstract void startMainActivity();

    private void showNoConnectionDialog(final Context ctx) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        // Not cancelable, so the dialog closes only through one of its two buttons: continue
        // offline or open settings.
        builder.setCancelable(false);
        builder.setTitle(R.string.offline_no_internet_dialog_title);
        builder.setMessage(R.string.offline_no_internet_dialog_message);
        builder.setPositiveButton(R.string.offline_no_internet_dialog_continue_button,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        _mainActivityStarted = true;
                        startMainActivity();
                    }
                });
        builder.setNegativeButton(R.string.offline_no_internet_dialog_settings_button,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Opening settings leaves _mainActivityStarted false, so when this window
                        // regains focus onWindowFocusChanged retries the connection.
                        ctx.startActivity(new Intent(Settings.ACTION_SETTINGS));
                    }
                });
        builder.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The connection starts every time the window gains focus until the main activity is
        // started. For example, returning from the settings triggers a new attempt.
        if (hasFocus && !_mainActivityStarted) {
            _splashscreenStoreKitController.initializeConnection();
        }
    }
}
