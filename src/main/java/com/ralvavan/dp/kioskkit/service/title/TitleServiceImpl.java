/*
 * Serves kiosk titles, and some issue lookups, to callers through two styles of asynchronous API,
 * both built on KioskKitController. The get* methods read the local database on an AsyncTask. The
 * request* methods call the remote service and write what they receive into the same in-memory
 * caches, under the same keys, so that a later get* call can answer from memory. Each kind of
 * query keeps a per-key list of waiting listeners and a per-key in-flight marker, so concurrent
 * callers with the same key share one task and are all notified when it ends. The stop* methods
 * detach a listener, the has* methods consult request timers and the invalidate* methods clear
 * them. The retrieve* methods instead build a Scheduler Job with database, web-service and notify
 * steps, keyed by a task id and driven by caller flags.
 */
package com.ralvavan.dp.kioskkit.service.title;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.listener.title.AllTitlesListener;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.connection.model.TitleInfo;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitCategoriesListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitIssueAndSourceListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitIssuesListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitTitleListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitTitlesSearchListener;
import com.ralvavan.dp.kioskkit.listener.callbacks.CallbackByIDs;
import com.ralvavan.dp.kioskkit.listener.callbacks.CallbackLimited;
import com.ralvavan.dp.kioskkit.listener.callbacks.CallbackSearch;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.model.comparator.ComparatorCriteria;
import com.ralvavan.dp.kioskkit.model.comparator.ComparatorUtil;
import com.ralvavan.dp.kioskkit.model.comparator.TitleComparator;
import com.ralvavan.dp.kioskkit.service.Scheduler;
import com.ralvavan.dp.kioskkit.service.title.interfaces.TitleServiceInterface;
import com.ralvavan.dp.kioskkit.service.title.listener.TitleServiceListener;
import com.ralvavan.utils.StringUtils;
import com.ralvavan.utils.cache.CacheRequestTimer;
import com.ralvavan.utils.cache.CacheService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class TitleServiceImpl implements TitleServiceInterface {

    private static final String TAG = "TitleServiceImpl";

    /**
     * Key prefix shared by getAllTitles, stopGetAllTitles and the database key that
     * requestAllTitles computes after a successful fetch, so all three address the same entry in
     * _allTitlesQueriesCache and _allTitlesDBServiceListener.
     */
    private static final String GET_ALL_TITLES_METHOD_NAME = "getAllTitles";
    /**
     * Key prefix for requestAllTitles, stopRequestAllTitles and hasAllTitleAlreadyBeenRequested.
     * It keeps network keys apart from the GET_ALL_TITLES_METHOD_NAME database keys, even when the
     * other parameters match.
     */
    private static final String REQUEST_ALL_TITLES_METHOD_NAME = "requestAllTitles";

    /**
     * Single entry point for every database read and network request made by this service;
     * obtained once in the constructor from the application context.
     */
    private KioskKitController _kkController;

    private Context _context;

    /**
     * Title objects by title id, shared by every query path. The id-list caches below store only
     * ids and resolve them through this cache, so a query counts as fully cached only while all of
     * its titles are still here.
     */
    private CacheService<String, Title> _titlesCache;
    /**
     * Lists of title ids per query key for the category, all-titles and search queries. Both the
     * database tasks and the successful network callbacks write them.
     */
    private CacheService<String, List<String>> _titlesFromCategoryQueriesCache;
    private CacheService<String, List<String>> _allTitlesQueriesCache;
    private CacheService<String, List<String>> _titlesWithTermQueriesCache;

    /**
     * Keys whose database AsyncTask is in flight, one list per query kind. A key is added before
     * execute and removed in onPostExecute, so a second caller with the same key only registers
     * its listener.
     */
    private List<String> _titleDBIsRunning;
    private List<String> _titlesFromCategoryDBIsRunning;
    private List<String> _allTitlesDBIsRunning;
    private List<String> _titlesWithTermDBIsRunning;

    /**
     * Keys whose network request is in flight. Single-id and list lookups share
     * _titleRequestIsRunning, so their keys live side by side in one list.
     */
    private List<String> _titleRequestIsRunning;
    private List<String> _titlesFromCategoryRequestIsRunning;
    private List<String> _allTitlesRequestIsRunning;
    private List<String> _titlesWithTermRequestIsRunning;

    /**
     * Records keys whose network request finished with NoError. The has*AlreadyBeenRequested
     * methods query them through isUpToDate, and invalidateRequestCache clears them.
     */
    private CacheRequestTimer<String> _titleRequestedList;
    private CacheRequestTimer<String> _titlesFromCategoryRequestedList;
    private CacheRequestTimer<String> _allTitlesRequestedList;
    private CacheRequestTimer<String> _titlesWithTermRequestedList;

    /**
     * Listeners waiting on a database task, per key. Each CopyOnWriteArrayList lets a listener be
     * removed by a stop* call while a notify loop is iterating, because the loop walks a snapshot.
     * The whole entry is removed once it has been notified.
     */
    private HashMap<String, CopyOnWriteArrayList<TitleServiceListener>> _titleDBServiceListener;
    private HashMap<String, CopyOnWriteArrayList<TitleServiceListener>> _titlesFromCategoryDBServiceListener;
    private HashMap<String, CopyOnWriteArrayList<TitleServiceListener>> _allTitlesDBServiceListener;
    private HashMap<String, CopyOnWriteArrayList<TitleServiceListener>> _titlesWithTermDBServiceListener;

    /**
     * Listeners waiting on a network request, per key, with the same lifecycle as the database
     * maps. getTitleWithId and getTitleWithIds both use _titleRequestServiceListener's database
     * twin _titleDBServiceListener, and both request methods use this map.
     */
    private HashMap<String, CopyOnWriteArrayList<TitleServiceListener>> _titleRequestServiceListener;
    private HashMap<String, CopyOnWriteArrayList<TitleServiceListener>> _titlesFromCategoryRequestServiceListener;
    private HashMap<String, CopyOnWriteArrayList<TitleServiceListener>> _allTitlesRequestServiceListener;
    private HashMap<String, CopyOnWriteArrayList<TitleServiceListener>> _titlesWithTermRequestServiceListener;

    /**
     * One Scheduler per retrieve* method. Each one receives Jobs keyed by a task id string
     * together with the caller's flags and callback.
     */
    Scheduler<CallbackLimited<Title>, List<Title>> _retrieveTitlesScheduler = new Scheduler<>();
    Scheduler<CallbackSearch<Title>, List<Title>> _retrieveTitlesBySearchTermScheduler = new Scheduler<>();
    Scheduler<CallbackByIDs<Title>, List<Title>> _retrieveTitlesInCategoryScheduler = new Scheduler<>();
    Scheduler<CallbackByIDs<Issue>, List<Issue>> _retrieveLatestIssuesForTitleIDScheduler = new Scheduler<>();
    Scheduler<CallbackByIDs<Issue>, List<Issue>> _retrieveIssuesAndSourcesForTitleIDScheduler = new Scheduler<>();
    Scheduler<CallbackByIDs<Title>, List<Title>> _retrieveTitlesByIDScheduler = new Scheduler<>();
    Scheduler<CallbackByIDs<Title>, List<Title>> _retrieveTitlesForBundleIDScheduler = new Scheduler<>();

    /**
     * Construct a TitleService.
     */
    public TitleServiceImpl(Context applicationContext) {
        super();
        _context = applicationContext;
        // The context is stored and also used to look up the shared KioskKitController instance,
        // which every method below dereferences without a null check.
        _kkController = KioskKitController.getInstance(_context);

        // The title-object cache is built with 100 and each per-query id-list cache with 10, so
        // title objects and query results are sized independently.
        _titlesCache = new CacheService<>(100);
        _titlesFromCategoryQueriesCache = new CacheService<>(10);
        _allTitlesQueriesCache = new CacheService<>(10);
        _titlesWithTermQueriesCache = new CacheService<>(10);

        // Every tracking list and listener map starts empty. Nothing is seeded, so the first call
        // for any key always starts a task.
        _titleDBIsRunning = new ArrayList<>();
        _titlesFromCategoryDBIsRunning = new ArrayList<>();
        _allTitlesDBIsRunning = new ArrayList<>();
        _titlesWithTermDBIsRunning = new ArrayList<>();

        _titleRequestIsRunning = new ArrayList<>();
        _titlesFromCategoryRequestIsRunning = new ArrayList<>();
        _allTitlesRequestIsRunning = new ArrayList<>();
        _titlesWithTermRequestIsRunning = new ArrayList<>();

        _titleRequestedList = new CacheRequestTimer<>();
        _titlesFromCategoryRequestedList = new CacheRequestTimer<>();
        _allTitlesRequestedList = new CacheRequestTimer<>();
        _titlesWithTermRequestedList = new CacheRequestTimer<>();

        _titleDBServiceListener = new HashMap<>();
        _titlesFromCategoryDBServiceListener = new HashMap<>();
        _allTitlesDBServiceListener = new HashMap<>();
        _titlesWithTermDBServiceListener = new HashMap<>();

        _titleRequestServiceListener = new HashMap<>();
        _titlesFromCategoryRequestServiceListener = new HashMap<>();
        _allTitlesRequestServiceListener = new HashMap<>();
        _titlesWithTermRequestServiceListener = new HashMap<>();
    }

    //region----------------------------------------------------- TITLE SERVICE ASYNC API -----------------------------------------------------//

    @Override
    public void getTitleWithId(@NonNull final String titleId, final TitleServiceListener titleServiceListener) {

        // The key joins the title id with the user's encrypted mail, so the same id requested
        // under a different user gets its own listener list and running marker.
        final String taskId = getTaskId(titleId, _kkController.getUserData().getCryptedMail());

        // A cache hit answers synchronously on the calling thread, and a null listener is then
        // skipped. Only a miss goes through the shared database task.
        final Title title = _titlesCache.get(titleId);
        if (title == null) {

            CopyOnWriteArrayList<TitleServiceListener> titleServiceListenerList;
            // Creates the listener list for this key on first use. contains() keeps the same
            // listener from being registered twice when a caller repeats the call while the task
            // is still pending.
            titleServiceListenerList = _titleDBServiceListener.get(taskId);
            if (titleServiceListenerList == null) {
                titleServiceListenerList = new CopyOnWriteArrayList<>();
                _titleDBServiceListener.put(taskId, titleServiceListenerList);
            }
            if (!titleServiceListenerList.contains(titleServiceListener)) {
                titleServiceListenerList.add(titleServiceListener);
            }

            // Sampled before the task is built. If a task for this key is already running, the new
            // AsyncTask object is created but never executed, and this caller is served by the
            // running task's onPostExecute.
            final boolean isRunning = _titleDBIsRunning.contains(taskId);

            final AsyncTask<Void, Void, Void> newAt = new AsyncTask<Void, Void, Void>() {

                private Title _title;

                @Override
                protected Void doInBackground(Void... params) {
                    // The cache is checked again in the background, since another path may have
                    // stored the title after the caller's check. On a miss the controller result
                    // is stored as returned, including a null.
                    _title = _titlesCache.get(titleId);
                    if (_title == null) {
                        _title = _kkController.getTitleWithId(titleId);
                        _titlesCache.put(titleId, _title);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // Runs after doInBackground on the thread AsyncTask posts results to. It reads
                    // the listener list at this moment, so listeners added while the task ran are
                    // notified and those removed by stopGetTitleWithId are not.
                    List<TitleServiceListener> titleServiceListenerList = _titleDBServiceListener.get(taskId);
                    if (titleServiceListenerList != null) {
                        for (int i = 0; i < titleServiceListenerList.size(); i++) {
                            final TitleServiceListener listener = titleServiceListenerList.get(i);
                            if (listener != null) {
                                listener.onRequestTitleGot(_title, null);
                            }
                        }
                        // The listeners are dropped before the running marker is cleared. The next
                        // call for this key then starts from an empty list with a new task.
                        _titleDBServiceListener.remove(taskId);
                    }
                    _titleDBIsRunning.remove(taskId);
                }

            };

            // Only the first caller for a key marks it running and executes the task. The marker
            // is removed in onPostExecute.
            if (!isRunning) {
                _titleDBIsRunning.add(taskId);
                newAt.execute();
            }

        } else if (titleServiceListener != null) {
            // Cache hit: the title goes straight to the single caller with a null error, with no
            // entry in the listener map.
            titleServiceListener.onRequestTitleGot(title, null);
        }
    }

    @Override
    public void getTitleWithIds(@NonNull final List<String> titleIdList, final TitleServiceListener titleServiceListener) {

        // The key is built from the list object and the user mail. It shares
        // _titleDBServiceListener and _titleDBIsRunning with getTitleWithId, so the two methods'
        // keys only differ by how the first item renders.
        final String taskId = getTaskId(titleIdList, _kkController.getUserData().getCryptedMail());

        // A cache hit needs every requested id to resolve. For example, ids [a, b, c] with only a
        // and c cached give 2 titles against 3 ids, so the database path runs for all of them.
        List<Title> titleList = getTitleListFromCache(titleIdList);
        if (titleList != null && titleList.size() == titleIdList.size()) {
            if (titleServiceListener != null) {
                titleServiceListener.onRequestTitlesGot(titleList, null);
            }
        } else {

            CopyOnWriteArrayList<TitleServiceListener> titleServiceListenerList;
            titleServiceListenerList = _titleDBServiceListener.get(taskId);
            if (titleServiceListenerList == null) {
                titleServiceListenerList = new CopyOnWriteArrayList<>();
                _titleDBServiceListener.put(taskId, titleServiceListenerList);
            }
            if (!titleServiceListenerList.contains(titleServiceListener)) {
                titleServiceListenerList.add(titleServiceListener);
            }

            // The rest follows getTitleWithId: register the listener, then execute only if no task
            // for this key is running.
            final boolean isRunning = _titleDBIsRunning.contains(taskId);

            final AsyncTask<Void, Void, Void> newAt = new AsyncTask<Void, Void, Void>() {

                private List<Title> _titleList = new ArrayList<>();

                @Override
                protected Void doInBackground(Void... params) {
                    // Fills _titleList from the cache and then the database for the missing ids,
                    // and sorts it by creation date and then by name.
                    setTitleListFromTitleIdsFromDBAndCache(titleIdList, _titleList);
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    List<TitleServiceListener> titleServiceListenerList = _titleDBServiceListener.get(taskId);
                    if (titleServiceListenerList != null) {
                        for (TitleServiceListener titleServiceListener : titleServiceListenerList) {
                            if (titleServiceListener != null) {
                                titleServiceListener.onRequestTitlesGot(_titleList, null);
                            }
                        }
                        _titleDBServiceListener.remove(taskId);
                    }
                    _titleDBIsRunning.remove(taskId);
                }

            };

            if (!isRunning) {
                _titleDBIsRunning.add(taskId);
                newAt.execute();
            }
        }
    }

    @Override
    public void getAllTitles(final TitleServiceListener titleServiceListener){
        // Default form: no purchase filter and -1 for limit and offset, which only shape the key
        // because the unfiltered database read takes no limit.
        getAllTitles(false,-1L,-1L, titleServiceListener);
    }

    @Override
    public void getAllTitles(final boolean titlesWithPurchasesOnly, final Long limit, final Long offset, final TitleServiceListener titleServiceListener) {

        String taskId;
        // Purchase-filtered queries also include a false flag and the user mail in the key. This
        // is the same shape requestAllTitles builds for its database key, so a successful network
        // fetch fills the entry this method reads.
        if(titlesWithPurchasesOnly){
            taskId = getTaskId(GET_ALL_TITLES_METHOD_NAME, titlesWithPurchasesOnly, limit, offset, !titlesWithPurchasesOnly, _kkController.getUserData().getCryptedMail());
        }else{
            taskId = getTaskId(GET_ALL_TITLES_METHOD_NAME, titlesWithPurchasesOnly, limit, offset);
        }
        final String queryTaskId = taskId;

        // The null check below separates a cache miss from an empty cached result. For a miss,
        // getTitleListFromCache(null) returns an empty list, while a cached empty id list gives 0
        // titles for 0 ids and counts as a hit.
        List<String> titleIds = _allTitlesQueriesCache.get(taskId);
        List<Title> titleList = getTitleListFromCache(titleIds);

        // A hit also requires every id to still resolve in _titlesCache. If one has been dropped,
        // the full database path runs.
        if (titleIds != null && titleList.size() == titleIds.size()) {
            if (titleServiceListener != null) {
                titleServiceListener.onRequestTitlesGot(titleList, null);
            }
        } else {

            CopyOnWriteArrayList<TitleServiceListener> titleServiceListenerList;
            titleServiceListenerList = _allTitlesDBServiceListener.get(queryTaskId);
            if (titleServiceListenerList == null) {
                titleServiceListenerList = new CopyOnWriteArrayList<>();
                _allTitlesDBServiceListener.put(queryTaskId, titleServiceListenerList);
            }
            if (!titleServiceListenerList.contains(titleServiceListener)) {
                titleServiceListenerList.add(titleServiceListener);
            }

            final boolean isRunning = _allTitlesDBIsRunning.contains(queryTaskId);

            final AsyncTask<Void, Void, Void> newAt = new AsyncTask<Void, Void, Void>() {

                private List<Title> _titleList = new ArrayList<>();

                @Override
                protected Void doInBackground(Void... params) {
                    // Checked again in the background because the caller's check may be stale. A
                    // cached id list is resolved through setTitleListFromTitleIdsFromDBAndCache,
                    // and a missing one triggers a fresh controller read.
                    List<String> titleIds = _allTitlesQueriesCache.get(queryTaskId);
                    if (titleIds == null) {
                        if(titlesWithPurchasesOnly){
                            // With the purchase filter, limit and offset go to the controller.
                            // Without it, getTitles() takes no limit, so the whole set is read and
                            // cached under this key.
                            _titleList = _kkController.getTitlesWithPurchases(limit, offset);
                        }else{
                            _titleList = _kkController.getTitles();
                        }
                        titleIds = new ArrayList<>();
                        for (Title title : _titleList) {
                            titleIds.add(title.getId());
                            _titlesCache.put(title.getId(), title);
                        }
                        // Each fetched title is stored by id and the id list is stored under the
                        // query key, so the next call with the same parameters can answer
                        // synchronously.
                        _allTitlesQueriesCache.put(queryTaskId, titleIds);
                    } else {
                        setTitleListFromTitleIdsFromDBAndCache(titleIds, _titleList);
                    }

                    // Both branches end with a sort by name, overriding the creation-date order
                    // that setTitleListFromTitleIdsFromDBAndCache applied on the cached-id branch.
                    if (!_titleList.isEmpty()) {
                        Collections.sort(_titleList, ComparatorUtil.getComparator(new ComparatorCriteria(TitleComparator.NAME_SORT)));
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    List<TitleServiceListener> titleServiceListenerList = _allTitlesDBServiceListener.get(queryTaskId);
                    if (titleServiceListenerList != null) {
                        for (TitleServiceListener titleServiceListener : titleServiceListenerList) {
                            if (titleServiceListener != null) {
                                titleServiceListener.onRequestTitlesGot(_titleList, null);
                            }
                        }
                        _allTitlesDBServiceListener.remove(queryTaskId);
                    }
                    _allTitlesDBIsRunning.remove(queryTaskId);
                }

            };

            if (!isRunning) {
                // taskId and queryTaskId hold the same string, so the marker added here is the one
                // onPostExecute removes.
                _allTitlesDBIsRunning.add(taskId);
                newAt.execute();
            }
        }
    }

    @Override
    public void getTitlesForCategory(@NonNull final String categoryId, Map<String, Object> issueFields, int offset, final int limit, boolean getCategories, final TitleServiceListener titleServiceListener) {

        // The key is only the category id and the limit. Calls that differ in offset, issueFields
        // or getCategories share one cache entry and one pending task, and those arguments are not
        // passed to the database read.
        final String taskId = getTaskId(categoryId, limit);

        // requestTitlesForCategory writes this cache under the same key, so a successful network
        // fetch makes the next call here a synchronous hit.
        List<String> titleIds = _titlesFromCategoryQueriesCache.get(taskId);
        List<Title> titleList = getTitleListFromCache(titleIds);

        if (titleIds != null && titleList.size() == titleIds.size()) {
            if (titleServiceListener != null) {
                titleServiceListener.onRequestTitlesGot(titleList, null);
            }
        } else {

            CopyOnWriteArrayList<TitleServiceListener> titleServiceListenerList;
            titleServiceListenerList = _titlesFromCategoryDBServiceListener.get(taskId);
            if (titleServiceListenerList == null) {
                titleServiceListenerList = new CopyOnWriteArrayList<>();
                _titlesFromCategoryDBServiceListener.put(taskId, titleServiceListenerList);
            }
            if (!titleServiceListenerList.contains(titleServiceListener)) {
                titleServiceListenerList.add(titleServiceListener);
            }

            final boolean isRunning = _titlesFromCategoryDBIsRunning.contains(taskId);

            final AsyncTask<Void, Void, Void> newAt = new AsyncTask<Void, Void, Void>() {

                private List<Title> _titleList = new ArrayList<>();

                @Override
                protected Void doInBackground(Void... params) {
                    // On a miss the id list comes from the category's database query and is cached
                    // before it is resolved. Both branches then resolve without the default sort,
                    // so titles come back in the database's id order.
                    List<String> titleIds = _titlesFromCategoryQueriesCache.get(taskId);
                    if (titleIds == null) {
                        titleIds = _kkController.getTitlesIdsForCategoryFromDatabase(categoryId, limit);
                        _titlesFromCategoryQueriesCache.put(taskId, titleIds);
                        setTitleListFromTitleIdsFromDBAndCache(titleIds, _titleList, false);
                    } else {
                        setTitleListFromTitleIdsFromDBAndCache(titleIds, _titleList, false);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    List<TitleServiceListener> titleServiceListenerList = _titlesFromCategoryDBServiceListener.get(taskId);
                    if (titleServiceListenerList != null) {
                        for (TitleServiceListener titleServiceListener : titleServiceListenerList) {
                            if (titleServiceListener != null) {
                                titleServiceListener.onRequestTitlesGot(_titleList, null);
                            }
                        }
                        _titlesFromCategoryDBServiceListener.remove(taskId);
                    }
                    _titlesFromCategoryDBIsRunning.remove(taskId);
                }

            };

            if (!isRunning) {
                _titlesFromCategoryDBIsRunning.add(taskId);
                newAt.execute();
            }
        }
    }

    /**
     * Resolves ids to cached titles, skipping any that are missing. A null list gives an empty
     * list, and the result is never null, so callers compare its size with the id count to detect
     * a full hit.
     */
    public List<Title> getTitleListFromCache(List<String> titleIds) {
        List<Title> titleList = new ArrayList<>();
        if (titleIds != null) {
            for (String titleId : titleIds) {
                Title title = _titlesCache.get(titleId);
                if (title != null) {
                    titleList.add(title);
                }
            }
        }
        return titleList;
    }

    @Override
    public void getTitlesWithSearchTerm(final String searchTerms, final Map<String, Object> titleFields, final TitleServiceListener titleServiceListener) {

        // No synchronous cache check is done here. Every call goes through the background task,
        // which consults _titlesWithTermQueriesCache itself. The key's titleFields part only
        // separates cache entries, since the local search receives the terms alone.
        final String taskId = getTaskId(searchTerms, titleFields);

        CopyOnWriteArrayList<TitleServiceListener> titleServiceListenerList;
        titleServiceListenerList = _titlesWithTermDBServiceListener.get(taskId);
        if (titleServiceListenerList == null) {
            titleServiceListenerList = new CopyOnWriteArrayList<>();
            _titlesWithTermDBServiceListener.put(taskId, titleServiceListenerList);
        }
        if (!titleServiceListenerList.contains(titleServiceListener)) {
            titleServiceListenerList.add(titleServiceListener);
        }

        final boolean isRunning = _titlesWithTermDBIsRunning.contains(taskId);

        final AsyncTask<Void, Void, Void> newAt = new AsyncTask<Void, Void, Void>() {

            private List<Title> _titlesList;

            @Override
            protected Void doInBackground(Void... params) {
                // A cached id list is resolved with the default creation-date and name sort. A
                // fresh local search keeps the controller's order and caches both the titles and
                // their ids.
                List<String> titleIds = _titlesWithTermQueriesCache.get(taskId);
                if (titleIds == null) {
                    _titlesList = _kkController.performLocalTitleSearchWithTerm(searchTerms);
                    titleIds = new ArrayList<>();
                    for (Title title : _titlesList) {
                        titleIds.add(title.getId());
                        _titlesCache.put(title.getId(), title);
                    }
                    _titlesWithTermQueriesCache.put(taskId, titleIds);
                } else {
                    _titlesList = new ArrayList<>();
                    setTitleListFromTitleIdsFromDBAndCache(titleIds, _titlesList);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                List<TitleServiceListener> titleServiceListenerList = _titlesWithTermDBServiceListener.get(taskId);
                if (titleServiceListenerList != null) {
                    for (TitleServiceListener titleServiceListener : titleServiceListenerList) {
                        if (titleServiceListener != null) {
                            titleServiceListener.onRequestTitlesGot(_titlesList, null);
                        }
                    }
                    _titlesWithTermDBServiceListener.remove(taskId);
                }
                _titlesWithTermDBIsRunning.remove(taskId);
            }

        };

        if (!isRunning) {
            _titlesWithTermDBIsRunning.add(taskId);
            newAt.execute();
        }
    }

    /**
     * Convenience form that applies the default creation-date and name sort.
     */
    private void setTitleListFromTitleIdsFromDBAndCache(List<String> titleIds, List<Title> titleList) {
        setTitleListFromTitleIdsFromDBAndCache(titleIds, titleList, true);
    }

    /**
     * Appends to the caller's titleList and does not clear it first, so callers pass a fresh list.
     * Cached titles come first and the rest are fetched from the database in one call, which is
     * then either sorted or put back into the order of titleIds.
     */
    private void setTitleListFromTitleIdsFromDBAndCache(List<String> titleIds, List<Title> titleList, boolean applyDefaultSort) {

        // A HashSet removes duplicate ids, so each missing title is asked for once in the database
        // call.
        Set<String> titleIdsListNotInCache = new HashSet<>();
        for (String titleId : titleIds) {

            Title title = _titlesCache.get(titleId);
            if (title != null) {
                titleList.add(title);
            } else {
                titleIdsListNotInCache.add(titleId);
            }
        }

        List<Title> titleListFromDB;
        // Without the default sort the two-argument controller call is used with null as its
        // second argument. With the sort, the single-argument form is used.
        if (!applyDefaultSort) {
            titleListFromDB = _kkController.getTitlesWithIds(titleIdsListNotInCache, null);
        } else {
            titleListFromDB = _kkController.getTitlesWithIds(titleIdsListNotInCache);
        }

        // Database results are stored in the title cache before they are merged, so later
        // cache-only lookups find them.
        for (Title titleFromDB : titleListFromDB) {
            _titlesCache.put(titleFromDB.getId(), titleFromDB);
        }

        titleList.addAll(titleListFromDB);
        if (titleList != null) {
            // The default sort orders by creation date first and then by name, for ids whose
            // cached and database titles arrive in no useful order.
            if (applyDefaultSort) {
                Collections.sort(titleList, ComparatorUtil.getComparator(new ComparatorCriteria(TitleComparator.CREATION_DATE_SORT, false), new ComparatorCriteria(TitleComparator.NAME_SORT, true)));
            } else {
                // Rebuilds titleList in the order of titleIds. For example, ids [b, a, c] with a
                // cached and the database returning [c, b] give [a, c, b], then [b, a, c]. Ids
                // with no title are dropped, and each comparison needs a non-null title id.
                List<Title> titleListCopy = new ArrayList<>();
                titleListCopy.addAll(titleList);
                titleList.clear();
                for (int i = 0; i < titleIds.size(); i++) {
                    for (int j = 0; j < titleListCopy.size(); j++) {
                        if (titleListCopy.get(j).getId().equals(titleIds.get(i))) {
                            titleList.add(titleListCopy.get(j));
                        }
                    }
                }
            }
        }
    }

    @Override
    public void requestTitleWithId(final String titleId, final TitleServiceListener titleServiceListener) {

        // The key matches getTitleWithId's key shape but lives in the network maps.
        // hasTitleAlreadyBeenRequested recomputes it to read the timer.
        final String taskId = getTaskId(titleId, _kkController.getUserData().getCryptedMail());

        CopyOnWriteArrayList<TitleServiceListener> titleServiceListenerList;
        titleServiceListenerList = _titleRequestServiceListener.get(taskId);
        if (titleServiceListenerList == null) {
            titleServiceListenerList = new CopyOnWriteArrayList<>();
            _titleRequestServiceListener.put(taskId, titleServiceListenerList);
        }
        if (!titleServiceListenerList.contains(titleServiceListener)) {
            titleServiceListenerList.add(titleServiceListener);
        }

        final boolean isRunning = _titleRequestIsRunning.contains(taskId);

        // The task runs synchronously on the calling thread through run(), not on a background
        // thread. Any asynchrony comes from the controller call.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // The title id is passed to the controller's requestTitleByBundleId. Only
                // onTitleUpdated completes this request, and the list callback does nothing.
                _kkController.requestTitleByBundleId(titleId, new KioskKitTitleListener() {
                    @Override
                    public void onTitleUpdated(Title title, ConnectionError connectionError) {

                        // The error object is dereferenced without a null check, so the controller
                        // must always supply one. Only NoError caches the title and marks the key
                        // in _titleRequestedList, while listeners are told of every outcome.
                        if (connectionError.getType() == ConnectionError.ConnectionErrorType.NoError) {
                            _titlesCache.put(titleId, title);
                            _titleRequestedList.add(taskId);
                        }

                        // Notifies and drops this key's listeners, then clears its running marker,
                        // so a repeat call starts a fresh request.
                        List<TitleServiceListener> titleServiceListenerList = _titleRequestServiceListener.get(taskId);
                        if (titleServiceListenerList != null) {
                            for (TitleServiceListener titleServiceListener : titleServiceListenerList) {
                                if (titleServiceListener != null) {
                                    titleServiceListener.onRequestTitleGot(title, connectionError);
                                }
                            }
                            _titleRequestServiceListener.remove(taskId);
                        }
                        _titleRequestIsRunning.remove(taskId);
                    }

                    @Override
                    public void onTitlesUpdated(List<Title> titles, ConnectionError connectionError) {
                        // Do nothing here.
                    }
                });
            }
        };

        if (!isRunning) {
            _titleRequestIsRunning.add(taskId);
            task.run();
        }
    }

    @Override
    public void requestTitleWithIds(@NonNull final List<String> titleIdList, final TitleServiceListener titleServiceListener) {

        // Shares _titleRequestServiceListener and _titleRequestIsRunning with requestTitleWithId,
        // with a key built from the whole id list.
        final String taskId = getTaskId(titleIdList, _kkController.getUserData().getCryptedMail());

        CopyOnWriteArrayList<TitleServiceListener> titleServiceListenerList;
        titleServiceListenerList = _titleRequestServiceListener.get(taskId);
        if (titleServiceListenerList == null) {
            titleServiceListenerList = new CopyOnWriteArrayList<>();
            _titleRequestServiceListener.put(taskId, titleServiceListenerList);
        }
        if (!titleServiceListenerList.contains(titleServiceListener)) {
            titleServiceListenerList.add(titleServiceListener);
        }

        final boolean isRunning = _titleRequestIsRunning.contains(taskId);

        Runnable task = new Runnable() {
            @Override
            public void run() {

                // The whole default title set is fetched through requestAllTitles, which also
                // caches it and records that query. This method then keeps only the requested ids.
                requestAllTitles(false, -1, -1, true, new TitleServiceListener() {
                    @Override
                    public void onRequestTitleGot(@Nullable Title title, @Nullable ConnectionError error) {
                    }

                    @Override
                    public void onRequestTitlesGot(@NonNull List<Title> titles, @Nullable ConnectionError error) {

                        // Removing titles which are not required
                        Iterator<Title> iterator = titles.iterator();
                        // titles is filtered in place. titleIdList.contains is a linear scan, so
                        // the cost grows with the product of the two list sizes.
                        while (iterator.hasNext()) {
                            Title title = iterator.next();

                            if (!titleIdList.contains(title.getId())) {
                                iterator.remove();
                            }
                        }

                        // The filtered list and the original error go to every listener waiting on
                        // this key, whether or not the fetch succeeded.
                        List<TitleServiceListener> titleServiceListenerList = _titleRequestServiceListener.get(taskId);
                        if (titleServiceListenerList != null) {
                            for (TitleServiceListener titleServiceListener : titleServiceListenerList) {
                                if (titleServiceListener != null) {
                                    titleServiceListener.onRequestTitlesGot(titles, error);
                                }
                            }
                            _titleRequestServiceListener.remove(taskId);
                        }
                        _titleRequestIsRunning.remove(taskId);
                    }
                });
            }
        };

        if (!isRunning) {
            _titleRequestIsRunning.add(taskId);
            task.run();
        }
    }

    @Override
    public void requestAllTitles(final TitleServiceListener titleServiceListener){
        // Default form: no purchase filter, -1 limit and offset, and clearDifferences true.
        // stopRequestAllTitles and hasAllTitleAlreadyBeenRequested use the same defaults, so their
        // keys match.
        requestAllTitles(false,-1,-1,true,titleServiceListener);
    }

    @Override
    public void requestAllTitles(final boolean titlesWithPurchasesOnly, final int limit, final int offset, final boolean clearDifferences,final TitleServiceListener titleServiceListener){

        String taskId;
        // Only purchase-filtered keys include clearDifferences and the user mail. Unfiltered calls
        // that differ only in clearDifferences share a key and a pending request.
        if(titlesWithPurchasesOnly){
            taskId = getTaskId(REQUEST_ALL_TITLES_METHOD_NAME, titlesWithPurchasesOnly, limit, offset,clearDifferences, _kkController.getUserData().getCryptedMail());
        }else{
            taskId = getTaskId(REQUEST_ALL_TITLES_METHOD_NAME, titlesWithPurchasesOnly, limit, offset);
        }
        final String queryTaskId = taskId;

        CopyOnWriteArrayList<TitleServiceListener> titleServiceListenerList;
        titleServiceListenerList = _allTitlesRequestServiceListener.get(queryTaskId);
        if (titleServiceListenerList == null) {
            titleServiceListenerList = new CopyOnWriteArrayList<>();
            _allTitlesRequestServiceListener.put(queryTaskId, titleServiceListenerList);
        }
        if (!titleServiceListenerList.contains(titleServiceListener)) {
            titleServiceListenerList.add(titleServiceListener);
        }

        final boolean isRunning = _allTitlesRequestIsRunning.contains(queryTaskId);

        Runnable task = new Runnable() {
            @Override
            public void run() {
                // All four parameters go to the controller. Its listener answers only through
                // onRequestTitlesGot, and the single-title callback is left empty.
                _kkController.requestAllTitlesFromService(titlesWithPurchasesOnly, limit, offset,clearDifferences, new TitleServiceListener() {
                    @Override
                    public void onRequestTitleGot(@Nullable Title title, @Nullable ConnectionError error) {
                    }

                    @Override
                    public void onRequestTitlesGot(@NonNull List<Title> titles, @Nullable ConnectionError error) {

                        String taskDBId;

                        // The error must be non-null, since getType is called before any other
                        // check. On NoError every title is cached and the ids are stored under the
                        // database key that getAllTitles would build for the same parameters.
                        if (error.getType() == ConnectionError.ConnectionErrorType.NoError) {
                            List<String> titleIds = new ArrayList<>();
                            for (Title title : titles) {
                                titleIds.add(title.getId());
                                _titlesCache.put(title.getId(), title);
                            }

                            // The database key is built exactly as in getAllTitles, with
                            // !titlesWithPurchasesOnly standing for the false flag, not from
                            // clearDifferences. Both methods then agree on the key even when
                            // clearDifferences is true.
                            if(titlesWithPurchasesOnly){
                                taskDBId = getTaskId(GET_ALL_TITLES_METHOD_NAME, titlesWithPurchasesOnly, limit, offset,!titlesWithPurchasesOnly, _kkController.getUserData().getCryptedMail());
                            }else{
                                taskDBId = getTaskId(GET_ALL_TITLES_METHOD_NAME, titlesWithPurchasesOnly, limit, offset);
                            }

                            _allTitlesQueriesCache.put(taskDBId, titleIds);
                            // Only a NoError result marks the network key as requested, so
                            // hasAllTitleAlreadyBeenRequested stays unchanged after a failure.
                            _allTitlesRequestedList.add(queryTaskId);
                        }

                        // Listeners receive the list sorted by name, matching getAllTitles. The
                        // cached id list above keeps the service's order.
                        if (titles != null) {
                            Collections.sort(titles, ComparatorUtil.getComparator(new ComparatorCriteria(TitleComparator.NAME_SORT)));
                        }

                        List<TitleServiceListener> titleServiceListenerList = _allTitlesRequestServiceListener.get(queryTaskId);
                        if (titleServiceListenerList != null) {
                            for (TitleServiceListener titleServiceListener : titleServiceListenerList) {
                                if (titleServiceListener != null) {
                                    titleServiceListener.onRequestTitlesGot(titles, error);
                                }
                            }
                            _allTitlesRequestServiceListener.remove(queryTaskId);
                        }
                        _allTitlesRequestIsRunning.remove(queryTaskId);
                    }
                });
            }
        };

        if (!isRunning) {
            _allTitlesRequestIsRunning.add(taskId);
            // taskId and queryTaskId hold the same string, so the marker added here is the one the
            // callback removes.
            task.run();
        }
    }

    @Override
    public void requestTitlesForCategory(String categoryId, Map<String, Object> issueFields, int offset, int limit, boolean getCategories, final TitleServiceListener titleServiceListener) {

        // Same key as getTitlesForCategory, category id and limit only, so a successful result
        // lands directly in the entry the database path reads. offset, issueFields and
        // getCategories are still passed to the controller.
        final String taskId = getTaskId(categoryId, limit);

        CopyOnWriteArrayList<TitleServiceListener> titleServiceListenerList;
        titleServiceListenerList = _titlesFromCategoryRequestServiceListener.get(taskId);
        if (titleServiceListenerList == null) {
            titleServiceListenerList = new CopyOnWriteArrayList<>();
            _titlesFromCategoryRequestServiceListener.put(taskId, titleServiceListenerList);
        }
        if (!titleServiceListenerList.contains(titleServiceListener)) {
            titleServiceListenerList.add(titleServiceListener);
        }

        final boolean isRunning = _titlesFromCategoryRequestIsRunning.contains(taskId);

        Runnable task = new Runnable() {
            @Override
            public void run() {

                // Items are requested as titles. Only onRequestTitlesAndCategoriesGot, onError and
                // onNoItems call finalizeTitlesFromCategoryRequest, and the other callbacks only
                // log or do nothing.
                _kkController.requestItemsForCategory(categoryId, issueFields, offset, limit, getCategories, ConnectionHelper.CategoryItemsType.TITLE,
                        new KioskKitCategoriesListener() {
                            @Override
                            public void onRequestCategoriesGot(List<Category> categories, ConnectionError connectionError) {
                                Log.e(TAG, "requestTitlesForCategory : Expected Title but Category List got");
                            }

                            @Override
                            public void onRequestCategoriesPersisted(List<Category> categories, ConnectionError connectionError) {
                                Log.e(TAG, "requestTitlesForCategory : Expected Title but Category List got");
                            }

                            @Override
                            public void onRequestSubcategoriesGot(String caller, List<Category> subcategories, ConnectionError connectionError) {
                                Log.e(TAG, "requestTitlesForCategory : Expected Title but Category List got");
                            }

                            @Override
                            public void onRequestSubcategoriesPersisted(String caller, List<Category> subcategories, ConnectionError connectionError) {
                                Log.e(TAG, "requestTitlesForCategory : Expected Title but Category List got");
                            }

                            @Override
                            public void onRequestTitlesAndCategoriesGot(String categoryId, List<Title> titles, List<Category> subcategories, ConnectionError connectionError) {

                                // On NoError the titles are cached and their ids stored under this
                                // key before listeners run, so a listener that calls
                                // getTitlesForCategory gets a synchronous hit.
                                if (connectionError.getType() == ConnectionError.ConnectionErrorType.NoError) {
                                    List<String> titleIds = new ArrayList<>();
                                    for (Title title : titles) {
                                        titleIds.add(title.getId());
                                        _titlesCache.put(title.getId(), title);
                                    }
                                    _titlesFromCategoryQueriesCache.put(taskId, titleIds);
                                    _titlesFromCategoryRequestedList.add(taskId);
                                }
                                finalizeTitlesFromCategoryRequest(titles, connectionError, taskId);
                            }

                            @Override
                            public void onRequestTitlesAndCategoriesPersisted(String categoryId, List<Title> titles, List<Category> subcategories, ConnectionError connectionError) {
                            }

                            @Override
                            public void onRequestIssuesAndCategoriesGot(String caller, List<Issue> issues, List<Category> subcategories, ConnectionError connectionError) {
                                Log.e(TAG, "requestTitlesForCategory : Expected Title but Issue List and Category List got");
                            }

                            @Override
                            public void onRequestIssuesAndCategoriesPersisted(String caller, List<Issue> issues, List<Category> subcategories, ConnectionError connectionError) {
                                Log.e(TAG, "requestTitlesForCategory : Expected Title but Issue List and Category List got");
                            }

                            @Override
                            public void onError(ConnectionError error) {
                                finalizeTitlesFromCategoryRequest(null, error, taskId);
                            }

                            @Override
                            public void onNoItems(ConnectionError connectionError) {

                                // An empty NoError result stores null as the id list, which
                                // getTitlesForCategory treats as a miss and answers from the
                                // database. The key is still marked requested, and listeners
                                // receive null titles.
                                if (connectionError.getType() == ConnectionError.ConnectionErrorType.NoError) {
                                    _titlesFromCategoryQueriesCache.put(taskId, null);
                                    _titlesFromCategoryRequestedList.add(taskId);
                                }
                                finalizeTitlesFromCategoryRequest(null, connectionError, taskId);
                            }

                            @Override
                            public void onMetadataValuesGot(HashMap<String, Object> HashMap, ConnectionError connectionError) {
                                // Do nothing here.
                            }

                            @Override
                            public void onIssuesMetadataGot(HashMap<String, Object> HashMap, ConnectionError connectionError) {
                                // Do nothing here.
                            }
                        });
            }
        };

        if (!isRunning) {
            _titlesFromCategoryRequestIsRunning.add(taskId);
            task.run();
        }
    }

    /**
     * Common ending for every finishing category callback. It notifies all waiting listeners with
     * the titles, which may be null on error or no items, then removes the listeners and the
     * running marker for the key.
     */
    private void finalizeTitlesFromCategoryRequest(List<Title> titles, ConnectionError error, String taskId) {
        List<TitleServiceListener> titlesServiceListenerList = _titlesFromCategoryRequestServiceListener.get(taskId);
        if (titlesServiceListenerList != null) {
            for (TitleServiceListener titleServiceListener : titlesServiceListenerList) {
                if (titleServiceListener != null) {
                    titleServiceListener.onRequestTitlesGot(titles, error);
                }
            }
            _titlesFromCategoryRequestServiceListener.remove(taskId);
        }
        _titlesFromCategoryRequestIsRunning.remove(taskId);
    }

    @Override
    public void requestTitlesWithSearchTerm(final String searchTerms, final Map<String, Object> titleFields, final TitleServiceListener titleServiceListener) {

        // Same key shape as getTitlesWithSearchTerm and hasTitlesWithSearchTerm: the search terms
        // and the field map.
        final String taskId = getTaskId(searchTerms, titleFields);

        CopyOnWriteArrayList<TitleServiceListener> titleServiceListenerList;
        titleServiceListenerList = _titlesWithTermRequestServiceListener.get(taskId);
        if (titleServiceListenerList == null) {
            titleServiceListenerList = new CopyOnWriteArrayList<>();
            _titlesWithTermRequestServiceListener.put(taskId, titleServiceListenerList);
        }
        if (!titleServiceListenerList.contains(titleServiceListener)) {
            titleServiceListenerList.add(titleServiceListener);
        }

        final boolean isRunning = _titlesWithTermRequestIsRunning.contains(taskId);

        Runnable task = new Runnable() {
            @Override
            public void run() {

                // The field map is passed on to the controller here, unlike the local search path.
                _kkController.requestTitlesWithSearchTerm(searchTerms, titleFields, new KioskKitTitlesSearchListener() {
                    @Override
                    public void onTitlesWithSearchTermRetrieved(List<Title> titles, String searchTerms, ConnectionError connectionError) {

                        if (connectionError.getType() == ConnectionError.ConnectionErrorType.NoError) {
                            List<String> titleIds = new ArrayList<>();
                            for (Title title : titles) {
                                titleIds.add(title.getId());
                                _titlesCache.put(title.getId(), title);
                            }
                            // searchTerms here is the callback's parameter, which shadows the
                            // method argument. The cache key is therefore built from the terms the
                            // controller reports, combined with the original titleFields, while
                            // the requested marker uses the original taskId.
                            String taskIdDB = getTaskId(searchTerms, titleFields);
                            _titlesWithTermQueriesCache.put(taskIdDB, titleIds);
                            _titlesWithTermRequestedList.add(taskId);
                        }

                        // Sorted after caching, by creation date and then by name, so the cached
                        // id list keeps the service's order and listeners receive the sorted one.
                        if (titles != null) {
                            Collections.sort(titles, ComparatorUtil.getComparator(new ComparatorCriteria(TitleComparator.CREATION_DATE_SORT, false),
                                    new ComparatorCriteria(TitleComparator.NAME_SORT, true)));
                        }

                        List<TitleServiceListener> titleServiceListenerList = _titlesWithTermRequestServiceListener.get(taskId);
                        if (titleServiceListenerList != null) {
                            for (TitleServiceListener titleServiceListener : titleServiceListenerList) {
                                if (titleServiceListener != null) {
                                    titleServiceListener.onRequestTitlesGot(titles, connectionError);
                                }
                            }
                            _titlesWithTermRequestServiceListener.remove(taskId);
                        }
                        _titlesWithTermRequestIsRunning.remove(taskId);
                    }
                });
            }
        };

        if (!isRunning) {
            _titlesWithTermRequestIsRunning.add(taskId);
            task.run();
        }
    }

    @Override
    public void stopGetAllTitles(final TitleServiceListener titleServiceListener){
        // The default uses int -1 for limit and offset, to match the key getAllTitles builds from
        // its Long -1 defaults.
        stopGetAllTitles(false,-1,-1, titleServiceListener);
    }

    @Override
    public void stopGetTitleWithId(@NonNull String titleId, TitleServiceListener titleServiceListener) {
        // Rebuilds the same key getTitleWithId used and removes only this listener. The running
        // task still completes and notifies whichever listeners remain.
        String taskId = getTaskId(titleId, _kkController.getUserData().getCryptedMail());
        List<TitleServiceListener> titleServiceListenerList = _titleDBServiceListener.get(taskId);
        if (titleServiceListenerList != null) {
            titleServiceListenerList.remove(titleServiceListener);
        }
    }

    @Override
    public void stopGetTitleWithIds(@NonNull List<String> titleIdList, TitleServiceListener titleServiceListener) {
        String taskId = getTaskId(titleIdList, _kkController.getUserData().getCryptedMail());
        List<TitleServiceListener> titleServiceListenerList = _titleDBServiceListener.get(taskId);
        if (titleServiceListenerList != null) {
            titleServiceListenerList.remove(titleServiceListener);
        }
    }

    @Override
    public void stopGetAllTitles(final boolean titlesWithPurchasesOnly, int limit, int offset,TitleServiceListener titleServiceListener){
        String taskId;
        if(titlesWithPurchasesOnly){
            taskId = getTaskId(GET_ALL_TITLES_METHOD_NAME, titlesWithPurchasesOnly, limit, offset,!titlesWithPurchasesOnly, _kkController.getUserData().getCryptedMail());
        }else{
            taskId = getTaskId(GET_ALL_TITLES_METHOD_NAME, titlesWithPurchasesOnly, limit, offset);
        }
        List<TitleServiceListener> titleServiceListenerList = _allTitlesDBServiceListener.get(taskId);
        if (titleServiceListenerList != null) {
            titleServiceListenerList.remove(titleServiceListener);
        }
    }

    @Override
    public void stopGetTitlesForCategory(@NonNull String categoryId, int limit, TitleServiceListener titleServiceListener) {
        String taskId = getTaskId(categoryId, limit);
        List<TitleServiceListener> titleServiceListenerList = _titlesFromCategoryDBServiceListener.get(taskId);
        if (titleServiceListenerList != null) {
            titleServiceListenerList.remove(titleServiceListener);
        }
    }

    @Override
    public void stopGetTitlesWithSearchTerm(final String searchTerms, final Map<String, Object> titleFields, final TitleServiceListener titleServiceListener) {
        String taskId = getTaskId(searchTerms, titleFields);
        List<TitleServiceListener> titleServiceListenerList = _titlesWithTermDBServiceListener.get(taskId);
        if (titleServiceListenerList != null) {
            titleServiceListenerList.remove(titleServiceListener);
        }
    }

    @Override
    public void stopRequestTitleWithId(@NonNull String titleId, TitleServiceListener titleServiceListener) {
        String taskId = getTaskId(titleId, _kkController.getUserData().getCryptedMail());
        List<TitleServiceListener> titleServiceListenerList = _titleRequestServiceListener.get(taskId);
        if (titleServiceListenerList != null) {
            titleServiceListenerList.remove(titleServiceListener);
        }
    }

    @Override
    public void stopRequestTitleWithIds(@NonNull List<String> titleIdList, TitleServiceListener titleServiceListener) {
        String taskId = getTaskId(titleIdList, _kkController.getUserData().getCryptedMail());
        List<TitleServiceListener> titleServiceListenerList = _titleRequestServiceListener.get(taskId);
        if (titleServiceListenerList != null) {
            titleServiceListenerList.remove(titleServiceListener);
        }
    }

    @Override
    public void stopRequestAllTitles( TitleServiceListener titleServiceListener){
        // Defaults match requestAllTitles(listener), clearDifferences true included, so the same
        // key is rebuilt.
        stopRequestAllTitles(false,-1,-1,true, titleServiceListener);
    }

    @Override
    public void stopRequestAllTitles(final boolean titlesWithPurchasesOnly, int limit, int offset, boolean clearDifferences, TitleServiceListener titleServiceListener) {

        String taskId;
        if(titlesWithPurchasesOnly){
            taskId = getTaskId(REQUEST_ALL_TITLES_METHOD_NAME, titlesWithPurchasesOnly, limit, offset,clearDifferences, _kkController.getUserData().getCryptedMail());
        }else{
            taskId = getTaskId(REQUEST_ALL_TITLES_METHOD_NAME, titlesWithPurchasesOnly, limit, offset);
        }
        List<TitleServiceListener> titleServiceListenerList = _allTitlesRequestServiceListener.get(taskId);
        if (titleServiceListenerList != null) {
            titleServiceListenerList.remove(titleServiceListener);
        }
    }

    @Override
    public void stopRequestTitlesForCategory(@NonNull String categoryId, int limit, TitleServiceListener titleServiceListener) {
        String taskId = getTaskId(categoryId, limit);
        List<TitleServiceListener> titleServiceListenerList = _titlesFromCategoryRequestServiceListener.get(taskId);
        if (titleServiceListenerList != null) {
            titleServiceListenerList.remove(titleServiceListener);
        }
    }

    @Override
    public void stopRequestTitlesWithSearchTerm(final String searchTerms, final Map<String, Object> titleFields, final TitleServiceListener titleServiceListener) {
        String taskId = getTaskId(searchTerms, titleFields);
        List<TitleServiceListener> titleServiceListenerList = _titlesWithTermRequestServiceListener.get(taskId);
        if (titleServiceListenerList != null) {
            titleServiceListenerList.remove(titleServiceListener);
        }
    }

    @Override
    public boolean hasTitleAlreadyBeenRequested(@NonNull String titleId) {
        String taskId = getTaskId(titleId, _kkController.getUserData().getCryptedMail());
        // isUpToDate is asked about the key requestTitleWithId adds after a NoError response.
        return _titleRequestedList.isUpToDate(taskId);
    }

    @Override
    public boolean hasTitleIdsAlreadyBeenRequested(@NonNull List<String> titleIdList) {
        String taskId = getTaskId(titleIdList, _kkController.getUserData().getCryptedMail());
        return _titleRequestedList.isUpToDate(taskId);
    }

    @Override
    public  boolean hasAllTitleAlreadyBeenRequested(){
        return hasAllTitleAlreadyBeenRequested(false, -1, -1, true);
    }

    @Override
    public boolean hasAllTitleAlreadyBeenRequested(final boolean titlesWithPurchasesOnly, int limit, int offset, boolean clearDifferences){

        String taskId;
        if(titlesWithPurchasesOnly){
            taskId = getTaskId(REQUEST_ALL_TITLES_METHOD_NAME, titlesWithPurchasesOnly, limit, offset,clearDifferences, _kkController.getUserData().getCryptedMail());
        }else{
            taskId = getTaskId(REQUEST_ALL_TITLES_METHOD_NAME, titlesWithPurchasesOnly, limit, offset);
        }
        // The key is built exactly as requestAllTitles builds it, so the same four parameters must
        // be given.
        return _allTitlesRequestedList.isUpToDate(taskId);
    }

    @Override
    public boolean hasTitlesForCategoryAlreadyBeenRequested(@NonNull String categoryId, int limit) {
        String taskId = getTaskId(categoryId, limit);
        return _titlesFromCategoryRequestedList.isUpToDate(taskId);
    }

    @Override
    public boolean hasTitlesWithSearchTerm(final String searchTerms, final Map<String, Object> issueFields) {
        // issueFields takes the place of requestTitlesWithSearchTerm's titleFields in the key, so
        // the same map must be passed for a match.
        String taskId = getTaskId(searchTerms, issueFields);
        return _titlesWithTermRequestedList.isUpToDate(taskId);
    }

    @Override
    public void retrieveTitlesWithPurchases(int flags, int limit, int offset, @NonNull CallbackLimited<Title> cb) {
        // Both public forms share one private method, which differs only in the purchase filter.
        retrieveTitles(flags, true, limit, offset, cb);
    }

    @Override
    public void retrieveTitles(int flags, int limit, int offset, @NonNull CallbackLimited<Title> cb) {
        retrieveTitles(flags, false, limit, offset, cb);
    }

    private void retrieveTitles(int flags, final boolean withPurchases, final int limit, final int offset, @NonNull CallbackLimited<Title> cb) {
        // The key holds only limit and offset. Calls with and without the purchase filter, or with
        // different flags, for the same limit and offset are scheduled under one task id.
        String taskId = getTaskId("retrieveTitlesLimited", limit, offset);
        // Bit 0x400 of flags selects clearDifferences. For example, flags 0x401 gives 0x400 > 0,
        // so true, and flags 0x001 gives 0, so false.
        final boolean clearDifferences = (flags & 0x400) > 0;
        // The Job's runDB, runWS and notifyCB are invoked by the Scheduler. cacheAndNotify belongs
        // to the Job and receives results, the flags to notify and an error.
        Scheduler<CallbackLimited<Title>, List<Title>>.Job retrieveTitles = Objects.requireNonNull(_retrieveTitlesScheduler).new Job(taskId, flags) {

            @Override
            public void runDB(int flagsToNotify) {
                // The database step always reports NO_ERROR, and the int limit and offset are
                // widened to the controller's long parameters.
                final List<Title> titles = withPurchases
                        ? _kkController.getTitlesWithPurchases((long)limit, (long)offset)
                        : _kkController.getTitles((long)limit, (long)offset);
                cacheAndNotify(titles, flagsToNotify, ConnectionError.NO_ERROR);
            }

            @Override
            public void runWS(int flagsToNotify) {
                _kkController.requestAllTitles(withPurchases, limit, offset, clearDifferences, new AllTitlesListener() {
                    @Override
                    public void onAllTitlesFinished(List<TitleInfo> list, ConnectionError connectionError) {
                        // The TitleInfo list from the service is not used. After the request
                        // finishes, titles are read again through the controller's database
                        // getters with the same filter, limit and offset, and passed on with the
                        // service's error.
                        List<Title> titlesFromKioskkit = withPurchases ? _kkController.getTitlesWithPurchases((long)limit, (long)offset) : _kkController.getTitles((long)limit, (long)offset);
                        cacheAndNotify(titlesFromKioskkit, flagsToNotify, connectionError);
                    }
                });
            }

            @Override
            public void notifyCB(CallbackLimited<Title> cb, List<Title> results, int flags, @NonNull ConnectionError err) {
                // Echoes limit and offset back to the callback so the caller can tell which page
                // the results belong to.
                cb.callback(results, flags, limit, offset, err);
            }

        };
        _retrieveTitlesScheduler.schedule(taskId, flags, retrieveTitles, cb);
    }

    @Override
    public void retrieveTitlesBySearchTerm(@NonNull final String searchTerm, int flags, @NonNull CallbackSearch<Title> cb) {
        // The key holds only the search term, so flags don't split jobs.
        String taskId = getTaskId("retrieveTitlesBySearchTerm", searchTerm);
        Scheduler<CallbackSearch<Title>, List<Title>>.Job retrieveTitlesBySearchTerm = Objects.requireNonNull(_retrieveTitlesBySearchTermScheduler).new Job(taskId, flags) {
            @Override
            public void runDB(int flagsToNotify) {
                List<Title> results = _kkController.performLocalTitleSearchWithTerm(searchTerm);
                cacheAndNotify(results, flagsToNotify, ConnectionError.NO_ERROR);
            }

            @Override
            public void runWS(int flagsToNotify) {
                // The web-service step sends null as the field map. The search term and error
                // returned by the listener are passed straight to cacheAndNotify.
                _kkController.requestTitlesWithSearchTerm(searchTerm, null, new KioskKitTitlesSearchListener() {
                    @Override
                    public void onTitlesWithSearchTermRetrieved(List<Title> list, String s, ConnectionError connectionError) {
                        cacheAndNotify(list, flagsToNotify, connectionError);
                    }
                });
            }

            @Override
            public void notifyCB(CallbackSearch<Title> cb, List<Title> results, int flags, @NonNull ConnectionError err) {
                cb.callback(results, flags, searchTerm, err);
            }
        };

        _retrieveTitlesBySearchTermScheduler.schedule(taskId, flags, retrieveTitlesBySearchTerm, cb);
    }

    @Override
    public void retrieveTitlesInCategory(@NonNull final String categoryID, int flags, @NonNull CallbackByIDs<Title> cb) {
        String taskId = getTaskId("retrieveTitlesInCategory", categoryID);
        // A single-element id list is built once and handed to every callback of this job, which
        // identifies the category the results belong to.
        final List<String> categoriesID = new ArrayList<>(1);
        categoriesID.add(categoryID);
        Scheduler<CallbackByIDs<Title>, List<Title>>.Job retrieveTitlesInCategory = Objects.requireNonNull(_retrieveTitlesInCategoryScheduler).new Job(taskId, flags) {
            @Override
            public void runDB(int flagsToNotify) {
                // Limit -1 is passed for the database read, as it is for limit and offset in the
                // network request below.
                List<Title> results = _kkController.getTitlesForCategoryFromDatabase(categoryID, -1);
                cacheAndNotify(results, flagsToNotify, ConnectionError.NO_ERROR);
            }

            @Override
            public void runWS(int flagsToNotify) {
                _kkController.requestItemsForCategory(categoryID, null, -1, -1, false, ConnectionHelper.CategoryItemsType.TITLE, new KioskKitCategoriesListener() {
                    @Override
                    public void onRequestCategoriesGot(List<Category> list, ConnectionError connectionError) {
                        // A result that isn't a title list is turned into a BadParameter error
                        // with null results, so the callback always gets either titles or an
                        // error.
                        cacheAndNotify(null, flagsToNotify, new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "requestTitlesForCategory : Expected Title category but got categories"));
                    }

                    @Override
                    public void onRequestTitlesAndCategoriesGot(String s, List<Title> titles, List<Category> list1, ConnectionError connectionError) {
                        // Titles from the service are sorted by creation date and then by name
                        // before they go to cacheAndNotify.
                        if (titles != null) {
                            Collections.sort(titles, ComparatorUtil.getComparator(new ComparatorCriteria(TitleComparator.CREATION_DATE_SORT, false),
                                    new ComparatorCriteria(TitleComparator.NAME_SORT, true)));
                        }
                        cacheAndNotify(titles, flagsToNotify, connectionError);
                    }

                    @Override
                    public void onError(ConnectionError error) {
                        cacheAndNotify(null, flagsToNotify, error);
                    }

                    @Override
                    public void onNoItems(ConnectionError error) {
                        // An empty NoError response is also reported as BadParameter, while an
                        // empty response carrying an error passes that error through unchanged.
                        if (error.getType() == ConnectionError.ConnectionErrorType.NoError) {
                            error = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "requestTitlesForCategory : Expected Title category but got no items");
                            cacheAndNotify(null, flagsToNotify, error);
                        } else {
                            cacheAndNotify(null, flagsToNotify, error);
                        }
                    }

                    @Override
                    public void onMetadataValuesGot(HashMap<String, Object> stringObjectHashMap, ConnectionError connectionError) {
                        // NO-OP
                    }

                    @Override
                    public void onIssuesMetadataGot(HashMap<String, Object> stringObjectHashMap, ConnectionError connectionError) {
                        // NO-OP
                    }

                    @Override
                    public void onRequestIssuesAndCategoriesGot(String s, List<Issue> list, List<Category> list1, ConnectionError connectionError) {
                        cacheAndNotify(null, flagsToNotify, new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "requestTitlesForCategory : Expected Title category but got issues and categories"));
                    }

                    @Override
                    public void onRequestTitlesAndCategoriesPersisted(String s, List<Title> list, List<Category> list1, ConnectionError connectionError) {
                        // NO-OP
                    }

                    @Override
                    public void onRequestCategoriesPersisted(List<Category> list, ConnectionError connectionError) {
                        cacheAndNotify(null, flagsToNotify, new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "requestTitlesForCategory : Expected Title category but got categories"));
                    }

                    @Override
                    public void onRequestSubcategoriesGot(String s, List<Category> list, ConnectionError connectionError) {
                        cacheAndNotify(null, flagsToNotify, new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "requestTitlesForCategory : Expected Title category but got subcategories"));
                    }

                    @Override
                    public void onRequestSubcategoriesPersisted(String s, List<Category> list, ConnectionError connectionError) {
                        cacheAndNotify(null, flagsToNotify, new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "requestTitlesForCategory : Expected Title category but got subcategories"));
                    }

                    @Override
                    public void onRequestIssuesAndCategoriesPersisted(String s, List<Issue> list, List<Category> list1, ConnectionError connectionError) {
                        cacheAndNotify(null, flagsToNotify, new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "requestTitlesForCategory : Expected Title category but got issues and categories"));
                    }
                });
            }

            @Override
            public void notifyCB(CallbackByIDs<Title> cb, List<Title> results, int flags, @NonNull ConnectionError err) {
                cb.callback(results, flags, categoriesID, err);
            }

        };
        _retrieveTitlesInCategoryScheduler.schedule(taskId, flags, retrieveTitlesInCategory, cb);
    }

    @Override
    public void retrieveLatestIssuesForTitleID(@NonNull final String titleID, @Nullable final Date fromDate, int flags, @NonNull CallbackByIDs<Issue> cb) {
        // fromDate is part of the key and may be null, so requests for different start dates never
        // share a job.
        String taskId = getTaskId("retrieveLatestIssuesForTitleID", titleID, fromDate);
        final List<String> titleIDs = new ArrayList<>(1);
        titleIDs.add(titleID);
        Scheduler<CallbackByIDs<Issue>, List<Issue>>.Job retrieveLatestIssuesForTitleID = Objects.requireNonNull(_retrieveLatestIssuesForTitleIDScheduler).new Job(taskId, flags) {
            @Override
            public void runDB(int flagsToNotify) {
                List<Issue> results = _kkController.getLatestIssueForTitleWithIdFromDatabase(titleID, fromDate);
                cacheAndNotify(results, flagsToNotify, ConnectionError.NO_ERROR);
            }

            @Override
            public void runWS(int flagsToNotify) {
                // The final false is passed to the controller unchanged. The Title given to the
                // listener is ignored, and only the issue list is forwarded.
                _kkController.requestLatestIssueForTitleWithId(titleID, fromDate, new KioskKitIssuesListener() {
                    @Override
                    public void onIssuesUpdated(Title title, List<Issue> list, ConnectionError connectionError) {
                        cacheAndNotify(list, flagsToNotify, connectionError);
                    }
                }, false);
            }

            @Override
            public void notifyCB(CallbackByIDs<Issue> cb, List<Issue> results, int flags, @NonNull ConnectionError err) {
                cb.callback(results, flags, titleIDs, err);
            }
        };
        _retrieveLatestIssuesForTitleIDScheduler.schedule(taskId, flags, retrieveLatestIssuesForTitleID, cb);
    }

    @Override
    public void retrieveIssueAndSourcesForTitleID(@NonNull final String titleID, int flags, @NonNull CallbackByIDs<Issue> cb) {
        String taskId = getTaskId("retrieveIssuesAndSourcesForTitleID", titleID);
        final List<String> titleIDs = new ArrayList<>(1);
        titleIDs.add(titleID);
        Scheduler<CallbackByIDs<Issue>, List<Issue>>.Job retrieveIssuesAndSourcesForTitleID = Objects.requireNonNull(_retrieveIssuesAndSourcesForTitleIDScheduler).new Job(taskId, flags) {
            @Override
            public void runDB(int flagsToNotify) {
                // The database step reads at most one issue for the title.
                List<Issue> results = _kkController.getIssueForTitleWithIdAndlimit(titleID, 1);
                cacheAndNotify(results, flagsToNotify, ConnectionError.NO_ERROR);
            }

            @Override
            public void runWS(int flagsToNotify) {
                _kkController.requestIssueAndSourceForTitle(titleID, new KioskKitIssueAndSourceListener() {
                    @Override
                    public void onIssueAndSourceRetrieved(Issue issue, SourceInfo sourceInfo, ConnectionError connectionError) {
                        // The single issue from the service is wrapped in a list even if it is
                        // null, and the SourceInfo is not forwarded.
                        List<Issue> results = new ArrayList<>();
                        results.add(issue);
                        cacheAndNotify(results, flagsToNotify, connectionError);
                    }
                });
            }

            @Override
            public void notifyCB(CallbackByIDs<Issue> cb, List<Issue> results, int flags, @NonNull ConnectionError err) {
                cb.callback(results, flags, titleIDs, err);
            }
        };
        _retrieveIssuesAndSourcesForTitleIDScheduler.schedule(taskId, flags, retrieveIssuesAndSourcesForTitleID, cb);
    }

    @Override
    public void retrieveTitleByID(@NonNull final String titleID, int flags, @NonNull CallbackByIDs<Title> cb) {
        String taskId = getTaskId("retrieveTitleByID", titleID);
        final List<String> titleIDs = new ArrayList<>(1);
        titleIDs.add(titleID);
        Scheduler<CallbackByIDs<Title>, List<Title>>.Job retrieveTitleByID = Objects.requireNonNull(_retrieveTitlesByIDScheduler).new Job(taskId, flags) {
            @Override
            public void runDB(int flagsToNotify) {
                // The result is always a one-element list, holding whatever the controller returns
                // for the id, null included.
                List<Title> results = new ArrayList<>();
                results.add(_kkController.getTitleWithId(titleID));
                cacheAndNotify(results, flagsToNotify, ConnectionError.NO_ERROR);
            }

            @Override
            public void runWS(int flagsToNotify) {
                // The web-service step refreshes the full title list through requestAllTitles.
                // Once that finishes, the one title is read from the database and forwarded with
                // the request's error.
                _kkController.requestAllTitles(new AllTitlesListener() {
                    @Override
                    public void onAllTitlesFinished(List<TitleInfo> list, ConnectionError connectionError) {
                        List<Title> results = new ArrayList<>();
                        results.add(_kkController.getTitleWithId(titleID));
                        cacheAndNotify(results, flagsToNotify, connectionError);
                    }
                });
            }

            @Override
            public void notifyCB(CallbackByIDs<Title> cb, List<Title> results, int flags, @NonNull ConnectionError err) {
                cb.callback(results, flags, titleIDs, err);
            }
        };
        _retrieveTitlesByIDScheduler.schedule(taskId, flags, retrieveTitleByID, cb);
    }

    @Override
    public void retrieveTitlesForBundleID(@NonNull final String bundleID, int flags, @NonNull CallbackByIDs<Title> cb) {
        String taskId = getTaskId("retrieveTitlesForBundleID", bundleID);
        final List<String> bundleIDs = new ArrayList<>(1);
        bundleIDs.add(bundleID);
        Scheduler<CallbackByIDs<Title>, List<Title>>.Job retrieveTitleByID = Objects.requireNonNull(_retrieveTitlesForBundleIDScheduler).new Job(taskId, flags) {
            @Override
            public void runDB(int flagsToNotify) {
                // The database step finds titles by bundle id. The web-service step fetches one
                // title for the bundle and wraps it in a one-element list.
                List<Title> results = _kkController.getTitlesByBundleIDFromDatabase(bundleID);
                cacheAndNotify(results, flagsToNotify, ConnectionError.NO_ERROR);
            }

            @Override
            public void runWS(int flagsToNotify) {
                _kkController.requestTitleByBundleId(bundleID, new KioskKitTitleListener() {
                    @Override
                    public void onTitleUpdated(Title title, ConnectionError connectionError) {
                        List<Title> results = new ArrayList<>();
                        results.add(title);
                        cacheAndNotify(results, flagsToNotify, connectionError);
                    }

                    @Override
                    public void onTitlesUpdated(List<Title> list, ConnectionError connectionError) {
                        // NO-OP
                    }
                });
            }

            @Override
            public void notifyCB(CallbackByIDs<Title> cb, List<Title> results, int flags, @NonNull ConnectionError err) {
                cb.callback(results, flags, bundleIDs, err);
            }
        };
        _retrieveTitlesForBundleIDScheduler.schedule(taskId, flags, retrieveTitleByID, cb);
    }

    @Override
    public boolean isFavorite(@NonNull String titleID) {
        // Favourite state is read and written through the controller's database calls and is never
        // cached here.
        return _kkController.checkFavoriteTitleFromDatabase(titleID);
    }

    @Override
    public void setFavorite(@NonNull String titleID, boolean favorite) {
        if (favorite) {
            _kkController.activateFavoriteTitleByID(titleID);
        } else {
            _kkController.deactivateFavoriteTitleByID(titleID);
        }
    }

    @Override
    public void invalidateRequestCache() {
        // Clears every network request timer, so the has*AlreadyBeenRequested checks no longer see
        // earlier successes. Cached titles and id lists are kept.
        _titleRequestedList.clear();
        _allTitlesRequestedList.clear();
        _titlesFromCategoryRequestedList.clear();
        _titlesWithTermRequestedList.clear();
    }

    @Override
    public void invalidateQueriesCache() {
        // Clears the per-query id lists only. _titlesCache is untouched, so cached title objects
        // still serve getTitleWithId and the id resolution steps.
        _allTitlesQueriesCache.clear();
        _titlesFromCategoryQueriesCache.clear();
        _titlesWithTermQueriesCache.clear();
    }

    @Override
    public void invalidateCaches() {
        // Clears the query id lists and then the request timers. The title-object cache is kept.
        invalidateQueriesCache();
        invalidateRequestCache();
    }

    //endregion

    //region----------------------------------------------------- PRIVATE METHODS -----------------------------------------------------//

    private String getTaskId(Object... objItems) {
        // Builds every task key by joining the items with a single space through StringUtils.join.
        // Keys depend only on the items passed, and their order and rendering, so each matching
        // stop* or has* method must pass the same items in the same order as the call it refers
        // to.
        return StringUtils.join(objItems, " ");
    }

    //endregion

}
