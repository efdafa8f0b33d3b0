/*
 * Puts a StoreModelFragment, built from the intent extras, into the collapsable store layout, and
 * closes the screen when the toolbar's home button is pressed.
 */
package com.ralvavan.storekit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.ralvavan.storekit.fragment.StoreModelFragment;
import com.ralvavan.storekit.view.R;

/**
 * Shows the store model of EXTRA_STOREMODEL_KEY, in the language of the "lang" extra when given;
 * EXTRA_FROM_DEEPLINK tells the fragment the key came from a link.
 */
public class StoreModelActivity extends StoreKitCollapsableActivity {

    public static final String EXTRA_STOREMODEL_KEY = "EXTRA_STOREMODEL_KEY";
    public static final String EXTRA_STOREMODEL_LANG = "lang";
    public static final String EXTRA_FROM_DEEPLINK = "EXTRA_FROM_DEEPLINK";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds the fragment only on first creation; after a recreation the fragment manager
        // restores it, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            // A missing deep link extra counts as false.
            StoreModelFragment fragment = StoreModelFragment.newInstance(intent.getStringExtra(EXTRA_STOREMODEL_KEY),
                    intent.getStringExtra(EXTRA_STOREMODEL_LANG), intent.getBooleanExtra(EXTRA_FROM_DEEPLINK, false));
            getSupportFragmentManager().beginTransaction().replace(R.id.storekit_activity_content_view, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home just finishes, which returns to whatever screen is below this one in the task.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
