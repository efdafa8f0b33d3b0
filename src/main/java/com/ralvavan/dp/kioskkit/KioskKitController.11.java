package com.ralvavan.dp.kioskkit;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.listener.ConnectionListener;
import com.ralvavan.dp.connection.listener.DemoListener;
import com.ralvavan.dp.connection.listener.NavigationMenuListener;
import com.ralvavan.dp.connection.listener.OnConnectionHelperInitializedListener;
import com.ralvavan.dp.connection.listener.ResumeListener;
import com.ralvavan.dp.connection.listener.account.RemoteUserDataInfoRetrievedListener;
import com.ralvavan.dp.connection.listener.category.ItemsForCategoryListener;
import com.ralvavan.dp.connection.listener.issue.DisplayInLibraryIssuesListener;
import com.ralvavan.dp.connection.model.CategoryInfo;
import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.dp.connection.model.RemoteUserDataInfo;
import com.ralvavan.dp.connection.model.TitleInfo;
import com.ralvavan.dp.kioskkit.listener.KioskKitCategoriesListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitRemoteUserDataRetrievedListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitResumeListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitRetrievePriceListener;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.CategoryIssue;
import com.ralvavan.dp.kioskkit.model.CategoryTitle;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.RemoteUserData;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.transformer.IssueInfosToIssuesTransformer;
import com.ralvavan.store.inapp.model.ItemData;
import com.ralvavan.utils.BaseAsyncTask;
import com.ralvavan.utils.SafeHandler;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This class is the core control of the KioskKit components.
 * <p/>
 * Main purposes:
 * - Request the API for data
 * - Transform, persist and populate entities on the local database.
 */
