/*
 * Implements the controller factory by building a new controller on every call, each given the
 * Context passed to this factory's constructor. Nothing is cached, so two calls to the same getter
 * return two distinct objects. The context is protected, so a subclass can override a single
 * getter to substitute one implementation and reuse the same context. The list controller built
 * here fetches its own category and title controllers from the factory registered on
 * StoreKitApplication, not from this instance.
 */
package com.ralvavan.storekit.controller;

import android.content.Context;
import android.util.Pair;

import com.ralvavan.storekit.controller.implement.DefaultStoreElementListController;
import com.ralvavan.storekit.controller.implement.StoreElementPagerControllerImpl;
import com.ralvavan.storekit.controller.implement.StoreElementStoreModelListControllerImpl;
import com.ralvavan.storekit.controller.implement.StoreKitCategoryGenericDetailControllerImpl;
import com.ralvavan.storekit.controller.implement.StoreKitCategoryNavigationControllerImpl;
import com.ralvavan.storekit.controller.implement.StoreKitIssueDetailControllerImpl;
import com.ralvavan.storekit.controller.implement.StoreKitIssueGenericDetailControllerImpl;
import com.ralvavan.storekit.controller.implement.StoreKitTitleGenericDetailControllerImpl;
import com.ralvavan.storekit.controller.implement.StoreModelControllerImpl;
import com.ralvavan.storekit.controller.interfaces.StoreElementPagerControllerInterface;
import com.ralvavan.storekit.controller.interfaces.StoreElementStoreModelListControllerInterface;
import com.ralvavan.storekit.controller.interfaces.StoreKitCategoryGenericDetailControllerInterface;
import com.ralvavan.storekit.controller.interfaces.StoreKitCategoryNavigationControllerInterface;
import com.ralvavan.storekit.controller.interfaces.StoreKitIssueDetailControllerInterface;
import com.ralvavan.storekit.controller.interfaces.StoreKitIssueGenericDetailControllerInterface;
import com.ralvavan.storekit.controller.interfaces.StoreKitListControllerInterface;
import com.ralvavan.storekit.controller.interfaces.StoreKitTitleGenericDetailControllerInterface;
import com.ralvavan.storekit.controller.interfaces.StoreModelControllerInterface;
import com.ralvavan.storekit.entity.interfaces.StoreElementInterface;

import java.util.List;

public class StoreKitControllerFactoryImpl implements StoreKitControllerFactoryInterface {

    /**
     * Shared by every controller this factory creates and held for as long as the factory lives.
     */
    protected Context _context;

    /**
     * Instantiates a new store kit controller factory impl.
     *
     * @param context the context
     */
    public StoreKitControllerFactoryImpl(Context context) {
        _context = context;
    }

    @Override
    public StoreModelControllerInterface getStoreModelController() {
        return new StoreModelControllerImpl(_context);
    }

    @Override
    public StoreKitCategoryGenericDetailControllerInterface getStoreKitCategoryGenericDetailController() {
        return new StoreKitCategoryGenericDetailControllerImpl(_context);
    }

    @Override
    public StoreKitListControllerInterface<StoreElementInterface, Object, Pair<Object, List>> getStoreKitSEListController() {
        // DefaultStoreElementListController's constructor asks StoreKitApplication's factory for
        // its category and title controllers. An override of those getters here affects it only if
        // this instance is the one the application returns.
        return new DefaultStoreElementListController(_context);
    }

    @Override
    public StoreKitIssueGenericDetailControllerInterface getStoreKitIssueGenericDetailController() {
        return new StoreKitIssueGenericDetailControllerImpl(_context);
    }

    @Override
    public StoreKitTitleGenericDetailControllerInterface getStoreKitTitleGenericDetailController() {
        return new StoreKitTitleGenericDetailControllerImpl(_context);
    }

    @Override
    public StoreElementPagerControllerInterface getStoreElementFeaturedItemController() {
        // Featured items are served by the pager implementation.
        return new StoreElementPagerControllerImpl(_context);
    }

    @Override
    public StoreElementStoreModelListControllerInterface getStoreElementStoreModelListController() {
        // Each call returns a new store-model list controller bound to the same context.
        return new StoreElementStoreModelListControllerImpl(_context);
    }

    @Override
    public StoreKitIssueDetailControllerInterface getStoreKitIssueDetailController() {
        return new StoreKitIssueDetailControllerImpl(_context);
    }

    @Override
    public StoreKitCategoryNavigationControllerInterface getStoreKitCategoriesNavigationController() {
        // Category navigation likewise gets a new instance per call.
        return new StoreKitCategoryNavigationControllerImpl(_context);
    }

}
