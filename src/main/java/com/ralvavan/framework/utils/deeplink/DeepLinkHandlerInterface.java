package com.ralvavan.framework.utils.deeplink;

import android.content.Context;
import android.net.Uri;

public interface DeepLinkHandlerInterface {

    /**
     * Where the deep link was opened from. It is passed to handleDeepLink.
     */
    enum DeepLinkOrigin {
        /**
         * When user open a deeplink from App (meta-data url of banner for example)
         */
        deepLinkFromBanner,
        /**
         * When user open a deeplink from external application via notifications (from external browser, or from notifications, etc.)
         */
        deepLinkFromExternal,
        /**
         * When user open a deeplink from a web view
         */
        deepLinkFromWebView,
        /**
         * When user open a deeplink from a reader
         */
        deepLinkFromReader,
    }

    /**
     * What handleWrongDeepLink falls back to when no action matches the link: an error message
     * dialog, or opening the url outside the app.
     */
    enum DeepLinkDestination {
        /**
         * Deeplink will be handled by the app. If corresponding action dont exist open on error message dialog..
         */
        deepLinkToErrorMessage,
        /**
         * Deeplink will be handled by the app. If corresponding action dont exist open an the app url.
         */
        deepLinkToExternalApp,
    }

    /**
     *
     * @param context activity params
     * @param url url to load
     * @return true if url is a deep link
     */
    boolean isUrlDeepLink(Context context, final Uri url);

    /**
     *
     * @param context activity params
     * @param url url to load
     * @return true if url is a malformed deep link
     */
    boolean isDeepLinkMalformed(Context context, final Uri url);

    /**
     * Handle deep link
     * @param context activity params
     */
    void handleDeepLink(Context context, final Uri url, OnDeepLinkHandledListener deepLinkHandledListener, DeepLinkOrigin deepLinkDestination);

    /**
     * Called for a link the app has no action for. deeplinkAction picks which fallback is used.
     */
    void handleWrongDeepLink(Context context, final Uri url, DeepLinkDestination deeplinkAction);

}
