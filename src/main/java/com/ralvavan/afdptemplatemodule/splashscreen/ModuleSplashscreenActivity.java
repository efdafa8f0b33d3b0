/*
 * Splash screen that waits for the kiosk back end to finish initializing and then routes the
 * launch to the home screen, a forced-login panel, a push-notification target or the deep-link
 * handler. onCreate records the start time and lazily builds a SplashScreenModuleController with
 * this activity as its initialized listener. The controller's callback, and onResume when the
 * kiosk is already up, both land in storeKitControllerInitialized, which picks the route. The
 * splash layout with an embedded AccountDialogFragment is shown only for ordinary launches, and
 * each account callback retries the home route once login is no longer required. Home launches are
 * posted to a UI handler so the splash stays visible for a configured minimum time.
 */
package com.ralvavan.afdptemplatemodule.splashscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.ralvavan.afdptemplatemodule.ModuleKioskApplication;
import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.afdptemplatemodule.account.AccountDialogFragment;
import com.ralvavan.afdptemplatemodule.activities.HomeKioskActivity;
import com.ralvavan.afdptemplatemodule.splashscreen.controller.SplashScreenModuleController;
import com.ralvavan.afdptemplatemodule.utils.KioskParams;
import com.ralvavan.afdptemplatemodule.utils.KioskUtils;
import com.ralvavan.afdptemplatemodule.utils.deeplink.ModuleDeepLinkHandler;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.framework.utils.deeplink.DeepLinkHandlerInterface;
import com.ralvavan.framework.utils.deeplink.OnDeepLinkHandledListener;
import com.ralvavan.storekit.controller.StoreKitDeepLinkHandlerInterface;
import com.ralvavan.storekit.listener.StoreKitControllerInitializedListener;
import com.ralvavan.storekit.util.deeplink.StoreKitDeepLinkUtils;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.SafeHandler;

/**
 * Implements four listener roles: StoreKit readiness, account dialog outcomes, deep-link results,
 * and the yes/no dialogs the deep-link handler asks for.
 */
