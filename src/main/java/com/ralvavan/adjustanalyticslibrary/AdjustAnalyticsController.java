/*
 * Sets up the Adjust SDK when the controller is constructed and converts generic analytics events
 * into Adjust events. It reads an app token from resources, and only when that token is non-empty
 * does it configure Adjust and register activity lifecycle callbacks on the application. Those
 * callbacks drive Adjust session resume and pause, and they are gated by the dispatcher's shared
 * static tracking flag. The inner transformer is created lazily and builds each AdjustEvent, using
 * a view name or category as the event token.
 */
package com.ralvavan.adjustanalyticslibrary;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.ralvavan.analyticsmanagerlibrary.AnalyticsDispatcherImpl;
import com.ralvavan.analyticsmanagerlibrary.DefaultAnalyticsEvents;

public class AdjustAnalyticsController implements AnalyticsDispatcherImpl.AnalyticsControllerImplementation<AdjustAnalyticsController.AdjustAnalyticsTransformer> {

    protected Context _context;
    protected String _appToken;

    private AdjustAnalyticsTransformer _adjustAnalyticsTransformer;

    public AdjustAnalyticsController(Context context) {
        _context = context;

        // An empty token leaves Adjust unconfigured and registers no callbacks, so later
        // Adjust.onResume and onPause calls never happen.
        _appToken = _context.getResources().getString(R.string.adjust_analytics_default_app_token);
        if (!TextUtils.isEmpty(_appToken)) {
            // A true boolean resource selects the production environment, and false selects
            // sandbox.
            String environment = _context.getResources().getBoolean(R.bool.adjust_analytics_prod_environment) ? AdjustConfig.ENVIRONMENT_PRODUCTION : AdjustConfig.ENVIRONMENT_SANDBOX;
            AdjustConfig config = new AdjustConfig(_context, _appToken, environment);
            config.setLogLevel(LogLevel.DEBUG);
            // Adjust.onCreate runs before the callbacks are registered, so the first resume
            // reaches an already configured SDK. The application context is cast because only
            // Application can register activity lifecycle callbacks.
            Adjust.onCreate(config);
            ((Application) _context.getApplicationContext()).registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
        }
    }

    public void getTracker() {
    }

    @Override
    public void trackLogin(DefaultAnalyticsEvents event) {
    }

    @Override
    public void trackLogOut(DefaultAnalyticsEvents event) {
    }

    @Override
    public void sendView(DefaultAnalyticsEvents event) {
    }

    @Override
    public void sendEvent(DefaultAnalyticsEvents event) {
    }

    @Override
    public AdjustAnalyticsTransformer buildEventTransformer() {
        // The transformer is built on the first call and reused afterwards, so each controller
        // hands out a single instance.
        if (_adjustAnalyticsTransformer == null) {
            _adjustAnalyticsTransformer = new AdjustAnalyticsTransformer();
        }
        return _adjustAnalyticsTransformer;
    }

    public class AdjustAnalyticsTransformer implements AnalyticsDispatcherImpl.AnalyticsEventTransformerImplementation {

        @Override
        public AdjustEvent transformViewEvent(DefaultAnalyticsEvents defaultAnalyticsEvents) {
            // The VIEW_NAME property becomes the Adjust event token. The transformer gives a view
            // no other parameters.
            return new AdjustEvent(defaultAnalyticsEvents.getProperty(DefaultAnalyticsEvents.DefaultAnalyticsPropertieKeysEnum.VIEW_NAME));
        }

        @Override
        public AdjustEvent transformEvent(DefaultAnalyticsEvents defaultAnalyticsEvents) {
            // The CATEGORIE property is the event token. ACTION and LABEL are attached as callback
            // parameters keyed by their enum names, so an event with action "tap" sends the pair
            // ACTION=tap.
            AdjustEvent adjustEvent = new AdjustEvent(defaultAnalyticsEvents.getProperty(DefaultAnalyticsEvents.DefaultAnalyticsPropertieKeysEnum.CATEGORIE));
            adjustEvent.addCallbackParameter(DefaultAnalyticsEvents.DefaultAnalyticsPropertieKeysEnum.ACTION.name(), defaultAnalyticsEvents.getProperty(DefaultAnalyticsEvents.DefaultAnalyticsPropertieKeysEnum.ACTION));
            adjustEvent.addCallbackParameter(DefaultAnalyticsEvents.DefaultAnalyticsPropertieKeysEnum.LABEL.name(), defaultAnalyticsEvents.getProperty(DefaultAnalyticsEvents.DefaultAnalyticsPropertieKeysEnum.LABEL));
            return adjustEvent;
        }
    }

    // Forwards activity resume/pause to the Adjust SDK for session tracking.
    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // No session is reported while the user has opted out.
            if (AnalyticsDispatcherImpl.sAppTrackingEnable)
                Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // The same static flag as in resume is checked here, so pause is reported only while
            // tracking is enabled.
            if (AnalyticsDispatcherImpl.sAppTrackingEnable)
                Adjust.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }


}
