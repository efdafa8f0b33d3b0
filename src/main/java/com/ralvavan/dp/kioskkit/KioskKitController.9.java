package com.ralvavan.dp.kioskkit;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.listener.ConnectionListener;
import com.ralvavan.dp.connection.listener.DemoListener;
import com.ralvavan.dp.connection.listener.OnConnectionHelperInitializedListener;
import com.ralvavan.dp.connection.listener.issue.DisplayInLibraryIssuesListener;
import com.ralvavan.dp.connection.listener.issue.OnIssueAddedListener;
import com.ralvavan.dp.connection.listener.title.OnSubscriptionAddedListener;
import com.ralvavan.dp.connection.model.ProductInfo;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.listener.KioskKitConnectionListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitControllerListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitIssuesListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitPurchaseListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitSubscriptionsListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitTitlesListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.store.inapp.model.PurchaseData;
import com.ralvavan.utils.BaseAsyncTask;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.JSONUtils;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.zave.ZavePart;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class KioskKitController implements ConnectionListener, DemoListener,
        OnConnectionHelperInitializedListener,
        DisplayInLibraryIssuesListener {

    public static boolean LOG_ENABLE = false;

    /** DP ConnectionHelper */
    private ConnectionHelper _connectionHelper;
    private CopyOnWriteArrayList<KioskKitControllerListener> _kioskKitControllerListeners;

    private CopyOnWriteArrayList<KioskKitTitlesListener> _kioskKitTitlesListeners;

    private CopyOnWriteArrayList<KioskKitConnectionListener> _kioskKitConnectionListeners;

    private CopyOnWriteArrayList<KioskKitSubscriptionsListener> _kioskKitSubscriptionsListeners;

    private Context _context;

    private static final Handler sHandler = SafeHandler.getInstance().createHandler();

    @Override
    public void onIssueSourceFinished(String issueId, String url, String hashUBIH, String kind, ConnectionError error, List<ZavePart> parts) {
        Issue issue = getIssue(issueId);
        // Only the first foreign source is checked
        Iterator<Source> iterator = CollectionsUtils.collectionToList(issue.getForeignSources()).iterator();
        if (iterator.hasNext()) {
            Source s = iterator.next();
            if (s.getType() == SourceInfo.SourceType.CONTENT) {
                s.setUrl(url);
                saveSource(s);
            }
        }
    }

    @Override
    public void onIssueThumbFinished(HashMap<String, Object> issueInfo) {
    }

    @Override
    public void onIssueMiniThumbFinished(HashMap<String, Object> issueInfo) {
    }

    @Override
    public void onIssuePreviewFinished(HashMap<String, Object> issueInfo) {
    }

    @Override
    public void onIssueSummaryFinished(HashMap<String, Object> issueInfo) {
    }

    @Override
    public void onUserSubscriptionsFinished(final String titleId, final List<ProductInfo> newUserSubscriptions,
                                            final ConnectionError error) {
        if (error.getType() == ConnectionError.ConnectionErrorType.NoError) {

            BaseAsyncTask<Void, Void, Void> saveSubscriptions = new BaseAsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    Title currentTitle = getTitleWithId(titleId);

                    if (currentTitle != null) {
                        List<Product> titleProductsList = currentTitle.getProducts();
                        for (Product titleProduct : titleProductsList) {
                            _connectionHelper.getUserData().getSubscribedProducts().remove(titleProduct.getId());
                        }

                        for (ProductInfo newUserSubscriptiontitleInfo : newUserSubscriptions) {
                            _connectionHelper.getUserData().getSubscribedProducts().add(newUserSubscriptiontitleInfo.getProductId());
                        }

                        _connectionHelper.getUserData().save(_context);

                        updateProductsInDatabase(newUserSubscriptions, currentTitle);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    performSubscriptionsUpdated();
                }
            };

            saveSubscriptions.submit();

        } else {
            performError(error);
            if (LOG_ENABLE)
                Log.e("KioskKitController", "AllsubscriptionsDidFinish Error:" + error.getMessage());
        }

    }

    public void onMetadataValueFinished(HashMap<String, Object> metadataInfo, ConnectionError error) {
    }

    @Override
    public void onIssuesMetadataFinished(HashMap<String, Object> metadataInfo, ConnectionError error) {
    }

    @Override
    public void onTransactionRestored(ConnectionError error, String payload) {
    }

    @Override
    public void onNotificationSubscribed(ConnectionError error) {
    }

    @Override
    public void onNotificationUnsubscribed(ConnectionError error) {
    }

    private void performAccountCreated(final ConnectionError connectionError) {
        sHandler.post(new Runnable() {

            @Override
            public void run() {
                for (KioskKitConnectionListener connectionListener : _kioskKitConnectionListeners) {
                    connectionListener.onAccountCreated(KioskKitController.this, connectionError);
                }
            }
        });
    }

    private void performAccountFounded(final ConnectionError connectionError) {
        sHandler.post(new Runnable() {

            @SuppressWarnings("deprecation")
            @Override
            public void run() {
                boolean success = connectionError.getType() == ConnectionError.ConnectionErrorType.NoError ? true : false;
                ConnectionError error = connectionError;
                if (connectionError.getType() == ConnectionError.ConnectionErrorType.NoError
                        || connectionError.getType() == ConnectionError.ConnectionErrorType.UserNotFoundError) {
                    error = ConnectionError.NO_ERROR;
                }
                for (KioskKitConnectionListener connectionListener : _kioskKitConnectionListeners) {
                    connectionListener.onAccountFounded(KioskKitController.this, success, error);
                    connectionListener.onAccountFounded(KioskKitController.this, success);
                }
            }
        });
    }

    private void performAccountLinked(final String email, final ConnectionError connectionError) {
        sHandler.post(new Runnable() {

            @Override
            public void run() {
                for (KioskKitConnectionListener connectionListener : _kioskKitConnectionListeners) {
                    connectionListener.onAccountLinked(KioskKitController.this, email, connectionError);
                }
            }
        });
    }

    private void performAccountUnlinked(final ConnectionError connectionError) {
        sHandler.post(new Runnable() {

            @Override
            public void run() {
                for (KioskKitConnectionListener connectionListener : _kioskKitConnectionListeners) {
                    connectionListener.onAccountUnlinked(KioskKitController.this, connectionError);
                }
            }
        });
    }

    private void performLoginCompleted() {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                for (KioskKitControllerListener kioskKitControllerListener : _kioskKitControllerListeners) {
                    kioskKitControllerListener.onLoginCompleted(KioskKitController.this);
                }

            }
        });
    }

    private void performLoginFailed(final ConnectionError connectionError) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                for (KioskKitControllerListener kioskKitControllerListener : _kioskKitControllerListeners) {
                    kioskKitControllerListener.onLoginFailed(KioskKitController.this, connectionError);
                }
            }
        });
    }

    private void performIssueListUpdated() {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                for (KioskKitControllerListener kioskKitControllerListener : _kioskKitControllerListeners) {
                    kioskKitControllerListener.onIssueListUpdated(KioskKitController.this);
                }
            }
        });
    }

    private void performRemoveListIssue(final List<Issue> issues) {
        sHandler.post(new Runnable() {

            @Override
            public void run() {
                for (KioskKitControllerListener kioskKitControllerListener : _kioskKitControllerListeners) {
                    kioskKitControllerListener.canRemoveDataForIssue(issues);
                }
            }
        });
    }

    private void performTitlesUpdated() {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                for (KioskKitTitlesListener kioskKitTitlesListener : _kioskKitTitlesListeners) {
                    kioskKitTitlesListener.onTitlesUpdated(KioskKitController.this);
                }
            }
        });
    }

    private void performError(final ConnectionError error) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                for (KioskKitControllerListener kioskKitControllerListener : _kioskKitControllerListeners) {
                    kioskKitControllerListener.onError(KioskKitController.this, error);
                }
            }
        });
    }

    private void performSubscriptionsUpdated() {
        sHandler.post(new Runnable() {

            @Override
            public void run() {
                for (KioskKitSubscriptionsListener kioskKitSubscriptionsListener : _kioskKitSubscriptionsListeners) {
                    kioskKitSubscriptionsListener.onSubscriptionsUpdated();
                }
            }
        });
    }

    private OnIssueAddedListener createOnIssueAddedListener(final String requestId, final KioskKitPurchaseListener purchaseListener, final boolean errorMessageAlreadyShown) {
        return new OnIssueAddedListener() {
            @Override
            public void onIssueAdded(final String issueId, final ConnectionError error, final String requestId) {

                BaseAsyncTask<Void, Void, Issue> issueAddedAsyncTask = new BaseAsyncTask<Void, Void, Issue>() {

                    @Override
                    protected Issue doInBackground(Void... params) {
                        Issue issue = getIssue(issueId);
                        if (issue != null) {
                            if (error.getType() == ConnectionError.ConnectionErrorType.NoError) {
                                issue.setAcquired(true);
                            }
                            issue.setBuying(false);
                            saveIssue(issue);
                        }

                        return issue;
                    }

                    @Override
                    protected void onPostExecute(Issue result) {
                        super.onPostExecute(result);

                        if (error.getType() == ConnectionError.ConnectionErrorType.NoError) {
                            if (purchaseListener != null) {
                                purchaseListener.onPurchaseCompleted(requestId, issueId);
                            }
                            performIssueListUpdated();
                        } else {
                            if (purchaseListener != null) {
                                purchaseListener.onPurchaseFailed(requestId, error, errorMessageAlreadyShown);
                            }
                        }

                    }
                };

                issueAddedAsyncTask.submit();
            }
        };
    }

    private OnSubscriptionAddedListener createOnSubscriptionAddedListener(final KioskKitPurchaseListener kioskKitPurchaseListener) {
        return new OnSubscriptionAddedListener() {
            @Override
            public void onSubscriptionAdded(final String titleId, final String subscriptionId, final ConnectionError error, final String requestId) {
                if (error.getType() == ConnectionError.ConnectionErrorType.NoError) {

                    _connectionHelper.getUserData().setSubscriptionValid(subscriptionId, true);

                    requestIssuesForTitleWithId(titleId, new KioskKitIssuesListener() {

                        @Override
                        public void onIssuesUpdated(Title title, List<Issue> issues, ConnectionError error) {
                            performIssueListUpdated();
                        }
                    });

                    clearSubscriptionPurchasing(subscriptionId);


                    performSubscriptionsUpdated();

                    if (kioskKitPurchaseListener != null) {
                        kioskKitPurchaseListener.onPurchaseCompleted(requestId, subscriptionId);
                    }
                } else if (kioskKitPurchaseListener != null) {
                    kioskKitPurchaseListener.onPurchaseFailed(requestId, error, true);
                }
            }
        };
    }

    public Context getContex() {
        return _context;
    }

    protected boolean addProductToCurrentAccount (PurchaseData purchaseData, KioskKitPurchaseListener purchaseListener)
    {

        boolean requestlaunch = false;
        String requestId = purchaseData.getRequestId();

        if (purchaseData.getReceipJson() == null && purchaseData.getSignature() == null) {
            Log.i("KioskKitController", "inapp google test");

            if (purchaseData.getIssueId() != null) {
                // Test purchase without receipt or signature
                addIssue(purchaseData.getIssueId(), null, null, purchaseData.getApiVersion(), purchaseData.isSandboxMode(), createOnIssueAddedListener(requestId, purchaseListener, true));

            }

        } else {

            if (purchaseData.getSubscriptionId() != null && purchaseData.getTitleId() != null) {

                Log.i("KioskKitController", "inapp addsubscripion");
                addSubscription(purchaseData.getSubscriptionId(), purchaseData.getTitleId(), purchaseData.getReceipJson(), purchaseData.getSignature(), purchaseData.getApiVersion(), purchaseData.isSandboxMode(), purchaseListener);

                requestlaunch = true;

            } else if (purchaseData.getIssueId() != null && purchaseData.getTitleId() != null) {

                Log.i("KioskKitController", "inapp addissue");
                addIssue(purchaseData.getIssueId(), purchaseData.getReceipJson(), purchaseData.getSignature(), purchaseData.getApiVersion(), purchaseData.isSandboxMode(), createOnIssueAddedListener(requestId, purchaseListener, true));

                requestlaunch = true;

            }else{

                Log.i("KioskKitController", "inapp restore receipt");
                restoreTransaction(purchaseData.getReceipJson(), purchaseData.getSignature(), purchaseData.getApiVersion(), purchaseData.isSandboxMode());

                requestlaunch = true;
            }
        }

        return requestlaunch;
    }

    public void onProductAdded(String receipJson, String signature, ConnectionError error) {

        if (error != null && error.getType() == ConnectionError.ConnectionErrorType.NoError) {
            Log.w("KioskKitController", "addProductToCurrentAccount RESULT_OK");
        } else if (error != null && (error.getType() == ConnectionError.ConnectionErrorType.ConnectionCouldNotBeEstablishedError || error.getType() == ConnectionError.ConnectionErrorType.TimeOutError)) {
            Log.w("KioskKitController", "addProductToCurrentAccount RESULT_SERVICE_UNAVAILABLE");
        } else {
            Log.w("KioskKitController", "addProductToCurrentAccount RESULT_NOT_OK " + (error != null ? error.getMessage() : null));
        }
    }

    private void addIssue(final String issueID, final String receipJson, final String signature, final String apiVersion, final boolean isSandboxMode, final OnIssueAddedListener onIssueAddedListener) {

        if (LOG_ENABLE) {
            Log.d("KioskKitController", "addIssue =>");
            Log.d("KioskKitController", "issueID = " + issueID);
            Log.d("KioskKitController", "receipJson = " + receipJson);
            Log.d("KioskKitController", "signature = " + signature);
        }
        Runnable task = new Runnable() {

            @Override
            public void run() {
                ConnectionHelper.getInstance(_context).addIssueToCurrentAccount(issueID, receipJson, signature, apiVersion, isSandboxMode, onIssueAddedListener);

            }
        };

        executeDPConnectionTask(task);
    }

    public void addSubscription(final String productId, final String titleId, final String receipJson, final String signature, final String apiVersion, final boolean isSandboxMode, final KioskKitPurchaseListener kioskKitPurchaseListener) {

        if (LOG_ENABLE) {
            Log.d("KioskKitController", "addSubscription =>");
            Log.d("KioskKitController", "productID = " + productId);
            Log.d("KioskKitController", "titleId = " + titleId);
            Log.d("KioskKitController", "receipJson = " + receipJson);
            Log.d("KioskKitController", "signature = " + signature);
        }

        saveSubscriptionPurchasing(productId, titleId, receipJson, signature, apiVersion, isSandboxMode);

        Runnable task = new Runnable() {

            @Override
            public void run() {
                _connectionHelper.addSubscriptionToCurrentAccount(productId, titleId, receipJson, signature, apiVersion, isSandboxMode, createOnSubscriptionAddedListener(kioskKitPurchaseListener));

            }
        };

        executeDPConnectionTask(task);
    }

    /**
     * Store subscriptions purchasing.
     *
     * @param productId   the product id
     * @param titleId     the title id
     * @param receipJson  the receip json
     * @param signature   the signature
     * @param apiVersion  the api version
     * @param isSandboxMode the is sandbox mode
     */
    public void saveSubscriptionPurchasing(String productId, String titleId, String receipJson, String signature, String apiVersion, boolean isSandboxMode) {
        try {
            PurchaseData purchaseData = new PurchaseData();
            purchaseData.setSubscriptionId(productId);
            purchaseData.setTitleId(titleId);
            purchaseData.setReceipJson(receipJson);
            purchaseData.setSignature(signature);
            purchaseData.setApiVersion(apiVersion);
            purchaseData.setIsSandboxMode(isSandboxMode);
            List<PurchaseData> purchasesDatas = new ArrayList<PurchaseData>();
            purchasesDatas.addAll(loadSubscriptionsPurchasing());

            Iterator<PurchaseData> iterator = purchasesDatas.iterator();

            while (iterator.hasNext()) {

                PurchaseData purchaseSaved = iterator.next();
                if (purchaseSaved.getSubscriptionId().equals(purchaseData.getSubscriptionId())) {
                    iterator.remove();
                }
            }

            purchasesDatas.add(purchaseData);

            SharedPreferences subscriptionsPref = _context.getSharedPreferences("SubscriptionsPendingPref", Context.MODE_PRIVATE);
            SharedPreferences.Editor subscriptionsEditorPref = subscriptionsPref.edit();


            HashMap<String, Object> purchasesHashMap = new HashMap<String, Object>();
            purchasesHashMap.put("SubscriptionsPendingMapKey", purchasesDatas);

            Gson gson = new Gson();
            String purchasesJSON = gson.toJson(purchasesHashMap);

            subscriptionsEditorPref.putString("SubscriptionsPendingKey", purchasesJSON);
            subscriptionsEditorPref.commit();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Load subscriptions purchasing.
     *
     * @return the list
     */
    public List<PurchaseData> loadSubscriptionsPurchasing() {

        List<PurchaseData> purchasesSaved = new ArrayList<PurchaseData>();
        try {
            SharedPreferences subscriptionsPref = _context.getSharedPreferences("SubscriptionsPendingPref", Context.MODE_PRIVATE);
            String purchaseJSONSaved = subscriptionsPref.getString("SubscriptionsPendingKey", "{}");
            HashMap<String, Object> purchasesSavedHashMap = JSONUtils.dictionaryWithJSONString(purchaseJSONSaved);
            List<HashMap<String, Object>> hashMapSaved = null;
            if (purchasesSavedHashMap.containsKey("SubscriptionsPendingMapKey")) {
                hashMapSaved = (List<HashMap<String, Object>>) purchasesSavedHashMap.get("SubscriptionsPendingMapKey");
            }

            if (hashMapSaved != null) {
                for (HashMap<String, Object> hashMap : hashMapSaved) {
                    PurchaseData purchaseData = transformToTransactionData(hashMap);
                    if (purchaseData != null) {
                        purchasesSaved.add(purchaseData);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return purchasesSaved;
    }

    /**
     * Transform to transaction data.
     *
     * @param purchaseDataHashMap
     * @return the purchase data
     */
    public PurchaseData transformToTransactionData(HashMap<String, Object> purchaseDataHashMap) {
        PurchaseData purchaseData = null;

        if (purchaseDataHashMap != null && !purchaseDataHashMap.isEmpty()) {

            purchaseData = new PurchaseData();
            purchaseData.setApiVersion((String) purchaseDataHashMap.get("_apiVersion"));
            purchaseData.setIssueId((String) purchaseDataHashMap.get("_issueId"));
            purchaseData.setPayload((String) purchaseDataHashMap.get("_payload"));
            purchaseData.setReceipJson((String) purchaseDataHashMap.get("_receipJson"));
            purchaseData.setRequestId((String) purchaseDataHashMap.get("_requestId"));
            purchaseData.setSignature((String) purchaseDataHashMap.get("_signature"));
            purchaseData.setSubscriptionId((String) purchaseDataHashMap.get("_subscriptionId"));
            purchaseData.setTitleId((String) purchaseDataHashMap.get("_titleId"));

        }

        return purchaseData;
    }

    /**
     * Clear suscriptions purchasing.
     */
    public void clearSuscriptionsPurchasing() {
        try {
            SharedPreferences subscriptionsPref = _context.getSharedPreferences("SubscriptionsPendingPref", Context.MODE_PRIVATE);
            SharedPreferences.Editor subscriptionsEditorPref = subscriptionsPref.edit();

            subscriptionsEditorPref.putString("SubscriptionsPendingKey", "");
            subscriptionsEditorPref.commit();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearSubscriptionPurchasing(final String subscriptionId) {
        List<PurchaseData> subscriptionsPurchased = loadSubscriptionsPurchasing();
        clearSuscriptionsPurchasing();

        for (PurchaseData subscriptionPurchased : subscriptionsPurchased) {
            if (TextUtils.isEmpty(subscriptionPurchased.getSubscriptionId()) || TextUtils.isEmpty(subscriptionId)
                    || !subscriptionPurchased.getSubscriptionId().equals(subscriptionId)) {
                saveSubscriptionPurchasing(subscriptionPurchased.getSubscriptionId(), subscriptionPurchased.getTitleId(), subscriptionPurchased.getReceipJson(), subscriptionPurchased.getSignature(), subscriptionPurchased.getApiVersion(), subscriptionPurchased.isSandboxMode());
            }

        }
    }

    public void restoreTransaction(final String receipJson, final String signature, final String apiVersion, final boolean isSandboxMode) {
        restoreTransaction(receipJson, signature, apiVersion, isSandboxMode, null);
    }
}
