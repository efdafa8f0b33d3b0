/*
 * A web view that reports page start, progress and finish to a single listener that may be changed
 * at any time. Callbacks are skipped while no listener is set.
 */
package com.ralvavan.afdptemplatemodule.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralvavan.dp.kioskwidgets.view.customview.AQWebView;

/**
 * A web view that keeps the pages it opens and tells its listener how the loading goes.
 */
public class WebViewModule extends AQWebView {

    /**
     * All three methods are called from the web view's callbacks, which Android delivers on the UI
     * thread.
     */
    public interface WebViewListener {
        /**
         * The progress is the WebChromeClient value, from 0 to 100, and may arrive many times per
         * page.
         */
        void onPageLoadingUpdated(int progress);

        void onPageLoadingStarted();

        void onPageLoadingFinished(String title);
    }

    protected WebViewListener _webViewListener;

    public WebViewModule(Context context) {
        super(context);
        // These clients are set in the constructor. A later call to setWebViewClient or
        // setWebChromeClient replaces them and stops the listener calls.
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (_webViewListener != null) {
                    _webViewListener.onPageLoadingStarted();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The flag is set before the listener runs, so the listener already sees the page
                // as finished.
                setPageFinished(true);
                if (_webViewListener != null) {
                    // The page's title may be null or empty when the page has none.
                    _webViewListener.onPageLoadingFinished(view.getTitle());
                }
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (_webViewListener != null) {
                    _webViewListener.onPageLoadingUpdated(newProgress);
                }
            }
        });
    }

    /**
     * Pass null to stop the calls. The view holds the listener until this is called again.
     */
    public void setWebViewListener(WebViewListener webViewListener) {
        _webViewListener = webViewListener;
    }
}
