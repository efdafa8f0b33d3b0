/*
 * Loads store models and their elements from three sources: a web service through
 * ConnectionHelper, an in-memory cache, and the local database through DAOs. A network request
 * converts the returned info objects into entities on a background task, caches them, marks the
 * request as done, notifies listeners on the UI thread, and writes them to the database. A
 * database read checks the cache first and falls back to the DAOs, filling in elements when asked.
 * Every operation is keyed by a task id built from the model key, or from the key and locale, and
 * that id indexes a per-pipeline running list and listener map. The running list stops duplicate
 * work, and the notify step clears both entries once listeners have been called.
 */
package com.ralvavan.storekit.service;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.listener.storemodel.StoreModelInfoListener;
import com.ralvavan.dp.connection.model.storemodel.StoreElementInfo;
import com.ralvavan.dp.connection.model.storemodel.StoreModelInfo;
import com.ralvavan.storekit.dao.StoreKitDaoFactory;
import com.ralvavan.storekit.dao.interfaces.StoreElementDaoInterface;
import com.ralvavan.storekit.entity.StoreElement;
import com.ralvavan.storekit.entity.StoreElementBanner;
import com.ralvavan.storekit.entity.StoreModel;
import com.ralvavan.storekit.entity.comparator.StoreElementComparator;
import com.ralvavan.storekit.entity.enums.StoreElementRender;
import com.ralvavan.storekit.listener.StoreModelCoordinatorListener;
import com.ralvavan.storekit.service.interfaces.StoreModelCoordinatorInterface;
import com.ralvavan.utils.BaseAsyncTask;
import com.ralvavan.utils.JSONUtils;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.StringUtils;
import com.ralvavan.utils.cache.CacheRequestTimer;
import com.ralvavan.utils.cache.CacheService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs four separate pipelines: one model from the network, the localisation list from the
 * network, one model from the database, and the list from the database. Each pipeline has its own
 * running list and listener map, so the same task id in two pipelines never shares state.
 */
public class StoreModelCoordinatorImpl implements StoreModelCoordinatorInterface {

    /** CACHE **/
    private CacheService<String, Map<String, StoreModel>> _storeModelsCache;

    /** DAO **/
    private StoreKitDaoFactory _storeKitDaoFactory;

    /**
     * Shared connection helper. The network request methods do nothing useful until it reports
     * isInitialized().
     */
    private ConnectionHelper _connectionHelper;

    /**
     * Builds the concrete StoreElement subclass for each StoreElementInfo while network results
     * are converted.
     */
    private StoreElementFactory _storeElementFactory;

    protected static final Pattern YOUTUCOM_PATTERN = Pattern.compile("[a-zA-Z]*:\\/\\/(www\\.)?youtube\\.com\\/watch\\?v=([0-9a-zA-Z-_]*)");

    /**
     * Matches the short-link form. It uses the same group numbering as the watch-page pattern, so
     * both fix methods read the id from group(2).
     */
    protected static final Pattern YOUTUBE_PATTERN = Pattern.compile("[a-zA-Z]*:\\/\\/(www\\.)?youtu\\.be\\/([0-9a-zA-Z-_]*)");

    /** VAR **/
    private List<String> _storeModelDBIsRunning;
    /**
     * This list and the one above hold the task ids of database reads that are currently
     * executing. A second get call for the same id only adds its listener and does not start
     * another AsyncTask.
     */
    private List<String> _storeModelLocalisationDBIsRunning;

    /**
     * Task ids of single-model network requests in flight. An id is added only when the helper is
     * initialized and is removed in notifyStoreModel.
     */
    private List<String> _storeModelRequestIsRunning;
    /**
     * Same role as the list above, for the localisation-list network requests. Entries are removed
     * in notifyStoreModelList.
     */
    private List<String> _storeModelLocalisationRequestIsRunning;

    /**
     * Records task ids whose single-model network request succeeded.
     * hasStoreModelWithKeyAlreadyBeenRequested asks isUpToDate on it.
     */
    private CacheRequestTimer<String> _storeModelRequestedList;
    /**
     * Records key-only task ids whose localisation-list request succeeded.
     * hasStoreModelListWithKeyAlreadyBeenRequested reads it.
     */
    private CacheRequestTimer<String> _storeModelLocalisationRequestedList;

    /**
     * Listeners waiting for a database result, per task id. CopyOnWriteArrayList lets stop calls
     * remove a listener while a notify loop iterates over its own snapshot.
     */
    private HashMap<String, CopyOnWriteArrayList<StoreModelCoordinatorListener>> _storeModelDBServiceListener;
    /**
     * Same role for the database list pipeline, keyed by the model key only.
     */
    private HashMap<String, CopyOnWriteArrayList<StoreModelCoordinatorListener>> _storeModelLocalisationDBServiceListener;

    /**
     * Listeners waiting for a single-model network result, per key-and-locale task id.
     */
    private HashMap<String, CopyOnWriteArrayList<StoreModelCoordinatorListener>> _storeModelRequestServiceListener;
    /**
     * Listeners waiting for a localisation-list network result, per key-only task id.
     */
    private HashMap<String, CopyOnWriteArrayList<StoreModelCoordinatorListener>> _storeModelLocalisationRequestServiceListener;

    /** CONSTS **/
    private static final String GET_STOREMODEL_LIST_METHOD_NAME = "getStoreModelLocalisations";
    private static final String REQUEST_STOREMODEL_LIST_METHOD_NAME = "requestStoreModelLocalisations";

