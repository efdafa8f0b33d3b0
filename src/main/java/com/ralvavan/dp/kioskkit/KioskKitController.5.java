package com.ralvavan.dp.kioskkit;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.dp.connection.ConnectionGlobals.IssueAvailability;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.listener.ConnectionListener;
import com.ralvavan.dp.connection.listener.DemoListener;
import com.ralvavan.dp.connection.listener.OnConnectionHelperInitializedListener;
import com.ralvavan.dp.connection.listener.UpdateUserRightsListener;
import com.ralvavan.dp.connection.listener.VoucherListener;
import com.ralvavan.dp.connection.listener.issue.DisplayInLibraryIssuesListener;
import com.ralvavan.dp.connection.listener.issue.IssueSearchListener;
import com.ralvavan.dp.connection.listener.title.AllTitlesListener;
import com.ralvavan.dp.connection.listener.title.TitleSearchListener;
import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.dp.connection.model.TitleInfo;
import com.ralvavan.dp.connection.model.request.PurchasedIssueFilter;
import com.ralvavan.dp.kioskkit.listener.KioskKitIssuesSearchListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitTitlesSearchListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitUpdateUserRightsListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitVoucherListener;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.service.search.SearchConstants;
import com.ralvavan.dp.kioskkit.transformer.IssueInfosToIssuesTransformer;
import com.ralvavan.utils.BaseAsyncTask;
import com.ralvavan.utils.CollectionsUtils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Bridges the remote ConnectionHelper and the local KioskKitDataController. Remote searches are
 * wrapped in tasks given to executeDPConnectionTask, and their results are turned into local
 * models before listeners are told. Local searches and finders read only the data controller's
 * DAOs.
 */
public final class KioskKitController implements ConnectionListener, DemoListener, OnConnectionHelperInitializedListener, DisplayInLibraryIssuesListener {

    private KioskKitDataController _dataController;

    private ConnectionHelper _connectionHelper;

    /**
     * Listeners notified of issue search results.
     */
    private CopyOnWriteArrayList<KioskKitIssuesSearchListener> _kioskKitIssuesSearchListeners;

    /**
     * Type of the last issue request.
     */
    private ControllerIssueRequestType _issueRequest;

    /**
     * Defines the date that has been requested.
     */
    private Date _issueRequestDate;

    // ////////////////////////////////////////////////////////
    // ////////////////////// SEARCH QUERIES //////////////////
    // ////////////////////////////////////////////////////////

