/*
 * Shows an HTML banner for a store element in a WebView cell, and hides the banner when the
 * element is missing, does not target _self, or its reference page fails to load. updateModel
 * stores the element, checks its target and reference, binds the nested client to this banner, and
 * passes a CellViewItem built from the element to cellViewUpdated. The nested WebViewClient
 * reports page completion and load errors back through onCellWebViewDisplayFinished and
 * onCellWebViewDisplayError. It also sends tapped deep-link URLs to the application's deep-link
 * handler. That handler can ask this banner to show a yes/no dialog and can return an Intent that
 * the client starts.
 */
package com.ralvavan.storekit.view.bannerview.generic.media.htmlweb;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralvavan.dp.connection.model.FeaturedItemInfo;
import com.ralvavan.dp.kioskwidgets.data.cellview.CellViewItem;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.dp.kioskwidgets.model.cellview.WebCellViewModel;
import com.ralvavan.dp.kioskwidgets.view.cellview.WebCellView;
import com.ralvavan.dp.kioskwidgets.view.cellview.listener.OnCellViewClick;
import com.ralvavan.dp.kioskwidgets.view.customview.AQWebView;
import com.ralvavan.framework.utils.deeplink.DeepLinkHandlerInterface;
import com.ralvavan.framework.utils.deeplink.OnDeepLinkHandledListener;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.StoreKitDeepLinkHandlerInterface;
import com.ralvavan.storekit.entity.enums.StoreElementTarget;
import com.ralvavan.storekit.entity.interfaces.StoreElementMediaBannerInterface;
import com.ralvavan.storekit.view.R;
import com.ralvavan.utils.DialogUtils;

public class WebCellViewBanner extends WebCellView implements OnCellViewClick<WebCellViewModel>, KioskDialogListener {

    /**
     * Holds the last element passed to updateModel, including null or a non-_self one; the display
     * callbacks read it to decide visibility.
     */
    public StoreElementMediaBannerInterface _storeElement;
    /**
     * Each banner has its own client. Each getWebViewClient call binds it to this view, and its
     * callbacks act only when the WebView's parent is this view.
     */
    public StoreElementHtmlBannerWebClient _storeElementWebViewClient;

    /**
     * Binds the client at construction; the drawable constructor does not, so that instance gets
     * its client only when updateModel loads an element.
     */
    public WebCellViewBanner(Context context) {
        super(context);
        setWebClientListener(getWebViewClient());
        setEnableProgressBar(false);
        setBackgroundColor(Color.TRANSPARENT);
    }

    public WebCellViewBanner(Context context, Drawable defaultImageDrawable) {
        super(context, defaultImageDrawable);
        setEnableProgressBar(false);
        setBackgroundColor(Color.TRANSPARENT);
    }

    public void updateModel(StoreElementMediaBannerInterface storeElementBannerInterface) {
        this._storeElement = storeElementBannerInterface;
        // A null element or one whose target is not _self hides the banner, and it stays hidden
        // because onCellWebViewDisplayFinished applies the same target test.
        if (storeElementBannerInterface == null || StoreElementTarget._self != storeElementBannerInterface.getTarget())
            setVisibility(View.GONE);
        else {
            // An empty reference returns before any visibility change, so the banner keeps
            // whatever visibility it had and nothing new is loaded.
            if (TextUtils.isEmpty(_storeElement.getReference()))
                return;
            setVisibility(View.VISIBLE);
            // Binds this banner's client to this view before loading, so its callbacks compare the
            // WebView's parent against this banner.
            setWebClientListener(getWebViewClient());
            initWebCellView(storeElementBannerInterface);
        }
    }

    public void initWebCellView(StoreElementMediaBannerInterface storeElementBannerInterface) {
        // Link type is none when user interaction is enabled and unknown otherwise; the same flag
        // also goes into the model.
        FeaturedItemInfo.FeaturedItemLinkType featuredItemLinkType = storeElementBannerInterface.isUserInteractionEnable() ? FeaturedItemInfo.FeaturedItemLinkType.none : FeaturedItemInfo.FeaturedItemLinkType.unknown;
        // The item carries the element id and a web model built from its reference; this banner is
        // the item's click listener, and its onCellViewClick does nothing.
        CellViewItem<WebCellViewModel> cellViewItem = new CellViewItem<>(storeElementBannerInterface.getId(), new WebCellViewModel(featuredItemLinkType, null, storeElementBannerInterface.getReference(), storeElementBannerInterface.isUserInteractionEnable(), null), FeaturedItemInfo.FeaturedItemMediaType.web, this);
        this.cellViewUpdated(cellViewItem);
    }

    /**
     * Creates the client once per banner and rebinds it to this view on every call, so repeated
     * calls return the same instance.
     */
    public StoreElementHtmlBannerWebClient getWebViewClient() {
        if (_storeElementWebViewClient == null) {
            _storeElementWebViewClient = new StoreElementHtmlBannerWebClient();
        }
        _storeElementWebViewClient.setStoreElementHtmlWeb(this);
        return _storeElementWebViewClient;
    }

