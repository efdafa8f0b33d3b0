/*
 * Resolves deep-link URIs by their host and turns each into an intent to launch, or into a reader
 * launch. Links whose host is "reader" start an asynchronous lookup by "issue_id", with this
 * handler as the issue manager's listener; onRequestIssueKioskGot then chooses between the issue
 * detail screen and opening the reader, and reports through the listener saved in handleDeepLink.
 * Other links go to the superclass. getIntent tries the superclass first and only builds module
 * intents when it returns null. Those intents use _uri and _context, which handleDeepLink assigns
 * itself only on the reader path. hasCorrectHost widens the set of accepted hosts with the
 * module's own.
 */
package com.ralvavan.afdptemplatemodule.utils.deeplink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.ralvavan.afdptemplatemodule.ModuleKioskApplication;
import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.issue.listener.IssueManagerRequestListener;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.framework.utils.deeplink.DeepLinkHandlerInterface;
import com.ralvavan.framework.utils.deeplink.OnDeepLinkHandledListener;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.util.deeplink.StoreKitDeepLinkHandler;
import com.ralvavan.storekit.util.deeplink.StoreKitDeepLinkUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModuleDeepLinkHandler extends StoreKitDeepLinkHandler implements IssueManagerRequestListener {

    private static final String TAG = "ModuleDeepLinkHandler";

    public static final String INTENT_BUY_ISSUE_KEY = "INTENT_BUY_ISSUE_KEY";
    public static final String INTENT_OPEN_ACCOUNT_KEY = "INTENT_OPEN_ACCOUNT_KEY";
    public static final String INTENT_GO_TO_LIBRARY_KEY = "INTENT_GO_TO_LIBRARY_KEY";

    public static final String SOCIAL_SHARING_ACCOUNT_HOST_KEY = "account";
    public static final String SOCIAL_SHARING_CATEGORY_HOST_KEY = "category";
    public static final String SOCIAL_SHARING_LIBRARY_HOST_KEY = "library";
    public static final String SOCIAL_SHARING_PROFILE_HOST_KEY = "profile";
    public static final String SOCIAL_SHARING_READER_HOST_KEY = "reader";
    public static final String SOCIAL_SHARING_SETTINGS_HOST_KEY = "settings";
    public static final String SOCIAL_SHARING_STORE_HOST_KEY = "store";
    public static final String SOCIAL_SHARING_TITLE_HOST_KEY = "title";
    public static final String SOCIAL_SHARING_BUY_HOST_KEY = "buy";
    public static final String SOCIAL_SHARING_VOUCHER_HOST_KEY = "voucher";

    public static final String SOCIAL_SHARING_CATEGORY_ID_PARAM_KEY = "category_id";
    public static final String SOCIAL_SHARING_LOCATION_TYPE_PARAM_KEY = "location_type";
    public static final String SOCIAL_SHARING_LOCATION_PARAM_KEY = "location";
    public static final String SOCIAL_SHARING_TITLE_ID_PARAM_KEY = "title_id";
    public static final String SOCIAL_SHARING_VOUCHER_ID_PARAM_KEY = "voucher_id";


    private IssueManagerInterface _issueManager;
    private OnDeepLinkHandledListener _listener;

    @Override
    public void handleDeepLink(Context context, Uri uri, OnDeepLinkHandledListener listener, DeepLinkHandlerInterface.DeepLinkOrigin deepLinkOrigin) {
        // Saved before branching because the reader path delivers its result later, from
        // onRequestIssueKioskGot, which has only this field to report through.
        _listener = listener;

        // For reader actions with a lot of different possible behaviors, handling the onDeepLinkHandled method is performed in custom onRequestIssueKioskGot method
        // Default behavior is kept in other actions.
        if (uri.getHost().equals(SOCIAL_SHARING_READER_HOST_KEY)){
            // Context and URI are stored because the asynchronous callback needs them, for popups,
            // the reader launch and the location query parameters.
            _context = context;
            _uri = uri;
            _issueManager = StoreKitApplication.getInstance().getKioskKitManagerFactory().getIssueManager();
            // The issue id is read from the "issue_id" query parameter, and this handler is passed
            // as the listener, so the result arrives in onRequestIssueKioskGot.
            _issueManager.retrieveIssueById(StoreKitDeepLinkUtils.getIntentParamFromUrl("issue_id", _uri), this, false, true, true);
        } else {
            // Every non-reader host goes through the inherited handling, with the same listener
            // that was passed in.
            super.handleDeepLink(context, uri, _listener, deepLinkOrigin);
        }
    }

    @Override
    protected Intent getIntent(Intent intentToStart) {
        // The superclass gets the first chance; the module switch below runs only when it produced
        // no intent.
        Intent deepLinkIntent = super.getIntent(intentToStart);
        if (deepLinkIntent == null) {
            ModuleIntentFactoryInterface moduleIntentFactory = getIntentFactoryInterface();
            // A null URI or an empty host skips the switch, so the method returns null.
            if (_uri != null && !TextUtils.isEmpty(_uri.getHost())) {
                switch (_uri.getHost()) {
                    case SOCIAL_SHARING_BUY_HOST_KEY:
                        // A buy link opens the issue detail for the "issue_id" parameter and marks
                        // it with INTENT_BUY_ISSUE_KEY set to true.
                        deepLinkIntent = getDetailIntentForModel(moduleIntentFactory, "issue_id", Issue.class);
                        deepLinkIntent.putExtra(INTENT_BUY_ISSUE_KEY, true);
                        break;
                    case SOCIAL_SHARING_STORE_HOST_KEY:
                        deepLinkIntent = moduleIntentFactory.getStoreActivityIntent(_context);
                        break;
                    case SOCIAL_SHARING_PROFILE_HOST_KEY:
                        deepLinkIntent = moduleIntentFactory.getProfileActivityIntent(_context);
                        break;
                    case SOCIAL_SHARING_ACCOUNT_HOST_KEY:
                        deepLinkIntent = getAccountIntent(moduleIntentFactory);
                        break;
                    case SOCIAL_SHARING_LIBRARY_HOST_KEY:
                        deepLinkIntent = getLibraryIntent(moduleIntentFactory);
                        break;
                    case SOCIAL_SHARING_SETTINGS_HOST_KEY:
                        deepLinkIntent = moduleIntentFactory.getSettingsActivityIntent(_context);
                        break;
                    case SOCIAL_SHARING_TITLE_HOST_KEY:
                        deepLinkIntent = getTitleIntent(moduleIntentFactory);
                        break;
                    case SOCIAL_SHARING_CATEGORY_HOST_KEY:
                        deepLinkIntent = getCategoryIntent(moduleIntentFactory);
                        break;
                    case SOCIAL_SHARING_VOUCHER_HOST_KEY:
                        // deepLinkIntent is null here, so a voucher link without a voucher id
                        // makes this return null.
                        deepLinkIntent = getVoucherIntent(deepLinkIntent, moduleIntentFactory);
                        break;
                    // Hosts this module does not route leave the result null.
                    default:
                        break;
                }
            }
        }
        // The result can be null, for example for a title link whose id parameter could not be
        // set.
        return deepLinkIntent;
    }

    /**
     * Library screen intent with INTENT_GO_TO_LIBRARY_KEY set to true.
     */
    @NonNull
    private Intent getLibraryIntent(ModuleIntentFactoryInterface moduleIntentFactory) {
        Intent deepLinkIntent;
        deepLinkIntent = moduleIntentFactory.getLibraryActivityIntent(_context);
        deepLinkIntent.putExtra(INTENT_GO_TO_LIBRARY_KEY, true);
        return deepLinkIntent;
    }

    /**
     * Account screen intent with INTENT_OPEN_ACCOUNT_KEY set to true.
     */
    @NonNull
    private Intent getAccountIntent(ModuleIntentFactoryInterface moduleIntentFactory) {
        Intent deepLinkIntent;
        deepLinkIntent = moduleIntentFactory.getAccountActivityIntent(_context);
        deepLinkIntent.putExtra(INTENT_OPEN_ACCOUNT_KEY, true);
        return deepLinkIntent;
    }

    /**
     * Builds the title detail intent from the "title_id" parameter. If
     * setDetailIntentParamFromLink reports failure, it shows the malformed-URL popup and returns
     * null.
     */
    @Nullable
    private Intent getTitleIntent(ModuleIntentFactoryInterface moduleIntentFactory) {
        Intent deepLinkIntent = null;
        Intent intent = moduleIntentFactory.getTitleDetailActivityIntent(_context);
        if (StoreKitDeepLinkUtils.setDetailIntentParamFromLink(intent, _uri, SOCIAL_SHARING_TITLE_ID_PARAM_KEY)) {
            // The model class goes under "EXTRA_ITEM_CLASS" next to the id, so the detail screen
            // receives both.
            intent.putExtra("EXTRA_ITEM_CLASS", Title.class);
            deepLinkIntent = intent;
        } else {
            showPopup(_context.getString(R.string.deep_link_malformed_url_title), _context.getString(R.string.deep_link_malformed_url_label));
        }
        return deepLinkIntent;
    }

    /**
     * Same as getTitleIntent, but for "category_id" and the category detail screen, with Category
     * as the item class.
     */
    @Nullable
    private Intent getCategoryIntent(ModuleIntentFactoryInterface moduleIntentFactory) {
        Intent deepLinkIntent = null;
        Intent intent = moduleIntentFactory.getCategoryDetailActivityIntent(_context);
        if (StoreKitDeepLinkUtils.setDetailIntentParamFromLink(intent, _uri, SOCIAL_SHARING_CATEGORY_ID_PARAM_KEY)) {
            intent.putExtra("EXTRA_ITEM_CLASS", Category.class);
            deepLinkIntent = intent;
        } else {
            showPopup(_context.getString(R.string.deep_link_malformed_url_title), _context.getString(R.string.deep_link_malformed_url_label));
        }
        return deepLinkIntent;
    }

    /**
     * TextUtils.isEmpty covers both a missing and an empty "voucher_id". In that case the popup is
     * shown and the passed-in intent comes back unchanged. Otherwise the voucher screen intent
     * carries the id under the same "voucher_id" key.
     */
    private Intent getVoucherIntent(Intent deepLinkIntent, ModuleIntentFactoryInterface moduleIntentFactory) {
        String voucherId = StoreKitDeepLinkUtils.getIntentParamFromUrl(SOCIAL_SHARING_VOUCHER_ID_PARAM_KEY, _uri);
        if (TextUtils.isEmpty(voucherId)) {
            showPopup(_context.getString(R.string.deep_link_malformed_url_title), _context.getString(R.string.deep_link_malformed_url_label));
        } else {
            deepLinkIntent = moduleIntentFactory.getVoucherActivityIntent(_context);
            deepLinkIntent.putExtra(SOCIAL_SHARING_VOUCHER_ID_PARAM_KEY, voucherId);
        }
        return deepLinkIntent;
    }

    /**
     * Returns the module factory from the application singleton. Its narrower return type is what
     * lets getIntent call module-only methods such as getVoucherActivityIntent.
     */
    @Override
    public ModuleIntentFactoryInterface getIntentFactoryInterface() {
        return ModuleKioskApplication.getInstance().getIntentFactory();
    }

    /**
     * Accepts every host the superclass accepts, plus the ten module hosts listed below. For
     * example, a URI with host "voucher" passes here even if the superclass rejects it.
     */
    @Override
    protected boolean hasCorrectHost(Uri linkUri) {
        // getHost can return null, so the isEmpty check runs before any equals call.
        String host = linkUri.getHost();
        return super.hasCorrectHost(linkUri) || (!TextUtils.isEmpty(host)
                && (host.equals(SOCIAL_SHARING_ACCOUNT_HOST_KEY)
                || host.equals(SOCIAL_SHARING_CATEGORY_HOST_KEY)
                || host.equals(SOCIAL_SHARING_LIBRARY_HOST_KEY)
                || host.equals(SOCIAL_SHARING_PROFILE_HOST_KEY)
                || host.equals(SOCIAL_SHARING_READER_HOST_KEY)
                || host.equals(SOCIAL_SHARING_SETTINGS_HOST_KEY)
                || host.equals(SOCIAL_SHARING_STORE_HOST_KEY)
                || host.equals(SOCIAL_SHARING_TITLE_HOST_KEY)
                || host.equals(SOCIAL_SHARING_BUY_HOST_KEY)
                || host.equals(SOCIAL_SHARING_VOUCHER_HOST_KEY)));

    }

    /**
     * Result of the lookup started in handleDeepLink. An unacquired issue goes to detail. An
     * acquired issue with a readable content source opens the reader. An acquired issue without
     * one goes to detail. A null issue only shows a popup.
     */
    @Override
    public void onRequestIssueKioskGot(@Nullable IssueKiosk issueResult, @Nullable Map<String, Object> requestInfos, @Nullable ConnectionError connectionError) {
        // Check for null issue
        if (issueResult != null) {
            // if issue is not acquired: go to detail screen
            if (!issueResult.isAcquired()) {
                // The detail intent is built from the same "issue_id" parameter that started the
                // lookup.
                _listener.onDeepLinkHandled(getDetailIntentForModel(getIntentFactoryInterface(), "issue_id", Issue.class));
            } else {
                // Retrieve best source for the content type
                SourceKiosk finalSource = IssueKioskUtils.getBestSource(_context, issueResult, SourceInfo.SourceType.CONTENT);
                // The reader opens only if a best content source exists and reports itself
                // readable; any other case falls back to the detail screen.
                if (finalSource != null && finalSource.isReadable()) {
                    // Launch with source, look if there are extras to provide
                    IssueManagerInterface issueManagerInterface = ModuleKioskApplication.getInstance().getKioskKitManagerFactory().getIssueManager();
                    // The dialog listener is forwarded only when one has been set.
                    if (_dialogListener != null) {
                        issueManagerInterface.setReadDialogListener(_dialogListener);
                    }
                    // Requires the context given to handleDeepLink to be an AppCompatActivity, or
                    // this cast throws ClassCastException. Extras may be null when the link has no
                    // location_type.
                    issueManagerInterface.read((AppCompatActivity) _context, issueResult, finalSource.getId(), getReaderExtras());
                    // send null to onDeepLinkHandled, as there are no intents to be launched.
                    _listener.onDeepLinkHandled(null);
                } else {
                    // Go to detail screen
                    _listener.onDeepLinkHandled(getDetailIntentForModel(getIntentFactoryInterface(), "issue_id", Issue.class));
                }
            }
        } else {
            // On this path only the not-found popup is shown, and _listener is not invoked.
            showPopup(_context.getString(R.string.deep_link_reader_issue_not_found_title), _context.getString(R.string.deep_link_reader_issue_not_found_label));
        }
    }

    /**
     * Returns null when "location_type" is absent. Otherwise it returns a map holding a
     * ReaderLocation under "readerLocation". For example, "?location_type=X&location=Y" yields a
     * location created from X, with its location set to Y.
     */
    private HashMap<String, Object> getReaderExtras() {
        HashMap<String, Object> issueReaderExtra = null;
        String readerLocationType = _uri.getQueryParameter(SOCIAL_SHARING_LOCATION_TYPE_PARAM_KEY);
        if (readerLocationType != null) {
            issueReaderExtra = new HashMap<>();

            ReaderLocation readerLocation = ReaderLocation.createReaderLocation(readerLocationType);

            String location = _uri.getQueryParameter(SOCIAL_SHARING_LOCATION_PARAM_KEY);
            // "location" is optional; without it, the ReaderLocation keeps whatever
            // createReaderLocation produced.
            if (location != null) {
                readerLocation.setLocation(location);
            }

            issueReaderExtra.put("readerLocation", readerLocation);
        }
        return issueReaderExtra;
    }

    /**
     * Left empty because this handler only requests a single issue by id, so list results are
     * never requested here.
     */
    @Override
    public void onRequestIssueKiosksGot(@NonNull List<IssueKiosk> resultList, @Nullable Map<String, Object> requestInfos, @Nullable ConnectionError connectionError) {

    }

    @Override
    public void onRequestIssueKiosksForCategoryGot(@NonNull String categoryId, @NonNull List<IssueKiosk> resultList, @Nullable Map<String, Object> requestInfos, @Nullable ConnectionError connectionError) {

    }

    @Override
    public void onRequestIssueKiosksForTitleGot(@NonNull String titleId, @NonNull List<IssueKiosk> resultList, @Nullable Map<String, Object> requestInfos, @Nullable ConnectionError connectionError) {

    }

    /**
     * Source requests are not issued by this handler either.
     */
    @Override
    public void onRequestSourceForIssueGot(@NonNull String issueId, @NonNull Source sourceResult, @Nullable Map<String, Object> requestInfos, @Nullable ConnectionError connectionError) {

    }
}
