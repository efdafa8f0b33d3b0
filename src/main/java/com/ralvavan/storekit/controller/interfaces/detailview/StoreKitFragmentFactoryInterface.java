package com.ralvavan.storekit.controller.interfaces.detailview;

import android.support.v4.app.Fragment;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;

/**
 * Builds the detail fragments of an issue, a title or a category, from the model or its id.
 */
public interface StoreKitFragmentFactoryInterface {

    Fragment createDetailIssueFragment(Issue issue);

    Fragment createDetailIssueFragment(String issueId);

    Fragment createDetailTitleFragment(Title title);

    Fragment createDetailTitleFragment(String titleId);

    Fragment createDetailCategoryFragment(Category category);

    Fragment createDetailCategoryFragment(String categoryId);
}
