package com.ralvavan.tasks;

import android.content.Intent;
import android.graphics.Bitmap;

/**
 * What the notifications of a task show in each of its states: icons and pictures, then title,
 * text and the intent opened by a tap while it runs, once it succeeded, was cancelled or failed.
 * A value left unset is taken from the TasksManagerNotifView.
 */
public class TaskInfo {

    int _icon;
    int _smallIcon;
    Bitmap _largeIcon;
    Bitmap _bigPicture;

    String _progressingTitle;
    String _progressingText;
    Intent _progressingIntent;

    String _successTitle;
    String _successText;
    Intent _successIntent;
    String _successTicker;
    String _successBigText;
    String _successSummary;

    String _cancelTitle;
    String _cancelText;
    Intent _cancelIntent;

    String _exceptionTitle;
    String _exceptionText;
    Intent _exceptionIntent;

    /**
     * smallIcon is the status bar icon (icon when 0); bigPicture is shown once the task succeeded.
     */
    public void setImages(int icon, Bitmap largeIcon, Bitmap bigPicture, int smallIcon) {
        _icon = icon;
        _largeIcon = largeIcon;
        _bigPicture = bigPicture;
        _smallIcon = smallIcon;
    }

    public void setProgressing(String title, String text, Intent intent) {
        _progressingTitle = title;
        _progressingText = text;
        _progressingIntent = intent;
    }

    /**
     * The expanded notification shows bigText with summary under it; ticker is announced in the
     * status bar (title when null).
     */
    public void setSuccess(String title, String text, Intent intent, String ticker, String bigText, String summary) {
        _successTitle = title;
        _successText = text;
        _successIntent = intent;
        _successTicker = ticker;
        _successBigText = bigText;
        _successSummary = summary;
    }

    public void setCancel(String title, String text, Intent intent) {
        _cancelTitle = title;
        _cancelText = text;
        _cancelIntent = intent;
    }

    public void setException(String title, String text) {
        setException(title, text, null);
    }

    public void setException(String title, String text, Intent intent) {
        _exceptionTitle = title;
        _exceptionText = text;
        _exceptionIntent = intent;
    }
}