    /**
     * Builds every collaborator up front. All maps and lists start empty, and entries appear only
     * when a request or get call registers a task id.
     */
    public StoreModelCoordinatorImpl(Context context) {
        // DAO
        _storeKitDaoFactory = new StoreKitDaoFactory(context);

        // SERVICE
        _connectionHelper = ConnectionHelper.getInstance(context.getApplicationContext());
        // The same factory instance is reused for every conversion in
        // transformStoreElementInfoListToStoreElementList.
        _storeElementFactory = new StoreElementFactory();

        // CACHE
        _storeModelsCache = new CacheService<String, Map<String, StoreModel>>(100); // cacheSize : Number of
        // different keys, users can
        // change their
        // language during their
        // session

        // VAR
        _storeModelDBIsRunning = new ArrayList<String>();
        // The database running lists are plain ArrayLists. Entries are added on the calling thread
        // and removed in onPostExecute.
        _storeModelLocalisationDBIsRunning = new ArrayList<String>();

        // The network running lists get entries from the request methods and lose them in the
        // notify methods.
        _storeModelRequestIsRunning = new ArrayList<String>();
        _storeModelLocalisationRequestIsRunning = new ArrayList<String>();

        // One timer per network pipeline. Successful conversions add the task id here.
        _storeModelRequestedList = new CacheRequestTimer<String>();
        _storeModelLocalisationRequestedList = new CacheRequestTimer<String>();

        // The maps for the two database pipelines start empty. Each get call creates the list for
        // its task id on demand.
        _storeModelDBServiceListener = new HashMap<String, java.util.concurrent.CopyOnWriteArrayList<com.ralvavan.storekit.listener.StoreModelCoordinatorListener>>();
        _storeModelLocalisationDBServiceListener = new HashMap<String, java.util.concurrent.CopyOnWriteArrayList<com.ralvavan.storekit.listener.StoreModelCoordinatorListener>>();

        // The maps for the two network pipelines start empty and are filled the same way.
        _storeModelRequestServiceListener = new HashMap<String, java.util.concurrent.CopyOnWriteArrayList<com.ralvavan.storekit.listener.StoreModelCoordinatorListener>>();
        _storeModelLocalisationRequestServiceListener = new HashMap<String, java.util.concurrent.CopyOnWriteArrayList<com.ralvavan.storekit.listener.StoreModelCoordinatorListener>>();
    }

    /*
     * Request StoreModel From WS
     */

    /**
     * Request a StoreModel from the web service
     *
     * @param storeModelKey
     */
    @Override
    public void requestStoreModelWithKey(String storeModelKey, final StoreModelCoordinatorListener storeModelcoordinatorListener) {
        // Passes a null locale. That null becomes part of the task id, so the request is tracked
        // separately from any call that gives an explicit locale.
        requestStoreModelWithKeyAndLocale(storeModelKey, null, storeModelcoordinatorListener);
    }

    /**
     * Request a StoreModel from the web service for a given locale
     *
     * @param storeModelKey,
     *            storeModelLocale
     */
    @Override
    public void requestStoreModelWithKeyAndLocale(String storeModelKey, @Nullable final Locale storeModelLocale, final StoreModelCoordinatorListener storeModelcoordinatorListener) {
        // The locale is part of the id, so the same key requested in two locales runs as two
        // independent tasks with separate listeners.
        final String taskId = getTaskId(storeModelKey, storeModelLocale);

        // Initialisation de la liste des listeners en fonction de la task
        CopyOnWriteArrayList<StoreModelCoordinatorListener> storeModelServiceListenerList = _storeModelRequestServiceListener.get(taskId);
        // Creates the listener list the first time this task id is seen. The notify methods remove
        // the list after delivery, so the next request starts a fresh one.
        if (storeModelServiceListenerList == null) {
            storeModelServiceListenerList = new CopyOnWriteArrayList<StoreModelCoordinatorListener>();
            _storeModelRequestServiceListener.put(taskId, storeModelServiceListenerList);
        }

        // Ajout du listener en fonction de la task
        if (!storeModelServiceListenerList.contains(storeModelcoordinatorListener))
            storeModelServiceListenerList.add(storeModelcoordinatorListener);

        // Read before anything is started. If a request for this id is already in flight, the
        // listener added above is notified by that request and no second network call is made.
        final boolean isRunning = _storeModelRequestIsRunning.contains(taskId);

        // The network call is wrapped in a Runnable so executeDPConnectionTask can skip it when
        // the helper is not initialized.
        final Runnable task = new Runnable() {

            @Override
            public void run() {
                // Only onStoreModelInfoRetrieved matters for this call. The list callback below is
                // ignored.
                _connectionHelper.getStoreModelWithKeyAndLocale(storeModelKey, storeModelLocale, new StoreModelInfoListener() {

                    @Override
                    public void onStoreModelInfoRetrieved(final StoreModelInfo storeModelInfo, HashMap<String, Object> dataInfo, final ConnectionError error) {
                        // Only NoError leads to conversion and saving. Any other error type
                        // notifies listeners straight away with a null model.
                        if (error.getType() == ConnectionError.ConnectionErrorType.NoError) {
                            // Conversion, caching and the database write run off the calling
                            // thread in this BaseAsyncTask. Only the notification goes back to the
                            // UI thread.
                            BaseAsyncTask<Void, Void, Void> saveStoreModelAsyncTask = new BaseAsyncTask<Void, Void, Void>() {
                                private StoreModel _storeModel;

                                @Override
                                protected Void doInBackground(Void... params) {
                                    _storeModel = transformStoreModelInfoToStoreModel(storeModelInfo);

                                    // The model is cached before listeners are told. A
                                    // getStoreModelWithKeyAndLocale call made from a listener can
                                    // then be served from the cache, provided it passes a locale.
                                    addStoreModelInCache(_storeModel);
                                    // Marks this key-and-locale id as fetched, which
                                    // hasStoreModelWithKeyAlreadyBeenRequested reports later.
                                    _storeModelRequestedList.add(taskId);

                                    // Listeners run on the UI thread through this posted Runnable.
                                    // The background thread continues to the database write
                                    // without waiting for them.
                                    SafeHandler.getInstance().createUIHandler().post(new Runnable() {

                                        @Override
                                        public void run() {
                                            notifyStoreModel(taskId, _storeModel, error);
                                        }
                                    });

                                    // Saved after the notification is posted, so listeners receive
                                    // the model without waiting for the database write.
                                    saveStoreModel(_storeModel);

                                    return null;
                                }
                            };
                            // Starts the background work. The callback returns immediately after
                            // this.
                            saveStoreModelAsyncTask.submit();
                        }
                        // ERROR
                        else {
                            // Error path: listeners get null and the error, and the task id is
                            // cleared so a later request can retry.
                            notifyStoreModel(taskId, null, error);
                        }
                    }

                    // Unused for single-model requests. The helper reports single models through
                    // the other callback.
                    @Override
                    public void onStoreModelInfoListRetrieved(List<StoreModelInfo> storeModelInfoList, HashMap<String, Object> dataInfo, ConnectionError error) {
                        // Do nothing
                    }
                });
            }
        };

        // Only the first caller for a task id starts work. Later callers just wait as listeners.
        if (!isRunning) {
            // The id is marked as running only when the helper can actually run the task.
            // Otherwise nothing runs, and the registered listener stays in the map until a later
            // request for the same id does run.
            if (_connectionHelper.isInitialized())
                _storeModelRequestIsRunning.add(taskId);
            // Runs the Runnable synchronously on this thread. The network result arrives later
            // through the listener.
            executeDPConnectionTask(task);
        }
    }

