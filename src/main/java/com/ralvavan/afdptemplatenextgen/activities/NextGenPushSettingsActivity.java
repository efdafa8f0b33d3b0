/*
 * Shows the push settings list full screen under the push-by-title label, and closes itself when
 * the action bar's up arrow is pressed, returning to whatever screen started it.
 */
package com.ralvavan.afdptemplatenextgen.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.push.NextGenPushSettingsListView;

/**
 * Push notifications: the general switch and one switch per title.
 */
public class NextGenPushSettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.push_settings_by_title_label);
        // The list view is built in code with this activity as its context, so no layout resource
        // is inflated.
        setContentView(new NextGenPushSettingsListView(this));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
