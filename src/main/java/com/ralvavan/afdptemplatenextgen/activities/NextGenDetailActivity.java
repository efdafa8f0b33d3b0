/*
 * Detail screen for a store item that adds a share button for issues and sends Up navigation to
 * the main kiosk activity. The share button is added only when the screen holds an Issue, or the
 * Issue class, and a social sharing URL is configured. Sharing runs only while a network
 * connection is present, and a toast is shown when there is none. When the screen was opened from
 * a push notification, Up clears the task and starts the parent activity as its new root.
 */
package com.ralvavan.afdptemplatenextgen.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.ralvavan.afdptemplatemodule.utils.KioskParams;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.activity.detailview.StoreKitDetailActivity;
import com.ralvavan.storekit.util.StoreKitViewUtil;
import com.ralvavan.storekit.view.detailview.StoreKitPagerView;
import com.ralvavan.utils.Internet;

public class NextGenDetailActivity extends StoreKitDetailActivity {

    /** Id of the share item in the action bar */
    private static final int SHARE_ACTION_BAR_ID = 10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            // Pager positions are cleared only on a fresh start, not on recreation, and this
            // happens before super.onCreate builds the screen.
            StoreKitPagerView.resetPagerPositionMap();
        }
        super.onCreate(savedInstanceState);

        if (!KioskParams.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Either test passes: the declared class is Issue, or the loaded item is an Issue. The
        // item also needs a non-null issue sharing URL from the StoreKit application.
        if (((_itemClass != null && _itemClass == Issue.class) || (_item != null && _item instanceof Issue)) && StoreKitApplication.getInstance().getIssueSocialSharingUrl() != null) {
            menu.add(Menu.NONE, SHARE_ACTION_BAR_ID, Menu.NONE, "share").setIcon(R.drawable.ic_share_white_24dp).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case SHARE_ACTION_BAR_ID:
                // With no network, the toast from checkNetworkAvailability is shown and nothing is
                // shared.
                if(checkNetworkAvailability()) {
                    if (_item != null){
                        // With the item loaded it is shared directly; otherwise only its id is
                        // passed.
                        StoreKitViewUtil.shareIssueType(this, (Issue) _item);
                    } else {
                        StoreKitViewUtil.shareIssueType(this, _itemId);
                    }
                }
                break;
        }
        // The share case also ends here, so the result is always the superclass's.
        return super.onOptionsItemSelected(item);
    }

    /**
     *  Check network availability
     */
    private boolean checkNetworkAvailability() {
        boolean isNetworkAvailable = Internet.checkInternetConnection(this);
        if (!isNetworkAvailable) {
            Toast.makeText(this, R.string.issue_detail_no_internet_toast, Toast.LENGTH_LONG).show();
        }
        return isNetworkAvailable;
    }

    @Override
    protected Intent getParentActivityIntentImpl() {
        // The main kiosk activity is the parent for Up navigation from this screen.
        return new Intent(this, NextGenKioskMainActivity.class);
    }

    @Override
    protected void navigateUpFromExternalIntent(Intent upIntent) {
        // Opened from a push notification: restart the task on the parent activity
        if (getIntent().hasExtra("PUSH_INTENT_ISSUE_ID_KEY")) {
            // CLEAR_TASK together with NEW_TASK removes the current task's activities and makes
            // the parent the root of a fresh task.
            upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(upIntent);
        } else {
            super.navigateUpFromExternalIntent(upIntent);
        }
    }
}
