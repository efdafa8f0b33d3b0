/*
 * Lazily builds the four services, each on first request, and returns that same object on every
 * later call. All of them are built from one application context kept at construction, and each
 * getter is synchronized on the factory, so two threads asking at once still share a single
 * instance.
 */
package com.ralvavan.dp.kioskkit.service;

import android.content.Context;

import com.ralvavan.dp.kioskkit.service.category.CategoryServiceImpl;
import com.ralvavan.dp.kioskkit.service.category.interfaces.CategoryServiceInterface;
import com.ralvavan.dp.kioskkit.service.featureditem.FeaturedItemServiceImpl;
import com.ralvavan.dp.kioskkit.service.featureditem.interfaces.FeaturedItemServiceInterface;
import com.ralvavan.dp.kioskkit.service.issue.IssueServiceImpl;
import com.ralvavan.dp.kioskkit.service.issue.interfaces.IssueServiceInterface;
import com.ralvavan.dp.kioskkit.service.title.TitleServiceImpl;
import com.ralvavan.dp.kioskkit.service.title.interfaces.TitleServiceInterface;

public class KioskKitServiceFactoryImpl implements KioskKitServiceFactoryInterface {

    private Context _context;

    private TitleServiceInterface _titleService;
    private CategoryServiceInterface _categoryService;
    private IssueServiceInterface _issueService;
    private FeaturedItemServiceInterface _featuredItemService;

    public KioskKitServiceFactoryImpl(Context context) {
        // The application context is kept instead of the caller's, so a factory created from an
        // activity does not hold that activity for as long as the services live.
        _context = context.getApplicationContext();
    }

    @Override
    public synchronized TitleServiceInterface getTitleService() {
        if (_titleService == null) {
            _titleService = new TitleServiceImpl(_context);
        }
        return _titleService;
    }

    @Override
    public synchronized CategoryServiceInterface getCategoryService() {
        if (_categoryService == null) {
            _categoryService = new CategoryServiceImpl(_context);
        }
        return _categoryService;
    }

    @Override
    public synchronized IssueServiceInterface getIssueService() {
        if (_issueService == null) {
            _issueService = new IssueServiceImpl(_context);
        }
        return _issueService;
    }

    @Override
    public synchronized FeaturedItemServiceInterface getFeaturedItemService() {
        if (_featuredItemService == null) {
            _featuredItemService = new FeaturedItemServiceImpl(_context);
        }
        return _featuredItemService;
    }
}
