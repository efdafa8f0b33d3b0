/*
 * Supplies module-specific controllers to the store kit: requests for issue detail and category
 * navigation get module implementations, each call building a new instance with the factory's
 * context. All other controllers come from the parent factory.
 */
package com.ralvavan.afdptemplatemodule;

import android.content.Context;

import com.ralvavan.afdptemplatemodule.category.menu.controller.ModuleCategoryNavigationController;
import com.ralvavan.afdptemplatemodule.issue.controller.ModuleIssueDetailControllerImpl;
import com.ralvavan.storekit.controller.StoreKitControllerFactoryImpl;
import com.ralvavan.storekit.controller.interfaces.StoreKitCategoryNavigationControllerInterface;
import com.ralvavan.storekit.controller.interfaces.StoreKitIssueDetailControllerInterface;

public class ModuleSKControllerFactory extends StoreKitControllerFactoryImpl {

    public ModuleSKControllerFactory(Context context) {
        super(context);
    }

    @Override
    public StoreKitIssueDetailControllerInterface getStoreKitIssueDetailController() {
        // Returns a fresh controller on each call, so a caller that wants to reuse its state must
        // keep its own reference.
        return new ModuleIssueDetailControllerImpl(_context);
    }

    @Override
    public StoreKitCategoryNavigationControllerInterface getStoreKitCategoriesNavigationController() {
        return new ModuleCategoryNavigationController(_context);
    }

}
