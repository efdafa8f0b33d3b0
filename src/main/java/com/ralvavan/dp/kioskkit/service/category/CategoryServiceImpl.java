/*
 * Turns the category calls into KioskKitController calls and adapts each controller answer to
 * CategoryServiceListener. Web service requests go straight to the controller with an adapter. The
 * get methods read the database inside a BaseAsyncTask and answer from onPostExecute, and
 * getCategoryWithId falls back to a web request when nothing is found. CategoriesListener leaves
 * every callback empty, so each adapter overrides just the answers it forwards and drops any other
 * callback the controller makes.
 */
package com.ralvavan.dp.kioskkit.service.category;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitCategoriesListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitCategoriesSearchListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitCategoryListener;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.service.category.interfaces.CategoryServiceInterface;
import com.ralvavan.dp.kioskkit.service.category.listener.CategoryServiceListener;
import com.ralvavan.utils.BaseAsyncTask;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Category service over {@link KioskKitController}: the web service answers are given as soon as
 * they are received (the "Got" callbacks), the controller stores them afterwards.
 */
public class CategoryServiceImpl implements CategoryServiceInterface {

    /**
     * Taken once at construction from KioskKitController.getInstance and used by every method; the
     * service keeps no other state.
     */
    private KioskKitController _kkController;

    public CategoryServiceImpl(Context applicationContext) {
        _kkController = KioskKitController.getInstance(applicationContext);
    }

    @Override
    public void requestCategoriesForNavigationMenu(final CategoryServiceListener listener) {
        // Only the Got answer is forwarded. The Persisted answer falls to the empty default, so
        // the listener never hears about storing.
        _kkController.requestCategoriesForNavigationMenu(new CategoriesListener() {
            @Override
            public void onRequestCategoriesGot(List<Category> categories, ConnectionError error) {
                listener.onRequestCategoriesGot(categories, error);
            }
        });
    }

    @Override
    public void requestAllRootCategories(int limit, int offset, final CategoryServiceListener listener) {
        _kkController.requestAllCategories(limit, offset, new CategoriesListener() {
            @Override
            public void onRequestCategoriesGot(List<Category> categories, ConnectionError error) {
                listener.onRequestCategoriesGot(categories, error);
            }
        });
    }

    @Override
    public void getCategoryWithId(@NonNull final String categoryId, final CategoryServiceListener listener) {
        new BaseAsyncTask<Void, Void, Category>() {
            @Override
            protected Category doInBackground(Void... params) {
                // Runs in BaseAsyncTask's background step; the result, possibly null, is handed to
                // onPostExecute.
                return _kkController.getCategoryWithIdFromDatabase(categoryId);
            }

            @Override
            protected void onPostExecute(Category category) {
                // A non-null category ends the call with NO_ERROR and no network request; only a
                // null result goes on to the web service.
                if (category != null) {
                    listener.onRequestCategoryByIdGot(category, ConnectionError.NO_ERROR);
                    return;
                }
                // The fallback answers through the same onRequestCategoryByIdGot with the web
                // service's category and error, so the listener uses one callback on either path.
                _kkController.requestCategoryByID(categoryId, new KioskKitCategoryListener() {
                    @Override
                    public void onRequestCategoryByIdGot(Category category, ConnectionError error) {
                        listener.onRequestCategoryByIdGot(category, error);
                    }

                    // Left empty so the listener is not answered a second time when the fetched
                    // category is stored.
                    @Override
                    public void onRequestCategoryByIdPersisted(Category category, ConnectionError error) {
                    }
                });
            }
        }.submit();
    }

    @Override
    public void getCategoriesWithIdList(@NonNull final List<String> categoryIds, final CategoryServiceListener listener) {
        new BaseAsyncTask<Void, Void, List<Category>>() {
            @Override
            protected List<Category> doInBackground(Void... params) {
                // Copying the ids into a HashSet drops duplicates, so [a, a, b] is asked for as
                // {a, b}, and the order of the caller's list is not passed on.
                return _kkController.getCategoriesWithIds(new HashSet<String>(categoryIds));
            }

            @Override
            protected void onPostExecute(List<Category> categories) {
                // The database path has no error to report, so NO_ERROR is sent with whatever list
                // came back, since the result is not checked for null.
                listener.onRequestCategoriesGot(categories, ConnectionError.NO_ERROR);
            }
        }.submit();
    }

