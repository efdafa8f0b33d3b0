/*
 * Settings screen that reports a "Settings" view, locks phones to portrait, applies an optional
 * title from its intent and hosts a SettingsFragment. The fragment gets an ordered list of section
 * keys built from KioskParams flags. The action bar's Up button rebuilds the parent task,
 * navigates up, or falls back to Back.
 */
package com.ralvavan.afdptemplatemodule.settings;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;

import com.ralvavan.afdptemplatemodule.ModuleKioskApplication;
import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.afdptemplatemodule.utils.KioskParams;

import java.util.ArrayList;

/**
 * This activity add the settings fragment that display the different views
 */
public class SettingsActivity extends AppCompatActivity {

    /**
     * Intent extra key for a title string; a missing or empty value keeps the activity's default
     * title.
     */
    public static final String EXTRA_ACTIVITY_TITLE = "EXTRA_ACTIVITY_TITLE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ModuleKioskApplication.getInstance().getKioskControllerFactory().getAnalyticsController().sendView("Settings", null);
        
        // Only non-tablets are forced to portrait; tablets keep their normal orientation handling.
        if (!KioskParams.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Intent intent = this.getIntent();
        if (intent != null) {
            String extraTitle = intent.getStringExtra(EXTRA_ACTIVITY_TITLE);
            if (!TextUtils.isEmpty(extraTitle)) {
                this.setTitle(extraTitle);
            }
        }

        // The layout must be set before addFragment, because the fragment transaction targets
        // R.id.container inside it.
        setContentView(R.layout.activity_settings);

        addFragment();
    }

    protected void addFragment() {
        ArrayList<String> orderedViewList = getOrderedViewList();
        SettingsFragment settingsFragment = SettingsFragment.newInstance(orderedViewList);
        FragmentManager fragmentManager = getSupportFragmentManager();
        try {
            // Any exception from the commit is swallowed, so the screen can show with an empty
            // container.
            fragmentManager.beginTransaction().replace(R.id.container, settingsFragment).commit();
        } catch (Exception e) {
        }
    }

    /**
     * Builds the section keys in display order; with every flag on, the result is analytics,
     * download, push, restore, about, licences, legal.
     */
    public ArrayList<String> getOrderedViewList() {
        ArrayList<String> settingsViews = new ArrayList<>();
        if (KioskParams.isAnalyticsSettingsViewEnable(this)) {
            settingsViews.add(SettingsFragment.SETTINGS_ANALYTICS);
        }
        if (KioskParams.isPushEnabled(this)) {
            // The download section appears only when push is enabled and the app is multi-source,
            // and always directly before push.
            if (KioskParams.isMultiSource(this)) {
                settingsViews.add(SettingsFragment.SETTINGS_DOWNLOAD);
            }
            settingsViews.add(SettingsFragment.SETTINGS_PUSH);
        }
        if (KioskParams.isRestoreEnable(this)) {
            settingsViews.add(SettingsFragment.SETTINGS_RESTORE);
        }
        // About, licences and legal are added on every call; the fragment itself decides later
        // whether legal is shown.
        settingsViews.add(SettingsFragment.SETTINGS_ABOUT);
        settingsViews.add(SettingsFragment.SETTINGS_LICENCES);
        settingsViews.add(SettingsFragment.SETTINGS_LEGAL);
        return settingsViews;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                // When the parent belongs to another task, the whole back stack is rebuilt from
                // upIntent.
                if (upIntent != null && NavUtils.shouldUpRecreateTask(this, upIntent)) {
                    TaskStackBuilder.create(this)
                            .addNextIntentWithParentStack(upIntent)
                            .startActivities();
                } else if (upIntent != null) {
                    NavUtils.navigateUpTo(this, upIntent);
                } else {
                    // With no declared parent, Up acts like the Back button.
                    onBackPressed();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
