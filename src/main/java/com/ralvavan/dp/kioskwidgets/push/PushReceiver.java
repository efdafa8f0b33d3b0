/*
 * Push callback object registered with PushListenersManager: getPushNotificationListener stores
 * the application context and returns the object itself, and each received push is then handled on
 * its own. A push with a message raises a notification, and a tap on it opens the launcher
 * activity with the issue id. A push flagged content-available with an issue id, when background
 * download is allowed, fetches that issue and downloads its best source through
 * ZaveDownloadManager. The public static fields configure both paths and must be set by the
 * application before pushes arrive.
 */
package com.ralvavan.dp.kioskwidgets.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitIssuesListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.store.push.model.PushData;
import com.ralvavan.store.push.notification.IPushNotificationListenerCreator;
import com.ralvavan.store.push.notification.PushNotificationListener;
import com.ralvavan.utils.zave.ZaveDownloadManager;

import java.util.Collections;
import java.util.List;

/**
 * Handles the pushes received (registered by PushController.initialize): a push with a message is
 * notified, a tap opening the launcher activity with the pushed issue; a push of new content, when
 * downloads in background are allowed, downloads the pushed issue if it is acquired (the source
 * chosen by sDownloadParams). The static fields are set by the application.
 */
public class PushReceiver implements IPushNotificationListenerCreator, PushNotificationListener {

    /**
     * Used both as the notification title and as the channel name.
     */
    public static String NOTIFICATION_APP_NAME;
    /**
     * Decoded as the large icon, and used as the small one when NOTIFICATION_ICON_SMALL is 0.
     */
    public static int NOTIFICATION_ICON;
    public static int NOTIFICATION_ICON_SMALL;
    /**
     * When null, no notification is shown, even for a push with a message.
     */
    public static Class<?> NOTIFICATION_ACTIVITY_LAUNCHER_CLASS;
    public static TaskInfoPushFactory sTaskInfoFactory;
    /**
     * When null, background downloads are skipped.
     */
    public static PushReceiverDownloadParams sDownloadParams;

    private static final String CHANNEL_ID = "push";

    public static class PushReceiverDownloadParams {

        private final SourceInfo.SourceType _sourceType;
        private final SourceInfo.SourceFormatType _sourceFormatType;

        public PushReceiverDownloadParams(SourceInfo.SourceType sourceType, SourceInfo.SourceFormatType sourceFormatType) {
            _sourceType = sourceType;
            _sourceFormatType = sourceFormatType;
        }
    }

    private Context _context;

    public static void allowDownloadInBackground(Context context, boolean allow) {
        PushController.getInstance(context).allowDownloadInBackground(allow);
    }

    @Override
    public PushNotificationListener getPushNotificationListener(Context context) {
        // onPushNotificationReceived relies on this context, so this method must have run first.
        _context = context.getApplicationContext();
        return this;
    }

    @Override
    public void onPushNotificationReceived(PushData pushData) {
        if (!TextUtils.isEmpty(pushData.getMessage()) && NOTIFICATION_ACTIVITY_LAUNCHER_CLASS != null) {
            notify(pushData);
        }
        // The two checks are independent, so one push can both be shown and start a download.
        if (pushData.isContentAvailable() && !TextUtils.isEmpty(pushData.getIssueId()) && sDownloadParams != null
                && PushController.getInstance(_context).isSubscribedToDownloadInBackground(_context)) {
            download(pushData.getIssueId());
        }
    }

    private void notify(PushData pushData) {
        Intent intent = new Intent(_context, NOTIFICATION_ACTIVITY_LAUNCHER_CLASS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("PUSH_INTENT_KEY", true);
        if (!TextUtils.isEmpty(pushData.getIssueId())) {
            intent.putExtra("PUSH_INTENT_ISSUE_ID_KEY", pushData.getIssueId());
        }
        NotificationManager notificationManager = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8 and later need the channel before notifying; creating it again with the
            // same id still leaves one channel.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, NOTIFICATION_APP_NAME, NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The message's hash is both the notification id and the pending intent request code. A
        // second push with the same text therefore replaces the first notification and its intent,
        // while pushes with different texts stack.
        int id = pushData.getMessage().hashCode();
        // FLAG_UPDATE_CURRENT swaps in the new extras when an intent with the same request code
        // already exists; FLAG_IMMUTABLE is required for apps targeting Android 12 and later.
        notificationManager.notify(id, new NotificationCompat.Builder(_context, CHANNEL_ID)
                .setSmallIcon(NOTIFICATION_ICON_SMALL != 0 ? NOTIFICATION_ICON_SMALL : NOTIFICATION_ICON)
                .setLargeIcon(BitmapFactory.decodeResource(_context.getResources(), NOTIFICATION_ICON))
                .setContentTitle(NOTIFICATION_APP_NAME)
                .setContentText(pushData.getMessage())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(pushData.getMessage()))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(_context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build());
    }

    private void download(final String issueId) {
        // Asks KioskKit for the single pushed issue; the title in the answer is not used.
        KioskKitController.getInstance(_context).requestIssuesById(Collections.singletonList(issueId), null, new KioskKitIssuesListener() {
            @Override
            public void onIssuesUpdated(Title title, final List<Issue> issues, ConnectionError error) {
                // Moves the work to the main thread before building the issue and starting the
                // download.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // A null list counts as empty, so a failed request downloads nothing; the
                        // error is not examined.
                        for (Issue issue : issues != null ? issues : Collections.<Issue>emptyList()) {
                            // Only the pushed issue is downloaded, and only if the user already
                            // owns it.
                            if (issueId.equals(issue.getId()) && issue.isAcquired()) {
                                IssueKiosk issueKiosk = new IssueKiosk(issue);
                                // A null result skips the download.
                                SourceKiosk source = IssueKioskUtils.getBestSource(_context, issueKiosk, sDownloadParams._sourceType, sDownloadParams._sourceFormatType);
                                if (source != null) {
                                    // The zave id is derived by IssueKioskUtils from the issue and
                                    // the source id; the task info, when a factory is set,
                                    // describes the download's notifications.
                                    ZaveDownloadManager.getInstance(_context).download(IssueKioskUtils.getZaveId(issueKiosk, source.getId()), source.getUrl(), source.getParts(), null,
                                            sTaskInfoFactory != null ? sTaskInfoFactory.getTaskInfo(issueKiosk, _context) : null, null);
                                }
                            }
                        }
                    }
                });
            }
        });
    }
}
