/*
 * Lazily creates and caches the controllers the kiosk module uses: account, global, analytics,
 * redeem and shared preferences. Each getter builds its object on the first call and returns the
 * same one afterwards. The fields are protected, so a subclass can set or replace them. The
 * account controller is wired to the analytics dispatcher so that linking and unlinking an account
 * send login and logout events.
 */
package com.ralvavan.afdptemplatemodule.factory;

import android.content.Context;

import com.ralvavan.afdptemplatemodule.KioskGenericGlobalController;
import com.ralvavan.afdptemplatemodule.ModuleSharedPrefManager;
import com.ralvavan.afdptemplatemodule.redeem.controller.RedeemControllerImpl;
import com.ralvavan.afdptemplatemodule.redeem.controller.RedeemControllerInterface;
import com.ralvavan.analyticsmanagerlibrary.AnalyticsDispatcherImpl;
import com.ralvavan.analyticsmanagerlibrary.AnalyticsDispatcherInterface;
import com.ralvavan.analyticsmanagerlibrary.DefaultAnalyticsEvents;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskwidgets.account.AccountActionListener;
import com.ralvavan.dp.kioskwidgets.account.AccountController;
import com.ralvavan.dp.kioskwidgets.account.AccountControllerInterface;
import com.ralvavan.dp.kioskwidgets.account.AccountControllerListener;

/**
 * Classe qui crée les contrôleurs qui vont piloter les actions
 */
public class KioskControllerFactory implements KioskControllerFactoryInterface {

    protected Context _context;
    /**
     * Created on the first getAccountController call; the listener attached at that point stays
     * for the life of the factory.
     */
    protected AccountControllerInterface _accountController;
    protected AnalyticsDispatcherInterface _analyticsController;
    protected KioskGenericGlobalController _genericGlobalController;
    protected ModuleSharedPrefManager _moduleSharedPrefManager;
    protected RedeemControllerInterface _redeemController;

    public KioskControllerFactory(Context context) {
        this._context = context;
    }

    @Override
    public AccountControllerInterface getAccountController() {
        if (_accountController == null) {
            _accountController = new AccountController(_context);
            // The listener is added only when the controller is created, so repeated getter calls
            // register it just once.
            _accountController.addAccountControllerListener(new AccountControllerListener() {

                @Override
                public void onAccountUnlinked(ConnectionError connectionError) {
                    DefaultAnalyticsEvents defaultAnalyticsEvent = new DefaultAnalyticsEvents();
                    // Logout event: ACTION is set to Account, and a "logout" key with an empty
                    // value marks the kind of action.
                    defaultAnalyticsEvent.putProperty(DefaultAnalyticsEvents.DefaultAnalyticsPropertieKeysEnum.ACTION.name(), "Account");
                    defaultAnalyticsEvent.putProperty("logout", "");
                    // Goes through the getter so the analytics dispatcher is created on demand if
                    // nothing has asked for it yet.
                    getAnalyticsController().trackLogOut(defaultAnalyticsEvent);
                }

                @Override
                public void onAccountLinked(String s, ConnectionError connectionError) {

                    DefaultAnalyticsEvents defaultAnalyticsEvent = new DefaultAnalyticsEvents();
                    // Reading the field here is fine: the listener runs only after the controller
                    // it belongs to has been assigned, so the field is already set.
                    defaultAnalyticsEvent.putProperty(DefaultAnalyticsEvents.DefaultAnalyticsPropertieKeysEnum.USER_ID.name(), _accountController.getCryptedUserId());
                    defaultAnalyticsEvent.putProperty(DefaultAnalyticsEvents.DefaultAnalyticsPropertieKeysEnum.ACTION.name(), "Account");
                    defaultAnalyticsEvent.putProperty("login", "");
                    getAnalyticsController().trackLogin(defaultAnalyticsEvent);
                }

                // No-op: action listeners added here are not kept or forwarded.
                @Override
                public void addAccountActionListener(AccountActionListener accountActionListener) {

                }
            });
        }
        return _accountController;
    }

    @Override
    public KioskGenericGlobalController getGenericGlobalController() {
        // Created once: each instance registers itself with the push, kiosk and subscription
        // controllers for good.
        if (_genericGlobalController == null)
            _genericGlobalController = new KioskGenericGlobalController(_context);
        return _genericGlobalController;
    }

    @Override
    public AnalyticsDispatcherInterface getAnalyticsController() {
        if (_analyticsController == null)
            _analyticsController = new AnalyticsDispatcherImpl(_context);
        return _analyticsController;
    }

    @Override
    public RedeemControllerInterface getRedeemController() {
        if (_redeemController == null)
            _redeemController = new RedeemControllerImpl();

        return _redeemController;
    }

    @Override
    public ModuleSharedPrefManager getSharePreferenceController() {
        if(_moduleSharedPrefManager == null)
        {
            // Built on first use with the factory's context and shared by every caller, including
            // the category navigation.
            _moduleSharedPrefManager = new ModuleSharedPrefManager(_context);
        }

        return _moduleSharedPrefManager;
    }
}