public final class KioskKitController implements ConnectionListener, DemoListener,
    OnConnectionHelperInitializedListener, DisplayInLibraryIssuesListener {

  /**
   * Max time in millis the background save waits for the UI notification before updating the database
   */
  private static long MAX_TIME_TO_WAIT_FOR_UI_NOTIFICATION_FOR_DB_UPDATE_IN_MILLIS = 5000;

  private ConnectionHelper _connectionHelper;
  private KioskKitDataController _dataController;

  /**
   * Passed with every category item request.
   */
  private ConnectionGlobals.IssueAvailability _issueAvailability;

  /**
   * Request for a list of {@link Issue} or {@link Title} or {@link Category} which are available for this category ID.
   * The received items and subcategories are persisted in the local database.
   *
   * @param categoryIdOrPath    The ID of the category to retrieve.
   * @param fields              A Map to retrieve the issues info more filtered
   * @param offset              Start position in the list to return
   * @param limit               Number of items to return. When not positive, the previous links of the category are cleared.
   * @param getCategories       Whether categories are requested as well
   * @param specificFieldsToRetrieve Restrict the fields to retrieve.
   *                            Should be {@link ConnectionHelper.CategoryItemsType#DEFAULT} to download all constituting fields.
   * @param listener            {@link KioskKitCategoriesListener}
    */
  public void requestItemsForCategory(final String categoryIdOrPath,
                                      final Map<String, Object> fields,
                                      final int offset,
                                      final int limit,
                                      final boolean getCategories,
                                      final ConnectionHelper.CategoryItemsType specificFieldsToRetrieve,
                                      final KioskKitCategoriesListener listener) {
    // The request runs through executeDPConnectionTask. Its callbacks hand the saving to a
    // background task.
    final Runnable task = new Runnable() {
      @Override
      public void run() {
        _connectionHelper.getItemsForCategoryWithId(categoryIdOrPath, fields, offset, limit, getCategories,
                _issueAvailability, specificFieldsToRetrieve,
                new ItemsForCategoryListener() {
                  @Override
                  public void onIssuesForCategoryFinished(final List<IssueInfo> issuesInfo, final List<CategoryInfo> categoriesInfo, HashMap<String, Object> tagInfoMap, final ConnectionError connectionError) {
                    // Any error other than NoError ends here. The listener gets null lists,
                    // nothing is saved and no Persisted callback follows. connectionError is read
                    // unconditionally, so it must not be null.
                    if (connectionError.getType() != ConnectionError.ConnectionErrorType.NoError) {
                      if (listener != null) {
                        listener.onRequestIssuesAndCategoriesGot(categoryIdOrPath, null, null, connectionError);
                      }
                      return;
                    }

                    // Save in background
                    BaseAsyncTask<Void, Void, Void> saveIssuesAsyncTask = new BaseAsyncTask<Void, Void, Void>() {

                      // Set in doInBackground. The Got callback receives only available issues,
                      // while the Persisted callback receives this full list.
                      private List<Issue> issues;
                      private List<Category> categoriesToSave = new ArrayList<>();
                      // Handshake flags for the bounded wait. hasNotifyUI is set once the listener
                      // has been told, and hasDBUpdateReached once the saving thread is about to
                      // wait. Both are read and set only under dbUpdateLock, so a notify cannot
                      // slip in between the check and the wait.
                      private AtomicBoolean hasNotifyUI = new AtomicBoolean(false);
                      private AtomicBoolean hasDBUpdateReached = new AtomicBoolean(false);
                      private final Object dbUpdateLock = new Object();

                      @Override
                      protected Void doInBackground(Void... params) {
                        // Transform categories
                        categoriesToSave = transformCategoryInfoToCategory(categoriesInfo);
                        final Category parentCategory = assignCategoryParentToSubcategories(categoryIdOrPath, categoriesToSave);

                        // Transform in issues
                        IssueInfosToIssuesTransformer issueInfosToIssuesTransformer = new IssueInfosToIssuesTransformer(null, issuesInfo);
                        issueInfosToIssuesTransformer.transform();
                        issues = issueInfosToIssuesTransformer.getIssuesToSave();
                        // Issues without sources get an empty foreign collection named "sources"
                        // before they are saved.
                        for (Issue currentIssue : issues) {
                          if (currentIssue.getForeignSources() == null) {
                            _dataController.getIssueDao().assignEmptyForeignCollection(currentIssue, "sources");
                          }
                        }

                        final List<Source> sourcesToSave = issueInfosToIssuesTransformer.getSourcesToSave();
                        final Set<String> skusToUpdate = issueInfosToIssuesTransformer.getSkusToUpdate();

                        // Notify listener
                        if (listener != null) {
                          // Notify the UI Thread with sending all issues, categories & errors
                          final Runnable task = new Runnable() {
                            @Override
                            public void run() {

                              // Remove non available issues
                              List<Issue> issuesToNotify = new ArrayList<>();
                              // Unavailable issues are dropped only from what the UI is told. They
                              // are still saved and linked below.
                              for (Issue issue : issues) {
                                if (isIssueAvailable(issue)) {
                                  issuesToNotify.add(issue);
                                }
                              }
                              // Categories are copied so the listener holds its own list while the
                              // same objects are saved.
                              listener.onRequestIssuesAndCategoriesGot(categoryIdOrPath, issuesToNotify, new ArrayList<>(categoriesToSave), connectionError);
                              // Runs on the UI thread after the listener returns. If the saver is
                              // already waiting, it is woken. If not, the flag makes it skip the
                              // wait.
                              synchronized (dbUpdateLock) {
                                hasNotifyUI.set(true);
                                if (hasDBUpdateReached.get()) {
                                  dbUpdateLock.notify();
                                }
                              }
                            }
                          };

                          final Handler uiHandler = SafeHandler.getInstance().createUIHandler();
                          // The UI notification is posted only from the price callback, so the
                          // bounded wait below also has to cover price retrieval. Prices are
                          // applied only on NoError with a non-empty result. On any other outcome
                          // the issues are notified unchanged.
                          retrievePrice(skusToUpdate, new KioskKitRetrievePriceListener() {
                            @Override
                            public void onPricesRetrieved(List<ItemData> itemData, ConnectionError error) {
                              if (error.getType() == ConnectionError.ConnectionErrorType.NoError && itemData != null && !itemData.isEmpty()) {
                                updatePrices(itemData, issues);
                              }
                              uiHandler.post(task);
                            }
                          });
                          // Wait for the UI notification before saving
                          try {
                            // Wait at most
                            // MAX_TIME_TO_WAIT_FOR_UI_NOTIFICATION_FOR_DB_UPDATE_IN_MILLIS (5000
                            // ms) for the listener, so the UI gets the lists before the database
                            // writes start. If the UI runnable has already run, no wait happens.
                            // If it never runs, saving continues after 5 s.
                            synchronized (dbUpdateLock) {
                              hasDBUpdateReached.set(true);
                              if (!hasNotifyUI.get()) {
                                dbUpdateLock.wait(MAX_TIME_TO_WAIT_FOR_UI_NOTIFICATION_FOR_DB_UPDATE_IN_MILLIS);
                              }
                            }
                          } catch (InterruptedException e) {
                            // An interrupt ends the wait early. The stack trace is printed and
                            // saving still runs.
                            e.printStackTrace();
                          }
                        }

                        // Save categories and issues
                        if (categoriesToSave != null && !categoriesToSave.isEmpty()) {
                          // Categories are pruned and saved only when the response has some. A
                          // null or empty category list leaves the stored ones untouched.
                          deleteNonPresentCategoriesOfParent(categoriesToSave, categoryIdOrPath);
                          saveCategories(categoriesToSave);
                        }
                        updateIssues(issuesInfo, true, issues, sourcesToSave, skusToUpdate);

                        // Without a limit, clear all previous links for that category
                        if (limit <= 0) {
                          // With limit <= 0 the response is taken as the whole category, so old
                          // links are removed before the new ones are made. With a positive limit,
                          // links saved from other pages are kept.
                          deleteLinksForCategory(parentCategory);
                        }

                        // Create links
                        List<CategoryIssue> categoryIssueList = new ArrayList<>();
                        // Positions start at 0 for every response and offset is not added. With
                        // offset 20, the first issue of that page still gets position 0.
                        int i = 0;
                        for (Issue issue : issues) {
                          CategoryIssue ci = new CategoryIssue(issue, parentCategory, i);
                          categoryIssueList.add(ci);
                          i++;
                        }
                        saveCategoriesIssues(categoryIssueList);
                        return null;
                      }

                      @Override
                      protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);

                        if (listener != null) {
                          // Runs after doInBackground has returned, so after categories, issues
                          // and links were saved. It gets the unfiltered issues.
                          listener.onRequestIssuesAndCategoriesPersisted(categoryIdOrPath, issues, categoriesToSave, connectionError);
                        }
                      }
                    };
                    // submit returns at once, so the connection callback does not wait for the
                    // save.
                    saveIssuesAsyncTask.submit();
                  }

                  @Override
                  public void onTitlesForCategoryFinished(final List<TitleInfo> titlesInfo, final List<CategoryInfo> categoriesInfo, HashMap<String, Object> tagInfoMap, final ConnectionError connectionError) {
                    if (connectionError.getType() != ConnectionError.ConnectionErrorType.NoError) {
                      if (listener != null) {
                        listener.onRequestTitlesAndCategoriesGot(categoryIdOrPath, null, null, connectionError);
                      }
                      return;
                    }

                    // Save in background
                    BaseAsyncTask<Void, Void, Void> saveTitlesAsyncTask = new BaseAsyncTask<Void, Void, Void>() {

                      private List<Title> titles;
                      private List<Category> categoriesToSave = new ArrayList<>();
                      private AtomicBoolean hasNotifyUI = new AtomicBoolean(false);
                      private AtomicBoolean hasDBUpdateReached = new AtomicBoolean(false);
                      private final Object dbUpdateLock = new Object();

                      @Override
                      protected Void doInBackground(Void... params) {
                        // Convert categoryInfos to categories
                        categoriesToSave = transformCategoryInfoToCategory(categoriesInfo);
                        final Category parentCategory = assignCategoryParentToSubcategories(categoryIdOrPath, categoriesToSave);

                        // Convert titleInfos to title
                        titles = transformTitleInfoToTitle(titlesInfo);

                        // Notify listener
                        if (listener != null) {
                          // Notify the UI Thread with sending all titles, categories & errors
                          final Runnable task = new Runnable() {
                            @Override
                            public void run() {
                              // Copies are handed over because titles is later replaced by the
                              // database result. The Persisted callback receives that result
                              // instead.
                              listener.onRequestTitlesAndCategoriesGot(categoryIdOrPath, new ArrayList<>(titles), new ArrayList<>(categoriesToSave), connectionError);
                              synchronized (dbUpdateLock) {
                                hasNotifyUI.set(true);
                                if (hasDBUpdateReached.get()) {
                                  dbUpdateLock.notify();
                                }
                              }
                            }
                          };
                          // Titles have no price step, so the UI notification is posted at once.
                          final Handler uiHandler = SafeHandler.getInstance().createUIHandler();
                          uiHandler.post(task);
                          // Wait for the UI notification before saving
                          try {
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

                        // Save categories and titles
                        if (categoriesToSave != null && !categoriesToSave.isEmpty()) {
                          deleteNonPresentCategoriesOfParent(categoriesToSave, categoryIdOrPath);
                          saveCategories(categoriesToSave);
                        }
                        // Differences are cleared from titlesInfo before the titles are updated
                        // from it. From here on titles holds the database result, which the links
                        // and the Persisted callback use.
                        clearDifferencesForTitles(titlesInfo);
                        titles = updateTitlesInDatabase(titlesInfo);

                        // Without a limit, clear all previous links for that category
                        if (limit <= 0 && parentCategory != null) {
                          // Links are deleted and created only when a parent category was
                          // resolved. Without one, an empty link list is saved.
                          deleteLinksForCategory(parentCategory);
                        }

                        // Create links
                        List<CategoryTitle> categoryTitleList = new ArrayList<>();
                        if (parentCategory != null) {
                          int i = 0;
                          for (Title t : titles) {
                            CategoryTitle ct = new CategoryTitle(t, parentCategory, i);
                            categoryTitleList.add(ct);
                            i++;
                          }
                        }
                        saveCategoriesTitles(categoryTitleList);
                        return null;
                      }

                      @Override
                      protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);

                        if (listener != null) {
                          listener.onRequestTitlesAndCategoriesPersisted(categoryIdOrPath, titles, categoriesToSave, connectionError);
                        }
                      }
                    };
                    saveTitlesAsyncTask.submit();
                  }

                  @Override
                  public void onSubcategoriesForCategoryFinished(final List<CategoryInfo> categoriesInfo, HashMap<String, Object> tagInfoMap, final ConnectionError connectionError) {
                    if (connectionError.getType() != ConnectionError.ConnectionErrorType.NoError) {
                      if (listener != null) {
                        listener.onRequestSubcategoriesGot(categoryIdOrPath, null, connectionError);
                      }
                      return;
                    }

                    // Save in background
                    BaseAsyncTask<Void, Void, Void> saveSubcategoriesAsyncTask = new BaseAsyncTask<Void, Void, Void>() {

                      private List<Category> categoriesToSave = new ArrayList<>();
                      private AtomicBoolean hasNotifyUI = new AtomicBoolean(false);
                      private AtomicBoolean hasDBUpdateReached = new AtomicBoolean(false);
                      private final Object dbUpdateLock = new Object();

                      @Override
                      protected Void doInBackground(Void... params) {
                        // Convert categoryInfos to categories
                        categoriesToSave = transformCategoryInfoToCategory(categoriesInfo);
                        // The returned parent is not used here. Only the parent assignment on the
                        // subcategories matters.
                        assignCategoryParentToSubcategories(categoryIdOrPath, categoriesToSave);

                        // Notify listener
                        if (listener != null) {
                          // Notify the UI Thread with sending all categories & errors
                          final Runnable task = new Runnable() {
                            @Override
                            public void run() {
                              listener.onRequestSubcategoriesGot(categoryIdOrPath, new ArrayList<>(categoriesToSave), connectionError);
                              synchronized (dbUpdateLock) {
                                hasNotifyUI.set(true);
                                if (hasDBUpdateReached.get()) {
                                  dbUpdateLock.notify();
                                }
                              }
                            }
                          };
                          final Handler uiHandler = SafeHandler.getInstance().createUIHandler();
                          uiHandler.post(task);
                          // Wait for the UI notification before saving
                          try {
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

                        // Save categories
                        deleteNonPresentCategoriesOfParent(categoriesToSave, categoryIdOrPath);
                        // Unlike the issue and title paths, pruning and saving run here even for
                        // an empty list.
                        saveCategories(categoriesToSave);

                        return null;
                      }

                      @Override
                      protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);

                        if (listener != null) {
                          listener.onRequestSubcategoriesPersisted(categoryIdOrPath, categoriesToSave, connectionError);
                        }
                      }
                    };
                    saveSubcategoriesAsyncTask.submit();
                  }

                  @Override
                  public void onError(ConnectionError connectionError) {
                    if (listener != null) {
                      listener.onError(connectionError);
                    }
                  }

                  @Override
                  public void onNoItems(HashMap<String, Object> tagInfoMap, ConnectionError connectionError) {
                    if (listener != null) {
                      listener.onNoItems(connectionError);
                    }
                  }
                }
        );
      }
    };

    executeDPConnectionTask(task);
  }

  /**
   * Same as the full request, without issue fields and with {@link ConnectionHelper.CategoryItemsType#DEFAULT}.
   */
  public void requestItemsForCategory(final String categoryIdOrPath,
                                      final int offset,
                                      final int limit,
                                      final boolean getCategories,
                                      final KioskKitCategoriesListener listener) {
    // Passes null fields, so no extra issue filters are sent.
    requestItemsForCategory(categoryIdOrPath, null, offset, limit, getCategories,
        ConnectionHelper.CategoryItemsType.DEFAULT, listener);
  }

  public void requestCategoriesForNavigationMenu(@Nullable final KioskKitCategoriesListener listener) {
    final Runnable task = new Runnable() {
      @Override
      public void run() {
        _connectionHelper.getNavigationMenu(new NavigationMenuListener() {
          @Override
          public void onNavigationMenuRetrieved(final List<?> menuItemInfo, final ConnectionError connectionError) {
            // On error the listener gets a null list and nothing is saved.
            if (connectionError.getType() != ConnectionError.ConnectionErrorType.NoError) {
              if (listener != null) {
                listener.onRequestCategoriesGot(null, connectionError);
              }
              return;
            }

            // This cast checks only the list's class. Elements are taken as CategoryInfo without a
            // check, so a different element type fails only when it is read.
            final List<CategoryInfo> menuCategoriesInfo = (ArrayList<CategoryInfo>) menuItemInfo;

            // Save in background
            BaseAsyncTask<Void, Void, Void> saveCategoriesAsyncTask = new BaseAsyncTask<Void, Void, Void>() {

              private List<Category> categories;
              private AtomicBoolean hasNotifyUI = new AtomicBoolean(false);
              private AtomicBoolean hasDBUpdateReached = new AtomicBoolean(false);
              private final Object dbUpdateLock = new Object();

              @Override
              protected Void doInBackground(Void... params) {
                // Convert categoryInfos to categories
                categories = transformCategoryInfoToCategory(menuCategoriesInfo);

                // Notify listener
                if (listener != null) {
                  // Notify the UI Thread with sending all categories & errors
                  final Runnable task = new Runnable() {
                    @Override
                    public void run() {
                      listener.onRequestCategoriesGot(new ArrayList<>(categories), connectionError);
                      synchronized (dbUpdateLock) {
                        hasNotifyUI.set(true);
                        if (hasDBUpdateReached.get()) {
                          dbUpdateLock.notify();
                        }
                      }
                    }
                  };
                  final Handler uiHandler = SafeHandler.getInstance().createUIHandler();
                  uiHandler.post(task);
                  // Wait for the UI notification before saving
                  try {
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

                // Save categories
                deleteNonPresentRootCategories(categories);
                // Root categories missing from the menu response are deleted first, then the menu
                // categories are saved.
                saveCategories(categories);

                return null;
              }

              @Override
              protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                if (listener != null) {
                  listener.onRequestCategoriesPersisted(categories, connectionError);
                }
              }
            };
            saveCategoriesAsyncTask.submit();
          }
        });
      }
    };

    executeDPConnectionTask(task);
  }

  /**
   * Notifies the connection helper that the application was paused.
   */
  public void notifyApplicationPaused() {
    _connectionHelper.notifyApplicationPaused();
  }

  /**
   * Notifies the connection helper that the application was resumed.
   * If the account was remotely disconnected and the listener asks for it, the device is unlinked.
   */
  public void notifyApplicationResumed(@NonNull final KioskKitResumeListener listener) {
    _connectionHelper.notifyApplicationResumed(new ResumeListener() {
      @Override
      public void onAccountRemotelyDisconnected() {
        // Unlinking happens only when the listener returns true. It uses the linked login,
        // password and current account connection type, and this controller receives the result.
        boolean shouldUnlink = listener.onAccountRemotelyDisconnected();
        if (shouldUnlink) {
          ConnectionHelper.AccountConnectionType type = _connectionHelper.getLinkedAccountConnectionType();
          _connectionHelper.unlinkDeviceWithUser(getLinkedLogin(), getLinkedPassword(), type, KioskKitController.this);
        }
      }
    });
  }

  /**
   * Call this method if you need to retrieve all remote user data.
   *
   * @param itemType        The data type you want to retrieve.
   * @param offset          Allows to skip user data to retrieve.
   * @param limit           Indicates the max amount of user data to retrieve.
   * @param loadedListener  Callback listener.
   *
   * @see KioskKitRemoteUserDataRetrievedListener
   */
  public void requestAllRemoteUserData(@NonNull final RemoteUserDataInfo.Types itemType, final int offset, final int limit,
                                       @NonNull final KioskKitRemoteUserDataRetrievedListener loadedListener) {
    _connectionHelper.getAllRemoteUserData(itemType, offset, limit, new RemoteUserDataInfoRetrievedListener() {
      @Override
      public void onUserDataRetrieved(@NonNull RemoteUserDataInfo.Types type, int offset, int limit,
                                      @NonNull ConnectionError error, Collection<RemoteUserDataInfo> result) {
        // A null or empty result reaches the listener as null, not as an empty list. Each entry is
        // wrapped with the type given in the callback.
        List<RemoteUserData> converted = null;
        if (result != null && !result.isEmpty()) {
          converted = new ArrayList<>(result.size());
          for (RemoteUserDataInfo info : result) {
            converted.add(new RemoteUserData(type, info));
          }
        }
        loadedListener.onUserDataRetrieved(type, offset, limit, error, converted);
      }
    });
  }

  /**
   * Call this method if you need to retrieve user data for a list of specified keys.
   *
   * @param itemType          The data type you want to retrieve.
   * @param keys              List of keys to retrieve the remote data for.
   * @param loadedListener    Callback listener.
   *
   * @see KioskKitRemoteUserDataRetrievedListener
   */
  public void requestRemoteUserDataByKeys(@NonNull final RemoteUserDataInfo.Types itemType, @NonNull final Collection<String> keys,
                                          @NonNull final KioskKitRemoteUserDataRetrievedListener loadedListener) {
    _connectionHelper.getRemoteUserDataByKeys(itemType, keys, new RemoteUserDataInfoRetrievedListener() {
      @Override
      public void onUserDataRetrieved(@NonNull RemoteUserDataInfo.Types type, int offset, int limit,
                                      @NonNull ConnectionError error, Collection<RemoteUserDataInfo> result) {
        // Same conversion as for all user data: a null or empty result is passed on as null.
        List<RemoteUserData> converted = null;
        if (result != null && !result.isEmpty()) {
          converted = new ArrayList<>(result.size());
          for (RemoteUserDataInfo info : result) {
            converted.add(new RemoteUserData(type, info));
          }
        }
        loadedListener.onUserDataRetrieved(type, offset, limit, error, converted);
      }
    });
  }

  /**
   * Call this method if you need to retrieve remote user data for a single key.
   *
   * @param itemType        The data type you want to retrieve.
   * @param key             Key to retrieve the remote data for.
   * @param loadedListener  Callback listener.
   *
   * @see KioskKitRemoteUserDataRetrievedListener
   */
  public void requestRemoteUserDataByKey(@NonNull final RemoteUserDataInfo.Types itemType, @NonNull final String key,
                                         @NonNull final KioskKitRemoteUserDataRetrievedListener loadedListener) {
    // A one-element list holding the key, so the request follows the multi-key path.
    Collection<String> keys = new ArrayList<String>() {
      {
        add(key);
      }
    };
    requestRemoteUserDataByKeys(itemType, keys, loadedListener);
  }

}
