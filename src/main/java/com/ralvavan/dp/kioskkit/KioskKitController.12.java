package com.ralvavan.dp.kioskkit;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.error.ConnectionErrorFactory;
import com.ralvavan.dp.connection.listener.ConnectionListener;
import com.ralvavan.dp.connection.listener.DemoListener;
import com.ralvavan.dp.connection.listener.OnConnectionHelperInitializedListener;
import com.ralvavan.dp.connection.listener.account.RemoteUserDataInfoRetrievedListener;
import com.ralvavan.dp.connection.listener.issue.DisplayInLibraryIssuesListener;
import com.ralvavan.dp.connection.model.RemoteUserDataInfo;
import com.ralvavan.dp.kioskkit.listener.KioskKitPurchaseListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitReadingHistoryEntryListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitRemoteUserDataRetrievedListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitRemoteUserDataSynchronisationListener;
import com.ralvavan.dp.kioskkit.model.ReadingHistoryEntry;
import com.ralvavan.dp.kioskkit.model.RemoteUserData;
import com.ralvavan.framework.model.ReadingHistoryData;
import com.ralvavan.store.inapp.InAppManager;
import com.ralvavan.store.inapp.model.PurchaseData;
import com.j256.ormlite.stmt.QueryBuilder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public final class KioskKitController implements ConnectionListener,
        DemoListener, OnConnectionHelperInitializedListener,
        DisplayInLibraryIssuesListener {

    /**
     * Issue request type, mapped to an integer code.
     */
    protected enum ControllerIssueRequestType {
        ControllerIssueRequestAll(1),
        ControllerIssueRequestLast(2),
        ControllerIssueRequestMonth(3),
        ControllerIssueRequestYear(4);
        private int _issueRequest;

        ControllerIssueRequestType(int issueRequest) {
            _issueRequest = issueRequest;
        }

        /**
         * Return the integer code of this issue request type.
         *
         * @return The issue request code.
         */
        public int getConnectionError() {
            return _issueRequest;
        }

        /**
         * This is the inverse of getConnectionError. A code outside 1 to 4 falls back to
         * ControllerIssueRequestAll.
         */
        public static ControllerIssueRequestType getControllerIssueRequestType(int issueRequest) {
            ControllerIssueRequestType controllerIssueRequestType = ControllerIssueRequestAll;
            switch (issueRequest) {
                case 1:
                    controllerIssueRequestType = ControllerIssueRequestAll;
                    break;
                case 2:
                    controllerIssueRequestType = ControllerIssueRequestLast;
                    break;
                case 3:
                    controllerIssueRequestType = ControllerIssueRequestMonth;
                    break;
                case 4:
                    controllerIssueRequestType = ControllerIssueRequestYear;
                    break;
            }

            return controllerIssueRequestType;
        }
    }

    /**
     * Every access to this list synchronizes on the list itself.
     */
    private List<KioskKitRemoteUserDataSynchronisationListener> _remoteUserDataSyncListeners = new ArrayList<KioskKitRemoteUserDataSynchronisationListener>();

    /**
     * This bridges billing callbacks for a single issue purchase to a KioskKitPurchaseListener.
     */
    private class InnAppIssueValidator implements InAppManager.InAppBillingPurchaseListener {

        private String _purchaseRequestId;
        private String _issueId;
        private KioskKitPurchaseListener _purchaseListener;

        public InnAppIssueValidator(String issueId, KioskKitPurchaseListener purchaseListener) {
            _issueId = issueId;
            _purchaseListener = purchaseListener;
        }

        @Override
        public boolean onRequestShouldBeValidated(PurchaseData purchaseData) {
            boolean isValid = false;
            // The purchase and this validator's listener are handed to addProductToCurrentAccount.
            // The method returns false.
            addProductToCurrentAccount(purchaseData, _purchaseListener);
            return isValid;
        }

        @Override
        public void onInAppPurchaseValidated(String productId, String purchaseRequestId) {
            ConnectionError noError = _connectionErrorFactory.getError(ConnectionError.ConnectionErrorType.NoError);
            createOnIssueAddedListener(_purchaseRequestId, _purchaseListener, true).onIssueAdded(_issueId, noError, _purchaseRequestId);
        }

        @Override
        public void onInAppPurchaseError(int purchaseType, String additionalMessage, boolean errorMessageAlreadyShown) {
            ConnectionError errorCode;
            // The purchaseType codes map to errors as follows: 2 means already bought, 3 means
            // user cancel, 4 means SKU error, and 5 means consumable already bought. Any other
            // code becomes ActionFailedError.
            if (purchaseType == 2) {
                errorCode = ConnectionErrorFactory.getInstance(_context)
                        .getError(ConnectionError.ConnectionErrorType.IssueAlreadyBoughtError);
            } else if (purchaseType == 4) {
                errorCode = ConnectionErrorFactory.getInstance(_context)
                        .getError(ConnectionError.ConnectionErrorType.InAppProductSkuError);
            } else if (purchaseType == 3) {
                errorCode = ConnectionErrorFactory.getInstance(_context)
                        .getError(ConnectionError.ConnectionErrorType.UserCancelNoError);
            } else if (purchaseType == 5) {
                errorCode = ConnectionErrorFactory.getInstance(_context)
                        .getError(ConnectionError.ConnectionErrorType.ConsumableAlreadyBoughtError);
            } else {
                errorCode = ConnectionErrorFactory.getInstance(_context)
                        .getError(ConnectionError.ConnectionErrorType.ActionFailedError);
            }
            // The billing message is attached to whichever error was chosen above.
            errorCode.setAditionalMessage(additionalMessage);

            _purchaseListener.onPurchaseFailed(_purchaseRequestId, errorCode, errorMessageAlreadyShown);
        }
    }

    /**
     * This bridges billing callbacks for a subscription purchase to a KioskKitPurchaseListener.
     */
    private class InnAppSubscriptionValidator implements InAppManager.InAppBillingPurchaseListener {

        private String _purchaseRequestId;
        private String _title;
        private KioskKitPurchaseListener _purchaseListener;

        public InnAppSubscriptionValidator(String id, String subscriptionTitle, KioskKitPurchaseListener purchaseListener) {
            _title = subscriptionTitle;
            _purchaseListener = purchaseListener;
        }

        @Override
        public boolean onRequestShouldBeValidated(PurchaseData purchaseData) {
            boolean isValid = false;
            addProductToCurrentAccount(purchaseData, _purchaseListener);
            return isValid;
        }

        @Override
        public void onInAppPurchaseValidated(String productId, String purchaseRequestId) {
            createOnSubscriptionAddedListener(_purchaseListener).onSubscriptionAdded(_title, productId, _connectionErrorFactory.getError(ConnectionError.ConnectionErrorType.NoError), _purchaseRequestId);
        }

        @Override
        public void onInAppPurchaseError(int purchaseType, String additionalMessage, boolean errorMessageAlreadyShown) {
            ConnectionError errorCode;
            // This method has no branch for code 5, so a 5 here becomes ActionFailedError. Code 2
            // maps to the subscription variant of "already bought".
            if (purchaseType == 2) {
                errorCode = ConnectionErrorFactory.getInstance(_context).getError(ConnectionError.ConnectionErrorType.SubscriptionAlreadyBoughtError);
            } else if (purchaseType == 4) {
                errorCode = ConnectionErrorFactory.getInstance(_context).getError(ConnectionError.ConnectionErrorType.InAppProductSkuError);
            } else if (purchaseType == 3) {
                errorCode = ConnectionErrorFactory.getInstance(_context).getError(ConnectionError.ConnectionErrorType.UserCancelNoError);
            } else {
                errorCode = ConnectionErrorFactory.getInstance(_context).getError(ConnectionError.ConnectionErrorType.ActionFailedError);
            }
            errorCode.setAditionalMessage(additionalMessage);

            _purchaseListener.onPurchaseFailed(_purchaseRequestId, errorCode, errorMessageAlreadyShown);
        }
    }

    private Context _context;

    private ConnectionHelper _connectionHelper;
    private KioskKitDataController _dataController;

    private ConnectionErrorFactory _connectionErrorFactory;

    /**
     * This method is to request to the remote Store all saved RemoteUserData data from a given type since a given time stamp.
     *
     * @param type     Type of RemoteUserData to retrieve.
     * @param fromTime Time stamp to retrieve RemoteUserData from. Only relative UTC time is valid here. @see #getRelativeUTC().
     */
    public void requestRemoteUserDataSince(@NonNull RemoteUserDataInfo.Types type, long fromTime, @NonNull final KioskKitRemoteUserDataRetrievedListener listener) {

        // Each server record is wrapped into a RemoteUserData with the type reported in the
        // callback.
        _connectionHelper.getRemoteUserDataSince(type, fromTime, new RemoteUserDataInfoRetrievedListener() {
            @Override
            public void onUserDataRetrieved(@NonNull RemoteUserDataInfo.Types type, int offset, int limit, @NonNull ConnectionError error, Collection<RemoteUserDataInfo> result) {
                List<RemoteUserData> dbObjResult = null;
                // A null or empty result is passed on as null, never as an empty list.
                if (result != null && result.isEmpty() == false) {
                    dbObjResult = new ArrayList<RemoteUserData>(result.size());
                    for (RemoteUserDataInfo userDataInfo : result) {
                        dbObjResult.add(new RemoteUserData(type, userDataInfo));
                    }
                }

                listener.onUserDataRetrieved(type, offset, limit, error, dbObjResult);
            }
        });

    }

    /**
     * Put remote user data to the server and the local database.
     *
     * @param type     Type of RemoteUserData to store.
     * @param key      Unique key to store RemoteUserData. The RemoteUserData will be override if a value already exist with this key.
     * @param keyDate  keyDate of the data.
     * @param metadata AdditionalData of data to store.
     */
    protected void putRemoteUserData(@NonNull RemoteUserDataInfo.Types type, @NonNull String key, long keyDate, String metadata) {

        List<RemoteUserDataInfo> listCollection = new ArrayList<RemoteUserDataInfo>();
        // A single entry is wrapped in a list so that it takes the same save-or-queue path as a
        // batch.
        listCollection.add(new RemoteUserDataInfo(key, metadata, keyDate));
        putRemoteUserDatas(type, listCollection);
    }

    /**
     * Put remote user datas to the server and the local database.
     *
     * @param type       Type of RemoteUserData to store.
     * @param collection Collection of data to store.
     */
    protected void putRemoteUserDatas(@NonNull RemoteUserDataInfo.Types type,
                                      @NonNull Collection<RemoteUserDataInfo> collection) {

        Collection<RemoteUserData> dbObjCollection = new ArrayList<RemoteUserData>();
        for (RemoteUserDataInfo remoteUserDataInfo : collection) {
            dbObjCollection.add(new RemoteUserData(type, remoteUserDataInfo));
        }
        // The local database is written before any network work, whatever the connection state, so
        // local reads see the change at once. When offline, the entries go to a per-type pending
        // queue in SharedPreferences.
        _dataController.getRemoteUserDataDao().createOrUpdate(dbObjCollection);
        if (isConnected()) {
            _connectionHelper.putRemoteUserData(type, collection);
        } else {
            enqueueRemoteUserDataCollection(type, collection);
        }
    }

    /**
     * Return all remote user data existing in local database.
     *
     * @param type   Type of RemoteUserData to retrieve.
     * @param offset Offset of the first data to retrieve. Ignored when 0 or less.
     * @param limit  Maximum number of data to retrieve. Ignored when 0 or less.
     */
    public void getAllRemoteUserDataFromDatabase(@NonNull RemoteUserDataInfo.Types type, int offset, int limit, @NonNull KioskKitRemoteUserDataRetrievedListener listener) {

        try {

            QueryBuilder<RemoteUserData, String> queryBuilder = _dataController.getRemoteUserDataDao().queryBuilder();
            // A limit or offset of 0 or less is not applied, so 0 returns every matching row.
            if (limit > 0)
                queryBuilder.limit(Long.valueOf(limit));

            if (offset > 0)
                queryBuilder.offset(Long.valueOf(offset));

            queryBuilder.where().eq("type", type);
            // false sorts the timestamp column in descending order.
            queryBuilder.orderBy("timestamp", false); //SORT TO GET MOST RECENT FIRST
            // The listener is called synchronously, on the calling thread, before this method
            // returns.
            listener.onUserDataRetrieved(type, offset, limit, ConnectionError.NO_ERROR, queryBuilder.query());

        } catch (Exception e) {
            e.printStackTrace();
            // On a query failure the error argument stays NO_ERROR. Callers can only detect the
            // failure from the null result.
            listener.onUserDataRetrieved(type, offset, limit, ConnectionError.NO_ERROR, null);
        }
    }

    /**
     * Reutrn all remote user data existing in local database with matching key.
     *
     * @param type Type of RemoteUserData to retrieve.
     * @param key  Key of the data to retrieve.
     */
    public void getRemoteUserDataFromDatabaseByKey(@NonNull RemoteUserDataInfo.Types type, String key, @NonNull KioskKitRemoteUserDataRetrievedListener listener) {

        try {

            QueryBuilder<RemoteUserData, String> queryBuilder = _dataController.getRemoteUserDataDao().queryBuilder();
            queryBuilder.groupBy("type");
            queryBuilder.where().eq("type", type).and().eq("key", key);
            // -1 for offset and limit marks a result that is not paged.
            listener.onUserDataRetrieved(type, -1, -1, ConnectionError.NO_ERROR, queryBuilder.query());

        } catch (Exception e) {
            e.printStackTrace();
            listener.onUserDataRetrieved(type, -1, -1, ConnectionError.NO_ERROR, null);
        }
    }

    private String getSharedPrefKeyForPendingRemoteUserData(@NonNull RemoteUserDataInfo.Types type) {
        // There is one pending-queue key per type. Renaming the prefix orphans entries already
        // queued under the old key.
        return "PendingRemoteUserDataKey_" + type.getCCKey();
    }

    private String getSharedPrefKeyForLastRemoteUserDataSync(@NonNull RemoteUserDataInfo.Types type) {
        // There is one last-sync key per type. Renaming the prefix makes the next sync start again
        // from 0.
        return "LastRemoteUserDataSyncKey_" + type.getCCKey();
    }

    /**
     * Synchronise all remote user data of a given {@link com.ralvavan.dp.connection.model.RemoteUserDataInfo.Types type} since the last stored synchronisation.
     *
     * @param type Type of RemoteUserData to synchronise.
     */
    protected void synchronizeRemoteUserData(@NonNull RemoteUserDataInfo.Types type) {
        final String sharedKey = getSharedPrefKeyForLastRemoteUserDataSync(type);
        // Mode 0 is Context.MODE_PRIVATE. All keys of this class live in the "KioskKitPreferences"
        // file.
        final SharedPreferences prefs = _context.getSharedPreferences("KioskKitPreferences", 0);
        // A missing key gives 0, so the first sync, and any sync after
        // clearAndSynchronizeRemoteUserData, fetches everything of this type.
        Long lastModificationTime = prefs.getLong(sharedKey, 0l);

        requestRemoteUserDataSince(type, lastModificationTime, new KioskKitRemoteUserDataRetrievedListener() {
            @Override
            public void onUserDataRetrieved(@NonNull RemoteUserDataInfo.Types type, int offset, int limit, @Nullable ConnectionError error, @Nullable Collection<RemoteUserData> result) {
                // An empty server answer reaches this listener as null, so it counts as a failure
                // here. The sync time is then not advanced, and the next sync asks for the same
                // window again.
                if (result == null || error == null || error.getType().equals(ConnectionError.ConnectionErrorType.NoError) == false) {
                    //SERVER ERROR. ERROR WILL BE SIGNALLED ONUSERDATASYNCHRONIZED
                } else {
                    _dataController.getRemoteUserDataDao().createOrUpdate(result);
                    // The time is written only after the local save returns, so if the save
                    // throws, the same records are fetched again next time. getRelativeUTC is used
                    // because requestRemoteUserDataSince accepts only relative UTC time stamps.
                    prefs.edit().putLong(sharedKey, getRelativeUTC()).apply();
                }
                // Listeners are notified on success and on failure alike. The error may be null.
                dispatchRemoteUserDataSynchronized(type, error);
            }
        });
    }

    /**
     * Synchronize the user data with the server.
     */
    public void synchronizeRemoteUserData() {

        synchronizeRemoteUserData(RemoteUserDataInfo.Types.READING_HISTORY);

        requestAllRemoteUserData(RemoteUserDataInfo.Types.FAVORITE_TITLE, -1, -1, new KioskKitRemoteUserDataRetrievedListener() {
            @Override
            public void onUserDataRetrieved(@NonNull RemoteUserDataInfo.Types type, int offset, int limit, @Nullable ConnectionError error, @Nullable Collection<RemoteUserData> result) {
                if (result == null || error == null || error.getType().equals(ConnectionError.ConnectionErrorType.NoError) == false) {
                    //SERVER ERROR. ERROR WILL BE SIGNALLED ON SYNCHRONIZED
                } else {
                    // The server list replaces every local favorite, so a favorite removed
                    // elsewhere also disappears here. On error the local favorites are left
                    // untouched.
                    _dataController.getRemoteUserDataDao().delete("type", RemoteUserDataInfo.Types.FAVORITE_TITLE);
                    _dataController.getRemoteUserDataDao().createOrUpdate(result);
                }
                dispatchRemoteUserDataSynchronized(RemoteUserDataInfo.Types.FAVORITE_TITLE, error);
            }
        });

        // Pending entries queued while offline are retried for every type on each sync.
        for (RemoteUserDataInfo.Types remoteUserDataType : RemoteUserDataInfo.Types.values()) {
            retryEnqueuedRemoteUserData(remoteUserDataType);
        }

    }

    /**
     * Add a listener that will be called for {@link #synchronizeRemoteUserData() user data synchronization}.
     *
     * @param listener Listener to add.
     */
    public void addRemoteUserDataSynchronisationListener(KioskKitRemoteUserDataSynchronisationListener listener) {
        synchronized (_remoteUserDataSyncListeners) {
            _remoteUserDataSyncListeners.add(listener);
        }
    }

    /**
     * Remove a listener that was called for {@link #synchronizeRemoteUserData() user data synchronization}.
     *
     * @param listener Listener to remove.
     */
    public void removeRemoteUserDataSynchronisationListener(KioskKitRemoteUserDataSynchronisationListener listener) {
        synchronized (_remoteUserDataSyncListeners) {
            _remoteUserDataSyncListeners.remove(listener);
        }
    }

    private void dispatchRemoteUserDataSynchronized(RemoteUserDataInfo.Types userDataType, @Nullable ConnectionError error) {

        synchronized (_remoteUserDataSyncListeners) {
            // Listeners run while the lock is held. Adding or removing a listener from inside
            // onRemoteUserDataSynchronized on the same thread changes the list during iteration
            // and throws ConcurrentModificationException.
            for (KioskKitRemoteUserDataSynchronisationListener listener : _remoteUserDataSyncListeners) {
                listener.onRemoteUserDataSynchronized(userDataType, error);
            }
        }
    }

    /**
     * The method is to clear local user data then synchronise them again.
     */
    public void clearAndSynchronizeRemoteUserData() {

        SharedPreferences.Editor prefs = _context.getSharedPreferences("KioskKitPreferences", 0).edit();
        for (RemoteUserDataInfo.Types type : RemoteUserDataInfo.Types.values()) {
            _dataController.getRemoteUserDataDao().delete("type", type);
            // Removing the last-sync time makes the following sync fetch from 0. The pending
            // queues are kept, so unsent changes are still retried.
            prefs.remove(getSharedPrefKeyForLastRemoteUserDataSync(type)).apply();
        }
        // The full sync runs only after every type has been cleared, so it refetches everything
        // from 0.
        synchronizeRemoteUserData();
    }

    private void enqueueRemoteUserDataCollection(@NonNull RemoteUserDataInfo.Types type, @NonNull Collection<RemoteUserDataInfo> userDataCollection) {
        String sharedKey = getSharedPrefKeyForPendingRemoteUserData(type);
        SharedPreferences prefs = _context.getSharedPreferences("KioskKitPreferences", 0);
        // Copy: the set returned by SharedPreferences must not be modified in place
        Set<String> pendingList = new TreeSet<String>(prefs.getStringSet(sharedKey, new TreeSet<String>()));

        StringBuilder stringBuilder = new StringBuilder();
        for (RemoteUserDataInfo userData : userDataCollection) {
            // The builder is reset for each entry so that every set element holds exactly one JSON
            // object.
            stringBuilder.setLength(0);
            try {
                RemoteUserDataInfo.toJSON(stringBuilder, userData);
                // Entries are kept in a set, so byte-identical serialized entries collapse into
                // one. The TreeSet orders them by JSON text, not by time.
                pendingList.add(stringBuilder.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        prefs.edit().putStringSet(sharedKey, pendingList).apply();

    }

    private void retryEnqueuedRemoteUserData(@NonNull RemoteUserDataInfo.Types type) {

        String sharedKey = getSharedPrefKeyForPendingRemoteUserData(type);
        SharedPreferences prefs = _context.getSharedPreferences("KioskKitPreferences", 0);
        Set<String> pendingList = prefs.getStringSet(sharedKey, new TreeSet<String>());
        if (pendingList.isEmpty() == false) {
            try {
                Collection<RemoteUserDataInfo> pendingCollection = new ArrayList<>(pendingList.size());
                for (String pendingJsonData : pendingList) {
                    pendingCollection.add(RemoteUserDataInfo.fromJSON(pendingJsonData));
                }
                putRemoteUserDatas(type, pendingCollection);
                // The queue is removed only after every entry has parsed and putRemoteUserDatas
                // has returned. One unparsable entry keeps the whole queue.
                prefs.edit().remove(sharedKey).apply();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This method allows you to remove remote user data from storage by specifying their key.
     *
     * @param type The type of these remote user data.
     * @param keys The keys of these remote user data.
     */
    public void deleteRemoteUserDataByKeys(@NonNull RemoteUserDataInfo.Types type, @NonNull Collection<String> keys) {

        try {
            //DELETE LOCALS
            SuperDao<RemoteUserData, String>.Deleter deleter = _dataController.getRemoteUserDataDao().buildDeleter("key", true);
            for (String key : keys) {
                deleter.delete(key);
            }
            deleter.commit();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The server delete is sent even if the local delete threw, and it is sent whether or not
        // a connection is up. Deletions have no pending queue.
        _connectionHelper.deleteRemoteUserDataByKeys(type, keys);
    }

    /**
     * This method allows you to delete a remote user data from storage by specifying its key.
     *
     * @param type The type of this remote user data.
     * @param key  The key of this remote user data.
     */
    public void deleteRemoteUserDataByKey(@NonNull RemoteUserDataInfo.Types type, @NonNull final String key) {
        Collection<String> keys = new ArrayList<String>(1) {{
            add(key);
        }};
        deleteRemoteUserDataByKeys(type, keys);
    }

    /**
     * Return the server time offset (in millisecond).
     *
     * @return The server time offset (in millisecond).
     */
    public long getServerTimeOffset() {
        return _connectionHelper.getServerTimeOffset();
    }

    /**
     * Return the device time in Greenwich Mean Time plus the server time offset.
     *
     * @return The device time in Greenwich Mean Time plus the server time offset.
     */
    public long getRelativeUTC() {
        return _connectionHelper.getRelativeUTC();
    }

    /**
     * This method allows you to register a new reading history entry for a data resource.
     *
     * @param newReadingHistorySourceEntry The new {@link ReadingHistoryData} to log.
     */
    public void logRemoteReadingHistoryForSource(@NonNull final ReadingHistoryData newReadingHistorySourceEntry) {

        // The reading end time is taken before the asynchronous lookup. The key date at 507 is
        // read later, when the answer arrives.
        final long readEnd = getRelativeUTC();

        requestRemoteUserDataByKey(RemoteUserDataInfo.Types.READING_HISTORY, newReadingHistorySourceEntry.getIssueID(), new KioskKitRemoteUserDataRetrievedListener() {
            @Override
            public void onUserDataRetrieved(@NonNull RemoteUserDataInfo.Types type, int offset, int limit, @Nullable ConnectionError error, @Nullable Collection<RemoteUserData> previousRemoteUserData) {

                String previousEntryStr = null;
                if (previousRemoteUserData != null && previousRemoteUserData.size() > 0)
                    previousEntryStr = previousRemoteUserData.iterator().next().getMetadata();

                String metadata = RemoteUserData.mergeReadingHistoryMetaData(previousEntryStr, newReadingHistorySourceEntry, readEnd);

                Collection<RemoteUserDataInfo> userDatas = new ArrayList<>();
                userDatas.add(new RemoteUserDataInfo(newReadingHistorySourceEntry.getIssueID(), metadata, getRelativeUTC()));

                // When offline, the merged entry is only queued. It reaches the local database
                // when the queue is retried during synchronizeRemoteUserData. Any other outcome
                // goes through putRemoteUserDatas, which saves locally first and checks the
                // connection itself.
                if (error != null && error.getType().equals(ConnectionError.ConnectionErrorType.NoConnectionError)) {
                    enqueueRemoteUserDataCollection(RemoteUserDataInfo.Types.READING_HISTORY, userDatas);
                } else {
                    putRemoteUserDatas(RemoteUserDataInfo.Types.READING_HISTORY, userDatas);
                }

            }
        });
    }

    /**
     * This method allows you to retrieve the last reading location for a source of a magazine.
     *
     * @param issueId  The issue id of the source.
     * @param sourceID The source identifier.
     */
    @Nullable
    public ReadingHistoryData.LocationInfos getLastSourceLocationFromDatabase(String issueId, String sourceID) {
        try {

            // Reading history entries use the issue id as their key, so the id column is compared
            // with issueId.
            RemoteUserData remoteUserData = _dataController.getRemoteUserDataDao().queryBuilder().where().idEq(issueId).and().eq("type", RemoteUserDataInfo.Types.READING_HISTORY).queryForFirst();

            if (remoteUserData != null) {
                return RemoteUserData.getLastSourceLocationFromMetadata(remoteUserData.getMetadata(), sourceID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;

    }

    /**
     * This method allows you to retrieve the last cross reading location of a magazine.
     *
     * @param issueId The issue id of the source.
     */
    @Nullable
    public String getLastCrossLocationFromDatabase(String issueId) {
        try {

            RemoteUserData remoteUserData = _dataController.getRemoteUserDataDao().queryBuilder()
                    .where().idEq(issueId).and().eq("type", RemoteUserDataInfo.Types.READING_HISTORY).queryForFirst();

            if (remoteUserData != null) {
                return RemoteUserData.getLastCrossLocationFromMetadata(remoteUserData.getMetadata());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;

    }

    /**
     * This method allows you to check if a title has been added to the favorites or not.
     *
     * @param titleId The id of the title.
     */
    public boolean checkFavoriteTitleFromDatabase(final String titleId) {

        try {
            QueryBuilder<RemoteUserData, String> queryBuilder = _dataController.getRemoteUserDataDao().queryBuilder();
            queryBuilder.groupBy("type");
            queryBuilder.where().eq("type", RemoteUserDataInfo.Types.FAVORITE_TITLE).and().eq("key", titleId);
            // Only existence is tested, so fetching the first row is enough.
            return queryBuilder.queryForFirst() != null;

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * This method allows you to add a title to the user's favorite content.
     *
     * @param titleId The id of the title.
     */
    public void activateFavoriteTitleByID(@NonNull String titleId) {
        // A favorite carries no metadata. It is identified only by its key, and its key date is
        // the current relative UTC time.
        putRemoteUserData(RemoteUserDataInfo.Types.FAVORITE_TITLE, titleId, getRelativeUTC(), null);
    }

    /**
     * This method allows you to remove a title from the user's favorite content.
     *
     * @param titleId The id of the title.
     */
    public void deactivateFavoriteTitleByID(@NonNull String titleId) {
        deleteRemoteUserDataByKey(RemoteUserDataInfo.Types.FAVORITE_TITLE, titleId);
    }

    /**
     * This method allows you to retrieve the user's reading history entries.
     *
     * @param offset   The offset of the first retrieved entry. Ignored when 0 or less.
     * @param limit    The maximum amount of entries. Ignored when 0 or less.
     * @param listener The response listener.
     */
    public void getAllReadingHistoryFromDatabase(final int offset, final int limit, @NonNull final KioskKitReadingHistoryEntryListener listener) {
        getAllRemoteUserDataFromDatabase(RemoteUserDataInfo.Types.READING_HISTORY, offset, limit, new KioskKitRemoteUserDataRetrievedListener() {
            @Override
            public void onUserDataRetrieved(@NonNull RemoteUserDataInfo.Types type, int offset, int limit, @NonNull ConnectionError error, @Nullable Collection<RemoteUserData> result) {
                if (result == null) {
                    listener.onUserDataRetrieved(offset, limit, null);
                } else {
                    List<ReadingHistoryEntry> entryList = new ArrayList<ReadingHistoryEntry>(result.size());
                    for (RemoteUserData remoteUserData : result) {
                        entryList.add(new ReadingHistoryEntry(remoteUserData));
                    }

                    listener.onUserDataRetrieved(offset, limit, entryList);
                }
            }
        });

    }

}
