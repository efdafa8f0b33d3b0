/*
 * Creates the issue and category managers lazily and hands back the same instance on every later
 * call.
 */
package com.ralvavan.dp.kioskwidgets.manager;

import android.content.Context;

import com.ralvavan.dp.kioskwidgets.manager.category.CategoryManagerImpl;
import com.ralvavan.dp.kioskwidgets.manager.category.interfaces.CategoryManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.issue.IssueManagerImpl;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;

public class KioskKitManagerFactoryImpl implements KioskKitManagerFactoryInterface {

    private Context _context;
    private IssueManagerInterface _issueManager;
    private CategoryManagerInterface _categoryManager;

    public KioskKitManagerFactoryImpl(Context context) {
        // Keeps the application context, so the managers built from it hold no activity.
        _context = context.getApplicationContext();
    }

    /**
     * synchronized so two threads calling at once still create only one manager; both getters lock
     * the same factory.
     */
    @Override
    public synchronized IssueManagerInterface getIssueManager() {
        if (_issueManager == null) {
            _issueManager = new IssueManagerImpl(_context);
        }
        return _issueManager;
    }

    @Override
    public synchronized CategoryManagerInterface getCategoryManager() {
        if (_categoryManager == null) {
            _categoryManager = new CategoryManagerImpl(_context);
        }
        return _categoryManager;
    }
}
