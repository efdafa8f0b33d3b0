package com.ralvavan.storekit.controller.implement;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.service.category.interfaces.CategoryServiceInterface;
import com.ralvavan.dp.kioskkit.service.category.listener.CategoryServiceListener;
import com.ralvavan.dp.kioskwidgets.manager.category.interfaces.CategoryManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.category.listener.CategoryManagerRequestListener;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.interfaces.StoreKitCategoryNavigationControllerInterface;
import com.ralvavan.storekit.controller.listener.StoreKitCategoriesNavigationControllerListener;

import java.util.ArrayList;
import java.util.List;

public class StoreKitCategoryNavigationControllerImpl implements StoreKitCategoryNavigationControllerInterface, CategoryManagerRequestListener {

    protected Context _context;
    protected CategoryManagerInterface _categoryManager;
    protected CategoryServiceInterface _categoryService;

    protected String _categoryId;
    protected List<Category> _subcategoriesList;
    /**
     * Set only when the error is null, not when it is a non-null NoError. It is reset on each new
     * request, so after one such result, later errors stay silent only for that request.
     */
    protected boolean _subcategoriesForCategoryAlreadyNotified;


    /**
     * Listeners are notified by iterating this ArrayList. Adding or removing a listener from
     * inside a callback would throw ConcurrentModificationException.
     */
    protected List<StoreKitCategoriesNavigationControllerListener> _categoriesNavigationListenersList;


    /**
     * Retrieve the current category id
     *
     * @return String representing the id of the current category
     */
    @Override
    public String getCategoryId() {
        return _categoryId;
    }

    @Override
    public void addCategoriesNavigationListener(@NonNull StoreKitCategoriesNavigationControllerListener storeKitCategoriesNavigationControllerListener) {
        // Add the listener on the stack only if it is not already in
        if (!_categoriesNavigationListenersList.contains(storeKitCategoriesNavigationControllerListener)) {
            _categoriesNavigationListenersList.add(storeKitCategoriesNavigationControllerListener);
        }
    }

    @Override
    public void removeCategoriesNavigationListener(@Nullable StoreKitCategoriesNavigationControllerListener storeKitCategoriesNavigationControllerListener) {
        if (storeKitCategoriesNavigationControllerListener != null) {
            // Passing null removes every listener.
            _categoriesNavigationListenersList.remove(storeKitCategoriesNavigationControllerListener);
        } else {
            _categoriesNavigationListenersList.clear();
        }
    }

    /**
     * Constructor for the StoreKitCategoryNavigationController.
     *
     * @param context android context
     */
    public StoreKitCategoryNavigationControllerImpl(Context context) {

        _context = context;

        _categoryManager = StoreKitApplication.getInstance().getKioskKitManagerFactory().getCategoryManager();
        _categoryService = StoreKitApplication.getInstance().getKioskKitServiceFactory().getCategoryService();
        _categoriesNavigationListenersList = new ArrayList<>();
    }

    /**
     * Method that returns the list, in a StoreKitCategoriesNavigationControllerListener.onSubcategoriesGot() method, of all the subcategories attached to the category whose id has been given as parameter <br/><br/>
     * <p>
     * A null id stands for the root categories.
     *
     * @param categoryId
     */
    @Override
    public void getSubcategoriesForCategoryId(String categoryId) {
        // A null id is stored as "root". Passing "root" itself also loads the root categories.
        _categoryId = categoryId;
        _subcategoriesForCategoryAlreadyNotified = false;
        if (_categoryId == null) {
            _categoryId = "root";
        }
        // Root level: retrieve all the root categories
        if (_categoryId.equals("root")) {
            // Root results arrive through onRequestCategoriesGot(). Subcategory results arrive
            // through onRequestSubCategoriesForCategoryGot(). Offset 0, limit -1.
            _categoryManager.retrieveAllRootCategories(-1, 0, this);
        } else {
            _categoryManager.retrieveSubcategoriesForCategory(categoryId, -1, 0, this);
        }
    }

    /**
     * Method to retrieve the current category with the category id. Uses StoreKitCategoriesNavigationControllerListener.onCategoryGot(), with the Category (might be null if something goes wrong)
     *
     * @see StoreKitCategoriesNavigationControllerListener#onCategoryGot(Category, ConnectionError)
     */
    @Override
    public void getCategoryById() {
        // Uses the id stored by the last getSubcategoriesForCategoryId() call. That is "root" for
        // a null id, and null before any call.
        _categoryService.getCategoryWithId(_categoryId, new CategoryServiceListener() {
            @Override
            public void onRequestCategoryByIdGot(Category category, ConnectionError connectionError) {
                for (StoreKitCategoriesNavigationControllerListener storeKitCategoriesNavigationControllerListener : _categoriesNavigationListenersList) {
                    storeKitCategoriesNavigationControllerListener.onCategoryGot(category, connectionError);
                }
            }

            @Override
            public void onRequestCategoriesGot(List<Category> categories, ConnectionError connectionError) {

            }

            @Override
            public void onRequestSubcategoriesGot(List<Category> categories, ConnectionError connectionError) {

            }
        });
    }

    /**
     * Allow the user to retrieve the current displayed category.
     *
     * @return id of the current category
     */
    @Override
    public String getSelectedCategory() {
        return _categoryId;
    }

    @Override
    public void onRequestCategoryGot(@Nullable Category category, @Nullable ConnectionError error) {

    }

    @Override
    public void onRequestCategoriesGot(List<Category> categories, ConnectionError connectionError) {
        // Root results are forwarded every time, with or without an error, and with no once-only
        // check.
        for (StoreKitCategoriesNavigationControllerListener storeKitCategoriesNavigationControllerListener : _categoriesNavigationListenersList) {
            storeKitCategoriesNavigationControllerListener.onSubcategoriesGot(categories, _categoryId, connectionError);
        }
    }

    @Override
    public void onRequestSubCategoriesForCategoryGot(@NonNull String categoryId, @NonNull List<Category> categories, @Nullable ConnectionError error) {
        boolean subcategoriesForCategoryNotification = false;

        // A null error or NoError counts as a result: the list is stored and listeners are
        // notified.
        if (error == null || error.getType() == ConnectionError.ConnectionErrorType.NoError) {
            _subcategoriesList = categories;
            subcategoriesForCategoryNotification = true;

            // No error occurs so we memorize the internet state
            if (error == null) {
                _subcategoriesForCategoryAlreadyNotified = true;
            }
        }

        // Only an actual error can stop here. It is dropped once an error-free result has been
        // sent. Otherwise listeners get the previously stored list, which is null if none arrived
        // yet, along with the error.
        if (!subcategoriesForCategoryNotification && (error == null || error.getType() == ConnectionError.ConnectionErrorType.NoError || _subcategoriesForCategoryAlreadyNotified)) {
            // If a partial webService error occurs and it is not the first time
            return;
        }
        for (StoreKitCategoriesNavigationControllerListener storeKitCategoriesNavigationControllerListener : _categoriesNavigationListenersList) {
            // Reports the categoryId given to this callback, not the stored _categoryId.
            storeKitCategoriesNavigationControllerListener.onSubcategoriesGot(_subcategoriesList, categoryId, error);
        }
    }
}
