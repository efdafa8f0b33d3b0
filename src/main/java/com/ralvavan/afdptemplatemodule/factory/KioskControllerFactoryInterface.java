/*
 * Contract for the object that hands out the kiosk module's shared controllers, so callers depend
 * on these getters rather than on how each controller is built.
 */
package com.ralvavan.afdptemplatemodule.factory;

import com.ralvavan.afdptemplatemodule.KioskGenericGlobalController;
import com.ralvavan.afdptemplatemodule.ModuleSharedPrefManager;
import com.ralvavan.afdptemplatemodule.redeem.controller.RedeemControllerInterface;
import com.ralvavan.analyticsmanagerlibrary.AnalyticsDispatcherInterface;
import com.ralvavan.dp.kioskwidgets.account.AccountControllerInterface;

public interface KioskControllerFactoryInterface {

    /**
     * KioskControllerFactory returns one cached instance and attaches login and logout analytics
     * tracking when it creates it.
     */
    AccountControllerInterface getAccountController();

    /**
     * KioskControllerFactory returns the same instance on each call.
     */
    KioskGenericGlobalController getGenericGlobalController();

    AnalyticsDispatcherInterface getAnalyticsController();

    RedeemControllerInterface getRedeemController();

    /**
     * Declares the concrete ModuleSharedPrefManager type, so implementations must return that
     * class or a subclass.
     */
    ModuleSharedPrefManager getSharePreferenceController();
}
