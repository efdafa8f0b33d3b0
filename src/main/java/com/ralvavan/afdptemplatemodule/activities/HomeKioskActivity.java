/*
 * Runs the app's main screen: a navigation drawer whose rows are resolved by a
 * DefaultDrawerItemExecutor either to a fragment shown in the content area or to an action such as
 * opening settings, a web page or the redeem popup. onCreate wires things in a fixed order:
 * account controller, drawer header, force-login listener, drawer toggle, executor and its item
 * types, list adapter, then toolbar. On a fresh start it then selects row 0, and it may open the
 * push dialog, the analytics dialog, or both in turn. Account callbacks refresh the drawer header,
 * and the force-login listener can restart the launcher. Search query state is saved in
 * onSaveInstanceState and restored in createSearchModule through _searchHadFocus.
 */
package com.ralvavan.afdptemplatemodule.activities;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvavan.afdptemplatemodule.KioskGenericGlobalController;
import com.ralvavan.afdptemplatemodule.ModuleKioskApplication;
import com.ralvavan.afdptemplatemodule.ModuleSharedPrefManager;
import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.afdptemplatemodule.account.AccountDialogFragment;
import com.ralvavan.afdptemplatemodule.clipping.ClippingFragment;
import com.ralvavan.afdptemplatemodule.drawer.DefaultDrawerItemExecutor;
import com.ralvavan.afdptemplatemodule.drawer.DrawerAdapter;
import com.ralvavan.afdptemplatemodule.drawer.DrawerItemFragmentType;
import com.ralvavan.afdptemplatemodule.fragment.ModuleGenericDrawerMainFragment;
import com.ralvavan.afdptemplatemodule.settings.SettingsActivity;
import com.ralvavan.afdptemplatemodule.settings.view.AnalyticsSettingsView;
import com.ralvavan.afdptemplatemodule.splashscreen.controller.SplashScreenModuleController;
import com.ralvavan.afdptemplatemodule.subscriptions.SubscriptionFragment;
import com.ralvavan.afdptemplatemodule.utils.KioskParams;
import com.ralvavan.afdptemplatemodule.webview.WebViewActivity;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kiosksearch.SearchableActivity;
import com.ralvavan.dp.kioskwidgets.account.AccountActionListener;
import com.ralvavan.dp.kioskwidgets.account.AccountControllerInterface;
import com.ralvavan.dp.kioskwidgets.account.AccountControllerListener;
import com.ralvavan.dp.kioskwidgets.push.PushController;
import com.ralvavan.dp.kioskwidgets.push.PushReceiver;
import com.ralvavan.storekit.activity.StoreKitGenericActivity;
import com.ralvavan.utils.DialogUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Template Generic : Main App Module Activity Base on Store Kit
 */
public class HomeKioskActivity extends StoreKitGenericActivity implements View.OnClickListener, AccountControllerListener, ModuleGenericDrawerMainFragment.OnFragmentChangedListener {

    /**
     * Bundle key for the search query; it is written only when the SearchView held focus while the
     * state was saved.
     */
    protected static final String SEARCH_HAD_FOCUS = "searchHadFocus";
    /**
     * Last title passed to setTitle; onResume and both drawer callbacks apply it again.
     */
    protected CharSequence _title;
    protected CharSequence _drawerTitle;
    protected DrawerLayout _drawerLayout;
    protected ListView _drawerList;
    protected NavigationView _drawerMenu;
    protected ActionBarDrawerToggle _drawerToggle;

    /**
     * Compared by identity in selectItem, so a type that hands back the same cached instance does
     * not cause a second fragment transaction.
     */
    protected Fragment _currentFragment;
    /**
     * Created lazily by DefaultSubscriptionFragmentType and reused, so selecting the subscription
     * row again returns the same instance.
     */
    protected SubscriptionFragment _subscriptionFragment;

    /**
     * Query restored from saved state; when non-null, createSearchModule reopens the SearchView
     * with it.
     */
    protected String _searchHadFocus;
    /**
     * Becomes true the first time the drawer opens; from then on createSearchModule no longer
     * reopens a restored query.
     */
    protected boolean _stopSearchFocus;
    protected SearchView _searchView;
    protected AccountControllerInterface _accountController;

