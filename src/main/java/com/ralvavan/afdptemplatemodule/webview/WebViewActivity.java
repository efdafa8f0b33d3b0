/*
 * Shows one web page, full screen, in a web view under an action bar with Up navigation. onCreate
 * reads the URL from the launching Intent's extras, reports a "WebPage" analytics view with that
 * URL as its path, and calls buildUI, which creates the web view and starts loading. The web
 * view's listener shows and hides the title-bar spinner and replaces the title with the loaded
 * page's title. Back steps through the web view's history before leaving, and the pause, resume
 * and destroy lifecycle calls are passed on to the web view.
 */
package com.ralvavan.afdptemplatemodule.webview;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.ralvavan.afdptemplatemodule.ModuleKioskApplication;
import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.afdptemplatemodule.utils.KioskParams;
import com.ralvavan.analyticsmanagerlibrary.DefaultAnalyticsEvents;

import java.util.HashMap;
import java.util.Map;

/**
 * Activity that wraps a {@link WebViewModule}
 * <p>It expects an Intent that contains a bundle in its extra.</p>
 * The bundle must contains a url.
 */
public class WebViewActivity extends AppCompatActivity {

	/** Key of Intent extra : Title */
	public static final String ARG_TITLE			= "ARG_TITLE";
	/** Key of Intent extra : Url */
	public static final String ARG_URL				= "ARG_URL";

	/**
	 * URL read from the ARG_URL extra in onCreate; it is used as the first title and is the page
	 * loaded by buildUI.
	 */
	protected String _url;

	/**
	 * Created in buildUI and set back to null in onDestroy, which is why every lifecycle method
	 * checks it for null.
	 */
	protected WebViewModule _webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

        // Window features can only be requested before content is added, so these calls come
        // before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_PROGRESS);

        super.onCreate(savedInstanceState);

        Map<String, String> analyticsMap = new HashMap<String, String>();

        Window window = getWindow();
        // setStatusBarColor needs API 21 and this flag, and the translucent-status flag must be
        // cleared or the colour is not applied.
        if (Build.VERSION.SDK_INT >= 21) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (Build.VERSION.SDK_INT >= 21) {
            // An alpha of 100 out of 255 gives a partly see-through black status bar.
            window.setStatusBarColor(Color.argb(100, 0, 0, 0));
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Phones are locked to portrait, while tablets keep whatever orientation the manifest
        // allows.
        if (!KioskParams.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (getIntent() != null) {
            _url = getIntent().getExtras().getString(ARG_URL);
            analyticsMap.put(DefaultAnalyticsEvents.DefaultAnalyticsPropertieKeysEnum.VIEW_PATH.name(), _url);
        }
        // The view is sent even with no Intent; the map is then empty.
        ModuleKioskApplication.getInstance().getKioskControllerFactory().getAnalyticsController().sendView("WebPage", analyticsMap);

		LayoutInflater mInflater = LayoutInflater.from(this);
		View container = mInflater.inflate(R.layout.activity_settings, null);

		// The URL is the title until onPageLoadingFinished replaces it with the page title.
		setTitle(_url);
		setProgressBarIndeterminate(true);

		setContentView(container);
		// buildUI calls setContentView again, so the inflated container is replaced by the web
		// view.
		buildUI();
	}

	protected void buildUI() {
		_webView = new WebViewModule(this);
		// MATCH_PARENT on both axes makes the web view fill the whole content area.
		_webView.setLayoutParams(new ViewGroup.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		_webView.setWebViewListener(new WebViewModule.WebViewListener() {

			@Override
			public void onPageLoadingUpdated(int progress) {
			}

			@Override
			public void onPageLoadingStarted() {
				// The spinner is shown at the start of each page load, including links the user
				// follows.
				setProgressBarIndeterminateVisibility(true);
			}

			@Override
			public void onPageLoadingFinished(String newTitle) {
				setTitle(newTitle);
				setProgressBarIndeterminateVisibility(false);
			}
		});

		setContentView(_webView);
		// Loading starts only once the listener is set, so its start and finish callbacks fire for
		// this first page as well.
		_webView.loadUrl(_url);
	}

	@Override
	public void onBackPressed() {
		// Back goes to the previous page while the web view has history; only at the first page
		// does it close the activity.
		if (_webView != null && _webView.canGoBack()) {
			_webView.goBack();
		}
		else {
			super.onBackPressed();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (_webView != null) {
			_webView.onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (_webView != null) {
			_webView.onResume();
		}
	}

	@Override
	public void onDestroy() {
		if (_webView != null) {
			// The web view is destroyed before super.onDestroy, and the field is cleared so later
			// calls skip it.
			_webView.destroy();
			_webView = null;
		}
		super.onDestroy();
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // Respond to the action bar's Up/Home button
            case android.R.id.home:
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                // When this activity is running in another app's task, a new back stack ending at
                // the parent is built and this activity finishes; otherwise it returns to the
                // parent in the current task.
                if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                    TaskStackBuilder.from(this).addNextIntentWithParentStack(upIntent).startActivities();
                    finish();
                } else {
                    NavUtils.navigateUpTo(this, upIntent);
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
