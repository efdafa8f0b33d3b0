/*
 * Resolves the subcategories to show for a category, with a separate path for the root. A null id
 * counts as root. For root, the category ids come from the module's shared preferences and are
 * fetched in one request, and the result goes to the inherited onRequestCategoriesGot. Any other
 * id goes to the inherited category manager, with this controller as the listener.
 */
package com.ralvavan.afdptemplatemodule.category.menu.controller;

import android.content.Context;

import com.ralvavan.afdptemplatemodule.ModuleKioskApplication;
import com.ralvavan.afdptemplatemodule.ModuleSharedPrefManager;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.service.category.listener.CategoryServiceListener;
import com.ralvavan.storekit.controller.implement.StoreKitCategoryNavigationControllerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ModuleCategoryNavigationController extends StoreKitCategoryNavigationControllerImpl {

    public ModuleCategoryNavigationController(Context context) {
        super(context);
    }

    @Override
    public void getSubcategoriesForCategoryId(String categoryId) {
        _categoryId = categoryId == null ? "root" : categoryId;
        // Reset so the result for the new category is delivered even if an earlier request already
        // sent a notification.
        _subcategoriesForCategoryAlreadyNotified = false;

        if (_categoryId.equals("root")) {

            ModuleKioskApplication.getInstance().getKioskControllerFactory().getSharePreferenceController().getCategoryMenuIdList(new ModuleSharedPrefManager.SharedPrefCategoryMenuListener() {
                @Override
                public void onCategoryMenuGot(Set<String> idList) {

                    // With no stored id list, nothing is requested and no result is delivered for
                    // the root.
                    if (idList != null) {
                        _categoryService.getCategoriesWithIdList(new ArrayList<>(idList), new CategoryServiceListener() {
                            @Override
                            public void onRequestCategoriesGot(List<Category> list, ConnectionError connectionError) {
                                // The qualified call sends the result to the outer controller's
                                // handler, not to this anonymous listener's method of the same
                                // name.
                                ModuleCategoryNavigationController.this.onRequestCategoriesGot(list, connectionError);
                            }

                            @Override
                            public void onRequestSubcategoriesGot(List<Category> list, ConnectionError connectionError) {

                            }

                            @Override
                            public void onRequestCategoryByIdGot(Category category, ConnectionError connectionError) {

                            }
                        });
                    }
                }
            });
        } else {
            // Passes the raw categoryId, which equals _categoryId here because only null is
            // rewritten.
            _categoryManager.retrieveSubcategoriesForCategory(categoryId, 0, -1, this);
        }
    }
}
