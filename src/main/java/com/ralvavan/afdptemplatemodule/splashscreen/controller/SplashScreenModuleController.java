/*
 * Sets up the kiosk services behind the splash screen and tells its listener when the kiosk is
 * ready. initializeServices builds and registers the KioskKit service and manager factories, the
 * analytics-aware controller factory and the annotations listener. When the app has a store model,
 * it also registers the StoreKit coordinator and factory. Readiness has two stages:
 * initializeConnection brings up the KioskKitController, then onInitializeSucceed requests the
 * navigation-menu categories, saves their order and re-enters so the listener hears
 * storeKitControllerInitialized. The category stage is tracked in a static flag, so it runs once
 * per process and later instances skip it.
 */
package com.ralvavan.afdptemplatemodule.splashscreen.controller;

import android.app.Activity;
import android.content.Context;

import com.ralvavan.afdptemplatemodule.ModuleKioskApplication;
import com.ralvavan.afdptemplatemodule.ModuleSKControllerFactory;
import com.ralvavan.afdptemplatemodule.annotation.AnnotationsController;
import com.ralvavan.afdptemplatemodule.factory.KioskControllerFactory;
import com.ralvavan.afdptemplatemodule.settings.view.AnalyticsSettingsView;
import com.ralvavan.afdptemplatemodule.utils.KioskParams;
import com.ralvavan.afdptemplatemodule.utils.KioskUtils;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.service.KioskKitServiceFactoryImpl;
import com.ralvavan.dp.kioskkit.service.KioskKitServiceFactoryInterface;
import com.ralvavan.dp.kioskkit.service.category.listener.CategoryServiceListener;
import com.ralvavan.dp.kioskwidgets.initialize.KioskKitInitializedController;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.dp.kioskwidgets.manager.KioskKitManagerFactoryImpl;
import com.ralvavan.dp.kioskwidgets.manager.KioskKitManagerFactoryInterface;
import com.ralvavan.dp.kioskwidgets.manager.issue.IssueManagerImpl;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.StoreKitControllerFactoryInterface;
import com.ralvavan.storekit.controller.implement.SplashscreenStoreKitController;
import com.ralvavan.storekit.listener.StoreKitControllerInitializedListener;
import com.ralvavan.storekit.service.StoreModelCoordinatorImpl;
import com.ralvavan.storekit.service.interfaces.StoreModelCoordinatorInterface;
import com.ralvavan.utils.DialogUtils;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SplashScreenModuleController extends SplashscreenStoreKitController
{
    protected KioskKitInitializedController _kioskKitInitializedController;
    /**
     * Static and never reset in this class. It is set by the first category answer of the process,
     * whether that answer succeeded or not, and isKioskInitialized reads it for every instance.
     */
    private static boolean _sCatInitialized = false;

    public SplashScreenModuleController(Context context, StoreKitControllerInitializedListener initializedListener)
    {
        super(context, initializedListener);
    }

    @Override
    protected void initializeServices()
    {
        // Publishes the application controller factory first; the analytics switch is read through
        // it, and the splash activity later gets its analytics controller from it.
        this.setControllerFactory();

        //KioskKit
        KioskKitServiceFactoryInterface kioskKitServiceFactory = new KioskKitServiceFactoryImpl(_context);

        // Stored globally so that onInitializeSucceed can fetch it for the category request.
        StoreKitApplication.getInstance().setKioskKitServiceFactory(kioskKitServiceFactory);

        KioskKitManagerFactoryInterface kioskKitManagerFactory = new KioskKitManagerFactoryImpl(_context);

        // Managers are wired to their services before the manager factory is published.
        this.initializeKioskKitManagerFactory(kioskKitServiceFactory, kioskKitManagerFactory);

        StoreKitApplication.getInstance().setKioskKitManagerFactory(kioskKitManagerFactory);

        // Annotations are synchronized on account link, login and reader finish
        AnnotationsController annotationsController = new AnnotationsController(_context.getApplicationContext());
        // The annotations controller listens to both connection and controller events, which needs
        // _kkController to be non-null at this point.
        _kkController.addKioskKitConnectionListener(annotationsController);
        _kkController.addKioskKitControllerListener(annotationsController);

        // StoreKit
        if (KioskParams.doesAppContainStoreModel(_context))
        {
            // Store Model
            StoreModelCoordinatorInterface storeModelCoordinator = new StoreModelCoordinatorImpl(_context);
            StoreKitApplication.getInstance().setStoreModelCoordinator(storeModelCoordinator);

            // StoreKit
            StoreKitControllerFactoryInterface controllerFactory = new ModuleSKControllerFactory(_context);
            StoreKitApplication.getInstance().setStoreKitControllerFactory(controllerFactory);

            this.setStoreKitConfigPreferences(_context);
        }
    }

    protected void setControllerFactory()
    {
        KioskControllerFactory controllerFactory = new KioskControllerFactory(_context);

        // Tracking is switched on or off from the saved preference before the factory becomes
        // available.
        boolean enabled = controllerFactory.getGenericGlobalController().getModuleSharedPrefManager().isAnalyticsEnable();
        AnalyticsSettingsView.enableAppTracking(enabled);

        ModuleKioskApplication.getInstance().setKioskControllerFactory(controllerFactory);
    }

    private void initializeKioskKitManagerFactory(KioskKitServiceFactoryInterface serviceFactory, KioskKitManagerFactoryInterface managerFactory)
    {
        managerFactory.getIssueManager().setIssueService(serviceFactory.getIssueService());
        // The issue manager gets the issue service, the push task-info factory, a reader-launch
        // listener that forwards to KioskUtils.startReader, and a dialog listener whose body is
        // empty.
        managerFactory.getIssueManager().setTaskInfoFactory(ModuleKioskApplication.getInstance().getPushInfoFactory());
        managerFactory.getIssueManager().initialize(_context, new IssueManagerImpl.OnReaderCalledListener() {
            @Override
            public void onReaderCalled(final Activity activity, final IssueKiosk issue, final String mainFileInBundle, final String background, final String splash, final Map<String, Object> params) {
                KioskUtils.startReader(activity, issue, mainFileInBundle, background, splash, params);
            }
        }, new KioskDialogListener()
        {
            @Override
            public void showInfoDialog(int resourceIconID, String title, String content, DialogUtils.SimpleQuestionListener dialogListener) {
            }
        });

        managerFactory.getCategoryManager().setCategoryService(serviceFactory.getCategoryService());
        managerFactory.getCategoryManager().initialize(_context);
    }

    private void requestMenuCategories(KioskKitServiceFactoryInterface serviceFactory)
    {
        // The answer comes back through this listener; only onRequestCategoriesGot moves
        // initialization forward.
        serviceFactory.getCategoryService().requestCategoriesForNavigationMenu(new CategoryServiceListener()
        {
            @Override
            public void onRequestCategoriesGot(List<Category> categoryList, ConnectionError error)
            {
                // Set before the list check, so an error or an empty list still counts as done.
                // The following onInitializeSucceed then finds isKioskInitialized true and
                // notifies the listener instead of requesting again.
                _sCatInitialized = true;
                if (categoryList != null && categoryList.size() > 0)
                {
                    saveCategoriesOrder(categoryList);
                }
                onInitializeSucceed();
            }

            @Override
            public void onRequestSubcategoriesGot(List<Category> categoryList, ConnectionError error)
            {

            }

            @Override
            public void onRequestCategoryByIdGot(Category category, ConnectionError e)
            {
                //NOTHING TO DO
            }
        });
    }

    private void saveCategoriesOrder(List<Category> categoryList)
    {
        // LinkedHashSet keeps first-seen order and drops repeated ids: ids a, b, a, c give a, b, c
        // and a three-element array.
        Set<String> orderedCatIds = new LinkedHashSet<>();
        for (Category category : categoryList)
        {
            orderedCatIds.add(category.getId());
        }
        ModuleKioskApplication.getInstance().getKioskControllerFactory().getSharePreferenceController().setCategoryMenuIdList(orderedCatIds);
        // The preferences keep the ids but not their order: the category navigation orders by this.
        ModuleKioskApplication.getInstance().setOrderedCategoriesIdsTab(orderedCatIds.toArray(new String[orderedCatIds.size()]));
    }

    @Override
    public void initializeConnection()
    {
        //Kiosk Kit Connection
        if (!isKioskInitialized())
        {
            // Fetches the KioskKit singleton and passes this controller to its isInitialized
            // check.
            _kkController = KioskKitController.getInstance(this._context);
            _kkController.isInitialized(this);
        }
        else
        {
            // Already ready, as for a second splash in the same process, so it reports at once.
            onInitializeSucceed();
        }
    }

    @Override
    public void onConnectionEtablished(ConnectionError error)
    {
        // No error and a missing network both let initialization continue; any other error type
        // stops here, and the listener is not told.
        if (ConnectionError.ConnectionErrorType.NoError.equals(error.getType()))
        {
            onInitializeSucceed();
        }
        else
        {
            // Only logged; this exception is never thrown.
            RuntimeException exception = new RuntimeException("No internet connection, could not connect for first launch :(");
            exception.printStackTrace();
            if (error != null && error.getType().equals(ConnectionError.ConnectionErrorType.NoConnectionError))
            {
                onInitializeSucceed();
            }
        }
    }

    public void onInitializeSucceed()
    {
        // With the kiosk fully ready, the listener is told. Otherwise, once KioskKit alone is up
        // and categories are still missing, they are requested, and the category callback
        // re-enters here.
        if (_initializedListener != null && isKioskInitialized())
        {
            _initializedListener.storeKitControllerInitialized();
        }
        else
        {
            // Nothing happens when KioskKit is not up yet, or when everything is ready but there
            // is no listener.
            if (KioskKitController.getInstance(_context).isKioskKitControllerInitialized() && !_sCatInitialized)
            {
                requestMenuCategories(StoreKitApplication.getInstance().getKioskKitServiceFactory());
            }
        }
    }

    public static boolean needUserConnection(Context context)
    {
        // Static, so the activity can call it without a controller. It is true only for forced
        // login with no linked account.
        return KioskParams.isLoginForced(context) && !KioskKitController.getInstance(context).isLinked();
    }

    /**
     * **************************************************************
     * PUBLIC METHODS
     * ***************************************************************
     */

    public boolean isKioskInitialized()
    {
        // True only when both KioskKit and the category stage are done.
        return (KioskKitController.getInstance(this._context).isKioskKitControllerInitialized() && _sCatInitialized);
    }

    public boolean isKioskKitInitialized()
    {
        // Checks KioskKit only and ignores the category flag.
        return KioskKitController.getInstance(this._context).isKioskKitControllerInitialized();
    }

}
