/*
 * Contract for obtaining each kind of StoreKit controller, one getter per controller interface.
 * Callers depend only on these interfaces, so an implementation can swap any controller type
 * without changes at the call sites. In StoreKitControllerFactoryImpl, each getter returns a new
 * controller built with the factory's context.
 */
package com.ralvavan.storekit.controller;

import android.util.Pair;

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

public interface StoreKitControllerFactoryInterface {
    /**
     * Gets the store model controller.
     *
     * @return the store model controller
     */
    StoreModelControllerInterface getStoreModelController();

    /**
     * Gets the store kit category generic detail controller.
     *
     * @return the category generic detail controller
     */
    StoreKitCategoryGenericDetailControllerInterface getStoreKitCategoryGenericDetailController();

    /**
     * The list controller is typed on store elements, on Object containers, and on pairs of a
     * container with its list. In DefaultStoreElementListController the first element of the pair
     * is a Category or Title, and the second is its issues, titles or subcategories.
     */
    StoreKitListControllerInterface<StoreElementInterface, Object, Pair<Object, List>> getStoreKitSEListController();

    StoreKitIssueGenericDetailControllerInterface getStoreKitIssueGenericDetailController();

    StoreKitTitleGenericDetailControllerInterface getStoreKitTitleGenericDetailController();

    /**
     * Returns the controller used for featured items, which is a pager controller.
     */
    StoreElementPagerControllerInterface getStoreElementFeaturedItemController();

    StoreElementStoreModelListControllerInterface getStoreElementStoreModelListController();

    /**
     * Returns the controller for an issue's detail view.
     */
    StoreKitIssueDetailControllerInterface getStoreKitIssueDetailController();

    StoreKitCategoryNavigationControllerInterface getStoreKitCategoriesNavigationController();
}
