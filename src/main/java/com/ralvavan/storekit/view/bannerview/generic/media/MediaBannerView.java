/*
 * Shows one store banner in one of three child views, each created on first need and then kept: a
 * web view, a video view, or an image view with an optional parallax layer over it. updateModel
 * picks the kind from the model's interfaces and type. It hides every other child through
 * showOnly, then passes the model to the chosen view or loads the image ids sized to the screen
 * width and the element height. animateItemInRecyclerView shifts the parallax layer by where the
 * banner sits in the list. A tap reaches onClick only from the image view.
 */
package com.ralvavan.storekit.view.bannerview.generic.media;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.kioskwidgets.utils.CoverManager;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.CacheSimpleDraweeView;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.entity.enums.StoreElementRender;
import com.ralvavan.storekit.entity.enums.StoreElementType;
import com.ralvavan.storekit.entity.interfaces.StoreElementBannerInterface;
import com.ralvavan.storekit.entity.interfaces.StoreElementMediaBannerInterface;
import com.ralvavan.storekit.entity.interfaces.StoreElementVideoBannerInterface;
import com.ralvavan.storekit.view.AbsStoreElementView;
import com.ralvavan.storekit.view.bannerview.generic.media.htmlweb.WebCellViewBanner;
import com.ralvavan.storekit.view.bannerview.generic.media.video.VideoCellViewBanner;

import java.util.List;

/**
 * Banner element: a web page (HTML_WEB), a video (VIDEO) or else an image made of the element's
 * images, with its parallax images moving over it while the store list scrolls. A tap on an image
 * banner opens the detail of the issue, title, category or store model it references.
 */
public class MediaBannerView<T extends StoreElementBannerInterface> extends AbsStoreElementView<T> implements View.OnClickListener {

    /** Part of the banner height the parallax images travel over the whole list height */
    private static final float PARALLAX_FACTOR = 0.5f;

    /**
     * Each view stays null until its getter first creates it and adds it as a child, and is reused
     * by later updateModel calls.
     */
    protected CacheSimpleDraweeView _imageView;
    protected CacheSimpleDraweeView _parallaxView;
    protected WebCellViewBanner _webView;
    protected VideoCellViewBanner _videoView;

    public MediaBannerView(Context context) {
        super(context);
    }

    @Override
    public int getType() {
        return StoreElementRender.Banner.getTypeCode();
    }

    @Override
    public void updateModel(T model) {
        super.updateModel(model);
        // A VIDEO-typed model that lacks the video interface falls through to the image branch;
        // video is tested first, so it wins over web.
        boolean isVideo = model instanceof StoreElementVideoBannerInterface && StoreElementType.VIDEO == model.getType();
        boolean isWeb = !isVideo && model instanceof StoreElementMediaBannerInterface && StoreElementType.HTML_WEB == model.getType();

        // The getter runs before the branches below, so the field each branch uses is no longer
        // null; showOnly also sets the parallax view GONE because it is never the chosen view.
        showOnly(isVideo ? getVideoView() : isWeb ? getWebView() : getImageView());
        if (isVideo) {
            _videoView.updateModel((StoreElementVideoBannerInterface) model);
        } else if (isWeb) {
            _webView.updateModel((StoreElementMediaBannerInterface) model);
        } else {
            setImage(_imageView, model.getImageIdList());
            if (model.hasParallax()) {
                setImage(getParallaxView(), model.getParallaxElementIdList());
                // Needed because showOnly has just hidden the parallax view.
                _parallaxView.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Shows or hides the video of a video banner; a hidden video does not play.
     */
    public void setVideoViewVisible(boolean visible) {
        // Before the first updateModel, or for a banner that is not a video, this does nothing.
        if (_videoView != null && _storeElement != null && StoreElementType.VIDEO == _storeElement.getType()) {
            _videoView.setVisibility(visible ? VISIBLE : INVISIBLE);
        }
    }

    /**
     * Only the given child ends VISIBLE; every other child becomes GONE, not INVISIBLE, so it
     * takes no space.
     */
    private void showOnly(View view) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(getChildAt(i) == view ? VISIBLE : GONE);
        }
    }

    /**
     * The requested size is the full display width in pixels by the element's height; CoverManager
     * supplies two URLs for it, one from its cache and one through the FILL operation.
     */
    private void setImage(CacheSimpleDraweeView draweeView, List<String> imageIds) {
        if (imageIds == null || imageIds.isEmpty()) {
            draweeView.setVisibility(GONE);
            return;
        }
        Point size = new Point(getResources().getDisplayMetrics().widthPixels, _storeElement.getHeight());
        CoverManager coverManager = CoverManager.getInstance(getContext());
        draweeView.setImageUrl(coverManager.getImageURLFromCache(size, imageIds, null),
                coverManager.getImageURL(size, imageIds, null, ConnectionHelper.KyashuOperation.FILL));
    }

    /**
     * Children draw in the order they are added; the image view is always created (in showOnly)
     * before the parallax view, so the parallax draws above it.
     */
    private CacheSimpleDraweeView newDraweeView() {
        CacheSimpleDraweeView draweeView = new CacheSimpleDraweeView(getContext());
        addView(draweeView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return draweeView;
    }

    private View getImageView() {
        if (_imageView == null) {
            _imageView = newDraweeView();
            // Only the image view gets the placeholder and the click listener, so web and video
            // banners never reach onClick.
            _imageView.getHierarchy().setPlaceholderImage(StoreKitApplication.getInstance().getBannerPlaceHolderView(getContext()));
            _imageView.setOnClickListener(this);
        }
        return _imageView;
    }

    private CacheSimpleDraweeView getParallaxView() {
        if (_parallaxView == null) {
            _parallaxView = newDraweeView();
        }
        return _parallaxView;
    }

    private View getWebView() {
        if (_webView == null) {
            _webView = new WebCellViewBanner(getContext());
            addView(_webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return _webView;
    }

    private View getVideoView() {
        if (_videoView == null) {
            _videoView = new VideoCellViewBanner(getContext());
            addView(_videoView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return _videoView;
    }

    @Override
    public void onClick(View v) {
        StoreElementType type = _storeElement.getType();
        if (!TextUtils.isEmpty(_storeElement.getReference()) && (StoreElementType.ISSUE == type || StoreElementType.TITLE == type
                || StoreElementType.CATEGORY == type || StoreElementType.STORE_MODEL == type)) {
            startDetailActivity();
        }
    }

    @Override
    public boolean isElementHorizontallyScrollable() {
        return false;
    }

    /**
     * The parallax images move up while the banner goes up the list: centred when the banner is
     * in the middle of the list.
     */
    @Override
    public void animateItemInRecyclerView(int recyclerViewHeight, int dx, int dy) {
        if (_parallaxView != null && _parallaxView.getVisibility() == VISIBLE && recyclerViewHeight > 0) {
            // Example: list 1000 px, banner top 700, height 200: centre 800 gives 0.8 - 0.5 = 0.3,
            // so 0.3 * 200 * 0.5 = 30 px down; at top 0 the result is -40 px. The shift stays
            // within a quarter of the banner height while the centre is inside the list.
            float position = (getTop() + getHeight() / 2f) / recyclerViewHeight - 0.5f;
            _parallaxView.setTranslationY(position * getHeight() * PARALLAX_FACTOR);
        }
    }
}
