/*
 * Builds the TaskInfo that drives a download's notifications for one issue: the icon, plus the
 * title, text and tap Intent for progress, success, cancel and failure. The icon starts as a
 * bundled default and is replaced by the issue cover once Fresco has fetched it; if the fetch
 * fails, the default is set again. Because the fetch is asynchronous, the cover may arrive after
 * getTaskInfo has returned, so the returned TaskInfo is shared with the subscriber callback.
 * Tapping any of these notifications opens the splash screen.
 */
package com.ralvavan.afdptemplatenextgen.factory;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskSplashscreenActivity;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.utils.CoverManager;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.storekit.util.factory.TaskInfoFactory;
import com.ralvavan.tasks.TaskInfo;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class NextGenTaskInfoFactory extends TaskInfoFactory {

    @Override
    public TaskInfo getTaskInfo(@NonNull final IssueKiosk issue, @NonNull final Context context) {
        final TaskInfo taskInfo = new TaskInfo();

        CoverManager.getInstance(context).getAvailableCoverId(issue.getId());
        // The same 50 dp size, in pixels, is used for both width and height, so the cover URL asks
        // for a square image.
        int dimension = Pixels.convertDipsToPixels(50);
        String coverUrl = CoverManager.getInstance(context).getCoverURL(issue, new Point(dimension, dimension));

        final TaskInfoFactory taskFactory = this;
        // The default icon is set before the fetch starts. The TaskInfo therefore has an image
        // even if the cover never loads, or if it is used before the callback runs.
        setDefaultBitmap(context, R.drawable.ic_notification, taskInfo, R.drawable.ic_notification_small);
        // With FULL_FETCH as the lowest permitted level, Fresco may go to the network when the
        // image is not cached. HIGH priority puts this request ahead of lower-priority ones.
        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(coverUrl))
                .setRequestPriority(Priority.HIGH)
                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                .build();

        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        // The factory itself is passed as the caller context that Fresco attaches to this request.
        final DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest, taskFactory);
        // CallerThreadExecutor runs the callbacks on whichever thread delivers the result, so the
        // TaskInfo may be updated off the main thread.
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            public void onNewResultImpl(@Nullable Bitmap bitmap) {
                // Only a finished data source with a decoded bitmap replaces the icon. An
                // intermediate result or a null bitmap falls back to the default icon.
                if (dataSource.isFinished() && bitmap != null) {
                    // The bitmap handed to onNewResultImpl is only guaranteed valid during this
                    // call, which is why a bitmap is made from it before it is stored.
                    Bitmap iconBitmap = Bitmap.createBitmap(bitmap);
                    taskInfo.setImages(R.drawable.ic_notification, iconBitmap, null, R.drawable.ic_notification_small);
                    // Closing the data source releases its image reference once the bitmap has
                    // been taken from it.
                    dataSource.close();
                } else {
                    setDefaultBitmap(context, R.drawable.ic_notification, taskInfo, R.drawable.ic_notification_small);
                }
            }

            @Override
            public void onFailureImpl(DataSource dataSource) {
                // Closes the data source passed to the failure callback if there is one, then
                // restores the default icon.
                if (dataSource != null)
                    dataSource.close();
                setDefaultBitmap(context, R.drawable.ic_notification, taskInfo, R.drawable.ic_notification_small);
            }
        }, CallerThreadExecutor.getInstance());

        // Setting progressing intent
        Intent intentProgressing = getIntentProgressing(issue, context);
        // Both the progress and success intents get the same two extras: a boolean flag and the
        // issue id.
        intentProgressing.putExtra("PUSH_INTENT_KEY", true);
        intentProgressing.putExtra("PUSH_INTENT_ISSUE_ID_KEY", issue.getId());
        taskInfo.setProgressing(context.getString(R.string.notif_persistent_title), issue.getName(), intentProgressing);

        // Setting success intent
        Intent intentCompleted = getIntentSuccess(issue, context);
        intentCompleted.putExtra("PUSH_INTENT_KEY", true);
        intentCompleted.putExtra("PUSH_INTENT_ISSUE_ID_KEY", issue.getId());
        // The completed intent also serves the cancel and failure notifications below, so all
        // three open the same activity with the same extras.
        taskInfo.setSuccess(issue.getName(), context.getString(R.string.notif_success_txt), intentCompleted, null, issue.getName(), context.getString(R.string.afsmt_app_name));

        // Setting cancelled intent
        taskInfo.setCancel(issue.getName(), context.getString(R.string.notif_cancelled_txt), intentCompleted);

        // Setting failed intent
        taskInfo.setException(issue.getName(), context.getString(R.string.notif_failed_txt), intentCompleted);

        return taskInfo;
    }

    /**
     * Decodes the bundled icon resource into a bitmap and sets it together with the small icon. It
     * is called before the fetch and on each fallback path.
     */
    private void setDefaultBitmap(@NonNull Context context, int iconResource, TaskInfo taskInfo, int smallIconResource) {
        Bitmap defaultIconBitmap = BitmapFactory.decodeResource(context.getResources(), iconResource);
        taskInfo.setImages(iconResource, defaultIconBitmap, null, smallIconResource);
    }

    @Override
    public Intent getIntentSuccess(@NonNull IssueKiosk issue, @NonNull Context context) {
        // Success and progress intents are built the same way, each naming only
        // NextGenKioskSplashscreenActivity. The issue extras are added afterwards in getTaskInfo.
        return new Intent(context, NextGenKioskSplashscreenActivity.class);
    }

    @Override
    public Intent getIntentProgressing(@NonNull IssueKiosk issue, @NonNull Context context) {
        return new Intent(context, NextGenKioskSplashscreenActivity.class);
    }
}
