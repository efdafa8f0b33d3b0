/*
 * Builds the TaskInfo that describes notifications for an issue task across its progressing,
 * success, cancel and failure states. The large image is the issue's cached cover, decoded from
 * disk and scaled to 64dp wide; when no cover is found, it falls back to the notification
 * drawable. Progress and success taps both lead to intents from getIntentProgressing and
 * getIntentSuccess. These return the splash screen here, and subclasses can override them. Both
 * intents also carry push extras with the issue id.
 */
package com.ralvavan.afdptemplatemodule.utils.notification;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.afdptemplatemodule.splashscreen.ModuleSplashscreenActivity;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskConstants;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.push.TaskInfoPushFactory;
import com.ralvavan.dp.kioskwidgets.utils.CoverManager;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.tasks.TaskInfo;
import com.ralvavan.utils.BitmapUtils;
import com.ralvavan.utils.greendroid.ImageSDCache;
import com.ralvavan.utils.widgets.AsyncImageView;

public class TaskInfoFactory extends TaskInfoPushFactory {

    @Override
    public TaskInfo getTaskInfo(@NonNull IssueKiosk issue, @NonNull Context context) {
        TaskInfo taskInfo = new TaskInfo();
        int smallIcon = R.drawable.ic_notification;
        int smallIconNotification = R.drawable.ic_notification_small;
        // The cover file path is derived step by step: available cover id, then the cached cover
        // URL's identifier, then the image cache file name, then the path in the cover directory.
        String coverId = CoverManager.getInstance(context).getAvailableCoverId(issue.getId());
        String bitmapSmallIcon = AsyncImageView.getBitmapIdentifier(CoverManager.getInstance(context).getCachedCoverURL(coverId), coverId, null);
        String bitmapSmallIconFileName = ImageSDCache.getFileNameFromUrl(bitmapSmallIcon);
        String bitmapSmallIconFilePath = KioskConstants.buildCoverFilePath(context, bitmapSmallIconFileName);
        // Decoding may yield null, for example when no cached cover exists; getThumbBitmap passes
        // null through, so the fallback below handles it.
        Bitmap bitmapSmall = getThumbBitmap(context, BitmapUtils.decodeDecryptBitmapFromFileOrAsset(context, bitmapSmallIconFilePath));
        if (null == bitmapSmall) {
            // The fallback is the same drawable that is used as the small icon.
            bitmapSmall = BitmapFactory.decodeResource(context.getResources(), smallIcon);
        }
        taskInfo.setImages(smallIcon, bitmapSmall, null, smallIconNotification);

        Intent progressingIntent = getIntentProgressing(issue, context);
        // Both tap intents get the push marker and the issue id, so whatever opens from the
        // notification knows which issue it came from.
        progressingIntent.putExtra("PUSH_INTENT_KEY", true);
        progressingIntent.putExtra("PUSH_INTENT_ISSUE_ID_KEY", issue.getId());
        String titleProgressing = context.getString(R.string.notif_persistent_title);
        String txtProgressing = issue.getName();
        taskInfo.setProgressing(titleProgressing, txtProgressing, progressingIntent);


        Intent successIntent = getIntentSuccess(issue, context);
        successIntent.putExtra("PUSH_INTENT_KEY", true);
        successIntent.putExtra("PUSH_INTENT_ISSUE_ID_KEY", issue.getId());
        String titleSuccess = issue.getName();
        String txtSuccess = context.getString(R.string.notif_success_txt);
        String txtFulll = issue.getName();
        String txtSummary = context.getString(R.string.app_name);
        // On success, the issue name serves as title and full text, and the app name as summary.
        taskInfo.setSuccess(titleSuccess, txtSuccess, successIntent, null, txtFulll, txtSummary);
        String titleCancel = issue.getName();
        String txtCancel = context.getString(R.string.notif_cancelled_txt);
        taskInfo.setCancel(titleCancel, txtCancel, null);

        String titleException = issue.getName();
        String txtException = context.getString(R.string.notif_failed_txt);
        taskInfo.setException(titleException, txtException);
        return taskInfo;
    }

    /**
     * Scales to a fixed width of 64dp in pixels and keeps the aspect ratio. For example, a 300×400
     * cover at 128px width gives 400*128/300 = 170 after integer division. Multiplying before
     * dividing avoids the integer-division loss that 400/300 would cause.
     */
    private static Bitmap getThumbBitmap(@NonNull Context c, @Nullable Bitmap b) {
        Bitmap result = null;
        if (b == null) {
            result = null;
        } else {
            int expectedWidth = Pixels.convertDipsToPixels(64);
            int expectedHeigth = b.getHeight() * expectedWidth / b.getWidth();
            result = Bitmap.createScaledBitmap(b, expectedWidth, expectedHeigth, true);
        }
        return result;
    }

    /**
     * Hook for the success tap target; here it always opens the splash screen.
     */
    public Intent getIntentSuccess(@NonNull IssueKiosk issue, @NonNull Context context) {
        return new Intent(context, ModuleSplashscreenActivity.class);
    }

    /**
     * Hook for the progressing tap target, which opens the splash screen just like success.
     */
    public Intent getIntentProgressing(@NonNull IssueKiosk issue, @NonNull Context context) {
        return new Intent(context, ModuleSplashscreenActivity.class);
    }
}
