/*
 * Shows an image through a named Fresco postprocessor and reuses the processed result from the
 * bitmap memory cache. Each processed image is keyed by the source URL plus the postprocessor
 * name. setImageUrl first looks up that key, and on a hit it displays the cached bitmap at once
 * and replays the PostProcessorAction callbacks. On a miss it loads the source URL through a
 * controller carrying the postprocessor, whose process method runs the action and stores the
 * result in the memory cache under that key for later calls. init has to be called first so that
 * the name, the action and the postprocessor exist.
 */
package com.ralvavan.dp.kioskwidgets.view.fresco.draweeview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.ralvavan.dp.kioskwidgets.utils.CoverManager;
import com.ralvavan.framework.utils.fresco.FrescoSettings;
import com.ralvavan.framework.utils.fresco.FrescoUtil;
import com.facebook.cache.common.CacheKey;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.cache.CountingMemoryCache;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.image.ImmutableQualityInfo;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class PostProcessorCacheDraweeView extends CacheSimpleDraweeView {

    /**
     * Created by init and rebuilt on each setImageUrl once it exists. While it is null, a cache
     * miss loads the plain image with no postprocessing.
     */
    private StoreKitBasePostProcessor _postprocessor;
    /**
     * The URL last requested, before the postprocessor name is appended.
     */
    private String _url;
    private String _postProcessorName;
    private PostProcessorAction _postProcessorAction;

    /**
     * Builds the cache key URL by appending the name after an ampersand. For example, "img?id=7"
     * and "blur" give "img?id=7&blur", and a null url gives "null&blur".
     */
    public static String getPostProcessUrl(final String url, final String postProcessorName) {
        return url + "&" + postProcessorName;
    }

    public PostProcessorCacheDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public PostProcessorCacheDraweeView(Context context) {
        super(context);
    }

    public PostProcessorCacheDraweeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PostProcessorCacheDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PostProcessorCacheDraweeView(Context context, String postProcessorName) {
        super(context);
    }

    public PostProcessorCacheDraweeView(Context context, String postProcessorName, PostProcessorAction postProcessorAction) {
        super(context);
    }

    /**
     * Must run before setImageUrl, since it stores the name and action and creates the
     * postprocessor that setImageUrl later replaces.
     */
    public void init(String postProcessorName, PostProcessorAction postProcessorAction) {
        _postProcessorName = postProcessorName;
        this._postProcessorAction = postProcessorAction;

        createPostProcessor();
    }

    public void setImageUrl(final String url) {
        setImageUrl(null, url);
    }

    @Override
    public void setImageUrl(final String cacheImageURL,final String url) {
        // Unlike the parent, this reads the network state fresh on every call and does not apply
        // the parent's fade duration.
        getHierarchy().reset();

        final String requestedImageUrl;
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // When offline with a non-empty cache URL that differs from the main one, the main URL is
        // removed from CoverManager and the cache URL is used. Otherwise the main URL is kept,
        // even if it is null.
        if((networkInfo == null || ! networkInfo.isAvailable() || !networkInfo.isConnected()) && !TextUtils.isEmpty(cacheImageURL) && !cacheImageURL.equals(url)){
            CoverManager.getInstance(getContext()).removeImageURL(url);
            requestedImageUrl = cacheImageURL;
        } else {
            requestedImageUrl = url;
        }

        // A null main URL falls back to the cache URL. So offline with cache "c" and main "m"
        // gives "c", and online with a null main and cache "c" also gives "c".
        if(requestedImageUrl != null){
            _url = requestedImageUrl;
        } else {
            _url = cacheImageURL;
        }

        String postProcessedUrl = getPostProcessUrl(_url, _postProcessorName);

        // The postprocessor caches its output under this key, so the key must be set before any
        // request runs. Each call makes a new postprocessor, so a request still running for an
        // earlier url keeps that url's key.
        if (_postprocessor != null){
            createPostProcessor();
            _postprocessor.setPostProcessURL(postProcessedUrl);
        }
        // Two lookups are made: one for the processed key and one for the plain source, whose
        // bitmap is used only to feed postProcess on a hit.
        final ImageRequest requestProcessed = ImageRequestBuilder.newBuilderWithSource(Uri.parse(postProcessedUrl))
                .setRequestPriority(Priority.HIGH)
                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH).build();
        final ImageRequest requestNonProcessed = ImageRequestBuilder.newBuilderWithSource(Uri.parse(_url))
                .setRequestPriority(Priority.HIGH)
                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH).build();

        final ImagePipeline imagePipeline = Fresco.getImagePipeline();
        // fetchImageFromBitmapCache looks only in the bitmap memory cache and does not wait for a
        // disk or network fetch, which is why getResult is read right away below.
        final DataSource<com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage>>
                dataSourceProcessed = imagePipeline.fetchImageFromBitmapCache(requestProcessed, null);
        final DataSource<com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage>>
                dataSourceNonProcessed = imagePipeline.fetchImageFromBitmapCache(requestNonProcessed, null);

        try {
            final CloseableReference<CloseableImage> imageReferenceProcessed = dataSourceProcessed.getResult();
            if (imageReferenceProcessed != null) {
                try {
                    // A hit is displayed without a controller, and the cached bitmap is shown
                    // unchanged unless the action supplies a replacement.
                    BitmapDrawable drawable= FrescoUtil.createDrawable(getResources(), imageReferenceProcessed);
                    if(drawable != null) {
                        BitmapDrawable displayDrawable = drawable;
                        if (_postProcessorAction != null) {
                            // A returned bitmap replaces the cached one for display.
                            final Bitmap bmpBeforeDisplay = _postProcessorAction.postProcessBeforeDisplay(drawable.getBitmap());
                            if (bmpBeforeDisplay != null) {
                                displayDrawable = new BitmapDrawable(getResources(), bmpBeforeDisplay);
                            }
                        }
                        setController(null);
                        getHierarchy().setImage(displayDrawable, 1.0f, true);
                        // postProcess gets the plain source bitmap when it is still in memory;
                        // otherwise the processed bitmap stands in as both arguments. Each
                        // reference read here is closed in its own finally block.
                        if (_postProcessorAction != null){
                            final CloseableReference<CloseableImage> imageReferenceNonProcessed = dataSourceNonProcessed.getResult();
                            if(imageReferenceNonProcessed != null){
                                try {
                                    _postProcessorAction.postProcess(FrescoUtil.getBitmap(imageReferenceNonProcessed), drawable.getBitmap());
                                } finally {
                                    CloseableReference.closeSafely(imageReferenceNonProcessed);
                                }
                            } else {
                                _postProcessorAction.postProcess(FrescoUtil.getBitmap(imageReferenceProcessed), drawable.getBitmap());
                            }
                        }
                    }
                } finally {
                    CloseableReference.closeSafely(imageReferenceProcessed);
                }
            } else {
                // On a miss, the plain URL is loaded with the postprocessor attached. Its output
                // lands in the cache under the processed key, so the next call for the same URL
                // and name takes the hit path.
                PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
                ImageRequest request = ImageRequestBuilder.fromRequest(requestNonProcessed)
                        .setPostprocessor(_postprocessor)
                        .build();
                controllerBuilder.setImageRequest(request);
                DraweeController controller = controllerBuilder.build();
                setController(controller);
            }
        } finally {
            // Both data sources are closed whichever branch ran, including when drawing throws.
            dataSourceProcessed.close();
            dataSourceNonProcessed.close();
        }
    }

    /**
     * Builds an anonymous postprocessor that reads the view's name and action fields when it
     * processes, not when it is created.
     */
    private void createPostProcessor() {
        _postprocessor = new StoreKitBasePostProcessor() {
            @Override
            public String getName() {
                return _postProcessorName;
            }

            @Override
            public CloseableReference<Bitmap> process(final Bitmap sourceBitmap, final PlatformBitmapFactory bitmapFactory) {
                // Without an action, or when the action returns no bitmap, the default
                // BasePostprocessor processing of the source is returned.
                if (_postProcessorAction != null) {
                    // The action works on a mutable copy, so the pipeline's source bitmap is left
                    // untouched.
                    final Bitmap sourceBitmapClone = sourceBitmap.copy(sourceBitmap.getConfig(), true);
                    final CloseableReference<Bitmap> bmpRef = _postProcessorAction.process(sourceBitmapClone, bitmapFactory);
                    if (bmpRef != null) {
                        _postProcessorAction.postProcess(sourceBitmapClone, bmpRef.get());
                        CloseableReference<CloseableStaticBitmap> closeableStaticBitmapCloseableReference = null;
                        CloseableReference<CloseableImage> crAfterCache = null;
                        try {
                            // The cache key comes from the URL set through setPostProcessURL, the
                            // same key the setImageUrl lookup uses. This insertion is what later
                            // produces a hit.
                            final ImageRequest ir = ImageRequest.fromUri(_postProcessedURL);
                            final CacheKey ck = DefaultCacheKeyFactory.getInstance().getBitmapCacheKey(ir);

                            final CloseableStaticBitmap closeableStaticBitmap = new CloseableStaticBitmap(bmpRef, ImmutableQualityInfo.FULL_QUALITY, 0);
                            closeableStaticBitmapCloseableReference = CloseableReference.of(closeableStaticBitmap);

                            final CountingMemoryCache memoryCache = Fresco.getImagePipelineFactory().getBitmapCountingMemoryCache();

                            // The memory cache keeps its own reference, and the local references
                            // made here are closed in the finally block.
                            crAfterCache = memoryCache.cache(ck, closeableStaticBitmapCloseableReference);
                            // A bitmap returned by postProcessBeforeDisplay replaces the processed
                            // one for this display only; the cache keeps the unmodified result.
                            final Bitmap bmpBeforeDisplay = _postProcessorAction.postProcessBeforeDisplay(FrescoUtil.getBitmap(closeableStaticBitmapCloseableReference));
                            if (bmpBeforeDisplay != null) {
                                final CloseableReference<Bitmap> bmpBeforeDisplayRef = FrescoSettings.getPlatformBitmapFactory().createBitmap(bmpBeforeDisplay.getWidth(), bmpBeforeDisplay.getHeight());

                                // Copy the pixels into a bitmap allocated by the pipeline
                                final Bitmap bmpBeforeDisplayRefToReturn = bmpBeforeDisplayRef.get();
                                // The copy takes one getPixel and setPixel pair per pixel, so a
                                // 100 by 50 bitmap takes 5000 pairs. The target has the source's
                                // size, so every index stays in range.
                                for (int x = 0; x < bmpBeforeDisplayRefToReturn.getWidth(); x++) {
                                    for (int y = 0; y < bmpBeforeDisplayRefToReturn.getHeight(); y++) {
                                        bmpBeforeDisplayRefToReturn.setPixel(x, y, bmpBeforeDisplay.getPixel(x, y));
                                    }
                                }
                                // The processed bitmap is no longer returned, so its reference is
                                // released here and the pipeline receives the copy instead.
                                CloseableReference.closeSafely(bmpRef);
                                return bmpBeforeDisplayRef;
                            }
                            return bmpRef;
                        } finally {
                            CloseableReference.closeSafely(closeableStaticBitmapCloseableReference);
                            CloseableReference.closeSafely(crAfterCache);
                        }
                    } else {
                        // With no processed bitmap, the action still gets postProcess, with null
                        // as the second argument.
                        _postProcessorAction.postProcess(sourceBitmapClone, null);
                    }
                }
                return super.process(sourceBitmap, bitmapFactory);
            }
        };
    }

    public String getUrl() {
        return _url;
    }

    public void setUrl(String url) {
        this._url = url;
    }

    public StoreKitBasePostProcessor getPostprocessor() {
        return _postprocessor;
    }

    public void setPostprocessor(StoreKitBasePostProcessor postprocessor) {
        this._postprocessor = postprocessor;
    }

    public String getPostProcessorName() {
        return _postProcessorName;
    }

    public void setPostProcessorName(String postProcessorName) {
        this._postProcessorName = postProcessorName;
    }

    /**
     * Postprocessor base that carries the processed URL used as its memory cache key. setImageUrl
     * sets this URL right after recreating the postprocessor.
     */
    public static abstract class StoreKitBasePostProcessor extends BasePostprocessor {

        protected String _postProcessedURL;

        public void setPostProcessURL(String postProcessedURL) {
            _postProcessedURL = postProcessedURL;
        }
    }

    /**
     * process makes the processed bitmap, or returns null to fall back to the default. postProcess
     * is notified with the source and the result, where the result is null when there is none.
     * postProcessBeforeDisplay may return a replacement for display, or null to keep the original.
     */
    public interface PostProcessorAction {
        public CloseableReference<Bitmap> process(Bitmap sourceBitmap, PlatformBitmapFactory bitmapFactory);
        public void postProcess(Bitmap sourceBitmap, @Nullable Bitmap processedBitmap);
        public Bitmap postProcessBeforeDisplay(Bitmap bmp);
    }
}
