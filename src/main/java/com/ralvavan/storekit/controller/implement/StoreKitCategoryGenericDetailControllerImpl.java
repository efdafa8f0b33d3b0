/*
 * Loads one category and then, when asked, the items it holds, and hands every result to the
 * listener given with each call. startLoadingCategoryWithID fetches the category through the
 * category manager and, when items were requested and a category came back, passes it to
 * getItemsForCategory. That method picks a loader from the category's type of items: issues
 * through the issue manager, titles through the title service, or subcategories through the
 * category manager. Each loader builds its own anonymous callback that captures the category,
 * limit and listener, so no request state is kept on the controller's fields. Only the title
 * loader keeps state between callbacks, a flag held inside its own callback object.
 */
package com.ralvavan.storekit.controller.implement;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.model.enums.CategoryTypeOfItems;
import com.ralvavan.dp.kioskkit.service.title.interfaces.TitleServiceInterface;
import com.ralvavan.dp.kioskkit.service.title.listener.TitleServiceListener;
import com.ralvavan.dp.kioskwidgets.manager.category.interfaces.CategoryManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.category.listener.CategoryManagerRequestListener;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.issue.listener.IssueManagerRequestListener;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.interfaces.StoreKitCategoryGenericDetailControllerInterface;
import com.ralvavan.storekit.listener.StoreKitCategoryGenericDetailControllerListener;

import java.util.List;
import java.util.Map;

public class StoreKitCategoryGenericDetailControllerImpl implements StoreKitCategoryGenericDetailControllerInterface {


    protected Context _context;
    private CategoryManagerInterface _categoryManager;
    private IssueManagerInterface _issueManager;
    private TitleServiceInterface _titleService;

    /**
     * The three collaborators are read from the StoreKitApplication factories here, once, so those
     * factories must already be set when this controller is built; later changes to the factories
     * are not seen by this instance.
     */
    public StoreKitCategoryGenericDetailControllerImpl(Context context) {
        _context = context;
        _categoryManager = StoreKitApplication.getInstance().getKioskKitManagerFactory().getCategoryManager();
        _issueManager = StoreKitApplication.getInstance().getKioskKitManagerFactory().getIssueManager();
        _titleService = StoreKitApplication.getInstance().getKioskKitServiceFactory().getTitleService();
    }

    @Override
    public void loadCategory(String categoryId, StoreKitCategoryGenericDetailControllerListener storeKitCategoryControllerListener) {
        // loadItems is false, so only the category is fetched and categoryLoaded is the only
        // callback; the -1 limit is never used on this path.
        startLoadingCategoryWithID(categoryId, -1, false, false, storeKitCategoryControllerListener);
    }

    @Override
    public void loadItems(Category category, StoreKitCategoryGenericDetailControllerListener storeKitCategoryControllerListener) {
        // Uses a limit of 0 and no issue binding, and skips the category lookup, so the caller
        // must already hold the Category object.
        loadItems(category, 0, false, storeKitCategoryControllerListener);
    }

    @Override
    public void loadItems(Category category, int limit, boolean bindIssues, StoreKitCategoryGenericDetailControllerListener storeKitCategoryControllerListener) {
        getItemsForCategory(category, limit, bindIssues, storeKitCategoryControllerListener);
    }

    @Override
    public void stopLoading(String categoryId) {

    }

    @Override
    public void loadCategoryAndItems(String categoryId, StoreKitCategoryGenericDetailControllerListener storeKitCategoryControllerListener) {
        loadCategoryAndItems(categoryId, 0, false, storeKitCategoryControllerListener);
    }

    @Override
    public void loadCategoryAndItems(String categoryId, int limit, boolean bindIssues, StoreKitCategoryGenericDetailControllerListener storeKitCategoryControllerListener) {
        // Same lookup as loadCategory, but with loadItems true the item loader runs right after
        // categoryLoaded, with this limit and bindIssues.
        startLoadingCategoryWithID(categoryId, limit, true, bindIssues, storeKitCategoryControllerListener);
    }


    protected void startLoadingCategoryWithID(final String categoryId,
                                              final int limit,
                                              final Boolean loadItems,
                                              final boolean bindIssues,
                                              final StoreKitCategoryGenericDetailControllerListener storeKitCategoryControllerListener) {
        _categoryManager.retrieveCategoryWithId(categoryId, new CategoryManagerRequestListener() {
            @Override
            public void onRequestCategoryGot(@Nullable Category category, @Nullable ConnectionError error) {
                // categoryLoaded is always called first, even when the category is null or an
                // error came back, and the listener is used without a null check. For
                // loadCategoryAndItems("a", 10, true, l): l.categoryLoaded(cat, err), then the
                // items for cat are loaded with limit 10, but only if cat is not null.
                storeKitCategoryControllerListener.categoryLoaded(category, error);
                if (loadItems && category != null) {
                    getItemsForCategory(category, limit, bindIssues, storeKitCategoryControllerListener);
                }
            }

            @Override
            public void onRequestCategoriesGot(@NonNull List<Category> categories, @Nullable ConnectionError error) {

            }

            @Override
            public void onRequestSubCategoriesForCategoryGot(@NonNull String categoryId, @NonNull List<Category> categories, @Nullable ConnectionError error) {

            }
        });
    }