public class ModuleSplashscreenActivity extends AppCompatActivity implements StoreKitControllerInitializedListener,
        AccountDialogFragment.OnAccountDialogListener, OnDeepLinkHandledListener, KioskDialogListener
{
    /**
     * Intent extras: a true boolean under PUSH_INTENT_KEY marks a push launch, and
     * PUSH_INTENT_ISSUE_ID_KEY carries an issue id string that is forwarded to the started
     * activity.
     */
    public final static String PUSH_INTENT_KEY = "PUSH_INTENT_KEY";
    public final static String PUSH_INTENT_ISSUE_ID_KEY = "PUSH_INTENT_ISSUE_ID_KEY";

    /**
     * Boolean extra that initializeDeepLink sets when the launch intent holds deep-link
     * parameters; onDeepLinkHandled removes it again.
     */
    public static final String SOCIAL_SHARING_INTENT_KEY    = "SOCIAL_SHARING_INTENT_KEY";

    protected SplashScreenModuleController _splashscreenModuleController;
    /**
     * Uptime in milliseconds taken at the start of onCreate; getTimeElapsed measures from it to
     * enforce the minimum splash delay.
     */
    protected long _timeStarted;
    /**
     * UI-thread handler that carries the delayed home launch.
     */
    protected Handler _handler;
    /**
     * The account fragment that onCreateView places in content_frame.
     */
    protected Fragment _selectedFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Taken first, so all of onCreate counts toward the minimum splash delay.
        _timeStarted = SystemClock.uptimeMillis();
        _handler = SafeHandler.getInstance().createUIHandler();

        super.onCreate(savedInstanceState);

        // Inside initialize, the deep-link flag must be put on the intent before the launch-type
        // tests read it.
        initialize();
    }

    /**
     * Builds the splash view, logs a SplashScreen analytics view and queues the
     * AccountDialogFragment into content_frame. The caller must pass the returned view to
     * setContentView.
     */
    protected View onCreateView()
    {
        LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootLayout = inflator.inflate(R.layout.splashscreen_layout, null, false);

        // Tracking
        ModuleKioskApplication.getInstance().getKioskControllerFactory().getAnalyticsController().sendView("SplashScreen", null);

        // Load Account Fragment
        _selectedFragment = AccountDialogFragment.newInstance(true);

        if (_selectedFragment != null)
        {
            FragmentManager fragmentManager = getSupportFragmentManager();
            try
            {
                // commit() is asynchronous, so content_frame from rootLayout is attached by
                // setContentView before the replace runs.
                fragmentManager.beginTransaction().replace(R.id.content_frame, _selectedFragment).commit();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return rootLayout;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // When the kiosk is already initialized, routing runs at once. This happens on a later
        // resume, or when an earlier splash in the same process already set the static category
        // flag.
        if (getSplashscreenModuleController().isKioskInitialized())
        {
            storeKitControllerInitialized();
        }
    }

    @Override
    protected void onPause()
    {
        // A pending home launch is dropped here; onResume runs the routing again.
        _handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    protected void initialize()
    {
        initializeDeepLink();

        getSplashscreenModuleController();

        // Both tests are false until the kiosk is initialized, so on a first launch even push and
        // shared-link intents get the splash layout here.
        if (!isAnIntentFromPushNotification() && !isAnIntentFromSocialSharing())
        {
            setContentView(onCreateView());
        }
    }

    private void initializeDeepLink() {
        ModuleDeepLinkHandler handler = new ModuleDeepLinkHandler();
        ModuleKioskApplication.getInstance().setDeepLinkHandler(handler);

        // Marks shared links so that the launch-type tests and storeKitControllerInitialized send
        // them to the deep-link handler.
        if (StoreKitDeepLinkUtils.hasDeepLinkParams(getIntent()))
        {
            getIntent().putExtra(SOCIAL_SHARING_INTENT_KEY, true);
        }
    }

    /**
     * Target for push launches; startActivityFromIntentWithParams forwards the push extras to it.
     */
    public Class getPushActivityClass()
    {
        return HomeKioskActivity.class;
    }

    //TO OVERRIDE
    public Class getHomeActivityClass()
    {
        return HomeKioskActivity.class;
    }

    //TO OVERRIDE
    public Activity getCurrentActivity(){
        // Used as the Context for the controller, the intents and the login checks, so a subclass
        // can supply another activity.
        return this;
    }

    public boolean isAnIntentFromPushNotification()
    {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // A true result needs non-empty extras, the push flag set to true, and an initialized
        // kiosk.
        if (bundle != null && !bundle.isEmpty())
        {
            if (bundle.getBoolean(PUSH_INTENT_KEY) && getSplashscreenModuleController().isKioskInitialized())
            {
                return true;
            }
        }
        return false;
    }

    public boolean isAnIntentFromSocialSharing() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null && !bundle.isEmpty()) {
            if (bundle.getBoolean(SOCIAL_SHARING_INTENT_KEY) && getSplashscreenModuleController().isKioskInitialized()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Created on first call and then reused. initialize calls it during onCreate, so the field is
     * set before listener callbacks read it directly.
     */
    protected SplashScreenModuleController getSplashscreenModuleController()
    {
        if (_splashscreenModuleController == null)
        {
            this._splashscreenModuleController = createSplashscreenModuleController();
        }
        return _splashscreenModuleController;
    }

    protected SplashScreenModuleController createSplashscreenModuleController()
    {
        return new SplashScreenModuleController(getCurrentActivity(), this);
    }

    /**
     * **************************************************************
     * Implement StoreKitControllerInitializedListener
     * ***************************************************************
     */
    @Override
    public void storeKitControllerInitialized()
    {

        // Routing order is ordinary launch first, then push, then shared link; a launch that
        // carries both flags takes the push path.
        if (!isAnIntentFromPushNotification() && !isAnIntentFromSocialSharing())
        {
            // needUserConnection is true only when login is forced and the account is not linked;
            // in that case the login panel is shown instead of home.
            if (!SplashScreenModuleController.needUserConnection(getCurrentActivity()))
            {
                startHomeActivity();
            }
            else
            {
                addForceLoginFragment();
            }
        }
        else
        {
            if (isAnIntentFromPushNotification())
            {
                startIntentFromPushNotification();
            }
            else
            {
                StoreKitDeepLinkHandlerInterface deepLinkHandler = ModuleKioskApplication.getInstance().getDeepLinkHandler();
                // The handler can ask this activity to show yes/no dialogs, and it reports its
                // result through onDeepLinkHandled.
                deepLinkHandler.setDialogListener(this);
                deepLinkHandler.handleDeepLink(ModuleSplashscreenActivity.this, getIntent().getData(), ModuleSplashscreenActivity.this,
                        DeepLinkHandlerInterface.DeepLinkOrigin.deepLinkFromExternal);
            }
        }
    }

    @Override
    public void storeKitControllerNotInitialized(ConnectionError error){
    }

    /**
     * **************************************************************
     * PROTECTED METHODS
     * ***************************************************************
     */
    protected long getTimeElapsed()
    {
        // Uses the same uptime clock as _timeStarted, so time in deep sleep is not counted.
        long timeEnded = SystemClock.uptimeMillis();
        return timeEnded - this._timeStarted;
    }

    /**
     * Sets the splash layout from onCreateView when it is missing; the views looked up here live in it.
     */
    protected void addForceLoginFragment()
    {
        if (this.findViewById(R.id.forceLoginLayout) == null)
        {
            setContentView(onCreateView());
        }
        this.findViewById(R.id.forceLoginLayout).setVisibility(View.VISIBLE);
        this.findViewById(R.id.splashscreenProgressBar).setVisibility(View.GONE);

        intiSkipLayout();
    }

    public void intiSkipLayout() {
        // The skip link is shown only when login may be skipped, but its click listener below is
        // attached either way.
        if (KioskParams.canSkipLogin(ModuleSplashscreenActivity.this)) {
            findViewById(R.id.skipTextView).setVisibility(View.VISIBLE);
        }

        final String url = getResources().getString(R.string.afsmt_legals_url);
        // The link view is shown only when the legals URL string is non-empty; it opens that URL.
        if (!TextUtils.isEmpty(url))
        {
            findViewById(R.id.moreInformationTextView).setVisibility(View.VISIBLE);
            findViewById(R.id.moreInformationTextView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    KioskUtils.goToWeb(ModuleSplashscreenActivity.this, Uri.parse(url));
                }
            });
        }

        findViewById(R.id.skipTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // A tap before the kiosk is ready does nothing.
                if (_splashscreenModuleController.isKioskInitialized())
                {
                    startHomeActivity();
                }
            }
        });
    }

    /**
     * Overload taking a class: builds the intent and lets startActivityFromIntentWithParams
     * forward the extras and finish the splash.
     */
    public void startActivity(Class<?> activityToStart)
    {
        Intent i = new Intent(getCurrentActivity(), activityToStart);
        startActivityFromIntentWithParams(i);
    }

    private void startActivityFromIntentWithParams(Intent i)
    {
        Activity currentActivity = getCurrentActivity();
        // All extras are copied, including the push and sharing flags, and only then is the task
        // cleared. With no extras, the new activity joins the current task.
        if (currentActivity.getIntent().getExtras() != null) {
            i.putExtras(currentActivity.getIntent().getExtras());
            // A push issue id is restated as EXTRA_ITEM_CLASS Issue and EXTRA_ITEM_ID; for
            // example, issue id "42" gives EXTRA_ITEM_ID "42".
            if (!TextUtils.isEmpty(i.getStringExtra(PUSH_INTENT_ISSUE_ID_KEY))) {
                i.putExtra("EXTRA_ITEM_CLASS", Issue.class);
                i.putExtra("EXTRA_ITEM_ID", i.getStringExtra(PUSH_INTENT_ISSUE_ID_KEY));
            }
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        startActivity(i);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // finish takes the splash off the back stack after the fade.
        finish();
    }

    protected boolean startIntentFromPushNotification()
    {
        // Unlike isAnIntentFromPushNotification, this does not check whether the kiosk is
        // initialized. It returns true only when it started the push activity.
        boolean bret = false;
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null && !bundle.isEmpty())
        {
            if (bundle.getBoolean(PUSH_INTENT_KEY))
            {
                startActivity(getPushActivityClass());
                bret = true;
            }
        }
        return bret;
    }

    protected void startHomeActivity()
    {
        final int _minDelay = 0;
        // The wait is the configured minimum minus the elapsed time, never below zero. A 2000 ms
        // minimum with 500 ms elapsed gives 1500 ms; with 2500 ms elapsed it gives 0.
        int minDelay = getResources().getInteger(R.integer.splashscreen_minimum_delay);
        int delay = _minDelay;

        if (getTimeElapsed() < minDelay)
        {
            delay = (int) (minDelay - getTimeElapsed());
        }
        // Runs on the UI handler after the delay. The class comes from getHomeActivityClass, so
        // subclasses can change the home target.
        this._handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                ModuleSplashscreenActivity.this.startActivity(getHomeActivityClass());
            }
        }, delay);
    }

    @Override
    public void onAccountLinked()
    {
        // Each account callback uses the same gate: go home only when the kiosk is ready and login
        // is no longer required.
        if (_splashscreenModuleController.isKioskInitialized() && !SplashScreenModuleController.needUserConnection(getCurrentActivity()))
        {
            startHomeActivity();
        }
    }

    @Override
    public void onAccountUnlinked()
    {
        if (_splashscreenModuleController.isKioskInitialized() && !SplashScreenModuleController.needUserConnection(getCurrentActivity()))
        {
            startHomeActivity();
        }
    }

    @Override
    public void onAccountCreated()
    {
        if (_splashscreenModuleController.isKioskInitialized() && !SplashScreenModuleController.needUserConnection(getCurrentActivity()))
        {
            startHomeActivity();
        }
    }

    @Override
    public void onDeepLinkHandled(Intent intentToStart)
    {
        // Handled once: back on this splash (e.g. from the reader), the normal start follows.
        getIntent().removeExtra(SOCIAL_SHARING_INTENT_KEY);
        // A null result falls back to the normal start, except for a reader link: it opened the
        // reader (or its download question) itself, and onResume routes on return.
        if (intentToStart != null)
        {
            // This is the Activity overload taking an Intent, so it neither copies the splash
            // extras nor finishes the splash.
            startActivity(intentToStart);
        }
        else if (getIntent().getData() == null || !ModuleDeepLinkHandler.SOCIAL_SHARING_READER_HOST_KEY.equals(getIntent().getData().getHost()))
        {
            storeKitControllerInitialized();
        }
    }

    @Override
    public void showInfoDialog(int resourceIconID, String title, String content, DialogUtils.SimpleQuestionListener dialogListener) {
        // Shows a yes/no question with the given title and text, and the answer goes to
        // dialogListener. Icon id 0 is passed whatever resourceIconID holds.
        DialogUtils.showSimpleQuestionDial(this, R.style.ThemeLightAlertDialog, 0,
                title, content,
                getString(R.string.afdpkw_dialog_yes),
                getString(R.string.afdpkw_dialog_no), dialogListener, null);
    }
}
