/*
 * Stacks an AQWebView and a centered, initially hidden spinner over the background. Its own
 * WebViewClient records page state on the AQWebView, shows and hides the spinner, then forwards
 * each event to the optional client from setWebClientListener. Finishing a page reports display
 * through the base class, and cellViewIdle reports again for a page that finished while the cell
 * was not idle.
 */
package com.ralvavan.dp.kioskwidgets.view.cellview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.ralvavan.dp.kioskwidgets.data.cellview.CellViewItem;
import com.ralvavan.dp.kioskwidgets.model.cellview.WebCellViewModel;
import com.ralvavan.dp.kioskwidgets.view.customview.AQWebView;

/**
 * A cell showing a web page over its background pictures, with a spinner while it loads. The page
 * state (finished, error) is kept on the AQWebView before the client set here is told.
 */
public class WebCellView extends MediaCellView<WebCellViewModel> {

    protected AQWebView _webView;
    protected ProgressBar _progressBar;
    /**
     * Optional; every forwarded callback checks it for null.
     */
    private WebViewClient _webClientListener;
    /**
     * Read at each page start, so a change affects the next load; turning it off also hides a
     * spinner already shown.
     */
    private boolean _enableProgressBar = true;

    public WebCellView(Context context) {
        this(context, null);
    }

    public WebCellView(Context context, Drawable placeholderDrawable) {
        super(context, placeholderDrawable);
        _webView = new AQWebView(context);
        addView(_webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        _progressBar = new ProgressBar(context);
        _progressBar.setVisibility(GONE);
        addView(_progressBar, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        _webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // With no client, false lets the WebView load the url itself.
                return _webClientListener != null && _webClientListener.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                _progressBar.setVisibility(_enableProgressBar ? VISIBLE : GONE);
                if (_webClientListener != null) {
                    _webClientListener.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Marked before the client is told, so a client reading isPageFinished sees true.
                _webView.setPageFinished(true);
                _progressBar.setVisibility(GONE);
                if (_webClientListener != null) {
                    _webClientListener.onPageFinished(view, url);
                }
                // Only a finished page reports display; the error callbacks set the error flag and
                // do not.
                displayFinished();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                _webView.setAnErrorOccurred(true);
                if (_webClientListener != null) {
                    _webClientListener.onReceivedError(view, request, error);
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                _webView.setAnErrorOccurred(true);
                if (_webClientListener != null) {
                    _webClientListener.onReceivedHttpError(view, request, errorResponse);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                _webView.setAnErrorOccurred(true);
                if (_webClientListener != null) {
                    _webClientListener.onReceivedSslError(view, handler, error);
                } else {
                    // With no client to decide, the handler is cancelled, which stops the load on
                    // a certificate error.
                    handler.cancel();
                }
            }
        });
    }

    public void setWebClientListener(WebViewClient webClientListener) {
        _webClientListener = webClientListener;
    }

    public void setEnableProgressBar(boolean enableProgressBar) {
        _enableProgressBar = enableProgressBar;
        if (!enableProgressBar) {
            _progressBar.setVisibility(GONE);
        }
    }

    @Override
    public void cellViewUpdated(CellViewItem<WebCellViewModel> cellViewItem) {
        super.cellViewUpdated(cellViewItem);
        // Set before loading, so the page loads with the item's interaction setting in place.
        _webView.setNavigable(cellViewItem.getData().isUserInteractionEnabled());
        _webView.loadUrl(cellViewItem.getData().getMediaSrc());
    }

    @Override
    public void cellViewIdle() {
        super.cellViewIdle();
        // A page that finished while the cell was dragged or off screen was not reported then;
        // this reports it once the cell is idle.
        if (_webView.isPageFinished()) {
            displayFinished();
        }
    }
}
