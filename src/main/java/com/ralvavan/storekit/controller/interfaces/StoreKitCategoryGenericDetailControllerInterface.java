package com.ralvavan.storekit.controller.interfaces;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.storekit.listener.StoreKitCategoryGenericDetailControllerListener;

/**
 * Loads category details and their items, reporting each result to the listener passed with that
 * call.
 */
public interface StoreKitCategoryGenericDetailControllerInterface {

    /**
     * Load details of this category
     * @param categoryId
     * @param categoriesDetailListener
     */
    public void loadCategory(String categoryId, StoreKitCategoryGenericDetailControllerListener categoriesDetailListener);

    /**
     * Load details of this category and its items
     * @param categoryId
     * @param categoriesDetailListener
     */
    public void loadCategoryAndItems(String categoryId, StoreKitCategoryGenericDetailControllerListener categoriesDetailListener);

    /**
     * Load details of this category and its items
     * @param categoryId
     * @param limitCount
     * @param isPagination true if items should be added to already loaded ones
     * @param categoriesDetailListener
     */
    public void loadCategoryAndItems(String categoryId, int limitCount, boolean isPagination, StoreKitCategoryGenericDetailControllerListener categoriesDetailListener);


    /**
     * Works like loadCategoryAndItems, but starts from a Category that is already loaded rather
     * than from its id.
     */
    public void loadItems(Category category, StoreKitCategoryGenericDetailControllerListener categoriesDetailListener);

    /**
     * limitCount caps how many items are fetched. isPagination true adds them to the items already
     * loaded.
     */
    public void loadItems(Category category, int limitCount, boolean isPagination, StoreKitCategoryGenericDetailControllerListener categoriesDetailListener);

    /**
     * Stops loads that were started for this category id.
     */
    public void stopLoading(String categoryId);
}
