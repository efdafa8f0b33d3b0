/*
 * Loads the contents of a store element by switching on its type. CATEGORY and TITLE elements are
 * resolved by reference through the category and title controllers taken from the application's
 * factory. Each callback from those controllers is converted into one of two listener calls. A
 * container callback carries only the Category or Title. An item callback carries a Pair of that
 * container and the list that arrived with it. Callbacks whose container is null are dropped,
 * together with their ConnectionError, so the listener hears nothing for them.
 */
package com.ralvavan.storekit.controller.implement;

import android.content.Context;
import android.util.Pair;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.interfaces.StoreKitCategoryGenericDetailControllerInterface;
import com.ralvavan.storekit.controller.interfaces.StoreKitListControllerInterface;
import com.ralvavan.storekit.controller.interfaces.StoreKitTitleGenericDetailControllerInterface;
import com.ralvavan.storekit.entity.interfaces.StoreElementInterface;
import com.ralvavan.storekit.listener.StoreKitCategoryGenericDetailControllerListener;
import com.ralvavan.storekit.listener.StoreKitTitleGenericDetailControllerListener;
import com.ralvavan.storekit.service.interfaces.StoreModelCoordinatorInterface;

import java.util.List;

public class DefaultStoreElementListController implements StoreKitListControllerInterface<StoreElementInterface, Object, Pair<Object, List>> {

    protected Context _context;
    protected StoreKitCategoryGenericDetailControllerInterface _categoryService;
    protected StoreKitTitleGenericDetailControllerInterface _titleService;
    protected StoreModelCoordinatorInterface _storeModelService;

    /**
     * Reads the StoreKitApplication singleton during construction, so the application's factory
     * and store model coordinator must be available before this controller is created.
     */
    public DefaultStoreElementListController(Context context) {
        _context = context;
        _categoryService = StoreKitApplication.getInstance().getStoreKitControllerFactory().getStoreKitCategoryGenericDetailController();
        _titleService = StoreKitApplication.getInstance().getStoreKitControllerFactory().getStoreKitTitleGenericDetailController();
        _storeModelService = StoreKitApplication.getInstance().getStoreModelCoordinator();
    }

    @Override
    public void loadDataContainer(StoreElementInterface storeElementInterface, StoreKitSEListContainerControllerListener<StoreElementInterface, Object> listener) {
        // Switching on a null type throws NullPointerException, and types without a case fall to
        // default and are ignored.
        switch (storeElementInterface.getType()) {
            case CATEGORY:
                loadCategory(storeElementInterface, listener);
                break;
            case TITLE:
                loadTitle(storeElementInterface, listener);
                break;
            case STORE_MODEL:
                loadStoreModel(storeElementInterface, listener);
                break;
            default:
                break;
        }
    }

    @Override
    public void loadData(StoreElementInterface storeElementInterface, StoreKitSEListControllerListener<StoreElementInterface, Pair<Object, List>> listener) {
        // Passes -1 as the limit, which is forwarded unchanged to loadCategoryAndItems or
        // loadTitleAndIssuesWithLimit.
        loadData(storeElementInterface, -1, listener);
    }

    @Override
    public void loadData(StoreElementInterface storeElementInterface, int limit, StoreKitSEListControllerListener<StoreElementInterface, Pair<Object, List>> listener) {
        switch (storeElementInterface.getType()) {
            case CATEGORY:
                loadCategoryData(storeElementInterface, limit, listener);
                break;
            case TITLE:
                loadTitleData(storeElementInterface, limit, listener);
                break;
            case STORE_MODEL:
                loadStoreModelData(storeElementInterface, listener);
                break;
            default:
                break;
        }
    }

    protected void loadCategoryData(StoreElementInterface storeElementInterface, int limit, final StoreKitSEListControllerListener<StoreElementInterface, Pair<Object, List>> storeKitSEListControllerListener) {
        // Every list callback from the category controller becomes its own onItemLoaded call, so
        // one request can produce several. For example, if issues and then subcategories are
        // reported, the listener receives Pair(category, issues) and then Pair(category,
        // subcategories). It can tell them apart only by the list's contents.
        _categoryService.loadCategoryAndItems(storeElementInterface.getReference(), limit, false, new StoreKitCategoryGenericDetailControllerListener() {
            // A category without a list is not passed on, because item listeners expect a
            // container together with its list.
            @Override
            public void categoryLoaded(Category category, ConnectionError connectionError) {
            }

            @Override
            public void categoryIssuesLoaded(List<IssueKiosk> issues, Category category, ConnectionError connectionError) {
                if (storeKitSEListControllerListener != null && category != null) {
                    // The anonymous listener reads the outer storeElementInterface parameter, so
                    // that parameter must stay effectively final for this to compile.
                    storeKitSEListControllerListener.onItemLoaded(storeElementInterface, new Pair<Object, List>(category, issues), connectionError);
                }
            }

            @Override
            public void categoryTitlesLoaded(List<com.ralvavan.dp.kioskkit.model.Title> titles, Category category, ConnectionError connectionError) {
                if (storeKitSEListControllerListener != null && category != null) {
                    storeKitSEListControllerListener.onItemLoaded(storeElementInterface, new Pair<Object, List>(category, titles), connectionError);
                }
            }

            @Override
            public void categorySubCategoriesLoaded(List<Category> categories, Category category, ConnectionError connectionError) {
                if (storeKitSEListControllerListener != null && category != null) {
                    storeKitSEListControllerListener.onItemLoaded(storeElementInterface, new Pair<Object, List>(category, categories), connectionError);
                }
            }
        });
    }

