/*
 * Splash-screen controller built on SplashScreenModuleController for the NextGen app. It installs
 * the NextGen controller factory on the application, looks up one IssueKiosk by id through the
 * issue manager, and opens the reader on an issue's best content source. retrieveIssueKioskById
 * and startReader both use the issue manager obtained at construction, while the base class
 * supplies _context. startReader takes an IssueKiosk such as the one retrieveIssueKioskById
 * delivers to its listener.
 */
package com.ralvavan.afdptemplatenextgen.controller;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.afdptemplatemodule.settings.view.AnalyticsSettingsView;
import com.ralvavan.afdptemplatemodule.splashscreen.controller.SplashScreenModuleController;
import com.ralvavan.afdptemplatemodule.utils.KioskUtils;
import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.NextGenSplashScreenControllerInterface;
import com.ralvavan.afdptemplatenextgen.factory.NextGenControllerFactory;
import com.ralvavan.afdptemplatenextgen.factory.NextGenControllerFactoryInterface;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.issue.listener.IssueManagerRequestListener;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.storekit.listener.StoreKitControllerInitializedListener;

import java.util.List;
import java.util.Map;

public class NextGenSplashScreenController extends SplashScreenModuleController implements NextGenSplashScreenControllerInterface {

    private IssueManagerInterface _issueManager;

    public NextGenSplashScreenController(Context context, StoreKitControllerInitializedListener initializedListener) {
        super(context, initializedListener);

        // Assigned only after the base constructor returns, so the field is still null while
        // super(...) runs.
        _issueManager = NextGenApplication.getInstance().getKioskKitManagerFactory().getIssueManager();
    }

    /**
     * Registers the NextGen factory on the application (the first one set stays), after applying the
     * stored analytics choice, as the base does.
     */
    @Override
    protected void setControllerFactory() {
        // A new factory is built from the base class's _context each time this method runs.
        NextGenControllerFactoryInterface _controllerFactoryInterface = new NextGenControllerFactory(_context);
        // The analytics flag read from the module's shared preferences through this new factory is
        // applied before the factory is registered on the application.
        AnalyticsSettingsView.enableAppTracking(_controllerFactoryInterface.getGenericGlobalController().getModuleSharedPrefManager().isAnalyticsEnable());
        NextGenApplication.getInstance().setKioskControllerFactory(_controllerFactoryInterface);
    }

    @Override
    public void download() {

    }

    @Override
    public void retrieveIssueKioskById(String issueId, final NextGenSplashScreenControllerListener listener) {
        _issueManager.retrieveIssueById(issueId, new IssueManagerRequestListener() {
            @Override
            public void onRequestIssueKioskGot(@Nullable IssueKiosk issueKiosk, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError connectionError) {
                // Called without a null check, so a listener is required; the argument order here
                // is error first, then the kiosk. Only this callback reaches the listener.
                listener.onIssueKioskGot(connectionError, issueKiosk);
            }

            @Override
            public void onRequestSourceForIssueGot(@NonNull String issueId, @NonNull Source source, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError connectionError) {

            }

            @Override
            public void onRequestIssueKiosksGot(@NonNull List<IssueKiosk> issueKiosks, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError connectionError) {

            }

            @Override
            public void onRequestIssueKiosksForCategoryGot(@NonNull String categoryId, @NonNull List<IssueKiosk> issueKiosks, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError connectionError) {

            }

            @Override
            public void onRequestIssueKiosksForTitleGot(@NonNull String titleId, @NonNull List<IssueKiosk> issueKiosks, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError connectionError) {

            }
        });
    }

    @Override
    public void startReader(Activity activity, Map<String, Object> readerExtras, IssueKiosk issueKiosk) {
        // Chooses the issue's best CONTENT-type source through IssueKioskUtils; when none is
        // returned, neither the reader nor the analytics event is triggered.
        SourceKiosk sourceKioskContent = IssueKioskUtils.getBestSource(_context, issueKiosk, SourceInfo.SourceType.CONTENT);
        if (sourceKioskContent != null) {
            _issueManager.read(activity, issueKiosk, sourceKioskContent.getId(), readerExtras);
            // The /Read analytics event is sent only after read has been called for the chosen
            // source.
            KioskUtils.sendAnalyticsEvents(issueKiosk, "/Read");
        }
    }

}
