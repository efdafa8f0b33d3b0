package com.ralvavan.dp.kioskkit;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.error.ConnectionErrorFactory;
import com.ralvavan.dp.connection.listener.ConnectionListener;
import com.ralvavan.dp.connection.listener.DemoListener;
import com.ralvavan.dp.connection.listener.OnConnectionHelperInitializedListener;
import com.ralvavan.dp.connection.listener.account.OnTransactionRestoredListener;
import com.ralvavan.dp.connection.listener.category.AllCategoriesListener;
import com.ralvavan.dp.connection.listener.category.CategoryByIdListener;
import com.ralvavan.dp.connection.listener.issue.DisplayInLibraryIssuesListener;
import com.ralvavan.dp.connection.model.CategoryInfo;
import com.ralvavan.dp.kioskkit.listener.KioskKitCategoriesListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitCategoryListener;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.CategoryIssue;
import com.ralvavan.dp.kioskkit.model.CategoryTitle;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.model.comparator.CategoryIssueComparator;
import com.ralvavan.dp.kioskkit.model.comparator.CategoryTitleComparator;
import com.ralvavan.dp.kioskkit.model.comparator.ComparatorCriteria;
import com.ralvavan.dp.kioskkit.model.comparator.ComparatorUtil;
import com.ralvavan.dp.kioskkit.model.enums.CategoryTypeOfItems;
import com.ralvavan.utils.BaseAsyncTask;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.SafeHandler;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public final class KioskKitController implements ConnectionListener, DemoListener,
    OnConnectionHelperInitializedListener, DisplayInLibraryIssuesListener {
    /**
     * This is the upper bound, in milliseconds, that a background save waits for its UI
     * notification before writing to the database.
     */
    private static long MAX_TIME_TO_WAIT_FOR_UI_NOTIFICATION_FOR_DB_UPDATE_IN_MILLIS = 5000;

    /**
     * One handler shared by all instances. restoreTransaction posts its connection call here
     * rather than running it on the caller's thread.
     */
    private static final Handler sHandler = SafeHandler.getInstance().createHandler();

    private ConnectionHelper _connectionHelper;

    private Context _context;

    private KioskKitDataController _dataController;

    private Gson _gson;

    @SuppressWarnings("unused")
    public void restoreTransaction(final String receipJson, final String signature, final String apiVersion,
                                   final boolean isSandboxMode, final OnTransactionRestoredListener onTransactionRestoredListener) {
        // If the receipt is not valid JSON or has no "purchaseToken", the payload stays the empty
        // string and the restore is still attempted.
        String payloadValue = "";
        try {
            payloadValue = new JSONObject(receipJson).getString("purchaseToken");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String payload = payloadValue;

        sHandler.post(new Runnable() {
            @Override
            public void run() {
                ConnectionHelper.getInstance(_context).restoreTransaction(receipJson, signature, payload, apiVersion, isSandboxMode, new OnTransactionRestoredListener() {

                    @Override
                    public void onTransactionRestored(ConnectionError error, String payload) {
                        logProductRestored(receipJson, signature, error);
                        if (onTransactionRestoredListener != null) {
                            onTransactionRestoredListener.onTransactionRestored(error, payload);
                        }
                    }
                });
            }

        });
    }

    @SuppressWarnings({"unused", "UnusedParameters"})
    public void logProductRestored(String receipJson, String signature,
                                   ConnectionError error) {
        // Only a non-null error of type NoError counts as success. A null error falls through to
        // the NOT_OK branch and logs a null message.
        if (error != null
            && error.getType() == ConnectionError.ConnectionErrorType.NoError) {
            Log.w("KioskKitController", "restore ProductToCurrentAccount RESULT_OK");
        } else if (error != null
            && (error.getType() == ConnectionError.ConnectionErrorType.ConnectionCouldNotBeEstablishedError || error
            .getType() == ConnectionError.ConnectionErrorType.TimeOutError)) {
            Log.w("KioskKitController",
                "restore ProductToCurrentAccount RESULT_SERVICE_UNAVAILABLE");
        } else {
            Log.w("KioskKitController", "restore ProductToCurrentAccount RESULT_NOT_OK : "
                + (error != null ? error.getMessage() : null));
        }
    }

    /**
     * Status 2 to 5 map to specific push error types. Status 1 and any unknown status both give
     * PushServiceError.
     */
    private ConnectionError getPushError(int status) {
        ConnectionError.ConnectionErrorType errorType = ConnectionError.ConnectionErrorType.PushServiceError;
        if (status == 1) {
            errorType = ConnectionError.ConnectionErrorType.PushServiceError;
        }
        if (status == 2) {
            errorType = ConnectionError.ConnectionErrorType.PushServiceMissing;
        }
        if (status == 3) {
            errorType = ConnectionError.ConnectionErrorType.PushServiceUpdateRequired;
        }
        if (status == 4) {
            errorType = ConnectionError.ConnectionErrorType.PushServiceDisabled;
        }
        if (status == 5) {
            errorType = ConnectionError.ConnectionErrorType.PushServiceInvalid;
        }
        return ConnectionErrorFactory.getInstance(_context).getError(errorType);
    }

    @SuppressWarnings("unused")
    private void savePushRegistrationId(String regId) {
        final SharedPreferences prefs = _context.getSharedPreferences(
            "KioskKitPreferences", Context.MODE_PRIVATE);
        int appVersion = getApplicationVersion(_context);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString("PushRegistrationIdKey", regId);
        // The app version is stored next to the id so that loadPushRegistrationId can drop an id
        // saved by another version.
        editor.putInt("PushApplicationIdKey", appVersion);
        // commit() writes synchronously, so the id is on disk when this method returns.
        editor.commit();
    }

    @SuppressWarnings("unused")
    private String loadPushRegistrationId() {

        final SharedPreferences prefs = _context.getSharedPreferences(
            "KioskKitPreferences", Context.MODE_PRIVATE);
        String registrationId = prefs.getString("PushRegistrationIdKey",
            "");

        // This returns "" when no id is stored, or when the stored version differs from the
        // current one. A missing version reads as Integer.MIN_VALUE, so such an entry is treated
        // as stale.
        if (registrationId.length() == 0) {
            registrationId = "";
        } else {
            final int registeredVersion = prefs.getInt(
                "PushApplicationIdKey", Integer.MIN_VALUE);
            final int currentVersion = getApplicationVersion(_context);
            if (registeredVersion != currentVersion) {
                registrationId = "";
            }
        }
        return registrationId;
    }

    /**
     * A null map gives an empty result. "moreToLoad" is copied under the key "MoreToLoad" only
     * when the source has it, defaulting to false if it cannot be read as a boolean.
     */
    private static HashMap<String, Object> parseRequestInfos(
        HashMap<String, Object> dataMap) {
        final HashMap<String, Object> res = new HashMap<String, Object>();
        if (dataMap != null) {
            // moreToLoad
            if (dataMap.containsKey("moreToLoad")) {
                res.put("MoreToLoad", CollectionsUtils.optBooleanFromMap(dataMap, "moreToLoad", false));
            }
        }
        return res;
    }

    /**
     * If two titles share an id, the later one in the list wins.
     */
    private static HashMap<String, Title> titleListToHashmap(List<Title> list) {
        HashMap<String, Title> res = new HashMap<String, Title>();
        for (Title title : list) {
            res.put(title.getId(), title);
        }
        return res;
    }

    /**
     * If two issues share an id, the later one in the list wins.
     */
    private static HashMap<String, Issue> issuesListToHashMap(List<Issue> list) {
        HashMap<String, Issue> res = new HashMap<String, Issue>();
        for (Issue issue : list) {
            res.put(issue.getId(), issue);
        }
        return res;
    }

    /**
     * This returns 0 when the package info cannot be read.
     */
    private static int getApplicationVersion(Context ctx) {
        int versionCode = 0;
        try {
            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(
                ctx.getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    @NonNull
    public String getDefaultFeaturedItemKey() {
        // Every device type other than PHONE maps to "tablet".
        return DeviceUtils.getDeviceType(_context) == DeviceUtils.DeviceType.PHONE ? "phone" : "tablet";
    }

    /**
     * Allow to get the categories for an issue.
     *
     * @param issue Issue
     * @return List<Category>
     */
    public List<Category> getCategoriesForIssue(Issue issue) {
        List<Category> result = new ArrayList<Category>();
        // A null issue or an issue without an id yields an empty list, not null.
        if (issue != null && issue.getId() != null) {
            List<CategoryIssue> categoryIssues = this._dataController.getCategoryIssueDao().queryEqual("issueId", issue.getId());
            List<String> ids = new ArrayList<String>();
            for (CategoryIssue ci : categoryIssues) {
                ids.add(ci.getCategory().getId());
            }
            result = this._dataController.getCategoryDao().query("id", ids, null, null);
        }
        return result;
    }

    /**
     * Allow to get the categories for a set of issue id.
     *
     * @param issueIds Set<String>
     * @return List<Category>
     */
    public List<Category> getCategoriesWithIssueIds(Set<String> issueIds) {
        List<Category> result = new ArrayList<Category>();
        List<String> ids = new ArrayList<String>();
        // Null or empty sets yield an empty list. Empty ids inside the set are skipped, and
        // category ids shared by several issues are collected once per issue.
        if (issueIds != null && issueIds.size() > 0) {
            for (String currentId : issueIds) {
                if (!TextUtils.isEmpty(currentId)) {
                    List<CategoryIssue> categoryIssues = this._dataController.getCategoryIssueDao().queryEqual("issueId", currentId);
                    for (CategoryIssue catIss : categoryIssues) {
                        ids.add(catIss.getCategory().getId());
                    }
                }
            }
            result = this._dataController.getCategoryDao().query("id", ids, null, null);
        }
        return result;
    }

    /**
     * Allow to get the categories for a title.
     *
     * @param title Title
     * @return List<Category>
     */
    public List<Category> getCategoriesForTitle(Title title) {
        List<Category> result = new ArrayList<Category>();
        if (title != null && title.getId() != null) {
            List<CategoryTitle> categoryTitles = this._dataController.getCategoryTitleDao().queryEqual("titleId", title.getId());
            List<Object> ids = new ArrayList<Object>();
            for (CategoryTitle ct : categoryTitles) {
                ids.add(ct.getCategory().getId());
            }
            result = this._dataController.getCategoryDao().query("id", ids, null, null);
        }
        return result;
    }

    public Category getCategoryWithIdFromDatabase(@NonNull String categoryId) {
        Category category = null;
        // This returns the first matching row, or null when the id is empty or unknown.
        if (!TextUtils.isEmpty(categoryId)) {
            List<Category> categories = _dataController.getCategoryDao().queryEqual("id", categoryId);
            if (categories.size() > 0) {
                category = categories.get(0);
            }
        }
        return category;
    }

    public List<Category> getCategoriesWithIds(Set<String> ids) {
        List<String> idsTmp = new ArrayList<String>();

        // ids must not be null. Null and empty entries are dropped before querying.
        for (String id : ids) {
            if (id != null && id.length() > 0) {
                idsTmp.add(id);
            }
        }

        List<Category> result = _dataController.getCategoryDao().query("id", idsTmp, null, null);

        return result;
    }

    public List<Category> getCategoriesWithIds(Set<String> ids, HashMap<String, Boolean> orderByWithColumnNameAndAscending) {
        List<String> idsTmp = new ArrayList<String>();

        // ids must not be null. Null and empty entries are dropped. The map gives the order-by
        // columns and whether each sorts ascending.
        for (String id : ids) {
            if (id != null && id.length() > 0) {
                idsTmp.add(id);
            }
        }

        List<Category> result = _dataController.getCategoryDao().query("id", idsTmp, orderByWithColumnNameAndAscending, null);

        return result;
    }

    /**
     * Returns the id of Issues linked to a category.
     *
     * @param categoryId Category id
     * @return List<String>
     */
    public List<String> getIssuesIdsForCategoryFromDatabase(String categoryId, int limit) {
        List<String> result = new ArrayList<String>();
        if (categoryId != null) {
            // The limit applies to the link rows before sorting and before the availability
            // filter. The result can therefore hold fewer than limit ids, and which rows are kept
            // is decided by the query, not by ORDER_SORT.
            List<CategoryIssue> categoryIssues = _dataController.getCategoryIssueDao()
                .queryEqual("categoryId", categoryId, (long) limit);

            Collections.sort(categoryIssues, ComparatorUtil.getComparator(new ComparatorCriteria(CategoryIssueComparator.ORDER_SORT, true)));

            for (CategoryIssue ct : categoryIssues) {
                if (isIssueAvailable(ct.getIssue())) {
                    result.add(ct.getIssue().getId());
                }
            }
        }
        return result;
    }

    public List<Issue> getIssuesForCategoryFromDatabase(String categoryId, int limit) {
        List<Issue> result = null;
        if (categoryId != null) {
            // This returns null for a null categoryId or a null query result, otherwise a list.
            // Availability is checked again on each loaded Issue.
            List<Issue> tmpResult = _dataController.getIssueDao().query("id", getIssuesIdsForCategoryFromDatabase(categoryId, limit), null, null);
            if (tmpResult != null) {
                result = new ArrayList<Issue>();
                for (Issue issue : tmpResult) {
                    if (isIssueAvailable(issue)) {
                        result.add(issue);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns the id of Titles linked to a category.
     *
     * @param categoryId Category id
     * @return List<String>
     */
    public List<String> getTitlesIdsForCategoryFromDatabase(String categoryId, int limit) {
        List<String> result = new ArrayList<String>();
        if (categoryId != null) {
            // The limit is applied before sorting. Unlike issues, titles are not filtered for
            // availability.
            List<CategoryTitle> categoryTitles = _dataController.getCategoryTitleDao().queryEqual("categoryId", categoryId, (long) limit);

            Collections.sort(categoryTitles, ComparatorUtil.getComparator(new ComparatorCriteria(CategoryTitleComparator.ORDER_SORT, true)));

            for (CategoryTitle ct : categoryTitles) {
                result.add(ct.getTitle().getId());
            }
        }
        return result;
    }

    public List<Title> getTitlesForCategoryFromDatabase(String categoryId, int limit) {
        List<Title> result = null;
        if (categoryId != null) {
            // This returns null when categoryId is null.
            result = _dataController.getTitleDao().query("id", getTitlesIdsForCategoryFromDatabase(categoryId, limit), null, null);
        }
        return result;
    }

    /**
     * Returns the subcategories linked to a category.
     *
     * @param categoryId Category id
     * @return List<Category>
     */
    public List<Category> getSubcategoriesForCategoryFromDatabase(String categoryId, int limit) {
        List<Category> categories = new ArrayList<Category>();
        if (categoryId != null) {
            categories = _dataController.getCategoryDao().queryEqual("categoryParentId", categoryId, (long) limit);
        }
        return categories;
    }

    public List<Category> getSubcategoriesIdsForCategoryFromDatabase(String categoryId, int limit) {
        List<Category> categories = new ArrayList<Category>();
        if (categoryId != null) {
            // Only the "id" column is requested for the returned categories.
            categories = _dataController.getCategoryDao().queryEqualWithProjection("categoryParentId",
                categoryId, (long) limit, "id");
        }
        return categories;
    }

    public List<Category> getCategories() {
        return _dataController.getCategoryDao().fetchAll();
    }

    public List<Category> getAllRootCategories(int limit) {
        // Root categories are those with a null categoryParentId.
        return _dataController.getCategoryDao().queryIsNull("categoryParentId", (long) limit);
    }

    protected final void saveCategory(@Nullable final Category category) {
        if (category != null) {
            // Writes lock on _dataController so that saves from concurrent background tasks do not
            // interleave.
            synchronized (_dataController) {
                _dataController.getCategoryDao().createOrUpdate(category);
            }
        }
    }

    protected final void saveCategoriesIssues(@Nullable List<CategoryIssue> categoriesIssues) {
        // Null or empty lists are skipped without touching the database.
        if (categoriesIssues != null && !categoriesIssues.isEmpty()) {
            synchronized (_dataController) {
                _dataController.getCategoryIssueDao().createOrUpdate(categoriesIssues);
            }
        }
    }

    protected final void saveCategoriesTitles(@Nullable List<CategoryTitle> categoriesTitles) {
        if (categoriesTitles != null && !categoriesTitles.isEmpty()) {
            synchronized (_dataController) {
                _dataController.getCategoryTitleDao().createOrUpdate(categoriesTitles);
            }
        }
    }

    protected final void saveCategories(@Nullable final List<Category> categories) {
        if (categories != null && !categories.isEmpty()) {
            synchronized (_dataController) {
                _dataController.getCategoryDao().createOrUpdate(categories);
            }
        }
    }

    /**
     * The parent is looked up in the database and returned even when categories is empty. If the
     * parent is not stored, the categories are left unchanged and null is returned.
     */
    private Category assignCategoryParentToSubcategories(String parentId, List<Category> categories) {
        Category parent = getCategoryWithIdFromDatabase(parentId);
        if (categories != null && !categories.isEmpty() && parent != null) {
            for (Category c : categories) {
                c.setCategoryParent(parent);
            }
        }
        return parent;
    }

    protected Category transformCategoryInfoToCategory(CategoryInfo ci) {
        Category c = new Category();
        c.setId(ci.getCategoryId());
        c.setName(ci.getName());
        c.setDescription(ci.getDescription());
        c.setItemsCount(ci.getItemsCount());
        c.setSubcategoriesCount(ci.getSubcategoriesCount());
        // List and map fields are stored as Gson JSON strings on the Category.
        c.setHeaderImagesIdsString(_gson.toJson(ci.getHeaderImagesIds()));
        c.setImagesIdsString(_gson.toJson(ci.getImagesIds()));
        c.setHeaderText(ci.getHeaderText());
        c.setMetaDatasString(_gson.toJson(ci.getMetadata()));

        String typeOfItemsString = ci.getTypeOfItems();
        // A positive subcategory count takes precedence over typeOfItems. A type other than
        // "issue" or "title" (case-insensitive) leaves the type unset.
        if (ci.getSubcategoriesCount() > 0) {
            c.setTypeOfItems(CategoryTypeOfItems.CATEGORY);
        } else if (typeOfItemsString.equalsIgnoreCase("issue")) {
            c.setTypeOfItems(CategoryTypeOfItems.ISSUE);
        } else if (typeOfItemsString.equalsIgnoreCase("title")) {
            c.setTypeOfItems(CategoryTypeOfItems.TITLE);
        }

        return c;
    }

    protected List<Category> transformCategoryInfoToCategory(List<CategoryInfo> ciList) {
        List<Category> cList = new ArrayList<Category>();
        // A null or empty input gives an empty list, never null.
        if (ciList != null && !ciList.isEmpty()) {
            for (CategoryInfo ci : ciList) {
                cList.add(transformCategoryInfoToCategory(ci));
            }
        }
        return cList;
    }

    public void requestAllCategories(final int limit, final int offset, final KioskKitCategoriesListener kioskKitCategoriesListener) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                KioskKitController.this._connectionHelper.getAllCategories(new AllCategoriesListener() {

                    @Override
                    public void onAllCategoriesFinished(final List<CategoryInfo> categoriesInfo, final ConnectionError error) {
                        if (error.getType() == ConnectionError.ConnectionErrorType.NoError) {
                            BaseAsyncTask<Void, Void, Void> saveCategoriesAsyncTask = new BaseAsyncTask<Void, Void, Void>() {

                                private List<Category> categories;

                                private AtomicBoolean hasNotifyUI = new AtomicBoolean(false);
                                private AtomicBoolean hasDBUpdateReached = new AtomicBoolean(false);
                                private final Object dbUpdateLock = new Object();

                                @Override
                                protected Void doInBackground(Void... params) {
                                    categories = transformCategoryInfoToCategory(categoriesInfo);

                                    if (kioskKitCategoriesListener != null) {
                                        Runnable task = new Runnable() {

                                            @Override
                                            public void run() {
                                                // Notify listener of retrieved categories and return asked information
                                                kioskKitCategoriesListener.onRequestCategoriesGot(new ArrayList<Category>(categories), error);

                                                // The UI task only calls notify if the background
                                                // thread has already reached the wait point. If it
                                                // has not, setting hasNotifyUI makes that thread
                                                // skip the wait entirely.
                                                synchronized (dbUpdateLock) {
                                                    hasNotifyUI.set(true);

                                                    if (hasDBUpdateReached.get()) {
                                                        dbUpdateLock.notify();
                                                    }
                                                }
                                            }
                                        };

                                        Handler uiHandler = SafeHandler.getInstance().createUIHandler();
                                        uiHandler.post(task);

                                        // Wait (bounded) for the UI notification before touching the database
                                        try {
                                            // The background thread marks that it has reached the
                                            // wait point before checking whether the UI has
                                            // already been notified. Both flags are read and
                                            // written under dbUpdateLock, so a notify cannot slip
                                            // in between the check and the wait.
                                            synchronized (dbUpdateLock) {
                                                hasDBUpdateReached.set(true);

                                                if (!hasNotifyUI.get()) {
                                                    // This waits at most
                                                    // MAX_TIME_TO_WAIT_FOR_UI_NOTIFICATION_FOR_DB_UPDATE_IN_MILLIS
                                                    // (5000 ms), and only once. When the wait returns,
                                                    // whether by notify or by timeout, the delete and
                                                    // save below go ahead.
                                                    dbUpdateLock.wait(MAX_TIME_TO_WAIT_FOR_UI_NOTIFICATION_FOR_DB_UPDATE_IN_MILLIS);
                                                }
                                            }
                                        } catch (InterruptedException e) {
                                            // An interrupt only ends the wait early. The database
                                            // update below still runs.
                                            e.printStackTrace();
                                        }
                                    }

                                    // Update only categories that are returned by task
                                    deleteNonPresentRootCategories(categories);
                                    // The delete step always runs first. saveCategories writes
                                    // nothing when the list is empty, so an empty response only
                                    // deletes.
                                    saveCategories(categories);

                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void result) {
                                    super.onPostExecute(result);

                                    if (kioskKitCategoriesListener != null) {
                                        // This runs after doInBackground has saved, so
                                        // onRequestCategoriesGot always comes before
                                        // onRequestCategoriesPersisted for the same request.
                                        kioskKitCategoriesListener.onRequestCategoriesPersisted(categories, error);
                                    }
                                }
                            };

                            saveCategoriesAsyncTask.submit();
                        } else if (kioskKitCategoriesListener != null) {
                            // On error the listener only gets onRequestCategoriesGot with a null
                            // list. No persisted callback follows.
                            kioskKitCategoriesListener.onRequestCategoriesGot(null, error);
                        }
                    }
                });
            }
        };
        this.executeDPConnectionTask(task);
    }

    public void requestCategoryByID(final String categoryId, final KioskKitCategoryListener kioskKitCategoryListener) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                KioskKitController.this._connectionHelper.getCategoryById(categoryId, new CategoryByIdListener() {

                    @Override
                    public void onCategoryByIdFinished(final CategoryInfo categoryInfo, final ConnectionError error) {
                        if (error.getType() == ConnectionError.ConnectionErrorType.NoError) {
                            BaseAsyncTask<Void, Void, Void> saveCategoriesAsyncTask = new BaseAsyncTask<Void, Void, Void>() {

                                private Category category = null;

                                private AtomicBoolean hasNotifyUI = new AtomicBoolean(false);
                                private AtomicBoolean hasDBUpdateReached = new AtomicBoolean(false);
                                private final Object dbUpdateLock = new Object();

                                @Override
                                protected Void doInBackground(Void... params) {
                                    if (categoryInfo != null) {
                                        category = transformCategoryInfoToCategory(categoryInfo);
                                        // A category built from CategoryInfo never has a parent
                                        // set. The parent already stored for this id is copied
                                        // over so the save below keeps that link.
                                        Category catFromDB = getCategoryWithIdFromDatabase(category.getId());
                                        if (catFromDB != null && catFromDB.getCategoryParent() != null) {
                                            category.setCategoryParent(catFromDB.getCategoryParent());
                                        }
                                    }

                                    if (kioskKitCategoryListener != null) {
                                        Runnable task = new Runnable() {

                                            @Override
                                            public void run() {
                                                // Notify listener of retrieved
                                                // categories and return asked
                                                // information
                                                kioskKitCategoryListener.onRequestCategoryByIdGot(category, error);

                                                synchronized (dbUpdateLock) {
                                                    hasNotifyUI.set(true);

                                                    if (hasDBUpdateReached.get()) {
                                                        dbUpdateLock.notify();
                                                    }
                                                }
                                            }
                                        };

                                        Handler uiHandler = SafeHandler.getInstance().createUIHandler();
                                        uiHandler.post(task);

                                        // Wait (bounded) for the UI notification before touching the database
                                        try {
                                            // This is the same bounded handshake as in
                                            // requestAllCategories. The single category is saved
                                            // only after the UI callback has run or 5000 ms have
                                            // passed.
                                            synchronized (dbUpdateLock) {
                                                hasDBUpdateReached.set(true);

                                                if (!hasNotifyUI.get()) {
                                                    dbUpdateLock.wait(MAX_TIME_TO_WAIT_FOR_UI_NOTIFICATION_FOR_DB_UPDATE_IN_MILLIS);
                                                }
                                            }
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // saveCategory ignores null. When categoryInfo is null nothing
                                    // is stored, but both listener callbacks still receive a null
                                    // category.
                                    saveCategory(category);

                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void result) {
                                    if (kioskKitCategoryListener != null) {
                                        kioskKitCategoryListener.onRequestCategoryByIdPersisted(category, error);
                                    }
                                }
                            };

                            saveCategoriesAsyncTask.submit();
                        } else if (kioskKitCategoryListener != null) {
                            // On error only onRequestCategoryByIdGot is called, with a null
                            // category.
                            kioskKitCategoryListener.onRequestCategoryByIdGot(null, error);
                        }
                    }
                });
            }
        };

        this.executeDPConnectionTask(task);
    }

}
