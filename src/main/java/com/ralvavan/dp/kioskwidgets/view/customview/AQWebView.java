/*
 * Wraps WebView for a kiosk so that repeated loadUrl calls do not reload the page: the first call
 * loads, and later calls only resume the view unless the connection has come back since the last
 * call. The cache mode follows connectivity: network-first when connected, cache-only when not.
 * Pause and resume are counted across every instance in a static counter, so the process-wide
 * WebView timers are paused only when the last started view pauses. Touch input can be blocked
 * with setNavigable, and the page-finished and error flags are reset on each real load for callers
 * to set and read.
 */
package com.ralvavan.dp.kioskwidgets.view.customview;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Class overriding default {@link WebView} for management of loop loadUrl() calls on.
 * If there is no active network, this Webview will always be displayed offline.
 * (otherwise always display online, if network available)
 */
public class AQWebView extends WebView {
    /**
     * @see WebView#WebView(Context, AttributeSet, int)
     */
    public AQWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    /**
     * @see WebView#WebView(Context)
     */
    public AQWebView(Context context) {
        this(context, null);
    }

    /**
     * @see WebView#WebView(Context, AttributeSet)
     */
    public AQWebView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When navigation is disabled, every touch is refused with false, so the web content
        // neither scrolls nor receives taps.
        if (_isNavigable) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                onScrollChanged(getScrollX(), getScrollY(), getScrollX(), getScrollY());
            }
            return super.onTouchEvent(event);
        }
        return false;
    }

    /**
     * Cleared by loadUrl before each real page load; nothing in this class sets them to true, so
     * they hold only what callers record through the setters.
     */
    protected boolean _isPageFinished = false;
    protected boolean _anErrorOccurred = false;

    /**
     * Starts true so that the first onResume counts this view as started.
     */
    boolean isPaused = true;

    /**
     * Webview initialization
     */
    private void initialize() {
        _isNavigable = true;
        // null marks that loadUrl has not run yet, which makes the first call always perform a
        // real load.
        _isLastLoadUrlInOffline = null;

        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setSaveFormData(true);
        settings.setAllowContentAccess(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        setScrollContainer(true);
        setFocusable(true);
        setFocusableInTouchMode(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Cross-file access from file URLs is turned off only on API 16 and above, where these
            // setters exist.
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }

        settings.setDisplayZoomControls(false);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(true);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(false);
        settings.setDatabaseEnabled(true);
        settings.setBuiltInZoomControls(true);

        setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        this.setHorizontalScrollBarEnabled(false);
        this.setVerticalScrollBarEnabled(false);

        setWebChromeClient(new WebChromeClient());
    }

    /**
     * Three states: null before any load, false when the last loadUrl ran with a connection, true
     * when it ran without one.
     */
    private Boolean _isLastLoadUrlInOffline;
    private boolean _isNavigable;

    /**
     * Shared by all instances: the number of views resumed and not yet paused. The per-view
     * isPaused flag keeps repeated pause or resume calls on one view from counting twice.
     */
    protected static int sNumberOfStartedWebView = 0;

    @Override
    public void onPause() {
        if (!isPaused) {
            sNumberOfStartedWebView--;
            // pauseTimers acts on every WebView in the process, so it is called only once no
            // started view remains.
            if (sNumberOfStartedWebView <= 0) {
                pauseTimers();
            }
        }
        isPaused = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        if (isPaused) {
            // Timers are resumed only by the first view to start, when the shared count is zero or
            // below.
            if (sNumberOfStartedWebView <= 0) {
                resumeTimers();
            }
            sNumberOfStartedWebView++;
        }
        isPaused = false;

        super.onResume();
    }

    @Override
	public void loadUrl(String url) {
        ConnectivityManager connectivityManager = (ConnectivityManager)getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();

        //We have a connection
		if (connectivityManager != null && info != null && info.isConnected()) {
			// Connected: default caching, fetching from the network as needed.
			getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			// Online after an online call, the view is only resumed and the current page kept. A
			// first call, or one after an offline call, loads the url. For example, offline then
			// online gives two loads, while online then online gives one.
			if (_isLastLoadUrlInOffline != null && !_isLastLoadUrlInOffline) {
				onResume();
			} else {
                setPageFinished(false);
                setAnErrorOccurred(false);
				super.loadUrl(url);
			}
			_isLastLoadUrlInOffline = false;
		} else {
            //No connection
			getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
			// Offline, only the very first call loads, and it reads from cache; any later offline
			// call keeps the current page, even one loaded online.
			if (_isLastLoadUrlInOffline == null) {
                setPageFinished(false);
                setAnErrorOccurred(false);
				super.loadUrl(url);
			} else {
				onResume();
			}
			_isLastLoadUrlInOffline = true;
		}
	}

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resuming on attach and again on becoming visible makes a shown view count as started;
        // onResume ignores calls on a view that is already resumed.
        onResume();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.VISIBLE) {
            onResume();
        }
    }

    /**
     * Allows or forbid user's action on {@link WebView}
     * @param navigable (You can't interact if false)
     */
    public void setNavigable(boolean navigable) {
        this._isNavigable = navigable;
    }

    public boolean isPageFinished() {
        return _isPageFinished;
    }

    public void setPageFinished(boolean isPageFinished) {
        this._isPageFinished = isPageFinished;
    }

    public boolean isAnErrorOccurred() {
        return _anErrorOccurred;
    }

    public void setAnErrorOccurred(boolean anErrorOccurred) {
        this._anErrorOccurred = anErrorOccurred;
    }
}