    @Override
    public void onCellViewClick(CellViewItem<WebCellViewModel> itemInfo) {

    }

    public static class StoreElementHtmlBannerWebClient extends WebViewClient implements OnDeepLinkHandledListener {

        WebCellViewBanner _storeElementHtmlWebBannerView;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean shouldOverrideUrlLoading = false;
            // Acts only when this banner is the WebView's direct parent and the hit test type is
            // above 0 (UNKNOWN_TYPE), meaning the load came from touching recognised content;
            // other loads proceed normally in the WebView.
            if ((view.getParent() == _storeElementHtmlWebBannerView) && (view.getHitTestResult() != null) && (view.getHitTestResult().getType() > 0)) {
                StoreKitDeepLinkHandlerInterface deepLinkHandler = StoreKitApplication.getInstance().getDeepLinkHandler();
                if (deepLinkHandler.isUrlDeepLink(_storeElementHtmlWebBannerView.getContext(), Uri.parse(url))) {
                    // The banner is set as the dialog listener before dispatch, so any
                    // confirmation from the handler goes through showInfoDialog, and this client
                    // receives the resulting Intent in onDeepLinkHandled.
                    deepLinkHandler.setDialogListener(_storeElementHtmlWebBannerView);
                    deepLinkHandler.handleDeepLink(_storeElementHtmlWebBannerView.getContext(), Uri.parse(url), this, DeepLinkHandlerInterface.DeepLinkOrigin.deepLinkFromWebView);
                }
                // Every tapped URL is intercepted, whether or not it is a deep link, so the
                // WebView never navigates away from the banner page on a tap.
                shouldOverrideUrlLoading = true;
            }
            return shouldOverrideUrlLoading;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (view.getParent() == _storeElementHtmlWebBannerView) {
                // Completion counts as an error when the AQWebView has flagged one; the finished
                // URL is then compared against the reference.
                if ((view instanceof AQWebView) && ((AQWebView) view).isAnErrorOccurred()) {
                    _storeElementHtmlWebBannerView.onCellWebViewDisplayError(url);
                } else {
                    _storeElementHtmlWebBannerView.onCellWebViewDisplayFinished();
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if ((view.getParent() == _storeElementHtmlWebBannerView) && (view instanceof AQWebView) && ((AQWebView) view).isAnErrorOccurred()) {
                // Passes the full URL. onCellWebViewDisplayError hides the banner only when
                // that string equals the reference.
                _storeElementHtmlWebBannerView.onCellWebViewDisplayError(request.getUrl().toString());
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            // An HTTP error hides the banner only when the failing request URL equals the
            // reference, so a failing sub-resource leaves the banner shown.
            if ((view.getParent() == _storeElementHtmlWebBannerView) && (view instanceof AQWebView) && ((AQWebView) view).isAnErrorOccurred()) {
                _storeElementHtmlWebBannerView.onCellWebViewDisplayError(request.getUrl().toString());
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The default WebViewClient implementation cancels the load; the banner then reacts
            // only if the error URL matches the reference.
            super.onReceivedSslError(view, handler, error);
            if ((view.getParent() == _storeElementHtmlWebBannerView) && (view instanceof AQWebView) && ((AQWebView) view).isAnErrorOccurred()) {
                _storeElementHtmlWebBannerView.onCellWebViewDisplayError(error.getUrl());
            }
        }

        public void setStoreElementHtmlWeb(WebCellViewBanner storeElementHtmlWeb) {
            this._storeElementHtmlWebBannerView = storeElementHtmlWeb;
        }

        @Override
        public void onDeepLinkHandled(Intent intentToStart) {
            // A null Intent means the handler has nothing to open.
            if (intentToStart != null) {
                _storeElementHtmlWebBannerView.getContext().startActivity(intentToStart);
            }
        }
    }

    @Override
    public void showInfoDialog(int resourceIconID, String titleID, String contentID, DialogUtils.SimpleQuestionListener dialogListener) {
        // The icon argument is ignored and 0 is passed; the title and content strings are shown as
        // given, with yes/no button labels taken from resources.
        DialogUtils.showSimpleQuestionDial(getContext(),R.style.ThemeLightAlertDialog, 0, titleID, contentID, getContext().getString(R.string.afdpkw_dialog_yes), getContext().getString(R.string.afdpkw_dialog_no), dialogListener,null);
    }

    /**
     * Shown only while a held element still targets _self; otherwise it is hidden even after a
     * successful load.
     */
    public void onCellWebViewDisplayFinished() {
        if ((_storeElement != null) && (StoreElementTarget._self == _storeElement.getTarget()))
            setVisibility(View.VISIBLE);
        else
            setVisibility(View.GONE);
    }

    public void onCellWebViewDisplayError(String url) {
        // With no element, any error hides the banner; otherwise only an exact string match with
        // the reference does, so an error on a redirected URL keeps the banner visible.
        if ((_storeElement == null) || url.equals(_storeElement.getReference())) {
            setVisibility(View.GONE);
        }
    }
}
