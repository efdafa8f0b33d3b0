/*
 * Feeds a pager with fragments that stay in the fragment manager, tagged per page by getItemTag.
 * Adds, attaches, detaches and removes are collected in one pending transaction, opened lazily by
 * instantiateItem or destroyItem and committed in finishUpdate, so the pager's update cycle
 * decides when changes land. Pages that are left are detached, not removed, so their fragments
 * stay in the manager and are offered back through getItem when the page returns. setPrimaryItem
 * moves the menu visibility and the user-visible hint to the page in front.
 */
package com.ralvavan.afdptemplatenextgen.store;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * A pager of fragments kept in the fragment manager under a tag per page: a page shown again gets
 * the fragment already there under its tag, which the subclass may reuse.
 */
public abstract class StorePagerFragmentAdapter extends PagerAdapter {

    private final FragmentManager _fragmentManager;
    private FragmentTransaction _currentTransaction;
    private Fragment _currentPrimaryItem;

    public StorePagerFragmentAdapter(FragmentManager fragmentManager) {
        _fragmentManager = fragmentManager;
    }

    /**
     * @param foundFragment the fragment under getItemTag(position), or null
     */
    public abstract Fragment getItem(Fragment foundFragment, int position);

    public abstract String getItemTag(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (_currentTransaction == null) {
            _currentTransaction = _fragmentManager.beginTransaction();
        }
        String tag = getItemTag(position);
        Fragment foundFragment = _fragmentManager.findFragmentByTag(tag);
        Fragment fragment = getItem(foundFragment, position);
        // When getItem hands back the same instance, it was detached earlier and attaching
        // restores its view; otherwise any stale fragment under the tag is removed first, which
        // keeps one fragment per tag.
        if (fragment == foundFragment) {
            _currentTransaction.attach(fragment);
        } else {
            if (foundFragment != null) {
                _currentTransaction.remove(foundFragment);
            }
            _currentTransaction.add(container.getId(), fragment, tag);
        }
        // New or reattached pages start hidden; only setPrimaryItem turns the front page's menu
        // and hint on.
        if (fragment != _currentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (_currentTransaction == null) {
            _currentTransaction = _fragmentManager.beginTransaction();
        }
        _currentTransaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != _currentPrimaryItem) {
            if (_currentPrimaryItem != null) {
                _currentPrimaryItem.setMenuVisibility(false);
                _currentPrimaryItem.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            _currentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (_currentTransaction != null) {
            // Runs the transaction synchronously so the fragments' views exist when the pager next
            // calls isViewFromObject; allowing state loss keeps the commit from throwing after the
            // state was saved.
            _currentTransaction.commitNowAllowingStateLoss();
            _currentTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
