/*
 * Adds tracking and state saving to the store-kit issue detail controller. Each overridden action
 * first delegates to the parent and only then acts, so the extra work happens only if the parent
 * call returns normally. Read, download, buy, cancel, delete and the purchase callbacks either
 * save the last reading or send a tagged analytics event for the current issue. Setting the
 * current issue also reports an "IssueDetail" screen view built from the issue name.
 */
package com.ralvavan.afdptemplatemodule.issue.controller;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ralvavan.afdptemplatemodule.ModuleKioskApplication;
import com.ralvavan.afdptemplatemodule.utils.KioskUtils;
import com.ralvavan.analyticsmanagerlibrary.DefaultAnalyticsEvents;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.storekit.controller.implement.StoreKitIssueDetailControllerImpl;

import java.util.HashMap;
import java.util.Map;

public class ModuleIssueDetailControllerImpl extends StoreKitIssueDetailControllerImpl {

    public ModuleIssueDetailControllerImpl(Context context) {
        super(context);
    }

    @Override
    public void read(Activity activity, String idPortal, Map<String, Object> map4Reader, String idStore, KioskDialogListener kioskDialogListener) {
        super.read(activity, idPortal, map4Reader, idStore, kioskDialogListener);
        // Runs after super.read so it saves whatever issue the parent holds in _currentIssueKiosk
        // at that point.
        KioskUtils.saveLastReading(activity, _currentIssueKiosk);
    }

    @Override
    public void download(String sourceID) {
        super.download(sourceID);
        // Sent as soon as super.download returns, not from a completion callback.
        KioskUtils.sendAnalyticsEvents(getCurrentIssueKiosk(), "/Download/Succeeded");
    }

    @Override
    public void buy(@NonNull Activity activity, @NonNull SourceInfo.SourceType sourceType, @NonNull SourceInfo.SourceFormatType sourceFormatType) {
        super.buy(activity, sourceType, sourceFormatType);
        KioskUtils.sendAnalyticsEvents(getCurrentIssueKiosk(), "/Purchase");
    }

    @Override
    public void cancelDownload(String sourceID) {
        super.cancelDownload(sourceID);
        KioskUtils.sendAnalyticsEvents(getCurrentIssueKiosk(), "/Download/Canceled");
    }

    @Override
    public void delete() {
        super.delete();
        KioskUtils.sendAnalyticsEvents(getCurrentIssueKiosk(), "/Remove");
    }

    @Override
    public void onPurchaseCompleted(String requestID, String sourceID) {
        super.onPurchaseCompleted(requestID, sourceID);
        // Purchase outcome events are sent from the callbacks, separately from the "/Purchase"
        // event sent when buy is called.
        KioskUtils.sendAnalyticsEvents(getCurrentIssueKiosk(), "/Purchase/Succeeded");
    }

    @Override
    public void onPurchaseFailed(String requestID, ConnectionError error, boolean showPurchaseErrorUIFlagEvent) {
        super.onPurchaseFailed(requestID, error, showPurchaseErrorUIFlagEvent);
        // Any failure is tagged as canceled, whatever the ConnectionError and UI flag passed in.
        KioskUtils.sendAnalyticsEvents(getCurrentIssueKiosk(), "/Purchase/Canceled");
    }

    @Override
    public void setCurrentIssueKiosk(IssueKiosk currentIssueKiosk) {
        super.setCurrentIssueKiosk(currentIssueKiosk);

        // An empty or null name leaves the view path empty; a name such as "Spring" gives the path
        // "/Spring".
        String title = "";
        // currentIssueKiosk is dereferenced here, so a null issue throws after the parent setter
        // has already run.
        if (!TextUtils.isEmpty(currentIssueKiosk.getName())) {
            StringBuilder builder = new StringBuilder();
            builder.append("/");
            builder.append(currentIssueKiosk.getName());
            title = builder.toString();
        }
        
        Map<String, String> data = new HashMap<>();
        // The property key is the enum constant's name() string, not a display label.
        data.put(DefaultAnalyticsEvents.DefaultAnalyticsPropertieKeysEnum.VIEW_PATH.name(), title);
        ModuleKioskApplication.getInstance().getKioskControllerFactory().getAnalyticsController().sendView("IssueDetail", data);
    }
}