    /**
     * Request the list of StoreModel localisations from the web service
     *
     * @param storeModelKey
     */
    @Override
    public void requestStoreModelListWithKey(String storeModelKey, final StoreModelCoordinatorListener storeModelcoordinatorListener) {
        // The list covers every localisation of a key, so the task id uses the key alone.
        final String taskId = getTaskId(storeModelKey);

        // Initialisation de la liste des listeners en fonction de la task
        CopyOnWriteArrayList<StoreModelCoordinatorListener> storeModelServiceListenerList = _storeModelLocalisationRequestServiceListener.get(taskId);
        if (storeModelServiceListenerList == null) {
            storeModelServiceListenerList = new CopyOnWriteArrayList<StoreModelCoordinatorListener>();
            _storeModelLocalisationRequestServiceListener.put(taskId, storeModelServiceListenerList);
        }
        // Ajout du listener en fonction de la task
        if (!storeModelServiceListenerList.contains(storeModelcoordinatorListener))
            storeModelServiceListenerList.add(storeModelcoordinatorListener);

        // A list request already in flight for this key absorbs the new listener, and no second
        // call is made.
        final boolean isRunning = _storeModelLocalisationRequestIsRunning.contains(taskId);

        final Runnable task = new Runnable() {

            @Override
            public void run() {
                // Only the list callback is handled here. The single-model callback is ignored.
                _connectionHelper.getLocalizedStoreModelWithKey(storeModelKey, new StoreModelInfoListener() {

                    @Override
                    public void onStoreModelInfoRetrieved(StoreModelInfo storeModelInfo, HashMap<String, Object> dataInfo, ConnectionError error) {
                        // Do nothing
                    }

                    @Override
                    public void onStoreModelInfoListRetrieved(final List<StoreModelInfo> storeModelInfoList, HashMap<String, Object> dataInfo, final ConnectionError error) {
                        // Non-NoError results go directly to notifyStoreModelList with a null
                        // list.
                        if (error.getType() == ConnectionError.ConnectionErrorType.NoError) {
                            BaseAsyncTask<Void, Void, Void> saveStoreModelAsyncTask = new BaseAsyncTask<Void, Void, Void>() {
                                private List<StoreModel> _storeModelList;

                                @Override
                                protected Void doInBackground(Void... params) {
                                    _storeModelList = new ArrayList<StoreModel>();
                                    // Unlike the single-model path, every model is converted,
                                    // cached and saved before listeners are notified. Listeners
                                    // therefore only see the list after all database writes have
                                    // finished.
                                    for (StoreModelInfo storeModelInfo : storeModelInfoList) {
                                        StoreModel currentStoreModel = transformStoreModelInfoToStoreModel(storeModelInfo);
                                        _storeModelList.add(currentStoreModel);

                                        addStoreModelInCache(currentStoreModel);
                                        // Added once per model with the same id. An empty result
                                        // never marks the id as requested, but listeners still
                                        // receive an empty list.
                                        _storeModelLocalisationRequestedList.add(taskId);

                                        saveStoreModel(currentStoreModel);
                                    }

                                    // Posted after the loop, so listeners get the full converted
                                    // list on the UI thread.
                                    SafeHandler.getInstance().createUIHandler().post(new Runnable() {

                                        @Override
                                        public void run() {
                                            notifyStoreModelList(taskId, _storeModelList, error);
                                        }
                                    });

                                    return null;
                                }
                            };
                            saveStoreModelAsyncTask.submit();
                        }
                        // ERROR
                        else {
                            // Error path: listeners get null and the error, and the running flag
                            // is cleared.
                            notifyStoreModelList(taskId, null, error);
                        }
                    }
                });
            }
        };

        // Same single-start rule as the single-model request, applied to the key-only id.
        if (!isRunning) {
            // The flag is set only when the helper is initialized, so a failed start does not
            // block later attempts.
            if (_connectionHelper.isInitialized())
                _storeModelLocalisationRequestIsRunning.add(taskId);
            // The task is run synchronously, and the result comes back later through the callback.
            executeDPConnectionTask(task);
        }
    }

    /**
     * NOTIFY StoreModel to all listener
     *
     * @param taskId
     * @param storeModel
     * @param error
     */
    private void notifyStoreModel(final String taskId, final StoreModel storeModel, final ConnectionError error) {
        // On success this runs on the UI thread through the posted Runnable. On error it runs on
        // whatever thread the helper used for the callback.
        List<StoreModelCoordinatorListener> storeModelServiceListenerList = _storeModelRequestServiceListener.get(taskId);
        if (storeModelServiceListenerList != null) {
            for (StoreModelCoordinatorListener storeModelcoordinatorListener : storeModelServiceListenerList) {
                // CopyOnWriteArrayList accepts null entries, so a null listener passed to a
                // request is skipped here.
                if (storeModelcoordinatorListener != null)
                    storeModelcoordinatorListener.onStoreModelRetrieved(storeModel, error);
            }

            // The listener list is dropped after delivery, so each listener is told once per
            // request.
            _storeModelRequestServiceListener.remove(taskId);
        }

        // Cleared even when every listener was stopped and the map entry is gone, so the next
        // request for this id starts a new network call.
        _storeModelRequestIsRunning.remove(taskId);
    }

