/*
 * Main kiosk screen: a drawer that switches between Store and Library fragments and also opens
 * Settings, the website and Redeem, plus a toolbar with an optional share button for the app.
 * onCreate loads the social sharing URLs, sets up the toolbar, then reads the launch Intent;
 * onNewIntent reads Intents that arrive later in the same way. The drawer item types are inner
 * classes, so they can store the Store and Library fragments in the activity's fields and reuse
 * them on later selections. otherSearchConstraints compares the current fragment with that stored
 * Store fragment. NextGenSettingsActivity chooses which settings sections to show from the kiosk
 * parameters.
 */
package com.ralvavan.afdptemplatenextgen.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.ralvavan.afdptemplatemodule.ModuleKioskApplication;
import com.ralvavan.afdptemplatemodule.activities.HomeKioskActivity;
import com.ralvavan.afdptemplatemodule.drawer.DrawerItemFragmentType;
import com.ralvavan.afdptemplatemodule.settings.SettingsActivity;
import com.ralvavan.afdptemplatemodule.utils.KioskParams;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.library.fragment.LibraryFragment;
import com.ralvavan.afdptemplatenextgen.settings.NextGenSettingsFragment;
import com.ralvavan.afdptemplatenextgen.store.StoreFragment;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.storekit.util.StoreKitViewUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * Title is saved in onSaveInstanceState and restored in onRestoreInstanceState under TITLE_KEY.
 */
public class NextGenKioskMainActivity extends HomeKioskActivity {

    private final static String TITLE_KEY = "titleKey";

    /** Id of the share item in the action bar */
    private static final int SHARE_ACTION_BAR_ID = 10;

// Fragments
    private Fragment _storeFragment;
    /**
     * Created on the first Library selection and reused after that; the Store fragment field above
     * works the same way.
     */
    private Fragment _libraryFragment;

    // Social sharing links
    private Map<String, String> _socialShareLinks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The map is read once here, so the share button depends on its contents at creation time.
        _socialShareLinks = ConnectionHelper.getInstance(this).getApplicationSocialSharingUrls();

        if (!KioskParams.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }

