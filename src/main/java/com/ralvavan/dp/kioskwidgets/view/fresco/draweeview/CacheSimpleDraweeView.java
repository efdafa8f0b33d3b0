/*
 * Shows a Fresco image and falls back to a cached copy when the device has no connection.
 * setImageUrl reads the network state, which is refreshed only when a shared timer entry is stale
 * and is kept in a static field for all instances. Online, it builds an ordinary controller with
 * the cache URL as a low-res preview; offline, it fetches one URL straight through the pipeline
 * from a background task. A fetched result is turned into a drawable off the UI thread and set on
 * the hierarchy directly, while failures and empty results fall back to a controller for the cache
 * URL. The optional controller listener hears about both paths.
 */
package com.ralvavan.dp.kioskwidgets.view.fresco.draweeview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.ralvavan.dp.kioskwidgets.utils.CoverManager;
import com.ralvavan.framework.utils.fresco.FrescoUtil;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.cache.CacheRequestTimer;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.concurrent.Executor;

import org.apache.commons.lang.StringUtils;

/**
 * This class allows to manage an image with a cache one.
 * If no internet, it will display a cache image
 * If an internet connection exist, it will display the image with fresco system
 */
public class CacheSimpleDraweeView extends CustomSimpleDraweeView {
    /**
     * Static, so one connectivity reading is shared by every instance and reused until the timer
     * entry for NETWORK_KEY_SIMPLE_DRAWEE is no longer up to date.
     */
    protected static NetworkInfo networkInfo = null;

    protected final static String NETWORK_KEY_SIMPLE_DRAWEE = "NETWORK_KEY_SIMPLE_DRAWEE";

    /**
     * Public and static, so a refresh triggered by one view spares the other views the
     * connectivity query while the entry stays up to date.
     */
    public static CacheRequestTimer<String> timer = new CacheRequestTimer<String>(15000L);
    /**
     * Passed to every controller this class builds and called by hand from drawImage, so it may be
     * null. It must be set before setImageUrl to take effect for that load.
     */
    protected ControllerListener<ImageInfo> _controllerListener;

    private ActionOnNoInternet _actionOnNoInternet;

    public CacheSimpleDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public CacheSimpleDraweeView(Context context) {
        super(context);
    }

    public CacheSimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CacheSimpleDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Display the image
     * @param imageCacheURL : an image cache
     * @param imageURL : an image
     */
    public void setImageUrl(final String imageCacheURL, final String imageURL) {
        getHierarchy().reset();
        getHierarchy().setFadeDuration(getContext().getResources().getInteger(android.R.integer.config_mediumAnimTime));


        // ConnectivityManager is queried only when the shared entry is stale. Adding the key
        // afterwards marks the reading fresh for the other views as well.
        if(!timer.isUpToDate(NETWORK_KEY_SIMPLE_DRAWEE)) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            networkInfo = connectivityManager.getActiveNetworkInfo();
            timer.add(NETWORK_KEY_SIMPLE_DRAWEE);
        }

