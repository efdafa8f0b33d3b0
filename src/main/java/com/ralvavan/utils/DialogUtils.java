package com.ralvavan.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

public class DialogUtils {

    /**
     * Told how a question dialog was closed, with the tag given when it was shown.
     */
    public interface SimpleQuestionListener {

        /**
         * @param response true for the yes button, false for the no button
         */
        void dialogResponse(boolean response, Object tag);

        /**
         * The dialog was dismissed without a button (back key, touch outside).
         */
        void dialogCancelled(Object tag);
    }

    /**
     * Shows a yes/no dialog. An icon of 0 or less shows none; an empty "no" text shows only the
     * yes button. A theme of 0 uses the default alert theme.
     */
    public static void showSimpleQuestionDial(Context context, int themeResId, int iconResId, String title, String message, String yes, String no, final SimpleQuestionListener listener, final Object tag) {
        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.dialogResponse(which == DialogInterface.BUTTON_POSITIVE, tag);
                }
            }
        };
        AlertDialog.Builder builder = createBuilder(context, themeResId, iconResId, title, message)
                .setPositiveButton(yes, onClick)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (listener != null) {
                            listener.dialogCancelled(tag);
                        }
                    }
                });
        if (!TextUtils.isEmpty(no)) {
            builder.setNegativeButton(no, onClick);
        }
        builder.show();
    }

    /**
     * Shows a message with an OK button.
     */
    public static void showSimpleDialog(Context context, int iconResId, String title, String message, DialogInterface.OnClickListener okListener) {
        showSimpleDialog(context, 0, iconResId, title, message, okListener);
    }

    public static void showSimpleDialog(Context context, int themeResId, int iconResId, String title, String message, DialogInterface.OnClickListener okListener) {
        createBuilder(context, themeResId, iconResId, title, message).setPositiveButton(android.R.string.ok, okListener).show();
    }

    private static AlertDialog.Builder createBuilder(Context context, int themeResId, int iconResId, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, themeResId).setTitle(title).setMessage(message);
        if (iconResId > 0) {
            builder.setIcon(iconResId);
        }
        return builder;
    }
}
