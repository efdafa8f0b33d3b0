/*
 * Shows the issues of one library title by placing a LibraryIssuesFragment in the StoreKit content
 * view. The fragment receives the "currentTitleId" extra, or null when there is none, and
 * "currentTitleName" becomes the screen title when present.
 */
package com.ralvavan.afdptemplatenextgen.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.library.fragment.LibraryIssuesFragment;
import com.ralvavan.storekit.activity.StoreKitCollapsableActivity;

public class NextGenIssuesLibraryActivity extends StoreKitCollapsableActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // On recreation the fragment manager already holds the fragment under this tag, so a
        // second copy is not added.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("libraryIssueFragmentTag");
        if (fragment == null) {
            if (getIntent().hasExtra("currentTitleId")) {
                fragment = LibraryIssuesFragment.newInstance(getIntent().getStringExtra("currentTitleId"));
            } else {
                fragment = LibraryIssuesFragment.newInstance(null);
            }
            ft.add(R.id.storekit_activity_content_view, fragment, "libraryIssueFragmentTag").commit();
        }

        if (getIntent().hasExtra("currentTitleName")) {
            setTitle(getIntent().getStringExtra("currentTitleName"));
        }
    }
}
