package com.ralvavan.dp.kioskwidgets.manager;

import com.ralvavan.dp.kioskwidgets.manager.category.interfaces.CategoryManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;

/**
 * Each getter returns the same manager on every call.
 */
public interface KioskKitManagerFactoryInterface {

    IssueManagerInterface getIssueManager();

    CategoryManagerInterface getCategoryManager();
}
