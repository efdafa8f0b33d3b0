/*
 * Builds the notification content for an issue's download task: a cover thumbnail, texts and tap
 * intents for the progressing, success, cancelled and failed states. The cover file path is
 * derived from the issue id, then decoded and scaled to a thumbnail, with the notification icon as
 * fallback. Subclasses supply the two tap intents; getTaskInfo tags whichever are non-null with
 * push extras carrying the issue id.
 */
package com.ralvavan.storekit.util.factory;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.kioskwidgets.kiosk.KioskConstants;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.push.TaskInfoPushFactory;
import com.ralvavan.dp.kioskwidgets.utils.CoverManager;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.storekit.view.R;
import com.ralvavan.tasks.TaskInfo;
import com.ralvavan.utils.BitmapUtils;
import com.ralvavan.utils.greendroid.ImageSDCache;
import com.ralvavan.utils.widgets.AsyncImageView;

public abstract class TaskInfoFactory extends TaskInfoPushFactory {
    @Override
    public TaskInfo getTaskInfo(@NonNull IssueKiosk issueKiosk, @NonNull Context context) {
        TaskInfo taskInfo = new TaskInfo();

        int icon = R.drawable.ic_notification;
        int iconSmall = R.drawable.ic_notification_small;
        // Each step feeds the next: the issue id picks a cover id, whose cached URL and id form
        // the bitmap identifier, whose cache file name gives the path on disk.
        String coverId = CoverManager.getInstance(context).getAvailableCoverId(issueKiosk.getId());
        String coverUrl = CoverManager.getInstance(context).getCachedCoverURL(coverId);
        String bmpIdentifier = AsyncImageView.getBitmapIdentifier(coverUrl, coverId, null);
        String noDRMFileName = ImageSDCache.getFileNameFromUrl(bmpIdentifier);
        String expectedFilePath = KioskConstants.buildCoverFilePath(context, noDRMFileName);
        Bitmap picture = BitmapUtils.decodeDecryptBitmapFromFileOrAsset(context, expectedFilePath);
        // A failed decode gives null, which getThumbBitmap passes through, so the decoded icon
        // resource is used instead.
        picture = getThumbBitmap(context, picture);
        if (picture == null)
            picture = BitmapFactory.decodeResource(context.getResources(), icon);

        //set images
        taskInfo.setImages(icon, picture, null, iconSmall);

        //progressing
        Intent intent = getIntentProgressing(issueKiosk, context);
        // Subclasses may return null; push extras go only on a real intent, and a null one is
        // passed on as is.
        if (intent != null) {
            intent.putExtra("PUSH_INTENT_KEY", true);
            intent.putExtra("PUSH_INTENT_ISSUE_ID_KEY", issueKiosk.getId());
        }
        String title = context.getString(R.string.notif_persistent_title);
        String txt = issueKiosk.getName();
        taskInfo.setProgressing(title, txt, intent);

        //success
        Intent intentSuccess = getIntentSuccess(issueKiosk, context);
        String success_title = issueKiosk.getName();
        if (intentSuccess != null) {
            intentSuccess.putExtra("PUSH_INTENT_KEY", true);
            intentSuccess.putExtra("PUSH_INTENT_ISSUE_ID_KEY", issueKiosk.getId());
        }
        String success_txt = context.getString(R.string.notif_success_txt);
        String success_textSummary = issueKiosk.getName();
        String success_subTextsummary = context.getString(R.string.afsmt_app_name);
        taskInfo.setSuccess(success_title, success_txt, intentSuccess, null, success_textSummary, success_subTextsummary);

        //cancel
        String cancel_title = issueKiosk.getName();
        String cancel_txt = context.getString(R.string.notif_cancelled_txt);
        // Cancel and exception reuse the success intent, so the push extras set above apply to all
        // three states.
        taskInfo.setCancel(cancel_title, cancel_txt, intentSuccess);

        //exception
        String error_title = issueKiosk.getName();
        String error_txt = context.getString(R.string.notif_failed_txt);
        taskInfo.setException(error_title, error_txt, intentSuccess);

        return taskInfo;
    }

    private static Bitmap getThumbBitmap(@NonNull Context c, @Nullable Bitmap source) {
        Bitmap bitmap = null;

        if (source != null) {
            int dimThumbPx = Pixels.convertDipsToPixels(64);
            // Width is fixed to the pixel value for 64 and height keeps the aspect ratio with
            // integer division. Example: if that value is 128, a 600x800 cover gives 800*128/600 =
            // 170, so a 128x170 thumbnail.
            int targetHeight = source.getHeight() * dimThumbPx / source.getWidth();

            bitmap = Bitmap.createScaledBitmap(source, dimThumbPx, targetHeight, true);
        }

        return bitmap;
    }

    public abstract Intent getIntentProgressing(@NonNull IssueKiosk issueKiosk, @NonNull Context context);

    public abstract Intent getIntentSuccess(@NonNull IssueKiosk issueKiosk, @NonNull Context context);

}
