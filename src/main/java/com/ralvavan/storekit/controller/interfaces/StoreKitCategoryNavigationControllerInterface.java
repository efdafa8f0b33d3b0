/*
 * Declares a category navigation controller. Listeners are attached and detached through the add
 * and remove methods. The subcategory and category lookups return nothing, so their results are
 * not handed back by these calls.
 */
package com.ralvavan.storekit.controller.interfaces;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.storekit.controller.listener.StoreKitCategoriesNavigationControllerListener;

public interface StoreKitCategoryNavigationControllerInterface {

    /**
     * Fixed key string "root" shared by implementations of this interface.
     */
    public static final String ROOT_CATEGORY_KEY = "root";
    /**
     * Link listener to category controller
     */
    public void addCategoriesNavigationListener(@NonNull StoreKitCategoriesNavigationControllerListener listener);

    /**
     * Remove the listener linked to this category controller
     */
    public void removeCategoriesNavigationListener(@Nullable StoreKitCategoriesNavigationControllerListener listener);

    public void getSubcategoriesForCategoryId(String categoryId);

    public void getCategoryById();

    public String getSelectedCategory();

    public String getCategoryId();



}