        // The offline path is taken only when the main URL is non-empty. With no connection and an
        // empty URL, the controller branch below still runs.
        if ((networkInfo == null || !networkInfo.isAvailable() || !networkInfo.isConnected()) && !TextUtils.isEmpty(imageURL)) {
            setImageUrlOnNoInternet(imageCacheURL, imageURL);
        } else {
            PipelineDraweeControllerBuilder pipelineDraweeControllerBuilder = Fresco.newDraweeControllerBuilder();

            // The cache image serves as Fresco's low-res request and is shown until the main
            // request completes. An empty cache URL means no preview.
            if (StringUtils.isNotEmpty(imageCacheURL)) {
                pipelineDraweeControllerBuilder
                        .setLowResImageRequest(ImageRequest.fromUri(imageCacheURL));
            }
            pipelineDraweeControllerBuilder
                    .setImageRequest(ImageRequest.fromUri(imageURL));
                    pipelineDraweeControllerBuilder.setControllerListener(_controllerListener);
            setController(pipelineDraweeControllerBuilder.build());
        }
    }

    /**
     * Display an image
     * @param imageURL : an image
     */
    protected void setImageUrlOnNoInternet(final String imageCacheURL, final String imageURL) {
        final String finalRequestedImageUrl;

        // When the cache URL differs from the main one, the main URL is dropped from CoverManager
        // and the cache URL is requested. A null or identical cache URL keeps the main URL. For
        // example, cache "c" with main "m" requests "c", and a null cache with main "m" requests
        // "m".
        if (imageCacheURL != null && !imageCacheURL.equals(imageURL)) {
            CoverManager.getInstance(getContext()).removeImageURL(imageURL);
            finalRequestedImageUrl = imageCacheURL;
        } else {
            finalRequestedImageUrl = imageURL;
        }

        // The callback runs synchronously on the calling thread before the fetch starts.
        if (_actionOnNoInternet != null) {
            _actionOnNoInternet.action();
        }

        final ImagePipeline imagePipeline = Fresco.getImagePipeline();
        final ImageRequest ir = ImageRequestBuilder.newBuilderWithSource(Uri.parse(finalRequestedImageUrl))
                .setRequestPriority(Priority.HIGH)
                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH).build();

        final String s = finalRequestedImageUrl;


        final DataSubscriber<CloseableReference<CloseableImage>> dataSubscriber = new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
            @Override
            public void onNewResultImpl(final DataSource<CloseableReference<CloseableImage>> dataSource) {
                // Intermediate results are ignored; only the final result is drawn.
                if (!dataSource.isFinished()) {
                    return;
                }
                CloseableReference<CloseableImage> imageReference = dataSource.getResult();
                // drawImage takes ownership of the clone and closes it after display, while this
                // callback closes its own reference in the finally block. A finished source with
                // no result falls back to the cache URL.
                if (imageReference != null) {
                    try {
                        drawImage(imageReference.clone());
                    } finally {
                        CloseableReference.closeSafely(imageReference);
                    }
                } else {
                    requestImageCacheFromNotUiThread(imageCacheURL);
                }
            }

            @Override
            public void onFailureImpl(final DataSource dataSource) {
                // When the failed URL was already the cache URL there is nothing left to try, so
                // that entry is removed from CoverManager and the view is left as it is. Otherwise
                // the cache URL is tried next.
                if(TextUtils.equals(imageCacheURL, s)){
                    CoverManager.getInstance(getContext()).removeImageURL(imageCacheURL);
                } else {
                    requestImageCacheFromNotUiThread(imageCacheURL);
                }
            }
        };

        try {
            // fetchDecodedImage is called on a background thread, and the subscription is made in
            // onPostExecute on the UI thread.
            new AsyncTask<Void, Integer, DataSource>() {
                @Override
                protected DataSource doInBackground(Void... params) {
                    return imagePipeline.fetchDecodedImage(ir, null);
                }

                @Override
                protected void onPostExecute(DataSource dataSource) {
                    super.onPostExecute(dataSource);
                    dataSource.subscribe(dataSubscriber,
                            new Executor() {
                                @Override
                                public void execute(Runnable command) {
                                    try {
                                        command.run();
                                    } catch (Exception e) {
                                        requestImageCacheFromNotUiThread(imageCacheURL);
                                    }
                                }
                            }
                    );
                }
            }.execute();
        } catch (Exception exception) {
            // Reached on the calling thread when creating or starting the task throws, so the
            // cache controller is set directly from here.
            requestImageCacheFromUiThread(imageCacheURL);
        }

    }

    /**
     * Replaces the controller with one that loads the cache URL, passing the old controller so
     * Fresco can reuse it. Because it calls setController, it has to run on the UI thread.
     */
    private void requestImageCacheFromUiThread(String imageCacheURL) {
        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
        controllerBuilder.setImageRequest(ImageRequest.fromUri(imageCacheURL))
                .setControllerListener(_controllerListener).setOldController(getController());
        DraweeController controller = controllerBuilder.build();
        setController(controller);
    }

    private void requestImageCacheFromNotUiThread(final String imageCacheURL) {
        Runnable task = new Runnable() {
            public void run() {
                requestImageCacheFromUiThread(imageCacheURL);
            }
        };
        // Posts the fallback through the handler created by SafeHandler, so it runs on that
        // handler's thread rather than on the pipeline's callback thread.
        Handler uiHandler = SafeHandler.getInstance().createUIHandler();
        uiHandler.post(task);
    }

    /**
     * Owns the reference it is given and closes it after display, whether or not drawing succeeds.
     * A null reference does nothing.
     */
    private void drawImage(final CloseableReference<CloseableImage> imageReference) {
        if (imageReference != null) {
            final Resources r = getResources();
            new AsyncTask<Void, Integer, Drawable>() {
                @Override
                protected Drawable doInBackground(Void... params) {
                    return FrescoUtil.createDrawable(r, imageReference);
                }

                @Override
                protected void onPostExecute(Drawable drawable) {
                    super.onPostExecute(drawable);
                    try {
                        // The controller is cleared so it cannot overwrite the image set directly
                        // on the hierarchy. Progress 1.0 with an immediate set shows the image as
                        // final.
                        getHierarchy().reset();
                        setController(null);
                        getHierarchy().setImage(drawable, 1.0f, true);
                        if (_controllerListener != null) {
                            // The listener is notified with a null id and the CloseableImage as
                            // the ImageInfo, because no controller took part in this load.
                            _controllerListener.onFinalImageSet(null,
                                    imageReference.get(), null);
                        }

                    } finally {
                        CloseableReference.closeSafely(imageReference);
                    }
                }
            }.execute();
        }
    }


    /**
     * Set the action when no internet is found
     * @param actionOnNoInternet
     */
    public void setActionOnNoInternet(ActionOnNoInternet actionOnNoInternet) {
        _actionOnNoInternet = actionOnNoInternet;
    }

    public ControllerListener<ImageInfo> getControllerListener() {
        return _controllerListener;
    }

    public void setControllerListener(ControllerListener<ImageInfo> controllerListener) {
        this._controllerListener = controllerListener;
    }
}
