/*
 * Builds the detail fragments for issues, titles and categories. Each one is built either from a
 * loaded model object or from an id alone, by delegating to the newInstance method of the matching
 * StoreKit fragment class. The object and id overloads of a pair return the same fragment class.
 */
package com.ralvavan.storekit.util.factory;

import android.support.v4.app.Fragment;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.storekit.controller.interfaces.detailview.StoreKitFragmentFactoryInterface;
import com.ralvavan.storekit.fragment.StoreKitCategoryFragment;
import com.ralvavan.storekit.fragment.StoreKitIssueFragment;
import com.ralvavan.storekit.fragment.StoreKitTitleFragment;

/**
 * Default detail fragments of StoreKit.
 */
public class StoreKitFragmentFactoryImpl implements StoreKitFragmentFactoryInterface {

    @Override
    public Fragment createDetailIssueFragment(Issue issue) {
        // Keeps no state: every call delegates straight to the fragment's newInstance method.
        return StoreKitIssueFragment.newInstance(issue);
    }

    @Override
    public Fragment createDetailIssueFragment(String issueId) {
        // Only the id is passed here, so the fragment itself must load the issue data.
        return StoreKitIssueFragment.newInstance(issueId);
    }

    @Override
    public Fragment createDetailTitleFragment(Title title) {
        return StoreKitTitleFragment.newInstance(title);
    }

    @Override
    public Fragment createDetailTitleFragment(String titleId) {
        return StoreKitTitleFragment.newInstance(titleId);
    }

    @Override
    public Fragment createDetailCategoryFragment(Category category) {
        return StoreKitCategoryFragment.newInstance(category);
    }

    @Override
    public Fragment createDetailCategoryFragment(String categoryId) {
        return StoreKitCategoryFragment.newInstance(categoryId);
    }
}