        // The toolbar is installed before the Intent is read, so a drawer change or popup
        // requested by the Intent happens after the action bar exists.
        initToolbar();
        parseIntentParams(getIntent());
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An Intent delivered to the running activity is read the same way as the one it was
        // started with.
        parseIntentParams(intent);
    }

    /**
     * Parse the intent to show the redeem popup, the library or the account popup on Start
     *
     * @param intent the intent object of the activity
     */
    public void parseIntentParams(Intent intent) {
        // Only the first matching key acts, in this order: voucher, then library, then account. An
        // Intent holding both a voucher id and the library flag only opens the redeem popup.
        if (intent.hasExtra("voucher_id")) {
            // Show redeemPopup
            ModuleKioskApplication
                    .getInstance()
                    .getKioskControllerFactory()
                    .getRedeemController()
                    .showRedeemPopupWithCode(getSupportFragmentManager(),
                            intent.getStringExtra("voucher_id"));
        } else if(intent.getBooleanExtra("INTENT_GO_TO_LIBRARY_KEY", false)) {
            selectItem(1);
        } else if (intent.getBooleanExtra("INTENT_OPEN_ACCOUNT_KEY", false)) {
            showAccountPopup();
        }
    }

    /**
     * This method initializes Toolbar
     */
    public void initToolbar() {
        // The StoreKit detail layout toolbar replaces the default action bar, so the title and Up
        // settings are made on it.
        Toolbar toolbar = (Toolbar) findViewById(R.id.storekit_detail_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.storekit_detail_appBarLayout);
        appBarLayout.setExpanded(true, true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The title is cast to String before saving.
        outState.putString(TITLE_KEY, (String) _title);
    }

    @Override
    public void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The title is restored only when it was saved, which happens in onSaveInstanceState.
        if (savedInstanceState.containsKey(TITLE_KEY)) {
            setTitle(savedInstanceState.getString(TITLE_KEY));
        }
    }

    @Override
    public void initDrawerItemExecutor() {
        // Items are registered in this order, one each for None, Store, Library, Settings, Website
        // and Redeem.
        _defaultDrawerItemExecutor.addDrawerItemType(new DefaultNoneFragmentType("None"));
        _defaultDrawerItemExecutor.addDrawerItemType(new NextGenStoreFragmentType("Store"));
        _defaultDrawerItemExecutor.addDrawerItemType(new NextGenLibraryFragmentType("Library"));
        _defaultDrawerItemExecutor.addDrawerItemType(new DefaultSettingsFragmentType("Settings"));
        _defaultDrawerItemExecutor.addDrawerItemType(new DefaultExternalWebViewFragmentType("Website"));
        _defaultDrawerItemExecutor.addDrawerItemType(new DefaultRedeemFragmentType("Redeem"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (_socialShareLinks != null && !_socialShareLinks.isEmpty()) {
            // The share item's order is 1 when search is enabled and the Store fragment is
            // showing, and Menu.NONE (0) otherwise, so with search shown it sorts after items of
            // order 0.
            menu.add(
                    Menu.NONE,
                    SHARE_ACTION_BAR_ID,
                    KioskParams.isSearchEnable(this) && otherSearchConstraints() ? 1 : Menu.NONE,
                    getResources().getString(R.string.action_share))
                    .setIcon(R.drawable.ic_share_white_24dp)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        /**
         * This option are enabled only for : <br/>
         * currentFragment is not null and it is a {@link LibraryFragment} -> Go
         * back on the first item of the drawer
         */
        if (_currentFragment != null && _currentFragment instanceof LibraryFragment) {
            // Library on screen goes to drawer position 0 instead of leaving; from any other
            // fragment Back does what the base class does.
            selectItem(0);
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected boolean otherSearchConstraints() {
        // This is an identity check against the stored Store fragment. If neither field has been
        // set, both are null and the result is true.
        return _currentFragment == _storeFragment;
    }

    /**
     * Swaps fragments in the main content view
     *
     * @param position the fragment's position
     */
    @Override
    protected void selectItem(int position) {
        // The override only delegates to the base class.
        super.selectItem(position);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case SHARE_ACTION_BAR_ID:
                // Map.get returns null when there is no "googleURL" entry, and that null is passed
                // on to the share call.
                String url = _socialShareLinks.get("googleURL");
                StoreKitViewUtil.shareByViewType(this, null, StoreKitViewUtil.SHARE_APPLICATION_TYPE, url);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    public class NextGenStoreFragmentType extends DrawerItemFragmentType {
        public NextGenStoreFragmentType(String name) {
            super(name);
        }

        @Override
        public Fragment createFragmentOrExecuteAction(String selectedItem) {
            // The analytics view is sent on every selection, including when the stored fragment is
            // reused.
            ModuleKioskApplication.getInstance().getKioskControllerFactory().getAnalyticsController().sendView("standardIssue/Store", null);
            if (_storeFragment == null) {
                // Created once and kept, so returning to Store shows the same instance, which is
                // what otherSearchConstraints compares against.
                _storeFragment = new StoreFragment();
            }
            return _storeFragment;
        }

        @Override
        public boolean isVisibleOnDrawer() {
            return true;
        }
    }

    public class NextGenLibraryFragmentType extends DrawerItemFragmentType {
        public NextGenLibraryFragmentType(String name) {
            super(name);
        }

        @Override
        public Fragment createFragmentOrExecuteAction(String selectedItem) {
            ModuleKioskApplication.getInstance().getKioskControllerFactory().getAnalyticsController().sendView("standardIssue/Library", null);
            if (_libraryFragment == null) {
                // Same lazy creation and reuse as the Store fragment.
                _libraryFragment = LibraryFragment.newInstance();
            }
            return _libraryFragment;
        }

        @Override
        public boolean isVisibleOnDrawer() {
            return true;
        }
    }


    public class DefaultSettingsFragmentType extends DrawerItemFragmentType {
        public DefaultSettingsFragmentType(String name) {
            super(name);
        }

        @Override
        public Fragment createFragmentOrExecuteAction(String selectedItem) {
            // Settings opens as its own activity, with the drawer item's name as the title extra.
            Intent intent = new Intent(NextGenKioskMainActivity.this, NextGenSettingsActivity.class);
            intent.putExtra("EXTRA_ACTIVITY_TITLE", selectedItem);
            startActivity(intent);
            // Returning null tells the drawer there is no fragment to swap in, because this item
            // is an action only.
            return null;
        }

        @Override
        public boolean isVisibleOnDrawer() {
            return true;
        }
    }

    /**
     * Static nested class, so it holds no reference to the main activity.
     */
    public static class NextGenSettingsActivity extends SettingsActivity {

        @Override
        protected void addFragment() {
            ArrayList<String> views = getOrderedViewList();

            NextGenSettingsFragment fragment = NextGenSettingsFragment.newInstance(views);

            FragmentManager fragmentManager = getSupportFragmentManager();
            try {
                // Any exception thrown while committing is caught and ignored, and the activity is
                // left without the settings fragment.
                fragmentManager.beginTransaction().replace(
                        R.id.container,
                        fragment).commit();
            } catch (Exception e) {
            }
        }

        @Override
        public ArrayList<String> getOrderedViewList() {
            ArrayList<String> views = new ArrayList<String>();
            // Optional sections come first, each controlled by a kiosk parameter. Licences, legal
            // and about always close the list. For example, analytics and push on with
            // multi-source and restore off gives analytics, settingsPush, settingsLicences,
            // settingsLegal, settingsAbout.
            if (KioskParams.isAnalyticsSettingsViewEnable(this)) {
                views.add("analytics");
            }
            if (KioskParams.isPushEnabled(this)) {
                // Download settings are listed only when push is enabled and there are several
                // sources, and they come just before the push entry.
                if (KioskParams.isMultiSource(this)) {
                    views.add("settingsDownload");
                }
                views.add("settingsPush");
            }


            if (KioskParams.isRestoreEnable(this)) {
                views.add("settingsRestore");
            }
            views.add("settingsLicences");
            views.add("settingsLegal");
            views.add("settingsAbout");

            return views;
        }
    }
}
