/*
 * Declares the getters a caller uses to reach the title, category, issue and featured item
 * services; KioskKitServiceFactoryImpl implements them by creating each service lazily and reusing
 * it.
 */
package com.ralvavan.dp.kioskkit.service;

import com.ralvavan.dp.kioskkit.service.category.interfaces.CategoryServiceInterface;
import com.ralvavan.dp.kioskkit.service.featureditem.interfaces.FeaturedItemServiceInterface;
import com.ralvavan.dp.kioskkit.service.issue.interfaces.IssueServiceInterface;
import com.ralvavan.dp.kioskkit.service.title.interfaces.TitleServiceInterface;

/**
 * Each getter returns the same service instance on every call.
 */
public interface KioskKitServiceFactoryInterface {

    TitleServiceInterface getTitleService();

    CategoryServiceInterface getCategoryService();

    IssueServiceInterface getIssueService();

    FeaturedItemServiceInterface getFeaturedItemService();
}
