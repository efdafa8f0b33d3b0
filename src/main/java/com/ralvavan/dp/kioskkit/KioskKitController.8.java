package com.ralvavan.dp.kioskkit;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.error.ConnectionErrorFactory;
import com.ralvavan.dp.connection.listener.ConnectionListener;
import com.ralvavan.dp.connection.listener.DemoListener;
import com.ralvavan.dp.connection.listener.OnConnectionHelperInitializedListener;
import com.ralvavan.dp.connection.listener.account.OnTransactionRestoredListener;
import com.ralvavan.dp.connection.listener.issue.DisplayInLibraryIssuesListener;
import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.dp.kioskkit.listener.KioskKitIssuesListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitPurchaseListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitPushNotificationsUpdateListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitRestoreTransactionsListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitRetrievePriceListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.transformer.IssueInfosToIssuesTransformer;
import com.ralvavan.store.inapp.InAppManager;
import com.ralvavan.store.inapp.model.ItemData;
import com.ralvavan.store.inapp.model.TransactionData;
import com.ralvavan.utils.BaseAsyncTask;
import com.ralvavan.utils.Internet;
import com.ralvavan.utils.LocationUtils;
import com.ralvavan.utils.SafeHandler;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public final class KioskKitController implements ConnectionListener, DemoListener, OnConnectionHelperInitializedListener, DisplayInLibraryIssuesListener
{
    private static final Handler sHandler = SafeHandler.getInstance().createHandler();

    public static boolean LOG_ENABLE = false;
    public static boolean REQUEST_ALL_TITLES = true;

    private ConnectionHelper.AccountConnectionType _connectionTypeTmp;
    private ControllerIssueRequestType _issueRequest;
    private Date _issueRequestDate;
    private String _passwordTmp;
    private String _userMailTmp;

    private Context _context;

    // InAppManager.
    private InAppManager _inAppManager;

    private KioskKitDataController _dataController;
    private ConnectionErrorFactory _connectionErrorFactory;

    private ConnectionError sendRequestToInAppBillingInterface(final Issue issue, final KioskKitPurchaseListener _purchaseListener)
    {
        ConnectionError result;
        result = _connectionErrorFactory.getError(ConnectionError.ConnectionErrorType.NoError);

        final String sku = issue.getSku();
        final String issueId = issue.getId();

        HashMap<String, String> developerPayload = new HashMap<String, String>();
        developerPayload.put("issueId", issueId);
        // When the issue has no Title object, its titleBundleId is sent as the titleId in the
        // payload.
        developerPayload.put("titleId", issue.getTitle() != null ? issue.getTitle().getId() : issue.getTitleBundleId());

        final InnAppIssueValidator validator = new InnAppIssueValidator(issueId, _purchaseListener);

        if (_inAppManager != null)
        {
            new AsyncTask<Void, Void, Void>()
            {
                @Override
                protected Void doInBackground(Void... params)
                {
                    // The issue is flagged as buying and saved before the purchase request starts,
                    // so the stored state already shows a purchase in progress. This runs off the
                    // calling thread. The method returns NoError right away, and the real outcome
                    // arrives through the validator.
                    issue.setBuying(true);
                    saveIssue(issue);

                    _inAppManager.requestPurchase(sku, InAppManager.InAppItemType.inapp, developerPayload, validator);

                    return null;
                }
            }.execute();
        }
        else
        {
            result = _connectionErrorFactory.getError(ConnectionError.ConnectionErrorType.ActionFailedError);
            result.setAditionalMessage(_context.getString(R.string.afdpkk_inapp_store_configuration_problem));

            // This copy exists only so the anonymous Runnable can capture a final reference to the
            // error.
            final ConnectionError resultWhenAppManagerNull = result;

            Runnable task = new Runnable()
            {
                @Override
                public void run()
                {
                    _purchaseListener.onPurchaseFailed(null, resultWhenAppManagerNull, true);
                }
            };

            // The failure is posted to the UI handler, so onPurchaseFailed() runs after this
            // method has returned. subscribeForProduct() instead calls its listener before
            // returning.
            Handler uiHandler = SafeHandler.getInstance().createUIHandler();
            uiHandler.post(task);
        }

        return result;
    }


    // Utils.


    public List<Title> getTitlesWithIds(Set<String> titleIds)
    {
        // Null and empty ids are dropped before the query. A set holding only such ids queries
        // with an empty id list.
        List<String> ids = new ArrayList<String>();

        for (String id : titleIds)
        {
            if (id != null && id.length() > 0)
            {
                ids.add(id);
            }
        }

        List<Title> titles = _dataController.getTitleDao().query("id", ids, "creationDate", false, null);
        return titles;
    }

    public List<Title> getTitlesWithIds(Set<String> titleIds, HashMap<String,Boolean> orderByWithColumnNameAndAscending)
    {
        List<String> ids = new ArrayList<String>();

        for (String id : titleIds)
        {
            if (id != null && id.length() > 0)
            {
                ids.add(id);
            }
        }

        List<Title> titles = _dataController.getTitleDao().query("id", ids,orderByWithColumnNameAndAscending, null);
        return titles;
    }

    // Product.


    public ConnectionError subscribeForProduct(Product product, final KioskKitPurchaseListener _purchaseListener)
    {
        return subscribeForProduct(product, null, _purchaseListener);
    }

    public ConnectionError subscribeForProduct(Product product, String titleBundleId, final KioskKitPurchaseListener _purchaseListener)
    {
        ConnectionError result = _connectionErrorFactory.getError(ConnectionError.ConnectionErrorType.NoError);

        String sku = product.getSku();
        String productId = product.getId();

        // Without a title id, fall back to the first title.
        if (titleBundleId == null)
        {
            titleBundleId = getTitles().get(0).getId();
        }

        // Product SKU is empty, add the subscription without asking IAP.
        if (TextUtils.isEmpty(sku))
        {
            addSubscription(productId, titleBundleId, "", "", "", false, _purchaseListener);
        }
        else if (Internet.checkInternetConnection(_context))
        {
            HashMap<String, String> developerPayload = new HashMap<String, String>();
            developerPayload.put("subscriptionId", product.getId());
            // The payload titleId comes from the product's own title, not from titleBundleId. The
            // validator, however, receives titleBundleId.
            developerPayload.put("titleId", product.getTitle().getId());

            final InnAppSubscriptionValidator subscribeValidator = new InnAppSubscriptionValidator(productId, titleBundleId, _purchaseListener);

            if (_inAppManager != null)
            {
                _inAppManager.requestPurchase(sku, InAppManager.InAppItemType.subs, developerPayload, subscribeValidator);
            }
            else
            {
                // On the failure paths here, the listener is called synchronously and the same
                // error is also returned.
                result = _connectionErrorFactory.getError(ConnectionError.ConnectionErrorType.ActionFailedError);
                result.setAditionalMessage(_context.getString(R.string.afdpkk_inapp_store_configuration_problem));
                _purchaseListener.onPurchaseFailed(null, result, true);
            }
        }
        else
        {
            result = _connectionErrorFactory.getError(ConnectionError.ConnectionErrorType.NoConnectionError);
            _purchaseListener.onPurchaseFailed(null, result, true);
        }

        return result;
    }

    // Restore transactions.


    /**
     * Returns a boolean flag indicating if the controller is working on restore transaction sequence.
     *
     * @return <code>true</code> if the controller is restoring transactions, <code>false</code> if not.
     */
    public boolean isTransactionsRestoring()
    {
        return _isTransactionsRestoring.get();
    }

    /**
     * Tries to restore all of user's in-app transactions, one by one.
     * <p>
     * This method results in the following event patterns :
     * <ol>
     * <li><code>onAllTransactionsRetrieved()</code> is called with the list of retrieved transactions; when it is empty, a <code>NoTransactionsToRestore</code> error is returned to <code>onAllTransactionsRestored()</code></li>
     * <li><code>onTransactionRestoring()</code> is called for each restored transaction (giving index and total)</li>
     * <li><code>onAllTransactionsRestored()</code> when all transactions are restored, or with an error when the restore failed</li>
     * </ol>
     *
     * @param restoreTransactionsListener <code>KioskKitRestoreTransactionsListener</code> listener implementation instance object.
     */
    public void restoreInAppTransactions(final KioskKitRestoreTransactionsListener restoreTransactionsListener)
    {
        // The flag is raised before any check. Every exit path below clears it before posting
        // onAllTransactionsRestored(), so listeners see isTransactionsRestoring() as false.
        _isTransactionsRestoring.set(true);

        if (_inAppManager != null)
        {
            if (_inAppManager.isRestoreTransactionsEnabled())
            {
                _inAppManager.requestRestoreTransactions(new InAppManager.InAppBillingRestoreListener()
                {

                    @Override
                    public void onTransactionsRestored(final List<TransactionData> transactions)
                    {
                        // The restore waits for the backend on each transaction, so it runs in a background task.
                        // Listener notifications are posted through sHandler.

                        BaseAsyncTask<Void, Void, Void> restoreAsyncTask = new BaseAsyncTask<Void, Void, Void>()
                        {
                            @Override
                            protected Void doInBackground(Void... params)
                            {
                                // This NoError instance is the one posted to
                                // onAllTransactionsRetrieved(). Later reassignments of the field
                                // do not change what that callback receives.
                                _restoreConnectiontError = ConnectionErrorFactory.getInstance(_context).getError(ConnectionError.ConnectionErrorType.NoError);

                                performAllTransactionsRetrieved(restoreTransactionsListener, transactions, _restoreConnectiontError);

                                // An empty transaction list sends no backend request. The restore
                                // then completes with NoTransactionsToRestore, after
                                // onAllTransactionsRetrieved() has already been posted with the
                                // empty list.
                                if (transactions.size() == 0)
                                {
                                    _restoreConnectiontError = ConnectionErrorFactory.getInstance(_context).getError(ConnectionError.ConnectionErrorType.NoTransactionsToRestore);
                                }
                                else
                                {

                                    OnTransactionRestoredListener onTransactionRestoredListener = new OnTransactionRestoredListener()
                                    {

                                        @Override
                                        public void onTransactionRestored(ConnectionError error, String payload)
                                        {
                                            incrTransactionRestoredSync(error);
                                        }
                                    };

                                    // Transactions are sent to the backend one by one.
                                    initRestoreSync(transactions.size());

                                    // Transactions are restored strictly one at a time: each pass
                                    // sends one receipt and blocks until the backend callback
                                    // arrives. The loop stops at the end of the list or at the
                                    // first error stored by incrTransactionRestoredSync(), so
                                    // transactions after a failed one are never sent.
                                    while (_restoreTransactionIndex < _restoreTransactionTotal && _restoreConnectiontError.getType() == ConnectionError.ConnectionErrorType.NoError)
                                    {
                                        // The index is copied before the backend call because the
                                        // callback increments _restoreTransactionIndex. Reading it
                                        // afterwards would report rank n+1 for transaction n.
                                        int indexCopy = _restoreTransactionIndex;
                                        final TransactionData transaction = transactions.get(_restoreTransactionIndex);

                                        restoreTransaction(transaction.getReceipJson(), transaction.getSignature(), transaction.getApiVersion(), transaction.isSandboxMode(), onTransactionRestoredListener);

                                        // Waits until onTransactionRestored() increments the index.
                                        waitRestoreTransactionSync();

                                        // A failed transaction gets no onTransactionRestoring()
                                        // event. Its error is what onPostExecute() hands to
                                        // onAllTransactionsRestored().
                                        if (_restoreConnectiontError.getType() == ConnectionError.ConnectionErrorType.NoError)
                                        {
                                            // Notify after each backend call.
                                            performTransactionRestoring(restoreTransactionsListener, transaction, indexCopy, _restoreTransactionTotal);
                                        }
                                    }
                                }

                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void result)
                            {
                                super.onPostExecute(result);

                                // Titles are requested again after the restore, whatever the
                                // outcome. The flag is cleared before the final event is posted.
                                requestAllTitles();
                                _isTransactionsRestoring.set(false);
                                performAllTransactionsRestored(restoreTransactionsListener, _restoreConnectiontError);
                            }
                        };


                        restoreAsyncTask.submit();


                    }

                    @Override
                    public void onTransactionsFailed(int responseCode, String result)
                    {
                        ConnectionError transactionError = ConnectionErrorFactory.getInstance(_context).getError(ConnectionError.ConnectionErrorType.ActionFailedError);
                        _isTransactionsRestoring.set(false);
                        performAllTransactionsRestored(restoreTransactionsListener, transactionError);
                    }
                });
            }
            else
            {
                ConnectionError connectionError = _connectionErrorFactory.getError(ConnectionError.ConnectionErrorType.ActionFailedError);
                connectionError.setAditionalMessage("Can't restore transactions from this market place.");
                _isTransactionsRestoring.set(false);
                performAllTransactionsRestored(restoreTransactionsListener, connectionError);
            }
        }
        else
        {
            ConnectionError connectionError = _connectionErrorFactory.getError(ConnectionError.ConnectionErrorType.ActionFailedError);
            connectionError.setAditionalMessage(_context.getString(R.string.afdpkk_inapp_store_configuration_problem));
            _isTransactionsRestoring.set(false);
            performAllTransactionsRestored(restoreTransactionsListener, connectionError);
        }
    }

    // Prices.

    public void retrievePrice(Set<String> skus, final KioskKitRetrievePriceListener kioskKitRetrievePriceListener)
    {
        // A null or empty SKU set is not an error: the listener gets an empty list with NoError. A
        // missing or unsupported store gets an empty list with ActionFailedError. A null listener
        // is allowed on every path.
        if (skus != null && !skus.isEmpty())
        {
            if (_inAppManager != null && _inAppManager.isItemDataSupported())
            {
                _inAppManager.requestItemData(skus, new InAppManager.InAppBillingItemDatasListener()
                {
                    @Override
                    public void onItemDataReceived(List<ItemData> itemDatas)
                    {
                        if (kioskKitRetrievePriceListener != null)
                        {
                            kioskKitRetrievePriceListener.onPricesRetrieved(itemDatas, ConnectionErrorFactory.getInstance(_context).getError(ConnectionError.ConnectionErrorType.NoError));
                        }
                    }
                });
            }
            else if (kioskKitRetrievePriceListener != null)
            {
                kioskKitRetrievePriceListener.onPricesRetrieved(new ArrayList<ItemData>(), ConnectionErrorFactory.getInstance(_context).getError(ConnectionError.ConnectionErrorType.ActionFailedError));
            }
        }
        else if (kioskKitRetrievePriceListener != null)
        {
            kioskKitRetrievePriceListener.onPricesRetrieved(new ArrayList<ItemData>(), ConnectionErrorFactory.getInstance(_context).getError(ConnectionError.ConnectionErrorType.NoError));
        }
    }


    // Transactions restore.

    private ConnectionError _restoreConnectiontError = null;
    /**
     * _restoreTransactionIndex and _restoreTransactionTotal are read and written only while
     * holding this lock. The restore loop in the background task waits on it, and
     * incrTransactionRestoredSync() notifies it.
     */
    private Object _restoreInProgressLock = new Object();
    private int _restoreTransactionIndex = 0;
    private int _restoreTransactionTotal = 0;
    private AtomicBoolean _isTransactionsRestoring = new AtomicBoolean(false);

    public void incrTransactionRestoredSync(ConnectionError connectionError)
    {
        // Wakes the restore loop once a transaction is restored.
        synchronized (_restoreInProgressLock)
        {
            _restoreTransactionIndex++;
            _restoreConnectiontError = connectionError;
            _restoreInProgressLock.notify();
        }
    }

    public boolean waitRestoreTransactionSync()
    {
        boolean didFinish = true;

        try
        {
            synchronized (_restoreInProgressLock)
            {
                // Checking the index under the lock before waiting covers a notify() that happened
                // before this thread got here. Without the check, the restore loop could block
                // forever on a callback that has already fired.
                if (_restoreTransactionIndex < _restoreTransactionTotal)
                {
                    _restoreInProgressLock.wait();
                }
            }
        }
        catch (InterruptedException ex)
        {
            // An interruption is logged and reported as false. The caller goes on as though the
            // wait had finished.
            Log.w("KioskKitController", "waitRestoreTransactionSync interrupted : " + ex.toString());
            didFinish = false;
        }

        return didFinish;
    }

    private void initRestoreSync(int count)
    {
        // The counters and the shared error are reset under the same lock the callback uses. No
        // leftover index or error from an earlier restore can leak into this one.
        synchronized (_restoreInProgressLock)
        {
            _restoreTransactionIndex = 0;
            _restoreTransactionTotal = count;
            _restoreConnectiontError = ConnectionErrorFactory.getInstance(_context).getError(ConnectionError.ConnectionErrorType.NoError);
        }
    }

    private void performAllTransactionsRetrieved(final KioskKitRestoreTransactionsListener restoreTransactionsListener, final List<TransactionData> transactions, final ConnectionError connectionError)
    {
        sHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (restoreTransactionsListener != null)
                {
                    restoreTransactionsListener.onAllTransactionsRetrieved(transactions, connectionError);
                }
            }
        });
    }

    private void performAllTransactionsRestored(final KioskKitRestoreTransactionsListener restoreTransactionsListener, final ConnectionError connectionError)
    {
        sHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (restoreTransactionsListener != null)
                {
                    restoreTransactionsListener.onAllTransactionsRestored(connectionError);
                }
            }
        });
    }

    private void performTransactionRestoring(final KioskKitRestoreTransactionsListener restoreTransactionsListener, final TransactionData transaction, final int rank, final int total)
    {
        sHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (restoreTransactionsListener != null)
                {
                    restoreTransactionsListener.onTransactionRestoring(transaction, rank, total);
                }
            }
        });
    }

    // Refresh session.


    private void refreshSessionData()
    {
        if (REQUEST_ALL_TITLES)
        {
            requestAllTitles();
        }

        // Push location is sent only when the user is subscribed to notifications, location is
        // allowed, and network location is reachable. The outcome is only logged.
        if (isSubscribedToNotifications() && isDeviceLocationAllowed() && LocationUtils.isNetworkLocationAccessible(_context))
        {
            requestPushLocationUpdate(new KioskKitPushNotificationsUpdateListener()
            {
                @Override
                public void onPushNotificationsUpdateFailed(ConnectionError error)
                {
                    Log.e("KioskKitController", "Update push location failed (" + error.getMessage() + ")");
                }

                @Override
                public void onPushNotificationsUpdateCompleted()
                {
                    Log.i("KioskKitController", "Update push location sent succesfully");
                }
            });
        }
    }

    // ConnectionListener.

    @Override
    public void onConnectionEtablished(ConnectionError connectionError)
    {
        // SessionExistError counts as a successful login. Every other non-NoError type is reported
        // as a login failure.
        if (connectionError.getType() != ConnectionError.ConnectionErrorType.NoError && connectionError.getType() != ConnectionError.ConnectionErrorType.SessionExistError)
        {
            performLoginFailed(connectionError);
        }
        else
        {
            // Returned error: NoError, SessionExistError
            performLoginCompleted();

            refreshSessionData();

            synchronizeRemoteUserData();
        }

        // Bad login on a linked account: reset user data and connect again.
        if (connectionError.getType() == ConnectionError.ConnectionErrorType.BadLoginError && isLinked())
        {
            resetUserData();
            connect();
        }
    }

    @Override
    public void onAccountCreationFinished(ConnectionError connectionError)
    {
        performAccountCreated(connectionError);
    }

    @Override
    public void onLookUpAccountFinished(ConnectionError connectionError)
    {
        performAccountFounded(connectionError);
    }

    @Override
    public void onAccountLinked(ConnectionError connectionError)
    {
        // The mail is read before the temporary credentials are cleared, so the linked event still
        // receives it.
        String userMailTmp = _userMailTmp;

        if (connectionError.getType() == ConnectionError.ConnectionErrorType.NoError)
        {
            performLoginCompleted();
            requestAllTitles();
            clearAndSynchronizeRemoteUserData();
        }

        // The temporary credentials are cleared whether or not linking succeeded.
        _userMailTmp = null;
        _passwordTmp = null;
        _connectionTypeTmp = null;
        performAccountLinked(userMailTmp, connectionError);
    }

    @Override
    public void onAccountUnlinked(ConnectionError connectionError)
    {
        if (connectionError.getType() == ConnectionError.ConnectionErrorType.NoError)
        {
            // Reset all user's purchases.
            resetAllAcquiredIssues();
            resetAllSubscribedProducts();

            refreshSessionData();
            clearAndSynchronizeRemoteUserData();
        }

        performAccountUnlinked(connectionError);
    }

    private void resetAllAcquiredIssues()
    {
        // These three flags are set to false on issues selected by the reference values, which are
        // the same flags set to true.
        HashMap<String, Object> valuesToUpdate = new HashMap<String, Object>();
        valuesToUpdate.put("acquirableViaSubscription", false);
        valuesToUpdate.put("acquired", false);
        valuesToUpdate.put("inLibrary", false);

        HashMap<String, Object> referenceToUpdate = new HashMap<String, Object>();
        referenceToUpdate.put("acquired", true);
        referenceToUpdate.put("acquirableViaSubscription", true);
        referenceToUpdate.put("inLibrary", true);

        int nbUpdatedIssues = _dataController.getIssueDao().updateAll(valuesToUpdate, referenceToUpdate);
        if (LOG_ENABLE)
        {
            Log.i("KioskKitController", nbUpdatedIssues + " updated issues");
        }

        // Listeners are notified only when at least one row changed. The same rule applies to
        // removed subscribed products.
        if (nbUpdatedIssues > 0)
        {
            performIssueListUpdated();
        }
    }

    private void resetAllSubscribedProducts()
    {
        int nbRemoved = _dataController.getProductDao().delete("isSubscribed", true);
        if (LOG_ENABLE)
        {
            Log.i("KioskKitController", nbRemoved + " deleted products");
        }

        if (nbRemoved > 0)
        {
            performSubscriptionsUpdated();
        }
    }

    @Override
    public void onAllIssuesFinished(final String titleId, final List<IssueInfo> allIssues, ConnectionError connectionError)
    {
        if (connectionError.getType() == ConnectionError.ConnectionErrorType.NoError)
        {
            // A successful reply with no issues is reported as NoIssuesError, and nothing is
            // written to the database.
            if (allIssues.size() != 0)
            {
                BaseAsyncTask<Void, Void, Void> saveIssueAsyncTask = new BaseAsyncTask<Void, Void, Void>()
                {

                    @Override
                    protected Void doInBackground(Void... params)
                    {
                        Title title = getTitleWithId(titleId);
                        updateIssuesInDatabase(title, allIssues, true);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result)
                    {
                        super.onPostExecute(result);

                        // _issueRequest and _issueRequestDate are read when the save finishes, not
                        // when the reply arrived. They reflect the latest request made on this
                        // controller.
                        switch (_issueRequest)
                        {
                            case ControllerIssueRequestYear:
                                updateIssueInDate(_issueRequestDate, Calendar.YEAR);
                                break;
                            case ControllerIssueRequestMonth:
                                updateIssueInDate(_issueRequestDate, Calendar.MONTH);
                                break;
                            default:
                                break;
                        }

                        performIssueListUpdated();
                    }

                };

                saveIssueAsyncTask.submit();
            }
            else
            {
                performError(_connectionErrorFactory.getError(ConnectionError.ConnectionErrorType.NoIssuesError));
            }
        }
        else
        {
            performError(connectionError);
        }
    }

    @Override
    public void onGetUserLibraryIssuesFinished(final List<IssueInfo> userLibraryIssues, ConnectionError connectionError)
    {
        onIssueInLibraryGot(userLibraryIssues, connectionError, null);
    }

    public void onIssueInLibraryGot(final List<IssueInfo> userLibraryIssues, final ConnectionError connectionError, final KioskKitIssuesListener kioskKitIssuesListener)
    {
        if (connectionError.getType() == ConnectionError.ConnectionErrorType.NoError)
        {
            BaseAsyncTask<Void, Void, List<Issue>> saveIssueAsyncTask = new BaseAsyncTask<Void, Void, List<Issue>>()
            {
                @Override
                protected List<Issue> doInBackground(Void... params)
                {
                    // The local in-library issues are read before the server list is applied, so
                    // they can be compared with it afterwards.
                    List<Issue> localUserLibraryIssues = getInLibraryIssues();

                    IssueInfosToIssuesTransformer issueInfosToIssuesTransformer = new IssueInfosToIssuesTransformer(null, userLibraryIssues);
                    issueInfosToIssuesTransformer.transform();
                    List<Issue> issuesToSave = issueInfosToIssuesTransformer.getIssuesToSave();
                    List<Source> sourcesToSave = issueInfosToIssuesTransformer.getSourcesToSave();

                    updateIssues(userLibraryIssues, true, issuesToSave, sourcesToSave, null);

                    // Get the issues that have been removed from server side, but that continue to be flagged as "in library"
                    localUserLibraryIssues.removeAll(issuesToSave);

                    saveIssues(localUserLibraryIssues);

                    performRemoveListIssue(localUserLibraryIssues);

                    return issuesToSave;
                }

                @Override
                protected void onPostExecute(List<Issue> result)
                {
                    super.onPostExecute(result);

                    // For year or month requests, only the date update runs. The supplied listener
                    // and performIssueListUpdated() are not called from here.
                    switch (_issueRequest)
                    {
                        case ControllerIssueRequestYear:
                            updateIssueInDate(_issueRequestDate, Calendar.YEAR);
                            break;
                        case ControllerIssueRequestMonth:
                            updateIssueInDate(_issueRequestDate, Calendar.MONTH);
                            break;
                        default:

                            if (kioskKitIssuesListener != null)
                            {
                                kioskKitIssuesListener.onIssuesUpdated(null, result, connectionError);
                            }

                            performIssueListUpdated();
                            break;
                    }
                }

            };

            saveIssueAsyncTask.submit();
        }
        else
        {
            // On failure, the listener gets a null issue list with the received error.
            // performError() is always given NoIssuesError instead.
            if (kioskKitIssuesListener != null)
            {
                kioskKitIssuesListener.onIssuesUpdated(null, null, connectionError);
            }

            performError(_connectionErrorFactory.getError(ConnectionError.ConnectionErrorType.NoIssuesError));
        }
    }

    @Override
    public void onAddInUserLibraryIssuesFinished(List<String> issueInfoIds, ConnectionError connectionError)
    {
        // The library is fetched again regardless of the returned error.
        requestUserLibrary();
    }

    @Override
    public void onRemoveFromUserLibraryIssuesFinished(List<String> issueInfoIds, ConnectionError connectionError)
    {
        requestUserLibrary();
    }

}
