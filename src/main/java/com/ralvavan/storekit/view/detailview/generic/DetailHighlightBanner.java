/*
 * Shows one highlight as a banner with a title, a scrollable description, a thumbnail and a
 * background image, which is blurred and darkened by default. updateModel copies the DTO's text
 * into the views, sizes the background and raises a flag. Image loading waits for onMeasure to
 * report a positive width, because the background URL is requested at the measured width. Once the
 * background bitmap loads, its postprocessor builds a Palette from it and pushes it to the theme,
 * but only when the hosting context implements the StoreKit palette interface. Subclasses change
 * the look by overriding isBackgroundBlured and isBackgroundBlackOverlay.
 */
package com.ralvavan.storekit.view.detailview.generic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v7.graphics.Palette;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.kioskwidgets.utils.CoverManager;
import com.ralvavan.dp.kioskwidgets.view.effect.EdgeUtil;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.CacheSimpleDraweeView;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.PostProcessorCacheDraweeView;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.data.highlightDTO.HighlightViewDTO;
import com.ralvavan.storekit.util.StoreKitViewUtil;
import com.ralvavan.storekit.util.palette.StoreKitPalette;
import com.ralvavan.storekit.view.R;
import com.ralvavan.storekit.view.generic.StoreKitGenericItemInterface;
import com.facebook.common.references.CloseableReference;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;

import java.util.List;

public class DetailHighlightBanner extends RelativeLayout implements StoreKitGenericItemInterface<HighlightViewDTO> {

    protected PostProcessorCacheDraweeView _backgroundDraweeView;
    protected CacheSimpleDraweeView _thumbnailDraweeView;
    protected TextView _highlightDescTextView;
    protected TextView _highlightTitleTextView;
    protected ScrollView _descScrollView;
    protected View _descBottomBar;
    protected View _titleBottomBar;

    /**
     * URL requested for the thumbnail by the latest updateThumbnailView call.
     */
    protected String _thumbnailURL;

    protected HighlightViewDTO _dto;
    /**
     * Set by updateModel and checked in onMeasure. It stays true once set, so every later measure
     * pass with a positive width calls updateUI again.
     */
    protected boolean _needToUpdate = false;

    /**
     * Width from the last onMeasure, used as the pixel width of the requested background image.
     */
    protected int _width;
    /**
     * Outer container that should stop stealing touches from the description scroll. While it is
     * null, the description gets no such protection.
     */
    protected ViewGroup _rootView;

    public DetailHighlightBanner(Context context) {
        super(context);
        buildUI();
    }

