/*
 * Turns app-scheme links whose host is issue or storemodel into intents for the detail or store
 * model screen, and reacts to links that cannot be handled. isUrlDeepLink and isDeepLinkMalformed
 * classify a link from only the Context and Uri passed in. handleDeepLink stores the context and
 * link in fields that getIntent and getDetailIntentForModel then read, so those helpers give
 * correct results only after it has run. The resolved intent, or null, goes to the listener rather
 * than being started here, while handleWrongDeepLink either opens the link elsewhere or shows an
 * error dialog.
 */
package com.ralvavan.storekit.util.deeplink;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.framework.utils.deeplink.DeepLinkHandlerInterface;
import com.ralvavan.framework.utils.deeplink.OnDeepLinkHandledListener;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.StoreKitDeepLinkHandlerInterface;
import com.ralvavan.storekit.controller.interfaces.detailview.StoreKitIntentFactoryInterface;
import com.ralvavan.storekit.view.R;
import com.ralvavan.utils.DialogUtils;

import java.util.List;

/**
 * This class is made to handle the Deep Link capabilities for StoreKit
 * In order to allow issue / storemodel deep linking.
 **/
public class StoreKitDeepLinkHandler implements StoreKitDeepLinkHandlerInterface {
    protected KioskDialogListener _dialogListener;
    public static final String SOCIAL_SHARING_ISSUE_HOST_KEY = "issue";
    public static final String SOCIAL_SHARING_STORE_MODEL_HOST_KEY = "storemodel";
    public static final String SOCIAL_SHARING_STORE_MODEL_ID_PARAM_KEY = "id";
    public static final String SOCIAL_SHARING_STORE_MODEL_LANG_PARAM_KEY = "lang";
    public static final String SOCIAL_SHARING_ISSUE_ID_PARAM_KEY = "issue_id";

    protected Uri _uri;
    protected Context _context;

    /**
     * The fields are overwritten on every call, so later helper calls see only the latest link and
     * context.
     */
    @Override
    public void handleDeepLink(Context context, Uri uri, OnDeepLinkHandledListener onDeepLinkHandledListener, DeepLinkHandlerInterface.DeepLinkOrigin deepLinkOrigin) {

        _context = context;
        _uri = uri;
        Intent intentToStart = null;

        // A null link or one with no host is skipped, because getIntent switches on the host
        // string and a switch on a null String throws.
        if (_uri != null && !TextUtils.isEmpty(_uri.getHost()))
            intentToStart = getIntent(intentToStart);

        if (intentToStart != null) {
            addFlagsToIntent(intentToStart, deepLinkOrigin);
        }

        // Hand the resolved intent to the listener; it is null when the deep link is not understood.
        if (onDeepLinkHandledListener != null)
            onDeepLinkHandledListener.onDeepLinkHandled(intentToStart);
    }