    /**
     * loads the items for a category given.
     *
     * @param category                         the category
     * @param limit                            limit
     * @param bindIssues
     * @param storeKitCategoryControllerListener
     */
    protected void getItemsForCategory(Category category, int limit, boolean bindIssues, StoreKitCategoryGenericDetailControllerListener storeKitCategoryControllerListener) {
        // A null category, or a type of items other than ISSUE, TITLE or CATEGORY, ends here
        // without any callback to the listener.
        if (category != null) {
            if (CategoryTypeOfItems.ISSUE.equals(category.getTypeOfItems())) {
                getIssueItems(category, limit, bindIssues, storeKitCategoryControllerListener);
            } else if (CategoryTypeOfItems.TITLE.equals(category.getTypeOfItems())) {
                getTitleItems(category, limit, storeKitCategoryControllerListener);
            } else if (CategoryTypeOfItems.CATEGORY.equals(category.getTypeOfItems())) {
                getSubCategoryItems(category, limit, storeKitCategoryControllerListener);
            }
        }
    }

    protected void getIssueItems(final Category category,
                                 final int limit,
                                 final boolean bindIssues,
                                 final StoreKitCategoryGenericDetailControllerListener storeKitCategoryControllerListener) {
        // Asks for issues from offset 0 up to the given limit; of the five callbacks, only the
        // category one below forwards anything.
        _issueManager.retrieveIssuesForCategoryId(category.getId(), 0, limit, bindIssues, new IssueManagerRequestListener() {
            @Override
            public void onRequestSourceForIssueGot(@NonNull String issueID,
                                                   @NonNull Source source,
                                                   @Nullable Map<String, Object> issueConfiguration,
                                                   @Nullable ConnectionError error) {

            }

            @Override
            public void onRequestIssueKioskGot(@Nullable IssueKiosk issueKiosk, @Nullable Map<String, Object> issueConfiguration, @Nullable ConnectionError error) {

            }

            @Override
            public void onRequestIssueKiosksForTitleGot(@NonNull String titleID,
                                                        @NonNull List<IssueKiosk> issueKiosks,
                                                        @Nullable Map<String, Object> issueConfiguration,
                                                        @Nullable ConnectionError error) {

            }

            @Override
            public void onRequestIssueKiosksForCategoryGot(@NonNull String categoryID,
                                                           @NonNull List<IssueKiosk> issueKiosks,
                                                           @Nullable Map<String, Object> issueConfiguration,
                                                           @Nullable ConnectionError error) {
                // Forwards the issue list and error together with the captured Category object,
                // not the categoryID string the manager passed back.
                storeKitCategoryControllerListener.categoryIssuesLoaded(issueKiosks, category, error);
            }

            @Override
            public void onRequestIssueKiosksGot(@NonNull List<IssueKiosk> issueKiosks, @Nullable Map<String, Object> issueConfiguration, @Nullable ConnectionError error) {

            }
        });
    }

    protected void getTitleItems(final Category category, final int limit, final StoreKitCategoryGenericDetailControllerListener storeKitCategoryControllerListener) {
        // Requests titles from offset 0 up to the limit, passing null and false for the other
        // options; the same callback is reused for the follow-up request below.
        _titleService.getTitlesForCategory(category.getId(), null, 0, limit, false, new TitleServiceListener() {

            // Lives in this anonymous callback, so it is fresh for every getTitleItems call and is
            // shared by the cached answer and the follow-up request's answer.
            private boolean _titlesForCategoryAlreadyNotified;

            @Override
            public void onRequestTitleGot(@Nullable Title title, @Nullable ConnectionError error) {

            }

            @Override
            public void onRequestTitlesGot(List<Title> titles, ConnectionError error) {
                // A null listener makes every callback of this request a silent no-op.
                if (storeKitCategoryControllerListener == null) {
                    return;
                }

                // If a partial webService error occurs
                if (error != null && error.getType() != ConnectionError.ConnectionErrorType.NoError) {
                    // if it is the first time that the error occurs
                    if (!_titlesForCategoryAlreadyNotified) {
                        // An error result reaches the listener only while no successful result has
                        // been reported for this request; once one has, later errors are dropped.
                        storeKitCategoryControllerListener.categoryTitlesLoaded(titles, category, error);
                    }
                } else {
                    // know if the first request has already been fired
                    boolean alreadyRequested = _titleService.hasTitlesForCategoryAlreadyBeenRequested(category.getId(), limit);
                    // notify if we received titles in the cache or if the request has already been fired.
                    if ((titles != null && !titles.isEmpty()) || alreadyRequested) {
                        _titlesForCategoryAlreadyNotified = true;
                        storeKitCategoryControllerListener.categoryTitlesLoaded(titles, category, error);
                    }
                    // check if the first request has already been done
                    if (!alreadyRequested) {
                        // If that's the first fire of the request getTitlesForCategory(), then call requestTitlesForCategory
                        _titleService.requestTitlesForCategory(category.getId(), null, 0, limit, false, this);
                    }
                }
            }

        });
    }

    protected void getSubCategoryItems(final Category category, final int limit, final StoreKitCategoryGenericDetailControllerListener storeKitCategoryControllerListener) {
        // Here the limit is given before the offset 0; with the other callbacks left empty, only
        // the subcategory callback below reaches the listener.
        _categoryManager.retrieveSubcategoriesForCategory(category.getId(), limit, 0, new CategoryManagerRequestListener() {
            @Override
            public void onRequestCategoryGot(@Nullable Category requestedCategory, @Nullable ConnectionError error) {

            }

            @Override
            public void onRequestCategoriesGot(@NonNull List<Category> categories, @Nullable ConnectionError error) {

            }

            @Override
            public void onRequestSubCategoriesForCategoryGot(@NonNull String categoryId, @NonNull List<Category> categories, @Nullable ConnectionError error) {
                // Forwards the subcategories and error with the captured parent Category, ignoring
                // the categoryId string passed back by the manager.
                storeKitCategoryControllerListener.categorySubCategoriesLoaded(categories, category, error);
            }
        });
    }

}