    public void loadStoreModelData(StoreElementInterface storeElementInterface, final StoreKitSEListControllerListener<StoreElementInterface, Pair<Object, List>> listener) {
    }

    protected void loadTitleData(StoreElementInterface storeElementInterface, int limit, final StoreKitSEListControllerListener<StoreElementInterface, Pair<Object, List>> storeKitSEListControllerListener) {
        // Mirrors loadCategoryData for titles. Only the issues callback is forwarded, as
        // Pair(title, issues).
        _titleService.loadTitleAndIssuesWithLimit(storeElementInterface.getReference(), limit, false, new StoreKitTitleGenericDetailControllerListener() {
            // A title without issues is not passed on, for the same reason as categoryLoaded
            // above.
            @Override
            public void titleLoaded(com.ralvavan.dp.kioskkit.model.Title title, ConnectionError connectionError) {
            }

            @Override
            public void issuesTitleLoaded(List<IssueKiosk> issues, com.ralvavan.dp.kioskkit.model.Title title, ConnectionError connectionError) {
                if (storeKitSEListControllerListener != null && title != null) {
                    storeKitSEListControllerListener.onItemLoaded(storeElementInterface, new Pair<Object, List>(title, issues), connectionError);
                }
            }
        });
    }

    protected void loadTitle(StoreElementInterface storeElementInterface, final StoreKitSEListContainerControllerListener<StoreElementInterface, Object> storeKitSEListControllerListener) {
        // Both callbacks report only the title and discard the issue list. If both fire for one
        // request, the listener receives onContainerLoaded twice with the same title.
        _titleService.loadTitle(storeElementInterface.getReference(), new StoreKitTitleGenericDetailControllerListener() {
            @Override
            public void titleLoaded(Title title, ConnectionError connectionError) {
                if (storeKitSEListControllerListener != null && title != null) {
                    storeKitSEListControllerListener.onContainerLoaded(storeElementInterface, title, connectionError);
                }
            }

            @Override
            public void issuesTitleLoaded(List<IssueKiosk> list, Title title, ConnectionError connectionError) {
                if (storeKitSEListControllerListener != null && title != null) {
                    storeKitSEListControllerListener.onContainerLoaded(storeElementInterface, title, connectionError);
                }
            }
        });
    }

    protected void loadCategory(StoreElementInterface storeElementInterface, final StoreKitSEListContainerControllerListener<StoreElementInterface, Object> storeKitSEListControllerListener) {
        // All four callbacks are reduced to onContainerLoaded with the category, and any list is
        // discarded. A listener may therefore be called once for each callback the category
        // controller fires.
        _categoryService.loadCategory(storeElementInterface.getReference(), new StoreKitCategoryGenericDetailControllerListener() {
            @Override
            public void categoryLoaded(Category category, ConnectionError connectionError) {
                if (storeKitSEListControllerListener != null && category != null) {
                    storeKitSEListControllerListener.onContainerLoaded(storeElementInterface, category, connectionError);
                }
            }

            @Override
            public void categoryIssuesLoaded(List<IssueKiosk> list, Category category, ConnectionError connectionError) {
                if (storeKitSEListControllerListener != null && category != null) {
                    storeKitSEListControllerListener.onContainerLoaded(storeElementInterface, category, connectionError);
                }
            }

            @Override
            public void categoryTitlesLoaded(List<Title> list, Category category, ConnectionError connectionError) {
                if (storeKitSEListControllerListener != null && category != null) {
                    storeKitSEListControllerListener.onContainerLoaded(storeElementInterface, category, connectionError);
                }
            }

            @Override
            public void categorySubCategoriesLoaded(List<Category> list, Category category, ConnectionError connectionError) {
                if (storeKitSEListControllerListener != null && category != null) {
                    storeKitSEListControllerListener.onContainerLoaded(storeElementInterface, category, connectionError);
                }
            }
        });
    }

    protected void loadStoreModel(StoreElementInterface storeElementInterface, final StoreKitSEListContainerControllerListener<StoreElementInterface, Object> storeKitSEListControllerListener) {

    }

    @Override
    public void stopLoading(StoreElementInterface seListInterface) {
        // Cancels by the element's reference through the category controller; a null element does
        // nothing.
        if (seListInterface != null) {
            _categoryService.stopLoading(seListInterface.getReference());
        }
    }

}