    @Override
    public void handleWrongDeepLink(Context context, Uri uri, DeepLinkHandlerInterface.DeepLinkDestination deepLinkDestination) {
        _context = context;

        // deepLinkToExternalApp hands the link to another app, deepLinkToErrorMessage shows a
        // dialog, and any other destination does nothing.
        switch (deepLinkDestination) {
            case deepLinkToExternalApp:
                // Redirect to browser or other app to resolve the deep-link
                Intent intentResolve = new Intent(Intent.ACTION_VIEW, uri);
                PackageManager packageManager = _context.getPackageManager();
                List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intentResolve, PackageManager.MATCH_DEFAULT_ONLY);
                // Starting only when at least one default activity resolves the intent avoids the
                // ActivityNotFoundException startActivity throws when nothing can handle it; with
                // none, the link is dropped silently.
                boolean isIntentSafe = resolveInfos.size() > 0;
                if (isIntentSafe) {
                    _context.startActivity(intentResolve);
                }
                break;
            case deepLinkToErrorMessage:
                String deepLinkMalformedTitle = _context.getString(R.string.deep_link_malformed_url);
                String deepLinkMalformedMessage = _context.getString(R.string.deep_link_action_impossible);

                showPopup(deepLinkMalformedTitle, deepLinkMalformedMessage);
            default:
                break;
        }
    }

    protected void addFlagsToIntent(Intent intent, DeepLinkHandlerInterface.DeepLinkOrigin deepLinkOrigin) {
        switch (deepLinkOrigin) {
            case deepLinkFromExternal:
                // setFlags replaces any flags already set; links from outside the app start the
                // screen in a new task that clears the existing one, while other origins leave the
                // intent's flags as they are.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                break;
            default:
                break;
        }
    }

    /**
     * The passed-in intent is returned unchanged when the host matches neither key, so a null
     * argument yields null. Example: a storemodel link with ?id=42&lang=fr gives the store model
     * intent with EXTRA_STOREMODEL_KEY "42", "lang" "fr" and EXTRA_FROM_DEEPLINK true.
     */
    protected Intent getIntent(Intent intentToStart) {
        StoreKitIntentFactoryInterface intentFactoryInterface = getIntentFactoryInterface();
        switch (_uri.getHost()) {
            case SOCIAL_SHARING_STORE_MODEL_HOST_KEY:
                intentToStart = intentFactoryInterface.getStoreModelActivityIntent(_context);
                // A missing id or lang parameter only prints a stack trace; the extra is still
                // put, holding whatever getQueryParameter returned.
                intentToStart.putExtra("EXTRA_STOREMODEL_KEY", StoreKitDeepLinkUtils.getIntentParamFromUrl(SOCIAL_SHARING_STORE_MODEL_ID_PARAM_KEY, _uri));
                intentToStart.putExtra("lang", StoreKitDeepLinkUtils.getIntentParamFromUrl(SOCIAL_SHARING_STORE_MODEL_LANG_PARAM_KEY, _uri));
                intentToStart.putExtra("EXTRA_FROM_DEEPLINK", true);
                break;
            // Issue links open the detail screen, with the item id read from the issue_id
            // parameter and Issue as the item class.
            case SOCIAL_SHARING_ISSUE_HOST_KEY:
                intentToStart = getDetailIntentForModel(intentFactoryInterface, SOCIAL_SHARING_ISSUE_ID_PARAM_KEY, Issue.class);
                break;
        }
        return intentToStart;
    }

    @NonNull
    protected Intent getDetailIntentForModel(StoreKitIntentFactoryInterface intentFactoryInterface, String param, Class itemClass) {
        Intent intent;
        intent = intentFactoryInterface.getDetailActivityIntent(_context);
        StoreKitDeepLinkUtils.setDetailIntentParamFromLink(intent, _uri, param);
        intent.putExtra("EXTRA_ITEM_CLASS", itemClass);
        return intent;
    }

    @Override
    public StoreKitIntentFactoryInterface getIntentFactoryInterface() {
        return StoreKitApplication.getInstance().getIntentFactory();
    }

    @Override
    public void setDialogListener(KioskDialogListener dialogListener) {
        _dialogListener = dialogListener;
    }

    @Override
    public boolean isUrlDeepLink(Context context, Uri uri) {
        // Both checks must pass: the scheme must equal the app scheme string resource and the host
        // must be exactly issue or storemodel.
        return hasCorrectScheme(context, uri) && hasCorrectHost(uri);
    }

    @Override
    public boolean isDeepLinkMalformed(Context context, Uri uri) {
        boolean isWrongDeepLink = false;
        String hostAppName = uri.getHost();
        if (!TextUtils.isEmpty(hostAppName) && hasCorrectScheme(context, uri)) {
            // Only a host made of ASCII letters alone counts as a mistyped link. Example: with the
            // app scheme, host "issues" or "Issue" is malformed (letters only, but not an exact
            // key), while "issue2" is not, and neither is "issue" itself.
            boolean looksLikeOurHosts = hostAppName.matches("[a-zA-Z]+");
            boolean correctHost = hasCorrectHost(uri);
            if (!correctHost && looksLikeOurHosts)
                isWrongDeepLink = true;
        }
        return isWrongDeepLink;
    }

    protected boolean hasCorrectScheme(Context context, Uri uri) {
        String scheme = uri.getScheme();
        // The comparison is exact and case-sensitive; a link with no scheme is rejected before the
        // resource is read.
        return !TextUtils.isEmpty(scheme) && scheme.equals(context.getResources().getString(R.string.afsmt_app_scheme));
    }

    protected boolean hasCorrectHost(Uri uri) {
        String hostAppName = uri.getHost();
        // Case-sensitive match against the two host keys; an empty or null host fails.
        return !TextUtils.isEmpty(hostAppName) && (hostAppName.equals(SOCIAL_SHARING_ISSUE_HOST_KEY) || hostAppName.equals(SOCIAL_SHARING_STORE_MODEL_HOST_KEY));
    }

    protected void showPopup(String title, String message) {
        // Relies on _context having been set by an earlier call, as handleWrongDeepLink does just
        // before calling this.
        DialogUtils.showSimpleDialog(_context, R.style.ThemeLightAlertDialog, 0, title, message, null);
    }


}