    /**
     * NOTIFY StoreModel list to all listener
     *
     * @param taskId
     * @param storeModelList
     * @param error
     */
    private void notifyStoreModelList(final String taskId, final List<StoreModel> storeModelList, final ConnectionError error) {
        // Delivers the localisation list or the error to every listener registered for the
        // key-only task id.
        List<StoreModelCoordinatorListener> storeModelServiceListenerList = _storeModelLocalisationRequestServiceListener.get(taskId);
        if (storeModelServiceListenerList != null) {
            for (StoreModelCoordinatorListener storeModelcoordinatorListener : storeModelServiceListenerList) {
                if (storeModelcoordinatorListener != null)
                    storeModelcoordinatorListener.onStoreModelListRetrieved(storeModelList, error);
            }

            // Removed after delivery, so a later list request registers into a new list.
            _storeModelLocalisationRequestServiceListener.remove(taskId);
        }

        // Allows the next list request for this key to reach the network again.
        _storeModelLocalisationRequestIsRunning.remove(taskId);
    }

    /*
     * CACHE
     */

    public StoreModel getStoreModelFromCache(@NonNull String storeModelKey, Locale storemodelLocale) {
        // The cache holds, per model key, a map from model id to model. The lookup scans that map
        // for a model whose local value equals the locale's language.
        Map<String, StoreModel> storeModelMap = _storeModelsCache.get(storeModelKey);

        // An unknown key or an empty map is a cache miss, and callers then fall back to the
        // database.
        if (storeModelMap == null || storeModelMap.isEmpty())
            return null;

        // With several models sharing a language, the first one found in HashMap order is
        // returned.
        Iterator<Map.Entry<String, StoreModel>> iterator = storeModelMap.entrySet().iterator();
        Map.Entry<String, StoreModel> entry;
        while (iterator.hasNext()) {
            entry = iterator.next();
            // A null locale never matches, so callers passing null always go to the database. The
            // comparison is case-sensitive here, whereas the database lookup ignores case.
            // Example: Locale("fr", "CA").getLanguage() is "fr" and matches a model with local
            // "fr".
            if (storemodelLocale != null && storemodelLocale.getLanguage().equals(entry.getValue().getLocal()))
                return entry.getValue();
        }

        // No localisation of this key matches the language.
        return null;
    }

    public List<StoreModel> getStoreModelListFromCache(@NonNull String storeModelKey) {
        // Returns every cached localisation of the key, regardless of whether its elements were
        // loaded.
        Map<String, StoreModel> storeModelMap = _storeModelsCache.get(storeModelKey);

        // null, not an empty list, signals a miss, which is what getStoreModelListWithKey tests
        // for.
        if (storeModelMap == null || storeModelMap.isEmpty())
            return null;

        // The values are copied into a new list in HashMap order. Callers can modify the list
        // without touching the cache map.
        return new ArrayList<StoreModel>(storeModelMap.values());
    }

    /**
     * Merges one model into the per-key map. Models with the same id replace each other, and
     * different ids accumulate. Example: key "home" with ids "a" (fr) and "b" (en) ends as a map
     * holding both.
     */
    public void addStoreModelInCache(StoreModel storeModel) {
        // Null models, such as a database miss, and models without a key are ignored, so callers
        // can pass lookup results without checking them.
        if (storeModel != null && !TextUtils.isEmpty(storeModel.getKey())) {
            Map<String, StoreModel> storeModelMap = _storeModelsCache.get(storeModel.getKey());
            // The first model of a key creates its map. Later models reuse the existing map
            // object.
            if (storeModelMap == null)
                storeModelMap = new HashMap<String, StoreModel>();

            // The inner map is keyed by id, not locale, so two ids with the same locale can both
            // stay cached.
            storeModelMap.put(storeModel.getId(), storeModel);
            // Put back on every call, including when the map already existed and was updated in
            // place.
            _storeModelsCache.put(storeModel.getKey(), storeModelMap);
        }
    }

    /*
     * DATABASE
     */

    /**
     * Get a StoreModel asynchronously from cache or database
     *
     * @param storeModelKey
     */
    @Override
    public void getStoreModelWithKey(@NonNull String storeModelKey, final StoreModelCoordinatorListener storeModelcoordinatorListener) {
        // The single-model default loads elements, unlike the list default, which does not.
        getStoreModelWithKey(storeModelKey, true, storeModelcoordinatorListener);
    }

    /**
     * Get a StoreModel asynchronously from cache or database
     *
     * @param storeModelKey
     */
    @Override
    public void getStoreModelWithKey(@NonNull String storeModelKey, boolean loadStoreElements, StoreModelCoordinatorListener storeModelcoordinatorListener) {
        // Passes a null locale. The database lookup then uses Locale.getDefault(), and the cache
        // lookup always misses.
        getStoreModelWithKeyAndLocale(storeModelKey, null, loadStoreElements, storeModelcoordinatorListener);
    }