    @Override
    public void requestCategoriesWithSearchTerm(@NonNull final String term, @Nullable Map<String, Object> categoryFields, final CategoryServiceListener listener) {
        _kkController.requestCategoriesWithSearchTerm(term, categoryFields, new KioskKitCategoriesSearchListener() {
            @Override
            public void onCategoriesWithSearchTermRetrieved(List<Category> categories, String searchTerm, ConnectionError error) {
                // The echoed search term is dropped; only the list and the error reach the
                // listener.
                listener.onRequestCategoriesGot(categories, error);
            }
        });
    }

    @Override
    public void requestSubcategoriesForCategory(@NonNull String categoryId, int limit, int offset, final CategoryServiceListener listener) {
        // Offset is passed before limit here, the reverse of this method's parameter order.
        _kkController.requestItemsForCategory(categoryId, offset, limit, true, new CategoriesListener() {
            // The controller may answer with subcategories alone or together with titles or
            // issues. Each of these three overrides forwards only the subcategories, so the
            // listener gets the same call whichever shape arrives.
            @Override
            public void onRequestSubcategoriesGot(String caller, List<Category> subcategories, ConnectionError error) {
                listener.onRequestSubcategoriesGot(subcategories, error);
            }

            @Override
            public void onRequestTitlesAndCategoriesGot(String caller, List<Title> titles, List<Category> subcategories, ConnectionError error) {
                listener.onRequestSubcategoriesGot(subcategories, error);
            }

            @Override
            public void onRequestIssuesAndCategoriesGot(String caller, List<Issue> issues, List<Category> subcategories, ConnectionError error) {
                listener.onRequestSubcategoriesGot(subcategories, error);
            }

            // Error and no-items both answer a null list, unlike IssueServiceImpl, which answers
            // an empty one; only the error tells the two cases apart.
            @Override
            public void onError(ConnectionError error) {
                listener.onRequestSubcategoriesGot(null, error);
            }

            @Override
            public void onNoItems(ConnectionError error) {
                listener.onRequestSubcategoriesGot(null, error);
            }
        });
    }

    /**
     * Ignores every answer; each request overrides the ones it gives on.
     */
    public static class CategoriesListener implements KioskKitCategoriesListener {

        @Override
        public void onRequestCategoriesGot(List<Category> categories, ConnectionError error) {
        }

        /**
         * None of the adapters built in CategoryServiceImpl or IssueServiceImpl overrides a
         * Persisted callback, so stored results reach no service listener.
         */
        @Override
        public void onRequestCategoriesPersisted(List<Category> categories, ConnectionError error) {
        }

        @Override
        public void onRequestSubcategoriesGot(String caller, List<Category> subcategories, ConnectionError error) {
        }

        @Override
        public void onRequestSubcategoriesPersisted(String caller, List<Category> subcategories, ConnectionError error) {
        }

        @Override
        public void onRequestTitlesAndCategoriesGot(String caller, List<Title> titles, List<Category> subcategories, ConnectionError error) {
        }

        @Override
        public void onRequestTitlesAndCategoriesPersisted(String caller, List<Title> titles, List<Category> subcategories, ConnectionError error) {
        }

        @Override
        public void onRequestIssuesAndCategoriesGot(String caller, List<Issue> issues, List<Category> subcategories, ConnectionError error) {
        }

        @Override
        public void onRequestIssuesAndCategoriesPersisted(String caller, List<Issue> issues, List<Category> subcategories, ConnectionError error) {
        }

        @Override
        public void onError(ConnectionError error) {
        }

        @Override
        public void onNoItems(ConnectionError error) {
        }

        /**
         * The metadata callbacks are likewise dropped by every adapter built from this class.
         */
        @Override
        public void onMetadataValuesGot(HashMap<String, Object> metadataValues, ConnectionError error) {
        }

        @Override
        public void onIssuesMetadataGot(HashMap<String, Object> issuesMetadata, ConnectionError error) {
        }
    }
}
