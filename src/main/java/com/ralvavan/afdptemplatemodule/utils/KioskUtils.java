package com.ralvavan.afdptemplatemodule.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ralvavan.afdptemplatemodule.ModuleKioskApplication;
import com.ralvavan.afdptemplatemodule.ModuleSharedPrefManager;
import com.ralvavan.analyticsmanagerlibrary.DefaultAnalyticsEvents;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.reader.ReaderActivity;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

/**
 * Actions on an issue shared by the module's screens: analytics, last reading, opening the reader.
 */
public class KioskUtils {

    /**
     * Sends the event "Issue" with the action path (e.g. "/Read") and the issue's name as label.
     */
    public static void sendAnalyticsEvents(IssueKiosk issue, String path) {
        DefaultAnalyticsEvents event = new DefaultAnalyticsEvents();
        event.putProperty(DefaultAnalyticsEvents.DefaultAnalyticsPropertieKeysEnum.CATEGORIE.name(), "Issue");
        event.putProperty(DefaultAnalyticsEvents.DefaultAnalyticsPropertieKeysEnum.ACTION.name(), path);
        event.putProperty(DefaultAnalyticsEvents.DefaultAnalyticsPropertieKeysEnum.LABEL.name(), issue.getName());
        ModuleKioskApplication.getInstance().getKioskControllerFactory().getAnalyticsController().sendEvent(event);
    }

    /**
     * Stores now as the issue's last reading date, in the preferences of the linked user (the ones
     * the library's last-read list reads), or the common ones when no user is linked.
     */
    public static void saveLastReading(Activity activity, IssueKiosk issue) {
        String userKey = KioskKitController.getInstance(activity).getUserData().getCryptedMail();
        ModuleSharedPrefManager prefManager = TextUtils.isEmpty(userKey) ? new ModuleSharedPrefManager(activity) : new ModuleSharedPrefManager(activity, userKey);
        prefManager.setLastReadingDate(issue.getId(), KioskDateUtils.getStringFromDate(new Date()));
    }

    /**
     * Opens the reader on the issue's document (the background and splash pictures are not used);
     * each reader parameter (e.g. "readerLocation") goes in as an extra of the same name.
     */
    public static void startReader(Activity activity, IssueKiosk issue, String mainFile, String background, String splash, Map<String, Object> params) {
        Intent intent = new Intent(activity, ReaderActivity.class);
        intent.putExtra(ReaderActivity.EXTRA_ISSUE_ID, issue.getId());
        intent.putExtra(ReaderActivity.EXTRA_MAIN_FILE, mainFile);
        if (params != null) {
            for (Map.Entry<String, Object> param : params.entrySet()) {
                if (param.getValue() instanceof Serializable) {
                    intent.putExtra(param.getKey(), (Serializable) param.getValue());
                }
            }
        }
        activity.startActivity(intent);
    }

    public static void goToWeb(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