    public void requestTitlesWithSearchTerm(final String searchTerm, final Map<String, Object> titleFields, final KioskKitTitlesSearchListener kioskKitTitleSearchListener) {
        // An empty or null term returns at once, and the listener is never called.
        if (TextUtils.isEmpty(searchTerm)) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                _connectionHelper.searchTitlesWithTerm(searchTerm, titleFields, new TitleSearchListener() {

                    @Override
                    public void onSearchFinished(final List<TitleInfo> searchInfo, final ConnectionError error) {
                        // The error object must be non-null. Only NoError leads to the titles
                        // being transformed.
                        if (error.getType() == ConnectionError.ConnectionErrorType.NoError) {
                            BaseAsyncTask<Void, Void, Void> saveIssueAsyncTask = new BaseAsyncTask<Void, Void, Void>() {
                                List<Title> _titlesRetrieved;

                                @Override
                                protected Void doInBackground(Void...params) {
                                    // Transform the titles
                                    List<TitleInfo> searchTitlesInfo = searchInfo;
                                    // The field is filled in doInBackground and read in
                                    // onPostExecute, where the listener is called.
                                    _titlesRetrieved = transformTitleInfoToTitle(searchTitlesInfo);
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void result) {
                                    super.onPostExecute(result);

                                    if (kioskKitTitleSearchListener != null) {
                                        kioskKitTitleSearchListener.onTitlesWithSearchTermRetrieved(_titlesRetrieved, searchTerm, error);
                                    }

                                }
                            };
                            saveIssueAsyncTask.submit();
                        } else {
                            if (kioskKitTitleSearchListener != null) {
                                // On error the listener gets a null list, not an empty one.
                                kioskKitTitleSearchListener.onTitlesWithSearchTermRetrieved(null, searchTerm, error);
                            }
                        }

                    }

                });

            }
        };
        executeDPConnectionTask(task);
    }

    public void requestIssuesWithSearchTerm(final String searchTerm, final Map<String, Object> issueFields, final KioskKitIssuesSearchListener kkIssueSearchListener) {
        if (TextUtils.isEmpty(searchTerm)) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                _connectionHelper.searchIssuesWithTerm(searchTerm, issueFields, new IssueSearchListener() {

                    @Override
                    public void onSearchFinished(final List<IssueInfo> searchInfo, final ConnectionError error) {
                        if (error.getType() == ConnectionError.ConnectionErrorType.NoError) {
                            BaseAsyncTask<Void, Void, Void> saveIssueAsyncTask = new BaseAsyncTask<Void, Void, Void>() {

                                List<Issue> issuesToSave;

                                @Override
                                protected Void doInBackground(Void...params) {
                                    // Transform the issues and save them
                                    issuesToSave = new ArrayList<Issue>();

                                    List<IssueInfo> searchIssuesInfo = searchInfo;

                                    // The transformer splits the search result into issues and
                                    // sources. updateIssues then gets both, together with the raw
                                    // infos.
                                    IssueInfosToIssuesTransformer issueInfosToIssuesTransformer = new IssueInfosToIssuesTransformer(null, searchInfo);
                                    issueInfosToIssuesTransformer.transform();
                                    issuesToSave = issueInfosToIssuesTransformer.getIssuesToSave();
                                    List<Source> sourcesToSave = issueInfosToIssuesTransformer.getSourcesToSave();
                                    updateIssues(searchIssuesInfo, true, issuesToSave, sourcesToSave, null);
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void result) {
                                    super.onPostExecute(result);

                                    if (kkIssueSearchListener != null) {
                                        // The listener passed in is called first, then every
                                        // registered listener, all with the same list. The
                                        // copy-on-write list lets listeners be added or removed
                                        // while this loop runs.
                                        kkIssueSearchListener.onIssuesWithSearchTermRetrieved(issuesToSave, searchTerm, error);
                                    }
                                    for (KioskKitIssuesSearchListener listener : _kioskKitIssuesSearchListeners) {
                                        listener.onIssuesWithSearchTermRetrieved(issuesToSave, searchTerm, error);
                                    }
                                }
                            };
                            saveIssueAsyncTask.submit();
                        } else {
                            if (kkIssueSearchListener != null) {
                                // On error, both the passed listener and the registered listeners
                                // get a null list.
                                kkIssueSearchListener.onIssuesWithSearchTermRetrieved(null, searchTerm, error);
                            }
                            for (KioskKitIssuesSearchListener listener : _kioskKitIssuesSearchListeners) {
                                listener.onIssuesWithSearchTermRetrieved(null, searchTerm, error);
                            }
                        }

                    }
                });
            }
        };
        executeDPConnectionTask(task);
    }

    /**
     * Only issues with inLibrary = true are searched, newest publicationDate first. Matching
     * follows the same rules as performLocalIssueSearchWithTerm.
     */
    public List<Issue> performLibraryIssuesSearchWithTerm(final String searchTerm) {
        HashMap<String, Object> equalCond = new HashMap<>();
        equalCond.put("inLibrary", true);
        List<Issue> allIssues = getIssues(-1, (long) -1, equalCond, null, "publicationDate", false);

        List<Issue> issuessWithTerm = new ArrayList<>();

        // A null term throws in StringTokenizer. An empty or all-space term yields no terms, so
        // nothing matches and an empty list is returned.
        List<String> terms = getAllTerms(searchTerm);

        if (allIssues != null) {
            boolean containsTerm = false;
            Iterator<Issue> iterator = allIssues.iterator();
            while (iterator.hasNext()) {
                containsTerm = false;
                Issue issue = iterator.next();

                // perform a search on name and description
                for (String term : terms) {
                    String name = issue.getName().toLowerCase(Locale.getDefault());
                    String description = issue.getDescription().toLowerCase(Locale.getDefault());

                    if (name.contains(term) || description.contains(term)) {
                        containsTerm = true;
                        break;
                    }
                }

                // perform a search in each metadata of the issue
                if (!containsTerm) {
                    Map<String, Object> metadata = issue.getMetaDatas();
                    containsTerm = containsTermInMetadata(metadata, terms);
                }

                if (containsTerm) {
                    issuessWithTerm.add(issue);
                }
            }
        }

        return issuessWithTerm;
    }

    /**
     * Return a list of issue that matches with the searched terms. The search is
     * performed in issues names, descriptions and metadatas.
     * 
     * @param searchTerm
     *            the term should not be <tt>null</tt>
     * @return a list of issue that match the searched pattern (never <tt>null</tt>)
     */
    public List<Issue> performLocalSearchWithTerm(final String searchTerm) {
        return performLocalIssueSearchWithTerm(searchTerm);
    }

    public List<Issue> performLocalIssueSearchWithTerm(final String searchTerm) {
        List<Issue> issuessWithTerm = new ArrayList<>();

        // This covers every issue whatever its availability or purchase state.
        List<Issue> allIssues = getAllIssues();

        List<String> terms = getAllTerms(searchTerm);

        if (allIssues != null) {
            boolean containsTerm = false;
            Iterator<Issue> iterator = allIssues.iterator();
            while (iterator.hasNext()) {
                containsTerm = false;
                Issue issue = iterator.next();

                // perform a search on name and description
                for (String term : terms) {
                    String name = issue.getName().toLowerCase(Locale.getDefault());
                    String description = issue.getDescription().toLowerCase(Locale.getDefault());

                    if (name.contains(term) || description.contains(term)) {
                        containsTerm = true;
                        break;
                    }
                }

                // perform a search in each metadata of the issue
                if (!containsTerm) {
                    Map<String, Object> metadata = issue.getMetaDatas();
                    containsTerm = containsTermInMetadata(metadata, terms);
                }

                if (containsTerm) {
                    issuessWithTerm.add(issue);
                }
            }
        }

        return issuessWithTerm;
    }

    /**
     * Return a list of category that matches with the searched terms. The search is
     * performed in categories names, descriptions and metadatas.
     * 
     * @param searchTerm
     *            the term should not be <tt>null</tt>
     * @return a list of category that match the searched pattern (never <tt>null</tt>)
     */
    public List<Category> performLocalCategorySearchWithTerm(final String searchTerm) {
        List<Category> categoriesWithTerm = new ArrayList<>();

        List<Category> allCategories = getCategories();

        List<String> terms = getAllTerms(searchTerm);

        if (allCategories != null) {
            boolean containsTerm = false;
            Iterator<Category> iterator = allCategories.iterator();
            while (iterator.hasNext()) {
                containsTerm = false;
                Category category = iterator.next();

                // perform a search on name and description
                for (String term : terms) {
                    String name = category.getName().toLowerCase(Locale.getDefault());
                    String description = category.getDescription().toLowerCase(Locale.getDefault());

                    if (name.contains(term) || description.contains(term)) {
                        containsTerm = true;
                        break;
                    }
                }

                // perform a search in each metadata of the category
                if (!containsTerm) {
                    Map<String, Object> metadata = category.getMetaDatas();
                    containsTerm = containsTermInMetadata(metadata, terms);
                }

                if (containsTerm) {
                    categoriesWithTerm.add(category);
                }
            }
        }

        return categoriesWithTerm;
    }

    /**
     * Return a list of title that matches with the searched terms. The search is
     * performed in titles names, descriptions and metadatas.
     * 
     * @param searchTerm
     *            the term should not be <tt>null</tt>
     * @return a list of title that match the searched pattern (never <tt>null</tt>)
     */
    public List<Title> performLocalTitleSearchWithTerm(final String searchTerm) {
        List<Title> titlesWithTerm = new ArrayList<>();
        List<Title> allTitles = getTitles();
        List<String> terms = getAllTerms(searchTerm);

        if (allTitles != null) {
            boolean containsTerm = false;
            Iterator<Title> iterator = allTitles.iterator();
            while (iterator.hasNext()) {
                containsTerm = false;
                Title title = iterator.next();

                // perform a search on name and description
                for (String term : terms) {
                    String name = title.getName().toLowerCase(Locale.getDefault());
                    String description = title.getDescription().toLowerCase(Locale.getDefault());

                    if (name.contains(term) || description.contains(term)) {
                        containsTerm = true;
                        break;
                    }
                }

                // perform a search in each metadata of the title
                if (!containsTerm) {
                    Map<String, Object> metadata = title.getMetaDatas();
                    containsTerm = containsTermInMetadata(metadata, terms);
                }

                if (containsTerm) {
                    titlesWithTerm.add(title);
                }
            }
        }

        return titlesWithTerm;
    }

    /**
     * The term is split on the space character only, so a tab or newline stays inside a token.
     * Example: "  Sea  Life " gives ["sea", "life"]. Duplicate words are kept. Terms are
     * lower-cased with the default locale, the same as the fields they are compared with.
     */
    private List<String> getAllTerms(String searchTerm) {
        StringTokenizer tokens = new StringTokenizer(searchTerm, " ");
        List<String> allTerms = new ArrayList<String>();

        while (tokens.hasMoreElements()) {
            String currentTerm = tokens.nextElement().toString();
            if (!TextUtils.isEmpty(currentTerm)) {
                String lowerCaseTerm = currentTerm.toLowerCase(Locale.getDefault());
                allTerms.add(lowerCaseTerm);
            }
        }

        return allTerms;
    }

    /**
     * Only keys listed in SearchConstants.METADATA_WANTED and holding String values are checked.
     * Other value types are skipped. A null map yields false. The method returns at the first
     * value that contains any term.
     */
    private boolean containsTermInMetadata(Map<String, Object> metadata, List<String> terms) {
        boolean containsTerm = false;
        List<String> listOfMetadata = new ArrayList<String>(Arrays.asList(SearchConstants.METADATA_WANTED));
        if (metadata != null) {
            for (String key : metadata.keySet()) {
                if (listOfMetadata.contains(key)) {
                    Object valueObject = metadata.get(key);
                    if (valueObject instanceof String) {
                        String value = (String) valueObject;
                        for (String term : terms) {
                            if (value.toLowerCase(Locale.getDefault()).contains(term)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return containsTerm;
    }

    // ////////////////////////////////////////////////////////
    // ////////////////////// VOUCHER //////////////////////////
    // ////////////////////////////////////////////////////////

    public void requestUseVoucher(String voucherCode, KioskKitVoucherListener kioskKitVoucherListener) {
        // Null issue ids are passed through to the voucher request.
        requestUseVoucher(voucherCode, null, kioskKitVoucherListener);
    }

    public void requestUseVoucher(final String voucherCode, String[] issueIds, final KioskKitVoucherListener kioskKitVoucherListener) {
        _connectionHelper.useVouncherCode(voucherCode, issueIds, new VoucherListener() {

            @Override
            public void onVoucherFinished(String voucher, ConnectionError error) {
                // The listener is optional. When it is null the result is dropped.
                if (kioskKitVoucherListener != null) {
                    if (error.getType().equals(ConnectionError.ConnectionErrorType.NoError)) {
                        kioskKitVoucherListener.onUseVoucherCompleted(voucherCode);
                    } else {
                        kioskKitVoucherListener.onUseVoucherFailed(voucherCode, error);
                    }

                }

            }
        });
    }

    public void requestUpdateUserRights(final KioskKitUpdateUserRightsListener kioskKitUpdateUserRightsListener) {
        _connectionHelper.updateUserRights(new UpdateUserRightsListener() {

            @Override
            public void onUserRightsUpdated(boolean success) {
                // The listener is called without a null check, so it must be non-null.
                kioskKitUpdateUserRightsListener.onUserRightsUpdated(success);
            }
        });
    }

    // ////////////////////////////////////////////////////////
    // ////////////////////// ISSUE FINDERS //////////////////
    // ////////////////////////////////////////////////////////

    public void saveIssue(@Nullable Issue issue) {
        saveIssue(issue, true);
    }

    public void saveIssue(@Nullable Issue issue, boolean keepOldReadValues) {
        if (null != issue) {
            // An issue that is no longer available is removed, with its category links, instead of
            // being written.
            if (!isIssueAvailable(issue)) {
                deleteIssueAndLinks(issue);
            } else {
                // When keepOldReadValues is set, the stored copy's read flag is always carried
                // over. Its read date is carried over only when it is non-null, so a null stored
                // date never erases the incoming one.
                if (keepOldReadValues) {
                    Issue oldIssue = getIssue(issue.getId());
                    if (null != oldIssue) {
                        if (null != oldIssue.getReadDate()) {
                            issue.setReadDate(oldIssue.getReadDate());
                        }
                        issue.setRead(oldIssue.isRead());
                    }
                }

                // Writes to the issue DAO are serialized on the data controller instance, the same
                // lock used by saveIssues.
                synchronized (_dataController) {
                    _dataController.getIssueDao().createOrUpdate(issue);
                }
            }
        }
    }

    /**
     * Util method to save issues into the database. This saves or updates the list of {@link Issue} in the database.
     * 
     * @param issues
     *            the issue requested.
     */
    public void saveIssues(@Nullable List<Issue> issues) {
        saveIssues(issues, true);
    }

    /**
     * Util method to save issues into the database. This saves or updates the list of {@link Issue} in the database.
     * 
     * @param issues
     *            the issue requested.
     */
    public void saveIssues(@Nullable List<Issue> issues, boolean keepOldReadValues) {
        // This mutates the caller's list. Unavailable issues are removed through the iterator, so
        // the list must support removal. Afterwards the caller sees only the issues that were
        // saved. A null or empty list does nothing.
        if (null != issues && !issues.isEmpty()) {
            Iterator<Issue> iterator = issues.iterator();
            while (iterator.hasNext()) {
                Issue issue = iterator.next();
                // Issues that fail isIssueAvailable are deleted from the database together with
                // their category links, instead of being saved.
                if (!isIssueAvailable(issue)) {
                    iterator.remove();
                    deleteIssueAndLinks(issue);
                }
            }

            // A null trigger means the stored read date and read flag are overwritten by the
            // incoming values.
            Trigger trigger = null;
            if (keepOldReadValues) {
                trigger = new KeepOldReadValuesTrigger();
            }

            synchronized (_dataController) {
                _dataController.getIssueDao().createOrUpdate(issues, trigger);
            }
        }
    }

    private boolean isIssueAvailable(Issue issue) {
        // An acquired issue always counts as available. Otherwise an issue is unavailable only
        // when it is RemoveFromSale or SoldOut.
        return issue.isAcquired() || (IssueAvailability.RemoveFromSale != issue.getAvailability() && IssueAvailability.SoldOut != issue.getAvailability());
    }

    public List<Issue> getIssues(int limit) {
        return getIssues(limit, -1L, null);
    }

    /**
     * Obtain all the issues
     * 
     * @param limit
     *            "max" number of issue to retrieve
     * @param offset
     *            the index from which need to start to add elements
     * @return the list of issues
     */
    public List<Issue> getIssues(int limit, long offset) {
        return getIssues(limit, offset, null);
    }

    /**
     * Obtain issues in data controller
     * 
     * @param limit
     *            "max" number of issue to retrieve
     * @param equalCond
     *            map of constraint to respect: key = column name ; value = value to match
     * @return the list of issues
     */
    public List<Issue> getIssues(long limit, HashMap<String, Object> equalCond) {
        return getIssues(limit, -1, equalCond, IssueAvailability.All);
    }

    /**
     * Obtain issues in data controller
     * 
     * @param limit
     *            "max" number of issue to retrieve
     * @param offset
     *            the index from which need to start to add elements
     * @param equalCond
     *            map of constraint to respect: key = column name ; value = value to match
     * @return the list of issues
     */
    public List<Issue> getIssues(long limit, long offset, HashMap<String, Object> equalCond) {
        return getIssues(limit, offset, equalCond, IssueAvailability.All);
    }

    /**
     * Obtain issues in data controller
     *
     * @param limit
     *            "max" number of issue to retrieve
     * @param equalCond
     *            map of constraint to respect: key = column name ; value = value to match
     * @param availability
     *            value of constraint to respect (can be null --> no availability constraint)
     * @return the list of issues
     */
    public List<Issue> getIssues(long limit, HashMap<String, Object> equalCond, IssueAvailability availability) {
        return getIssues(limit, -1, equalCond, availability, "publicationDate", false);
    }

    /**
     * Obtain issues in data controller
     * 
     * @param limit
     *            "max" number of issue to retrieve
     * @param offset
     *            the index from which need to start to add elements
     * @param equalCond
     *            map of constraint to respect: key = column name ; value = value to match
     * @param availability
     *            value of constraint to respect (can be null --> no availability constraint)
     * @return the list of issues
     */
    public List<Issue> getIssues(long limit, long offset, HashMap<String, Object> equalCond, IssueAvailability availability) {
        return getIssues(limit, offset, equalCond, availability, "publicationDate", false);
    }

    /**
     * Obtain issues in data controller
     * 
     * @param limit
     *            "max" number of issue to retrieve
     * @param offset
     *            the index from which need to start to add elements
     * @param equalCond
     *            map of constraint to respect: key = column name ; value = value to match
     * @param availability
     *            value of constraint to respect (can be null --> no availability constraint)
     * @param orderByColumnName
     *            column used to order the result
     * @param ascending
     *            whether the order is ascending
     * @return the list of issues
     */
    @NonNull
    public List<Issue> getIssues(long limit, long offset, @Nullable HashMap<String, Object> equalCond, @Nullable IssueAvailability availability, @Nullable String orderByColumnName, boolean ascending) {
        // A caller-supplied map is changed in place: the "available" key may be added to it.
        if (null == equalCond) {
            equalCond = new HashMap<String, Object>();
        }

        // A null availability or All adds no constraint. ReadyForSale requires available = true.
        // Every other value maps to available = false.
        if (null != availability && IssueAvailability.All != availability) {
            if (IssueAvailability.ReadyForSale == availability) {
                equalCond.put("available", true);
            } else {
                // avoid all other cases by putting "available" on false
                equalCond.put("available", false);
            }
        }
        // Callers pass -1 for limit and offset to get every row. That value is handed to the DAO
        // unchanged.
        return _dataController.getIssueDao().query(equalCond, orderByColumnName, ascending, Long.valueOf(limit), Long.valueOf(offset));
    }

    /**
     * Category-issue links are deleted before the issue row. The result is true only when exactly
     * one issue row was deleted. The initial true is always overwritten.
     */
    private boolean deleteIssueAndLinks(Issue toRemove) {
        boolean deleted = true;

        _dataController.getCategoryIssueDao().delete("issueId", toRemove.getId());
        deleted = (1 == _dataController.getIssueDao().delete("id", toRemove.getId()));

        return deleted;
    }

    private boolean deleteIssue(Issue toRemove) {
        return (1 == _dataController.getIssueDao().delete("id", toRemove.getId()));
    }

    /**
     * Delete issues in data controller
     * 
     * @param toRemove
     *            list of {@link Issue} to remove in database.
     */
    public void deleteIssues(List<Issue> toRemove) {
        // Only the issue rows are deleted here. Category links are left in place, unlike with
        // deleteIssueAndLinks.
        for (Issue current : toRemove) {
            _dataController.getIssueDao().delete("id", current.getId());
        }
    }

    public Date getFirstDate() {
        Date date = null;

        // The sort is ascending by publicationDate, so the first element is the earliest
        // ready-for-sale issue. The result is null when there is none.
        List<Issue> firstIssueArray = getIssues(-1, -1, null, IssueAvailability.ReadyForSale, "publicationDate", true);

        if (firstIssueArray != null && firstIssueArray.size() >= 1) {
            Issue issue = firstIssueArray.get(0);
            date = issue.getPublicationDate();
        }

        return date;
    }

    public Issue getLastIssue() {
        Issue issue = null;

        // The sort is descending by publicationDate, so the first element is the most recent
        // ready-for-sale issue. The result is null when there is none.
        List<Issue> lastIssueArray = getIssues(-1, -1, null, IssueAvailability.ReadyForSale, "publicationDate", false);

        if (lastIssueArray != null && lastIssueArray.size() >= 1) {
            issue = lastIssueArray.get(0);
        }

        return issue;
    }

    /**
     * Obtain all the issues regardless their purchase status
     * 
     * @return the list of issues
     */
    public List<Issue> getAllIssues() {
        return getIssues(-1, -1);
    }

    /**
     * Obtain purchased issues in data controller
     * 
     * @return the list of purchased issues
     */
    public List<Issue> getPurchasedIssues() {
        HashMap<String, Object> equalCond = new HashMap<>();
        equalCond.put("acquired", true);
        return getIssues(-1, -1, equalCond, IssueAvailability.All, "publicationDate", false);
    }

    /**
     * Util method to get purchased issues which match the conditions and the titles of the given filter.
     * The parameters {@code offset} and {@code limit} can be <tt>null</tt>.
     *
     * @param filter
     *            the {@link PurchasedIssueFilter }, can be <tt>null</tt> and if so all the purchased issues will
     *            be returned.
     * @param offset
     *            offset of the request, can be <tt>null</tt>.
     * @param limit
     *            limit of the request, can be <tt>null</tt>.
     * @return the list of filtered issues
     */
    public List<Issue> getPurchasedIssues(@Nullable PurchasedIssueFilter filter, Long offset, Long limit) {
        List<Issue> issuesWithIds;
        // if null for filter, we will return all the purchased issues (no filtering).
        if (null != filter) {
            HashMap<String, Object> equalCond = new HashMap<>();
            equalCond.put("acquired", true);
            // The filter's conditions are added to acquired = true and matched together (AND) in
            // the query below.
            equalCond.putAll(filter.convertFilterObjectToConditionalAndDBMap());

            List<String> issuePurchased = _dataController.getIssueDao().querySelectDistinctRawAnd("id", equalCond, null, false);
            // Retrieve the ids of the issues matching the titles of the filter
            List<String> issueByFilteredTitle = _dataController.getIssueDao().querySelectDistinctRawOr("id", filter.getTitlesDBConditionMap(), null, false);

            // The result keeps only ids that are both purchased and filter-matching and under one
            // of the filtered titles. The set drops duplicate ids.
            Set<String> filteredIssues = new HashSet<String>(CollectionsUtils.intersection(issuePurchased, issueByFilteredTitle));
            issuesWithIds = getIssuesWithIds(filteredIssues, offset, limit);
        } else {
            // With a null filter, offset and limit are ignored and every purchased issue is
            // returned.
            issuesWithIds = getPurchasedIssues();
        }

        return issuesWithIds;
    }

    /**
     * Return all purchased issues which are filtered according with the specified filter. Can be <tt>null</tt> and so
     * return all the purchased issues.
     * 
     * @param filter
     *            the filter with the titles identifiers or categories
     * @return the list of filtered issues
     */
    public List<Issue> getPurchasedIssues(@Nullable PurchasedIssueFilter filter) {
        // -1 is passed for both offset and limit to request every filtered issue.
        return getPurchasedIssues(filter, Long.valueOf(-1L), Long.valueOf(-1L));
    }

    /**
     * Obtain purchased issues that are in the library
     * 
     * @return the list of purchased issues in the library
     */
    public List<Issue> getInLibraryIssues() {
        HashMap<String, Object> equalCond = new HashMap<>();
        equalCond.put("inLibrary", true);
        equalCond.put("acquired", true);
        return getIssues(-1, -1, equalCond, IssueAvailability.All, "publicationDate", false);
    }

    public long numberOfinLibraryIssues() {
        HashMap<String, Object> equalCond = new HashMap<>();
        equalCond.put("acquired", true);
        equalCond.put("inLibrary", true);
        // Only issues that are both acquired and in the library are counted, without loading them.
        return _dataController.getIssueDao().countQuery(equalCond, null);
    }

    /**
     * Obtain issues between two dates in the Database.
     * 
     * @param fromDate
     *            start of the publication date range
     * @param toDate
     *            end of the publication date range
     * @return List of issues between those two dates
     */
    public List<Issue> getIssuesBetweenDates(Date fromDate, Date toDate) {

        // The result is sorted by ascending publication date, with -1 as the row limit.
        List<Issue> issues = _dataController.getIssueDao().queryBetween("publicationDate", fromDate, toDate, "publicationDate", true, -1L);

        return issues;
    }

    // ////////////////////////////////////////////////////////
    // ////////////////////// SYNCHRONIZATION //////////////
    // ////////////////////////////////////////////////////////

    public void updateIssuesForMonthInDate(Date date) {
        // The request type and date are kept in fields. The callback below reads _issueRequestDate
        // when it fires, so a second call made before it fires changes the date that the first
        // callback uses.
        _issueRequest = ControllerIssueRequestType.ControllerIssueRequestMonth;
        _issueRequestDate = date;

        // This runs once at once with the given date, and again after the remote title list comes
        // back.
        updateIssueInDate(_issueRequestDate, Calendar.MONTH);

        Runnable task = new Runnable() {
            @Override
            public void run() {
                _connectionHelper.getAllTitles(new AllTitlesListener() {

                    @Override
                    public void onAllTitlesFinished(List<TitleInfo> allTitles, ConnectionError error) {
                        // This reads the field, not the date parameter, and runs whether or not
                        // the title fetch returned an error.
                        updateIssueInDate(_issueRequestDate, Calendar.MONTH);
                    }
                });
            }
        };
        executeDPConnectionTask(task);
    }

    public void updateIssuesForYearInDate(Date date) {
        // Unlike the month variant, this starts no remote title fetch. updateIssueInDate is only
        // called with the local data.
        _issueRequest = ControllerIssueRequestType.ControllerIssueRequestYear;
        _issueRequestDate = date;

        updateIssueInDate(date, Calendar.YEAR);
    }

    private void updateIssueInDate(final Date date, final int timeInterval) {
    }

    // ////////////////////////////////////////////////////////
    // ////////////////////// ISSUES HELPERS //////////////////
    // ////////////////////////////////////////////////////////

    /**
     * Return an issue which has the passed id
     * 
     * @param issueId
     *            id of the issue
     * @return the issue, or <tt>null</tt> if none is found
     */
    public Issue getIssue(String issueId) {
        Issue issue = null;
        // A null or empty id returns null without querying. If several rows share the id, the
        // first is returned.
        if (issueId != null && issueId.length() > 0) {
            List<Issue> issues = _dataController.getIssueDao().queryEqual("id", issueId);

            if (issues.size() > 0) {
                issue = issues.get(0);
            }
        }

        return issue;
    }

    public List<Issue> getIssueForTitleWithId(String titleId) {
        List<Issue> issues = new ArrayList<Issue>();

        // The result is never null. It is empty when the id is empty, no title matches, or the
        // title has no issues. Only the first matching title is used.
        if (TextUtils.isEmpty(titleId) == false) {
            List<Title> titles = _dataController.getTitleDao().queryEqual("id", titleId);

            if (titles.size() > 0 && titles.get(0).getIssues().size() > 0) {
                Collection<Issue> issuesCollection = titles.get(0).getIssues();

                issues.addAll(issuesCollection);
            }
        }

        return issues;
    }

}
