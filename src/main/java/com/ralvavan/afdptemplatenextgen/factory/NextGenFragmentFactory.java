/*
 * Creates the detail screens for an issue, a title or a category, overriding the StoreKit fragment
 * factory so that each detail opens a next-gen fragment. Each kind has two forms: one given the
 * loaded model object and one given only its id string. Every fragment made here is marked to be
 * retained.
 */
package com.ralvavan.afdptemplatenextgen.factory;

import android.support.v4.app.Fragment;

import com.ralvavan.afdptemplatenextgen.detail.category.NextGenCategoryDetailFragment;
import com.ralvavan.afdptemplatenextgen.detail.issue.NextGenIssueDetailFragment;
import com.ralvavan.afdptemplatenextgen.detail.title.NextGenTitleDetailFragment;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.storekit.util.factory.StoreKitFragmentFactoryImpl;

public class NextGenFragmentFactory extends StoreKitFragmentFactoryImpl {
    @Override
    public Fragment createDetailIssueFragment(Issue data) {
        Fragment fragment = NextGenIssueDetailFragment.newInstance(data);
        // setRetainInstance(true) keeps this fragment instance across a configuration change such
        // as a rotation, instead of destroying and recreating it. The same applies to every
        // fragment this factory returns.
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public Fragment createDetailIssueFragment(String id) {
        // Builds the fragment from the id string alone, for callers that have no Issue object at
        // hand.
        Fragment fragment = NextGenIssueDetailFragment.newInstance(id);
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public Fragment createDetailTitleFragment(Title data) {
        Fragment fragment = NextGenTitleDetailFragment.newInstance(data);
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public Fragment createDetailTitleFragment(String id) {
        // Same pattern as the issue detail: NextGenTitleDetailFragment built from an id, then
        // retained.
        Fragment fragment = NextGenTitleDetailFragment.newInstance(id);
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public Fragment createDetailCategoryFragment(Category data) {
        Fragment fragment = NextGenCategoryDetailFragment.newInstance(data);
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public Fragment createDetailCategoryFragment(String id) {
        // Same pattern for categories: the id-only form, retained like the others.
        Fragment fragment = NextGenCategoryDetailFragment.newInstance(id);
        fragment.setRetainInstance(true);
        return fragment;
    }
}