    /**
     * Title of the row whose fragment is on screen; onBackPressed uses it, and selectItem uses it
     * to re-check that row when a row gives no fragment.
     */
    protected String _selectedSection;

    /**
     * Built in createDrawerItemExecutor; it must exist before initDrawerItemExecutor registers
     * types and before the adapter reads its lists.
     */
    protected DefaultDrawerItemExecutor _defaultDrawerItemExecutor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_navigation_drawer);

        Window window = getWindow();

        // Clearing the translucent flag and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS are both
        // needed for setStatusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // Gated on API 21 because setStatusBarColor and this flag only exist from that level on.
        if (Build.VERSION.SDK_INT >= 21) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Alpha 100 of 255 over black gives a semi-transparent dark status bar.
            window.setStatusBarColor(Color.argb(100, 0, 0, 0));
        }

        // Must be set before refreshDrawerHeader and configureForceLogin, because both read
        // _accountController.
        _accountController = ModuleKioskApplication.getInstance().getKioskControllerFactory().getAccountController();

        _drawerMenu = (NavigationView) findViewById(R.id.left_drawer);
        refreshDrawerHeader();
        configureForceLogin();

        _drawerTitle = "";
        _title = "";

        _drawerLayout = (DrawerLayout) findViewById(R.id.app_drawer_layout);

        // Needs _drawerLayout from the line above and looks up the toolbar by id itself, so
        // setSupportActionBar does not have to run first.
        initToggleDrawer();

        createDrawerItemExecutor();

        // Types are registered right after the executor is created, since the adapter below reads
        // the executor's type and title lists.
        initDrawerItemExecutor();

        // Inflated with _drawerMenu as parent only for layout params and not attached, then added
        // as a NavigationView header so the list sits inside the drawer.
        _drawerList = (ListView) LayoutInflater.from(this).inflate(R.layout.navigation_list_view, _drawerMenu, false);
        _drawerMenu.addHeaderView(_drawerList);

        _drawerList.setAdapter(new DrawerAdapter(this, R.layout.drawer_list_item,
                _defaultDrawerItemExecutor.getAvailableDrawerTypeList(),
                _defaultDrawerItemExecutor.getAvailableDrawerTitleList()));
        _drawerList.setOnItemClickListener(new DrawerItemClickListener());

        setSupportActionBar((Toolbar)findViewById(R.id.storekit_detail_toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        initDrawerHeader();

        _stopSearchFocus = false;
        // Only a fresh start selects row 0; on recreation the saved search query is read instead,
        // and _currentFragment and _selectedSection stay null.
        if (savedInstanceState == null)
            selectItem(0);
        else
            _searchHadFocus = savedInstanceState.getString(SEARCH_HAD_FOCUS);

        // The push question wins when push is on but not yet set. In that case the analytics
        // dialog is not shown here, and the push dialog's callbacks offer it afterwards.
        if (KioskParams.isPushEnabled(this) && !ModuleKioskApplication.getInstance().getKioskControllerFactory().getGenericGlobalController().isPushSet()) {
            showNotificationPushDialog();
        }
        else if (KioskParams.isAnalyticsPopupViewEnable(this) && !ModuleKioskApplication.getInstance().getKioskControllerFactory().getGenericGlobalController().getModuleSharedPrefManager().isAnalyticsOptionInitialized()) {
            showAnalyticsDialog();
        }
    }

    public void createDrawerItemExecutor() {
        // The two arrays are parallel: each type entry matches the title at the same index, and
        // drawer row positions index both.
        String[] drawerType = getResources().getStringArray(R.array.drawer_array);
        String[] drawerTypeTitles = getResources().getStringArray(R.array.drawer_title_array);
        _defaultDrawerItemExecutor = new DefaultDrawerItemExecutor(drawerType, drawerTypeTitles);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered here and removed in onPause, so the header refreshes only while the activity
        // is in the foreground. The force-login listener is kept separately until onDestroy.
        _accountController.addAccountControllerListener(this);

        if (_title != null)
            setTitle(_title);

        SearchableActivity.clearSearchModuleIfNeeded(this, _searchView, getWindow());
    }

    @Override
    protected void onPause() {
        super.onPause();

        _accountController.removeAccountControllerListener(this);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (_drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        // Handle action buttons
        switch (item.getItemId()) {
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Stored so it can be applied again later, after onResume or a drawer open or close.
        _title = title;
        getSupportActionBar().setTitle(_title);
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        _drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the toggle's indicator follows the new configuration.
        _drawerToggle.onConfigurationChanged(newConfig);
    }


    /**
     * Held in a field and created only once, so onDestroy removes the exact instance that was
     * registered.
     */
    protected AccountControllerListener _forceLoginListener;
    /**
     * Any link, unlink or action-listener event from the account controller calls
     * startLauncherActivity, which restarts the app only when login is required.
     */
    public void configureForceLogin(){
        // If we have to configure user Login
        if( _forceLoginListener == null) {
            _forceLoginListener = new AccountControllerListener() {
                @Override
                public void addAccountActionListener(AccountActionListener accountActionListener) {
                    startLauncherActivity();
                }

                @Override
                public void onAccountLinked(String userName, ConnectionError error) {
                    startLauncherActivity();
                }

                @Override
                public void onAccountUnlinked(ConnectionError error) {
                    startLauncherActivity();
                }

            };
        }
        // Registered in onCreate and removed only in onDestroy, so it stays active while the
        // activity is paused too.
        _accountController.addAccountControllerListener(_forceLoginListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        _accountController.removeAccountControllerListener(_forceLoginListener);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same conditions as createSearchModule, so _searchView was only built when they
        // held. A null value is stored when search was not focused, so nothing is reopened after
        // recreation.
        if (KioskParams.isSearchEnable(this) && _searchView != null && otherSearchConstraints() ) {
            if (_searchView.hasFocus())
                outState.putString(SEARCH_HAD_FOCUS, _searchView.getQuery().toString());
            else
                outState.putString(SEARCH_HAD_FOCUS, null);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The search item is inflated before the superclass adds its own menu items.
        createSearchModule(menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Init the Drawer header with the selected settings.
     */
    public void initDrawerHeader() {
        // The whole header gets this activity as click listener, but onClick only acts on the
        // drawer_connection_header id.
        _drawerMenu.getHeaderView(0).setOnClickListener(this);

        if (KioskParams.isAccountEnable(this)) {
            _drawerMenu.getHeaderView(0).findViewById(R.id.drawer_connection_header).setOnClickListener(this);
        }
        else {
            // With accounts off, the header keeps no connection click target and hides the profile
            // image.
            _drawerMenu.getHeaderView(0).findViewById(R.id.user_profil_imageview).setVisibility(View.GONE);
        }
    }

    /**
     * Refresh the user name and e-mail shown in the drawer header.
     */
    public void refreshDrawerHeader() {
        // Account Part
        if (KioskParams.isAccountEnable(this)) {
            // A null controller leaves the header texts as they are.
            if (_accountController != null) {
                if (_accountController.isUserConnected()) {
                    ((TextView) _drawerMenu.getHeaderView(0).
                            findViewById(R.id.drawer_username_text)).setText(_accountController.getUsername());
                    // The email line is set only when it differs from the username; when they
                    // match, the email view keeps whatever text it had before.
                    if (!_accountController.getUserEmail().equals(_accountController.getUsername())) {
                        ((TextView) _drawerMenu.getHeaderView(0).
                                findViewById(R.id.drawer_email_text)).setText(_accountController.getUserEmail());
                    }
                }
                else {
                    ((TextView) _drawerMenu.getHeaderView(0).
                            findViewById(R.id.drawer_username_text)).setText(R.string.drawer_login_disconnected_state);
                    ((TextView) _drawerMenu.getHeaderView(0).
                            findViewById(R.id.drawer_email_text)).setText(R.string.drawer_login_empty_email);
                }
            }
        }
        else {
            ((TextView) _drawerMenu.getHeaderView(0).
                    findViewById(R.id.drawer_username_text)).setText("");
        }
    }


    /**
     * Allow for the application to setup extra search constraints.
     * @return true
     */
    protected boolean otherSearchConstraints(){
        // Subclasses can override this to return false, which turns off both search menu creation
        // and search state saving.
        return true;
    }

    /**
     * Initialize the create the search module
     * @param menu the options menu the search item is inflated into
     */
    protected void createSearchModule(Menu menu) {
        if (KioskParams.isSearchEnable(this) && otherSearchConstraints()) {

            // Search is set up each time the options menu is created, for example after the
            // invalidateOptionsMenu calls from the drawer callbacks.
            SearchableActivity.initSearch(this);

            MenuInflater menuInflater = getMenuInflater();
            menuInflater.inflate(R.menu.search_menu, menu);

            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            MenuItem searchItem = menu.findItem(R.id.search_item);
            _searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
            // Points the SearchView at SearchableActivity's searchable configuration, so submitted
            // queries go to that activity.
            _searchView.setSearchableInfo(searchManager.getSearchableInfo(
                    new ComponentName(this, SearchableActivity.class)));

            // Example: rotating with the query "news" focused saves "news", and the recreated menu
            // reopens the view with "news". Once the drawer has opened, _stopSearchFocus blocks
            // this.
            if (_searchHadFocus != null && !_stopSearchFocus) {
                // manually reopen the SearchView when we did it before
                _searchView.setIconified(false);
                _searchView.setQuery(_searchHadFocus, false);
                _searchView.requestFocus();
            } else {
                // the search view is collapsed, so we are not interested
                // in the query text we might have gotten from onSaveInstanceState()
                _searchView.setIconified(true);
                _searchView.clearFocus();

                // The keyboard is hidden through whatever view holds focus; if no view has focus,
                // nothing is hidden.
                final InputMethodManager inputMethodManager =  (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View currentFocus = getCurrentFocus();
                if (currentFocus != null) {
                    inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }
            }
        }
    }

    private class DrawerItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The clicked row position feeds straight into selectItem, so row order must match the
            // executor's title list.
            selectItem(position);
        }
    }

    public void initToggleDrawer() {
        _drawerToggle = new ActionBarDrawerToggle(this,                  /* host Activity */
                _drawerLayout,         /* DrawerLayout object */
                (Toolbar)(findViewById(R.id.storekit_detail_toolbar)),  /* toolbar hosting the drawer indicator */
                R.string.drawer_open,  /* "open drawer" description for accessibility */
                R.string.drawer_close  /* "close drawer" description for accessibility */
        ) {
            // The header is refreshed on both open and close, so account changes made while the
            // drawer was shown become visible.
            public void onDrawerClosed(View view) {
                setTitle(_title);
                refreshDrawerHeader();
                invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            public void onDrawerOpened(View drawerView) {
                setTitle(_title);

                refreshDrawerHeader();
                invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
                // Only opening sets the flag, and nothing here resets it, so a restored query is
                // not reopened for the rest of this activity's life.
                _stopSearchFocus = true;
            }
        };
        _drawerLayout.setDrawerListener(_drawerToggle);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.drawer_connection_header) {
            // The drawer closes after the account dialog is shown.
            showAccountPopup();
            _drawerLayout.closeDrawer(_drawerMenu);
        }
    }

    @Override
    public void addAccountActionListener(AccountActionListener accountActionListener) {

    }

    @Override
    public void onAccountLinked(String s, ConnectionError connectionError) {
        refreshDrawerHeader();
    }

    @Override
    public void onAccountUnlinked(ConnectionError connectionError) {
        refreshDrawerHeader();
    }

    @Override
    public void onFragmentAttached() {
        // Called when a drawer fragment attaches, so the no-internet view is re-evaluated for the
        // new content.
        displayNoInternetViewIfAvailable();
    }

    /**
     * Swaps fragments in the main content view
     */
    protected void selectItem(int position) {
        // update the main content by replacing fragments
        Fragment selectedFragment = getFragment(position);

        if (_currentFragment != selectedFragment) {
            if (selectedFragment != null) {
                _currentFragment = selectedFragment;
                // The title is read at the same position as the fragment, relying on the
                // executor's lists and the adapter rows sharing indexes.
                _selectedSection = _defaultDrawerItemExecutor.getAvailableDrawerTitleList().get(position);
                FragmentManager fragmentManager = getSupportFragmentManager();
                // Any exception from building or committing the transaction is caught and ignored,
                // so the title and checked row are still updated.
                try {
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.storekit_activity_content_view,
                            _currentFragment)
                            .commit();
                    displayNoInternetViewIfAvailable();

                } catch (Exception e) {
                }
                // update selected item title, then close the drawer
                if (position >= 0) {
                    setTitle(_defaultDrawerItemExecutor.getAvailableDrawerTitleList().get(position));
                }

                _drawerList.setItemChecked(position, true);
            } else {
                // indexOf returns -1 when _selectedSection is null, which happens if no row has
                // produced a fragment yet.
                _drawerList.setItemChecked(_defaultDrawerItemExecutor.getAvailableDrawerTitleList().indexOf(_selectedSection), true);
            }
        }

        // The drawer closes on every selection, even when the content did not change.
        _drawerLayout.closeDrawer(_drawerMenu);
    }

    /**
     * Override this method in order to add custom and return the corresponding Fragment.
     *
     * @param itemPosition The item that has been clicked
     * @return the displayed fragment.
     */
    protected Fragment getFragment(int itemPosition) {

        // The executor either returns a fragment or runs the row's action and returns null;
        // subclasses override this to map extra positions.
        return _defaultDrawerItemExecutor.createFragmentOrExecuteActionFromPosition(itemPosition);
    }

    /**
     * Goes back to the first drawer section, or leaves when it is already shown.
     */
    @Override
    public void onBackPressed() {
        // After recreation _selectedSection is null, so the first back press selects row 0 instead
        // of leaving.
        if (!_defaultDrawerItemExecutor.getAvailableDrawerTitleList().get(0).equals(_selectedSection)) {
            selectItem(0);
        }
        else {
            super.onBackPressed();
        }
    }

    /**
     * Settings Launcher
     * @param title title of the settings screen
     */
    public void launchSettingsActivity(String title) {
        Intent settingsActivity = new Intent(this, SettingsActivity.class);
        // The title travels as the EXTRA_ACTIVITY_TITLE extra of the explicit intent.
        settingsActivity.putExtra("EXTRA_ACTIVITY_TITLE", title);
        startActivity(settingsActivity);
    }

    public void showAccountPopup(){
       // An "Account" view is sent to analytics before the dialog is shown under the "account"
       // tag.
       ModuleKioskApplication.getInstance().getKioskControllerFactory().getAnalyticsController().sendView("Account", null);
        AccountDialogFragment accountfragment = new AccountDialogFragment();
        accountfragment.show(getSupportFragmentManager(), "account");
    }

    /**
     * Show the notification dialog to subscribe to all Titles notification
     */
    protected void showNotificationPushDialog() {
        // Arguments are the dialog theme, 0, title, question, yes and no labels, the listener, and
        // a null tag.
        DialogUtils.showSimpleQuestionDial(this,
                R.style.ThemeLightAlertDialog,
                0,
                getResources().getString(R.string.push_dialog_title),
                getResources().getString(R.string.push_dialog_question),
                getResources().getString(R.string.yes),
                getResources().getString(R.string.no),
                new DialogUtils.SimpleQuestionListener() {
                    @Override
                    public void dialogCancelled(Object tag) {
                        // Cancelling is handled like answering no, then the analytics dialog may
                        // follow.
                        deactivatePush();
                        if (KioskParams.isAnalyticsPopupViewEnable(HomeKioskActivity.this) && !ModuleKioskApplication.getInstance().getKioskControllerFactory().getGenericGlobalController().getModuleSharedPrefManager().isAnalyticsOptionInitialized()) {
                            showAnalyticsDialog();
                        }
                    }

                    @Override
                    public void dialogResponse(boolean positive, Object tag) {
                        KioskGenericGlobalController globalController = ModuleKioskApplication.getInstance().getKioskControllerFactory().getGenericGlobalController();
                        if (positive) {
                            // Subscribing is asynchronous; the analytics check below runs at once
                            // and does not wait for the result.
                            globalController.subscribeToAllTitlesNotification(new PushController.PushControllerTitleListener() {
                                @Override
                                public void onPushSubscribedToTitle(List<String> list) {
                                    // On success, background download is allowed and the returned
                                    // titles are saved as a set, so duplicate titles collapse.
                                    PushReceiver.allowDownloadInBackground(getApplicationContext(), true);
                                    ModuleSharedPrefManager moduleSharedPrefManager = new ModuleSharedPrefManager(getApplicationContext());

                                    Set<String> subscribedTitlesToNotifications = new HashSet<>(list);
                                    moduleSharedPrefManager.setSubscribedTitlesToNotifications(subscribedTitlesToNotifications);
                                }

                                @Override
                                public void onPushTitleError(@Nullable List<String> titles, ConnectionError error) {
                                    // A failed subscription switches push off, the same as
                                    // declining.
                                    deactivatePush();
                                }
                            });
                        } else {
                           // Declining turns off background downloads and textual push.
                           deactivatePush();
                        }
                        if (KioskParams.isAnalyticsPopupViewEnable(HomeKioskActivity.this) && !globalController.getModuleSharedPrefManager().isAnalyticsOptionInitialized()) {
                            showAnalyticsDialog();
                        }
                    }
                },
                null);
    }

    private void deactivatePush() {
        KioskGenericGlobalController globalController = ModuleKioskApplication.getInstance().getKioskControllerFactory().getGenericGlobalController();
        // Both background download and textual push are turned off, on the application context.
        PushReceiver.allowDownloadInBackground(getApplicationContext(), false);
        globalController.activateTextualPush(false);
    }

    /**
     * Show the analytics opt in / out layer
     */
    protected void showAnalyticsDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        AnalyticsSettingsView analyticSettingsView = new AnalyticsSettingsView(this);
        // The view handles the opt-in and opt-out choice itself; the OK button has a null
        // listener, so it only dismisses.
        dialog.setView(analyticSettingsView);
        dialog.setPositiveButton("OK", null);

        AlertDialog alertDialog = dialog.show();
        // Set after show(), once the dialog window exists, so the dialog wraps its content instead
        // of using the default width.
        alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    protected void startLauncherActivity() {
        // Only restarts when the splash controller requires a connected user and login cannot be
        // skipped; otherwise account events change nothing here.
        if (SplashScreenModuleController.needUserConnection(this) && !KioskParams.canSkipLogin(this)) {
            finish();
            PackageManager pm = getPackageManager();
            // Uses the package's own launch intent, so the app restarts through its entry activity
            // with a fade transition.
            Intent intent = pm.getLaunchIntentForPackage(getApplicationContext().getPackageName());
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    public void initDrawerItemExecutor() {

        // Each handler is registered under a type name; the executor matches these to the types
        // listed in the drawer_array resource.
        _defaultDrawerItemExecutor.addDrawerItemType(new DefaultClippingFragmentType("Clipping"));
        _defaultDrawerItemExecutor.addDrawerItemType(new DefaultSubscriptionFragmentType("Subscription"));
        _defaultDrawerItemExecutor.addDrawerItemType(new DefaultRedeemFragmentType("Redeem"));
        _defaultDrawerItemExecutor.addDrawerItemType(new DefaultSettingsFragmentType("Settings"));
        _defaultDrawerItemExecutor.addDrawerItemType(new DefaultWebViewFragmentType("WebSite"));
        _defaultDrawerItemExecutor.addDrawerItemType(new DefaultNoneFragmentType("None"));


    }

    /**
     * Opens app_webview_url in WebViewActivity and returns null, so selectItem keeps the current
     * content.
     */
    public class DefaultExternalWebViewFragmentType extends DrawerItemFragmentType {


        public DefaultExternalWebViewFragmentType(String fragmentType) {
            super(fragmentType);
        }

        @Override
        public Fragment createFragmentOrExecuteAction(String label) {

            String url = getResources().getString(R.string.app_webview_url);
            Intent intent = new Intent(HomeKioskActivity.this, WebViewActivity.class);
            intent.putExtra("ARG_URL", url);
            startActivity(intent);

            return null;
        }

        @Override
        public boolean isVisibleOnDrawer() {
            return true;
        }

    }

    /**
     * Gives no fragment and is hidden from the drawer, so a "None" entry never shows as a row.
     */
    public class DefaultNoneFragmentType extends DrawerItemFragmentType {


        public DefaultNoneFragmentType(String fragmentType) {
            super(fragmentType);
        }

        @Override
        public Fragment createFragmentOrExecuteAction(String label) {

            return null;
        }

        @Override
        public boolean isVisibleOnDrawer() {
            return false;
        }

    }

    public class DefaultWebViewFragmentType extends DrawerItemFragmentType {

        Fragment webViewFragment;

        public DefaultWebViewFragmentType(String fragmentType) {
            super(fragmentType);
        }

        /**
         * Starts WebViewActivity with app_webview_url under ARG_URL; the null result leaves the
         * current fragment and checked row in place.
         */
        @Override
        public Fragment createFragmentOrExecuteAction(String label) {

            String url = getResources().getString(R.string.app_webview_url);
            Intent intent = new Intent(HomeKioskActivity.this, WebViewActivity.class);
            intent.putExtra("ARG_URL", url);
            startActivity(intent);

            return null;
        }

        @Override
        public boolean isVisibleOnDrawer() {
            return true;
        }

    }

    public class DefaultSettingsFragmentType extends DrawerItemFragmentType {
        public DefaultSettingsFragmentType(String fragmentType) {
            super(fragmentType);
        }

        @Override
        public Fragment createFragmentOrExecuteAction(String label) {
            // The drawer label is passed on as the settings screen title.
            HomeKioskActivity.this.launchSettingsActivity(label);
            return null;
        }

        @Override
        public boolean isVisibleOnDrawer() {
            return true;
        }

    }

    public class DefaultRedeemFragmentType extends DrawerItemFragmentType {
        public DefaultRedeemFragmentType(String fragmentType) {
            super(fragmentType);
        }

        @Override
        public Fragment createFragmentOrExecuteAction(String label) {
            // Shows the redeem popup from the controller factory on this activity's fragment
            // manager; the null result leaves the current section selected.
            ModuleKioskApplication.getInstance().getKioskControllerFactory().getRedeemController().showRedeemPopup(getSupportFragmentManager());

            return null;
        }

        @Override
        public boolean isVisibleOnDrawer() {
            return true;
        }
    }

    public class DefaultSubscriptionFragmentType extends DrawerItemFragmentType {
        public DefaultSubscriptionFragmentType(String fragmentType) {
            super(fragmentType);
        }

        @Override
        public Fragment createFragmentOrExecuteAction(String label) {
            // The instance lives in the activity field _subscriptionFragment, so selectItem sees
            // the same object each time and skips the transaction.
            if (_subscriptionFragment == null) {
                _subscriptionFragment = new SubscriptionFragment();
            }

            return _subscriptionFragment;
        }

        @Override
        public boolean isVisibleOnDrawer() {
            return true;
        }
    }

    public class DefaultClippingFragmentType extends DrawerItemFragmentType {

        /**
         * Cached on this type object rather than on the activity, but it still gives the same
         * instance on each selection.
         */
        Fragment _clippingFragment;

        public DefaultClippingFragmentType(String fragmentType) {
            super(fragmentType);
        }

        @Override
        public Fragment createFragmentOrExecuteAction(String label) {
            if (_clippingFragment == null) {
                _clippingFragment = new ClippingFragment();
            }
            return _clippingFragment;
        }

        @Override
        public boolean isVisibleOnDrawer() {
            return true;
        }
    }
}
