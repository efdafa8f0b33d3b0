/*
 * Posts one notification per task id, so a later call for the same id replaces the earlier
 * notification. Each show method picks the TaskInfo fields for its state and hands them to build,
 * which falls back to the constructor's defaults for a null title, text or intent and a zero icon.
 * On Android O and above, the constructor first registers the low-importance channel that all of
 * them use.
 */
package com.ralvavan.tasks;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * Shows the notification of each running task, by id: a progress bar while it runs, then its
 * success, cancel or failure. The icon, title, text and intent given here stand in for what a
 * TaskInfo leaves unset.
 */
public class TasksManagerNotifView {

    private static final String CHANNEL_ID = "tasks";

    private Context _context;
    private int _icon;
    private String _title;
    private String _text;
    private Intent _intent;

    public TasksManagerNotifView(Context context, int icon, String title, String text, Intent intent) {
        // Keeping the application context avoids holding the caller's activity.
        _context = context.getApplicationContext();
        _icon = icon;
        _title = title;
        _text = text;
        _intent = intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is named after the default title.
            getManager().createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_LOW));
        }
    }

    private NotificationManager getManager() {
        return (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private NotificationCompat.Builder build(int id, TaskInfo info, String title, String text, Intent intent) {
        // A zero small icon falls back to the info's icon, and a zero icon to the default.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(_context, CHANNEL_ID)
                .setSmallIcon(info._smallIcon != 0 ? info._smallIcon : (info._icon != 0 ? info._icon : _icon))
                .setLargeIcon(info._largeIcon)
                .setContentTitle(title != null ? title : _title)
                .setContentText(text != null ? text : _text);
        Intent contentIntent = intent != null ? intent : _intent;
        if (contentIntent != null) {
            // The task id is the request code, so each task has its own PendingIntent;
            // FLAG_UPDATE_CURRENT refreshes the extras of an earlier one for that id.
            builder.setContentIntent(PendingIntent.getActivity(_context, id, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        return builder;
    }

    public void showProgress(int id, TaskInfo info, int progress) {
        // A negative progress gives an indeterminate bar; the notification cannot be swiped away,
        // and only its first post alerts.
        getManager().notify(id, build(id, info, info._progressingTitle, info._progressingText, info._progressingIntent)
                .setOngoing(true).setOnlyAlertOnce(true).setProgress(100, progress, progress < 0).build());
    }

    public void showSuccess(int id, TaskInfo info) {
        NotificationCompat.Builder builder = build(id, info, info._successTitle, info._successText, info._successIntent)
                .setAutoCancel(true).setTicker(info._successTicker != null ? info._successTicker : info._successTitle);
        // A big picture wins over big text; both show the success summary.
        if (info._bigPicture != null) {
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(info._bigPicture).setSummaryText(info._successSummary));
        } else if (info._successBigText != null) {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(info._successBigText).setSummaryText(info._successSummary));
        }
        getManager().notify(id, builder.build());
    }

    public void showCancel(int id, TaskInfo info) {
        getManager().notify(id, build(id, info, info._cancelTitle, info._cancelText, info._cancelIntent).setAutoCancel(true).build());
    }

    public void showException(int id, TaskInfo info) {
        getManager().notify(id, build(id, info, info._exceptionTitle, info._exceptionText, info._exceptionIntent).setAutoCancel(true).build());
    }
}