    public DetailHighlightBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildUI();
    }

    public DetailHighlightBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildUI();
    }

    /**
     * Runs from every constructor, so the overridable isBackgroundBlackOverlay and
     * isBackgroundBlured are called before any subclass fields are initialized. Inflation must
     * come first, or the findViewById calls return null.
     */
    protected void buildUI() {

        inflateLayout();

        _backgroundDraweeView = (PostProcessorCacheDraweeView) findViewById(R.id.storekit_detail_highlight_back);
        _thumbnailDraweeView = (CacheSimpleDraweeView) findViewById(R.id.storekit_detail_highlight_thumbnail);
        _highlightDescTextView = (TextView) findViewById(R.id.storekit_detail_highlight_description);
        _highlightTitleTextView = (TextView) findViewById(R.id.storekit_detail_highlight_title);
        _descScrollView = (ScrollView) findViewById(R.id.storekit_detail_highlight_description_scroll);
        _descBottomBar = findViewById(R.id.storekit_detail_highlight_description_bottom_bar);
        _titleBottomBar = findViewById(R.id.storekit_detail_highlight_title_bottom_bar);

        // The placeholder is center-cropped so it fills the background area just as the loaded
        // image would.
        _backgroundDraweeView.getHierarchy().setPlaceholderImage(
                new ScaleTypeDrawable(StoreKitApplication.getInstance().getBannerPlaceHolderView(getContext()), ScalingUtils.ScaleType.CENTER_CROP));

        // SRC_ATOP with a translucent black darkens every pixel of the image.
        if (isBackgroundBlackOverlay())
            _backgroundDraweeView.setColorFilter(getResources().getColor(R.color.black_translucent), PorterDuff.Mode.SRC_ATOP);

        // The postprocessor is chosen once here, so a later change in what isBackgroundBlured
        // returns does not switch it.
        initializeBackgroundBlur();

        _descScrollView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // We want the parent view scrollview not to intercept touch events.
                if (_rootView != null)
                    _rootView.requestDisallowInterceptTouchEvent(true);
                // Returning false leaves the event unconsumed, so the ScrollView still handles it
                // and scrolls.
                return false;
            }
        });
    }

    /**
     * A null model is ignored and the previous one stays shown. Images are not loaded here but
     * later, from onMeasure.
     */
    @Override
    public void updateModel(HighlightViewDTO data) {
        if (data != null) {
            _dto = data;
            if (!TextUtils.isEmpty(_dto.getTitle())) {
                _highlightTitleTextView.setText(_dto.getTitle());
                _titleBottomBar.setVisibility(VISIBLE);
            } else {
                // An empty title clears the text and hides the bar.
                _highlightTitleTextView.setText("");
                _titleBottomBar.setVisibility(GONE);
            }
            if (!TextUtils.isEmpty(_dto.getDescription())) {
                _highlightDescTextView.setText(_dto.getDescription());
                _descBottomBar.setVisibility(VISIBLE);
            } else {
                _highlightDescTextView.setText("");
                _descBottomBar.setVisibility(GONE);
            }

            // Transition names exist only from API 21. Using the highlight id lets a
            // shared-element transition match this thumbnail.
            if (Build.VERSION.SDK_INT >= 21)
                _thumbnailDraweeView.setTransitionName(_dto.getId());

            RelativeLayout.LayoutParams params;

            // A DTO height of 400 gives a background 400 px tall. Zero or a negative height falls
            // back to the banner height dimension.
            if (_dto.getHeight() > 0) {
                params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, _dto.getHeight());
            } else {
                params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen
                        .storekit_detailview_title_banner_height));
            }

            // The flag is raised before setLayoutParams requests a new layout, so the onMeasure
            // that follows loads the images.
            _needToUpdate = true;
            _backgroundDraweeView.setLayoutParams(params);
        }
    }

    private void inflateLayout() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.storekit_detailview_highlight, this, true);
    }

    /**
     * Both paths build the Palette from sourceBitmap, the image before any blur, and each
     * registers its actions under its own name.
     */
    protected void initializeBackgroundBlur() {
        if (isBackgroundBlured()) {
            _backgroundDraweeView.init("_detailHighlightBannerViewBlurPostprocessor", new PostProcessorCacheDraweeView.PostProcessorAction() {

                @Override
                public CloseableReference<Bitmap> process(Bitmap sourceBitmap, PlatformBitmapFactory bitmapFactory) {
                    // Returns the blurred copy produced by StoreKitViewUtil from the source
                    // bitmap.
                    return StoreKitViewUtil.postProcessorActionBlur(getContext(), sourceBitmap, bitmapFactory);
                }

                @Override
                public void postProcess(Bitmap sourceBitmap, @Nullable Bitmap destBitmap) {
                    generatePaletteAndChangeTheme(sourceBitmap);
                }

                @Override
                public Bitmap postProcessBeforeDisplay(Bitmap bitmap) {
                    return null;
                }
            });
        } else {
            _backgroundDraweeView.init("_detailHighlightBannerViewBasePostprocessor", new PostProcessorCacheDraweeView.PostProcessorAction() {
                @Override
                public CloseableReference<Bitmap> process(Bitmap sourceBitmap, PlatformBitmapFactory bitmapFactory) {
                    return null;
                }

                @Override
                public void postProcess(Bitmap sourceBitmap, @Nullable Bitmap destBitmap) {
                    generatePaletteAndChangeTheme(sourceBitmap);
                }

                @Override
                public Bitmap postProcessBeforeDisplay(Bitmap bitmap) {
                    return null;
                }
            });
        }
    }

    /**
     * Needs a model, since both helpers read _dto. Only onMeasure calls it.
     */
    protected void updateUI() {
        if (_dto != null) {
            updateBackgroundView();
            updateThumbnailView();
        }
    }

    /**
     * The DTO height is passed to the URL as it is, even when zero, unlike the layout height,
     * which falls back to a dimension. With no image ids, changeTheme(null) still runs, so the
     * theme is updated without a palette.
     */
    protected void updateBackgroundView() {
        if (_backgroundDraweeView != null) {
            List<String> ids = getBackgroundImageIdList();
            if (ids != null && !ids.isEmpty()) {
                String cacheURL = searchInURLCache(ids);
                // The blurred path uses a cached URL if one exists and builds a new URL only when
                // none is found. The other path passes both the cached URL and a freshly built
                // one.
                if (isBackgroundBlured()) {
                    if (cacheURL == null) {
                        cacheURL = getBackgroundImageURL(_width, _dto.getHeight(), ids);
                    }
                    _backgroundDraweeView.setImageUrl(cacheURL);
                } else {
                    String imageURL = getBackgroundImageURL(_width, _dto.getHeight(), ids);
                    _backgroundDraweeView.setImageUrl(cacheURL, imageURL);
                }
            } else {
                changeTheme(null);
            }
        }
    }

    /**
     * With no front image list, the thumbnail is hidden. Integer.MAX_VALUE is passed as the width
     * for both the cache lookup and the URL, so only the DTO height is fixed.
     */
    protected void updateThumbnailView() {
        if (_thumbnailDraweeView != null) {
            if (_dto.getFrontImageIdsList() != null) {
                String cacheURL = CoverManager.getInstance(getContext()).getImageURLFromCache(new Point(Integer.MAX_VALUE,
                        _dto.getHeight()), _dto.getFrontImageIdsList(), null);

                _thumbnailURL = getImageURL(Integer.MAX_VALUE, _dto.getHeight(), _dto.getFrontImageIdsList());
                _thumbnailDraweeView.setImageUrl(cacheURL, _thumbnailURL);
            } else {
                _thumbnailDraweeView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Looks up the cache with a 0 by 0 size.
     */
    protected String searchInURLCache(List<String> backgroundImageList) {
        return searchInURLCache(backgroundImageList, 0, 0);
    }

    /**
     * The first id in list order with a cached URL wins. For ids [a, b], where only b is cached,
     * b's URL is returned; an empty list or no hit gives null.
     */
    protected String searchInURLCache(List<String> backgroundImageList, int width, int height) {
        String result = null;
        for (String key : backgroundImageList) {
            result = CoverManager.getInstance(getContext()).getImageURLFromCache(new Point(width, height), key, null);
            if (result != null) {
                break;
            }
        }
        return result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width is read after super.onMeasure, so it holds this pass's measured value.
        _width = getMeasuredWidth();

        if (_needToUpdate && _width > 0)
            updateUI();
    }

    /**
     * Default hook; subclasses return false to load the background without blur.
     */
    public boolean isBackgroundBlured() {
        return true;
    }

    /**
     * Default hook; subclasses return false to skip the translucent black filter.
     */
    public boolean isBackgroundBlackOverlay() {
        return true;
    }

    /**
     * Palette.generate with a listener works off the main thread and delivers onGenerated on the
     * main thread. When palettes are disabled, the theme is left unchanged.
     */
    protected void generatePaletteAndChangeTheme(Bitmap bitmap) {
        if (isPaletteEnabled())
            Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                @Override
                public void onGenerated(Palette palette) {
                    changeTheme(palette);
                }
            });
    }

    /**
     * Does nothing unless the context implements the palette interface. The scroll edge color is
     * the palette's dark color, with the app's primary dark color as the default.
     */
    protected void changeTheme(@Nullable Palette palette) {
        if (getContext() instanceof StoreKitPalette.StoreKitPaletteInterface) {
            StoreKitPalette.StoreKitPaletteInterface paletteManagerInterface = (StoreKitPalette.StoreKitPaletteInterface) getContext();
            StoreKitViewUtil.changeTheme(getContext(), palette);
            if (_descScrollView != null) {
                // We change edge management from scroll
                EdgeUtil.changeEdgeEffect(getContext(), _descScrollView, paletteManagerInterface.getStoreKitPalette().getDarkColor(getResources
                        ().getColor(R.color.app_solid_primary_dark_color)));
            }
        }
    }

    public boolean isPaletteEnabled() {
        return getContext().getResources().getBoolean(R.bool.app_is_palette_enable);
    }

    /**
     * Thumbnail URLs use the FILL operation and no image format.
     */
    protected String getImageURL(int pixelWidth, int pixelHeight, List<String> imageIds) {
        return CoverManager.getInstance(getContext()).getImageURL(new Point(pixelWidth, pixelHeight), imageIds, null, ConnectionHelper
                .KyashuOperation.FILL);
    }

    /**
     * Same as getImageURL, but it also asks for JPG format.
     */
    protected String getBackgroundImageURL(int pixelWidth, int pixelHeight, List<String> imageIds) {
        return CoverManager.getInstance(getContext()).getImageURL(new Point(pixelWidth, pixelHeight), imageIds, null, ConnectionHelper.KyashuImageFormat.JPG,
                ConnectionHelper.KyashuOperation.FILL);
    }

    protected List<String> getBackgroundImageIdList() {
        // The back list must not be null. An empty back list falls back to the front image ids.
        return _dto.getBackImageIdsList().isEmpty() ? _dto.getFrontImageIdsList() : _dto.getBackImageIdsList();
    }

    /**
     * Asks CoverManager to remove the entries for these images at the given size.
     */
    protected void removeImageURL(int pixelWidth, int pixelHeight, List<String> imageUrls) {
        CoverManager.getInstance(getContext()).removeImageURL(new Point(pixelWidth, pixelHeight), imageUrls, null);
    }


    /**
     * Must be set before the user touches the description for the touch listener to protect its
     * scrolling.
     */
    public void setRootView(ViewGroup rootView) {
        this._rootView = rootView;
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