    /**
     * Get a StoreModel asynchronously from cache or database for a given locale
     *
     * @param storeModelKey,
     *            storeModelLocale
     */
    @Override
    public void getStoreModelWithKeyAndLocale(@NonNull final String storeModelKey, @Nullable final Locale storeModelLocale, final boolean loadStoreElements,
                                              final StoreModelCoordinatorListener storeModelcoordinatorListener) {
        // Uses the same key-and-locale id format as the network pipeline, but the two are tracked
        // in separate maps.
        final String taskId = getTaskId(storeModelKey, storeModelLocale);

        // Initialisation de la liste des listeners en fonction de la task
        CopyOnWriteArrayList<StoreModelCoordinatorListener> storeModelServiceListenerList = _storeModelDBServiceListener.get(taskId);
        // Creates the database listener list for this id on first use.
        if (storeModelServiceListenerList == null) {
            storeModelServiceListenerList = new CopyOnWriteArrayList<StoreModelCoordinatorListener>();
            _storeModelDBServiceListener.put(taskId, storeModelServiceListenerList);
        }
        // Ajout du listener en fonction de la task
        if (!storeModelServiceListenerList.contains(storeModelcoordinatorListener))
            storeModelServiceListenerList.add(storeModelcoordinatorListener);

        // Captured before the AsyncTask is built. When true, the task is built but never executed.
        final boolean isRunning = _storeModelDBIsRunning.contains(taskId);
        // doInBackground runs off the UI thread, and onPostExecute delivers the result on the UI
        // thread.
        AsyncTask<Void, Void, Void> newAt = new AsyncTask<Void, Void, Void>() {
            private StoreModel _storeModel;

            @Override
            protected Void doInBackground(Void... params) {
                // The cache is tried first, and a hit avoids any database query.
                _storeModel = getStoreModelFromCache(storeModelKey, storeModelLocale);
                if (_storeModel == null) {
                    // May return null when no row fits. addStoreModelInCache ignores null, and
                    // listeners then receive null.
                    _storeModel = getStoreModelWithKeyFromDatabase(storeModelKey, storeModelLocale, loadStoreElements);

                    addStoreModelInCache(_storeModel);
                } else {
                    // A cached model without elements, for example one cached by the list path
                    // with loadStoreElements false, gets its elements loaded into the same cached
                    // object when loadStoreElements is true.
                    if (_storeModel.getStoreElements() == null || _storeModel.getStoreElements().isEmpty())
                        setFieldsToStoreModel(_storeModel, loadStoreElements);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Error is always null on this path. A missing model is reported only as a null
                // StoreModel.
                List<StoreModelCoordinatorListener> storeModelServiceListenerList = _storeModelDBServiceListener.get(taskId);
                if (storeModelServiceListenerList != null) {
                    for (StoreModelCoordinatorListener storeModelcoordinatorListener : storeModelServiceListenerList) {
                        if (storeModelcoordinatorListener != null)
                            storeModelcoordinatorListener.onStoreModelRetrieved(_storeModel, null);
                    }

                    // Removed after delivery, so listeners that arrive later trigger a new
                    // database read.
                    _storeModelDBServiceListener.remove(taskId);
                }

                // Cleared whether or not any listeners remained.
                _storeModelDBIsRunning.remove(taskId);
            }
        };

        if (!isRunning) {
            // Marked as running before execute, so a call in the same UI frame sees the flag and
            // joins as a listener.
            _storeModelDBIsRunning.add(taskId);
            newAt.execute();
        }
    }

    /**
     * Get the list of StoreModel asynchronously from cache or database
     *
     * @param storeModelKey
     */
    @Override
    public void getStoreModelListWithKey(@NonNull String storeModelKey, final StoreModelCoordinatorListener storeModelcoordinatorListener) {
        // Lists load without elements by default to keep the query light. Use the three-argument
        // form to get elements.
        getStoreModelListWithKey(storeModelKey, false, storeModelcoordinatorListener);
    }

    /**
     * Get the list of StoreModel asynchronously from cache or database
     *
     * @param storeModelKey
     */
    @Override
    public void getStoreModelListWithKey(@NonNull final String storeModelKey, final boolean loadStoreElements, final StoreModelCoordinatorListener storeModelcoordinatorListener) {
        // Keyed by model key only, matching the cache's outer key.
        final String taskId = getTaskId(storeModelKey);

        // Initialisation de la liste des listeners en fonction de la task
        CopyOnWriteArrayList<StoreModelCoordinatorListener> storeModelServiceListenerList = _storeModelLocalisationDBServiceListener.get(taskId);
        if (storeModelServiceListenerList == null) {
            storeModelServiceListenerList = new CopyOnWriteArrayList<StoreModelCoordinatorListener>();
            _storeModelLocalisationDBServiceListener.put(taskId, storeModelServiceListenerList);
        }
        // Ajout du listener en fonction de la task
        if (!storeModelServiceListenerList.contains(storeModelcoordinatorListener))
            storeModelServiceListenerList.add(storeModelcoordinatorListener);

        // When a list read is already executing for this key, the new listener waits for it.
        final boolean isRunning = _storeModelLocalisationDBIsRunning.contains(taskId);
        AsyncTask<Void, Void, Void> newAt = new AsyncTask<Void, Void, Void>() {
            private List<StoreModel> _storeModelList;

            @Override
            protected Void doInBackground(Void... params) {
                // A cache hit returns whatever localisations are cached, even if fewer than the
                // database holds or their elements are absent.
                _storeModelList = getStoreModelListFromCache(storeModelKey);
                if (_storeModelList == null) {
                    // On a miss every row for the key is read and then cached model by model,
                    // filling the per-id map.
                    _storeModelList = getStoreModelWithKeyFromDatabase(storeModelKey, loadStoreElements);

                    for (StoreModel current : _storeModelList) {
                        addStoreModelInCache(current);
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Delivered on the UI thread with a null error. An empty database result comes
                // through as whatever the DAO returned.
                List<StoreModelCoordinatorListener> storeModelServiceListenerList = _storeModelLocalisationDBServiceListener.get(taskId);
                if (storeModelServiceListenerList != null) {
                    for (StoreModelCoordinatorListener storeModelcoordinatorListener : storeModelServiceListenerList) {
                        if (storeModelcoordinatorListener != null)
                            storeModelcoordinatorListener.onStoreModelListRetrieved(_storeModelList, null);
                    }

                    // The listener list is dropped after one delivery.
                    _storeModelLocalisationDBServiceListener.remove(taskId);
                }

                // Allows the next list read for this key to run.
                _storeModelLocalisationDBIsRunning.remove(taskId);
            }
        };

        if (!isRunning) {
            _storeModelLocalisationDBIsRunning.add(taskId);
            newAt.execute();
        }
    }

    /**
     * Get StoreModel from database for a given locale
     *
     * @param storeModelKey
     * @return StoreModel null if it doesn't exists
     */
    private StoreModel getStoreModelWithKeyFromDatabase(@NonNull String storeModelKey, Locale storeModelLocale, boolean loadStoreElements) {

        // A null locale falls back to the device default. For example, a device in German looks
        // for a model whose local is "de".
        if (storeModelLocale == null)
            storeModelLocale = Locale.getDefault();

        // Reads every localisation of the key, then picks one in memory.
        List<StoreModel> sms = _storeKitDaoFactory.getStoreModelDao().queryEqual("key", storeModelKey);
        StoreModel defaultStoreModel = null;

        if (sms != null && !sms.isEmpty()) {
            // The first row whose local matches the language, ignoring case, is returned at once.
            // Until then, a default-flagged row is remembered, and with several default rows the
            // last one seen wins. Example: with a "de" locale and rows en(default) and fr, the en
            // row is returned.
            for (StoreModel model : sms) {
                if (storeModelLocale.getLanguage().equalsIgnoreCase(model.getLocal())) {
                    setFieldsToStoreModel(model, loadStoreElements);
                    return model;
                }

                // Elements are loaded for each default candidate as it is seen, even if a later
                // row matches the language.
                if (model.isDefault()) {
                    setFieldsToStoreModel(model, loadStoreElements);
                    defaultStoreModel = model;
                }
            }

            // With no language match and no default, a single row is still used. Example: only an
            // "fr" row exists and it is returned for any locale.
            if (defaultStoreModel == null && sms.size() == 1) {
                defaultStoreModel = sms.get(0);
                setFieldsToStoreModel(defaultStoreModel, loadStoreElements);
            } else if (defaultStoreModel == null && sms.size() > 1) {
                // Several rows with no language match and no default yield null, with only this
                // log line as a trace.
                Log.e("SMCoodinatorImpl", "Can't select a suitable StoreModel for locale " + storeModelLocale);
            }
        }

        // null also when the key has no rows at all.
        return defaultStoreModel;
    }

    /**
     * Get all StoreModel of a key from database
     *
     * @param storeModelKey
     * @return List<StoreModel> as returned by the DAO
     */
    private List<StoreModel> getStoreModelWithKeyFromDatabase(@NonNull String storeModelKey, boolean loadStoreElements) {

        // All localisations of the key, each completed by setFieldsToStoreModel. The list is
        // returned as the DAO produced it.
        List<StoreModel> sms = _storeKitDaoFactory.getStoreModelDao().queryEqual("key", storeModelKey);
        if (sms != null && !sms.isEmpty()) {
            for (StoreModel storeModel : sms) {
                setFieldsToStoreModel(storeModel, loadStoreElements);
            }
        }

        return sms;
    }

    /**
     * Get StoreElement List from database for a given StoreModel
     *
     * @param storeModel
     */
    private List<StoreElement> getStoreElementsForStoreModelFromDatabase(@NonNull StoreModel storeModel) {
        // Element types live in separate tables, so results from every element DAO are gathered
        // here.
        List<StoreElement> storeElements = new ArrayList<StoreElement>();

        // Each DAO is queried by the model id, and each contributes only its own element type.
        for (StoreElementDaoInterface storeElementDaoInterface : _storeKitDaoFactory.getStoreElementDaoList()) {
            storeElements.addAll(storeElementDaoInterface.queryStoreElements(storeModel.getId()));
        }

        // Sorting puts the combined elements into the order StoreElementComparator defines, since
        // concatenating per-table results gives no meaningful order.
        Collections.sort(storeElements, new StoreElementComparator());
        // Sets the back-reference and parses the JSON-string fields of every element before the
        // list is handed out.
        setFieldsToStoreElements(storeElements, storeModel);

        return storeElements;
    }

    /*
     * FIELDS SETTER
     */

    private void setFieldsToStoreModel(@NonNull StoreModel storeModel, boolean loadStoreElements) {
        // With false, the model's element list is left as it was, possibly null.
        if (loadStoreElements)
            storeModel.setStoreElements(getStoreElementsForStoreModelFromDatabase(storeModel));
    }

    private void setFieldsToStoreElements(List<StoreElement> storeElements, StoreModel storeModel) {
        // Applies setFieldsToStoreElement to each element in sorted order.
        for (final StoreElement se : storeElements) {
            setFieldsToStoreElement(se, storeModel);
        }
    }

    private void setFieldsToStoreElement(StoreElement se, StoreModel storeModel) {
        // The back-reference is set first, then each parser fills a derived field only when that
        // field is still null, so calling this twice on the same element is harmless.
        se.setStoreModel(storeModel);

        extractImageFieldFromStoreElement(se);
        extractBannerFieldFromStoreElement(se);
        extractExtraFieldFromStoreElement(se);
    }

    /**
     * Turns the stored JSON string into a map. A blank or "null" string gives an empty map, so
     * callers never see null extra fields after this.
     */
    private void extractExtraFieldFromStoreElement(StoreElement se) {
        if (se.getExtraFields() == null) {
            if (!isEmptyField(se.getExtraFieldsString())) {
                se.setExtraFields(JSONUtils.dictionaryWithJSONString(se.getExtraFieldsString()));
            } else {
                se.setExtraFields(new HashMap<String, Object>());
            }
        }
    }

    /**
     * The image id list is parsed from its JSON array string, and a blank or "null" string yields
     * an empty list.
     */
    private void extractImageFieldFromStoreElement(StoreElement se) {
        if (se.getImageIdList() == null) {
            if (!isEmptyField(se.getImageIdsString())) {
                se.setImageIdList(JSONUtils.createListFromJsonArray(se.getImageIdsString()));
            } else {
                se.setImageIdList(new ArrayList<String>());
            }
        }
    }

    /**
     * Only Banner-render elements are touched. The cast relies on every element with that render
     * being a StoreElementBanner.
     */
    private void extractBannerFieldFromStoreElement(StoreElement se) {
        if (StoreElementRender.Banner.equals(se.getRender())) {
            StoreElementBanner sec = (StoreElementBanner) se;

            // Parallax ids are parsed once. An existing list is kept.
            if (sec.getParallaxElementIdList() == null) {
                if (!isEmptyField(sec.getParallaxElementIdsString())) {
                    sec.setParallaxElementIdList(JSONUtils.createListFromJsonArray(sec.getParallaxElementIdsString()));
                } else {
                    sec.setParallaxElementIdList(new ArrayList<String>());
                }
            }
        }
    }

    /**
     * Returns true when string is empty, or looks like null
     *
     * @param string
     */
    public boolean isEmptyField(String string) {
        // Treats null, "" and any casing of "null" as empty, so a stored "NULL" does not reach the
        // JSON parser. A string of spaces counts as not empty.
        return TextUtils.isEmpty(string) || string.equalsIgnoreCase("null");
    }

    /*
     * SAVE
     */

    /**
     * Save StoreModel to DB
     *
     * @param storeModel
     */
    private void saveStoreModel(StoreModel storeModel) {
        // Step 1 : Delete StoreElements of the StoreModel in Database
        deleteStoreElements(storeModel.getId());

        // Step 2 : Save StoreModel
        if (storeModel.isEmpty()) {
            // A model the entity reports as empty is only inserted when absent, so an existing row
            // is not overwritten. The returned object then replaces the local reference for the
            // element step below.
            StoreModel createResult = _storeKitDaoFactory.getStoreModelDao().createIfNotExists(storeModel);

            if (createResult != null) {
                storeModel = createResult;
            }
        } else {
            // A non-empty model is inserted or updated in place.
            _storeKitDaoFactory.getStoreModelDao().createOrUpdate(storeModel);
        }

        // Old elements were deleted in step 1. Here the current elements are split by concrete
        // type and each group goes to its own DAO.
        if (storeModel.getStoreElements() != null) {
            // divideStoreElements sorts the mixed list into per-type lists read by the getters
            // below.
            SpecificStoreElementsDivisor specificStoreElementDivisor = new SpecificStoreElementsDivisor(storeModel.getStoreElements()).divideStoreElements();

            _storeKitDaoFactory.getStoreElementBannerDao().createOrUpdate(specificStoreElementDivisor.getStoreElementBanners());
            _storeKitDaoFactory.getStoreElementListDao().createOrUpdate(specificStoreElementDivisor.getStoreElementLists());
            _storeKitDaoFactory.getStoreElementFeaturedItemDao().createOrUpdate(specificStoreElementDivisor.getStoreElementPager());
            _storeKitDaoFactory.getStoreElementNativeViewDao().createOrUpdate(specificStoreElementDivisor.getStoreElementNativeViews());
            _storeKitDaoFactory.getStoreElementVideoDao().createOrUpdate(specificStoreElementDivisor.getStoreElementVideos());
            _storeKitDaoFactory.getStoreElementHtmlWebDao().createOrUpdate(specificStoreElementDivisor.getStoreElementMediaBanner());
            _storeKitDaoFactory.getStoreElementGridDao().createOrUpdate(specificStoreElementDivisor.getStoreElementGrids());
            _storeKitDaoFactory.getStoreElementCardDao().createOrUpdate(specificStoreElementDivisor.getStoreElementCards());
        }
    }

    /**
     * Delete StoreElements of a StoreModel
     *
     * @param storeModelId
     */
    private void deleteStoreElements(String storeModelId) {
        // An empty id skips deletion entirely, since there is no model row to clear.
        if (!TextUtils.isEmpty(storeModelId)) {
            // Each element DAO deletes its own rows for this model, mirroring how
            // getStoreElementsForStoreModelFromDatabase reads them.
            for (StoreElementDaoInterface storeElementDaoInterface : _storeKitDaoFactory.getStoreElementDaoList()) {
                storeElementDaoInterface.deleteStoreElements(storeModelId);
            }
        }
    }

    /*
     * UTILS
     */

    private StoreModel transformStoreModelInfoToStoreModel(StoreModelInfo storeModelInfo) {
        // Copies the header fields into a new entity, and the elements are then built with a
        // reference to this same object.
        StoreModel storeModel = new StoreModel();

        storeModel.setId(storeModelInfo.getId());
        storeModel.setDisplayName(storeModelInfo.getDisplayName());
        storeModel.setDefault(storeModelInfo.getDefault());
        storeModel.setLocal(storeModelInfo.getLocale());
        storeModel.setHasLocalisationsSwitch(storeModelInfo.hasLocalisationsSwitch());
        // The key must be set for addStoreModelInCache to accept the model later.
        storeModel.setKey(storeModelInfo.getKey());

        /** Create StoreElements **/
        storeModel.setStoreElements(transformStoreElementInfoListToStoreElementList(storeModel, storeModelInfo.getStoreElementInfoList()));

        return storeModel;
    }

    /**
     * Transform List<StoreElementInfo> into List<StoreElement>
     *
     * @param storeElementInfoList
     */
    private List<StoreElement> transformStoreElementInfoListToStoreElementList(StoreModel storeModel, List<StoreElementInfo> storeElementInfoList) {
        // A null info list gives an empty, non-null element list.
        List<StoreElement> storeElementList = new ArrayList<StoreElement>();

        if (storeElementInfoList != null) {
            // Null infos and infos without a reference are dropped. For example, three infos where
            // one has an empty reference give two elements.
            for (StoreElementInfo storeElementInfo : storeElementInfoList) {
                // StoreElement necessary property reference, if empty we don't add
                // the StoreElement
                if (storeElementInfo != null && !TextUtils.isEmpty(storeElementInfo.getReference()))
                    storeElementList.add(_storeElementFactory.createStoreElementFromInfo(storeModel, storeElementInfo));
            }
        }

        return storeElementList;
    }

    /**
     * Builds the embed address from a bare id. An empty id still produces a URL ending in
     * "/embed/".
     */
    protected static String getYoutubeEmbededURL(String videoID) {
        return "https://www.youtube.com/embed/" + videoID;
    }

    protected static String fixYoutuBE(String url) {
        Matcher matcher = YOUTUBE_PATTERN.matcher(url);

        return matcher.matches() ? getYoutubeEmbededURL(matcher.group(2)) : url;
    }

    protected static String fixYoutuCOM(String url) {
        Matcher matcher = YOUTUCOM_PATTERN.matcher(url);

        return matcher.matches() ? getYoutubeEmbededURL(matcher.group(2)) : url;
    }

    /**
     * The short-link form is tried first. An embed URL it produces does not match the watch-page
     * pattern, so the second step leaves it unchanged.
     */
    protected static String fixVideoURL(String url) {
        return fixYoutuCOM(fixYoutuBE(url));
    }

    /**
     * Execute the runnable if the ConnectionHelper is initialized
     *
     * @param task
     */
    private void executeDPConnectionTask(final Runnable task) {
        // The task runs synchronously on the caller's thread, and only the helper's callback comes
        // back later.
        if (_connectionHelper.isInitialized()) {
            task.run();
        } else {
            // The exception is printed, not thrown. The caller carries on, and any listener it
            // registered stays waiting.
            new RuntimeException("ConnectionHelper not initialized :'( It should be initialized by the application").printStackTrace();
        }
    }

    /**
     * Checks if storeModelKey has already been requested recently
     *
     * @param storeModelKey
     */
    @Override
    public boolean hasStoreModelWithKeyAlreadyBeenRequested(@NonNull String storeModelKey) {
        // Uses the same null-locale task id as requestStoreModelWithKey, so it only reflects
        // requests made without a locale.
        return hasStoreModelWithKeyAlreadyBeenRequested(storeModelKey, null);
    }

    /**
     * Checks if storeModelKey has already been requested recently
     *
     * @param storeModelKey
     */
    @Override
    public boolean hasStoreModelWithKeyAlreadyBeenRequested(@NonNull String storeModelKey, @Nullable Locale storeModelLocale) {
        // Must build the id exactly as requestStoreModelWithKeyAndLocale does for the lookup to
        // hit.
        String taskId = getTaskId(storeModelKey, storeModelLocale);

        // Freshness is decided by the timer's isUpToDate for this id.
        return _storeModelRequestedList.isUpToDate(taskId);
    }

    /**
     * Checks if storeModelKey list has already been requested recently
     *
     * @param storeModelKey
     */
    @Override
    public boolean hasStoreModelListWithKeyAlreadyBeenRequested(@NonNull String storeModelKey) {
        // Key-only id, matching the one used by requestStoreModelListWithKey.
        String taskId = getTaskId(storeModelKey);

        // Reflects only list requests that returned at least one model, because empty results
        // never mark the id.
        return _storeModelLocalisationRequestedList.isUpToDate(taskId);
    }

    /**
     * Remove StoreModelCoordinatorListener in StoreModelDBServiceListener
     *
     * @param storeModelId
     * @param storeModelcoordinatorListener
     */
    @Override
    public void stopGetStoreModelWithKey(@NonNull String storeModelId, StoreModelCoordinatorListener storeModelcoordinatorListener) {
        // Passes a null locale, so it only detaches listeners from database reads started without
        // a locale.
        stopGetStoreModelWithKey(storeModelId, null, storeModelcoordinatorListener);
    }

    /**
     * Remove StoreModelCoordinatorListener in StoreModelDBServiceListener
     *
     * @param storeModelId
     * @param storeModelcoordinatorListener
     */
    @Override
    public void stopGetStoreModelWithKey(@NonNull String storeModelId, @Nullable Locale storeModelLocale, StoreModelCoordinatorListener storeModelcoordinatorListener) {
        // Only the listener is detached. The AsyncTask keeps running and still clears its running
        // flag and map entry when it finishes.
        String taskId = getTaskId(storeModelId, storeModelLocale);

        List<StoreModelCoordinatorListener> storeModelServiceListenerList = _storeModelDBServiceListener.get(taskId);
        if (storeModelServiceListenerList != null) {
            // Removing a listener that is not registered has no effect.
            storeModelServiceListenerList.remove(storeModelcoordinatorListener);
        }
    }

    /**
     * Remove StoreModelCoordinatorListener in StoreModelRequestServiceListener
     *
     * @param storeModelId
     * @param storeModelcoordinatorListener
     */
    @Override
    public void stopRequestStoreModelWithKey(@NonNull String storeModelId, StoreModelCoordinatorListener storeModelcoordinatorListener) {
        stopRequestStoreModelWithKey(storeModelId, null, storeModelcoordinatorListener);
    }

    /**
     * Remove StoreModelCoordinatorListener in StoreModelRequestServiceListener
     *
     * @param storeModelId
     * @param storeModelcoordinatorListener
     */
    @Override
    public void stopRequestStoreModelWithKey(@NonNull String storeModelId, @Nullable Locale storeModelLocale, StoreModelCoordinatorListener storeModelcoordinatorListener) {
        // The network request is not cancelled. Remaining listeners are still notified and the
        // running flag is still cleared.
        String taskId = getTaskId(storeModelId, storeModelLocale);

        List<StoreModelCoordinatorListener> storeModelServiceListenerList = _storeModelRequestServiceListener.get(taskId);
        if (storeModelServiceListenerList != null) {
            storeModelServiceListenerList.remove(storeModelcoordinatorListener);
        }
    }

    /**
     * Remove StoreModelCoordinatorListener in StoreModelLocalisationDBServiceListener
     *
     * @param storeModelId
     * @param storeModelcoordinatorListener
     */
    @Override
    public void stopGetStoreModelListWithKey(@NonNull String storeModelId, StoreModelCoordinatorListener storeModelcoordinatorListener) {
        // Detaches from the database list pipeline, whose ids are the key alone.
        String taskId = getTaskId(storeModelId);

        List<StoreModelCoordinatorListener> storeModelServiceListenerList = _storeModelLocalisationDBServiceListener.get(taskId);
        if (storeModelServiceListenerList != null) {
            storeModelServiceListenerList.remove(storeModelcoordinatorListener);
        }
    }

    /**
     * Remove StoreModelCoordinatorListener in StoreModelLocalisationRequestServiceListener
     *
     * @param storeModelId
     * @param storeModelcoordinatorListener
     */
    @Override
    public void stopRequestStoreModelListWithKey(@NonNull String storeModelId, StoreModelCoordinatorListener storeModelcoordinatorListener) {
        // Detaches from the localisation-list network pipeline without stopping the request.
        String taskId = getTaskId(storeModelId);

        List<StoreModelCoordinatorListener> storeModelServiceListenerList = _storeModelLocalisationRequestServiceListener.get(taskId);
        if (storeModelServiceListenerList != null) {
            storeModelServiceListenerList.remove(storeModelcoordinatorListener);
        }
    }

    /**
     * Return a unique TaskId for a Service
     *
     * @param objItems
     */
    private String getTaskId(Object... objItems) {
        // List tasks pass only the key, and single-model tasks pass the key and locale. Their ids
        // are stored in separate maps, so the two kinds never interfere.
        return StringUtils.join(objItems, " ");
    }
}
