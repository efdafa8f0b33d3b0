/*
 * Displays one preview picture sized to the height its parent gives it, with a width that follows
 * the image's aspect ratio. updateModel stores the preview ID and flags a pending load. The next
 * onMeasure reads the measured height and only then requests the image, so the URL is chosen for a
 * known height. When the final image arrives, the controller listener computes the matching width
 * and measures the cover and this view again. Taps go to an optional OnPreviewItemClickListener,
 * and the cover's transition name is the preview ID.
 */
package com.ralvavan.afdptemplatenextgen.detail.issue;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Animatable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.dp.kioskwidgets.model.utils.CoverURL;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.BorderRoundedDraweeView;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.view.generic.StoreKitGenericItemInterface;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.image.ImageInfo;

public class IssueDetailPreviewView extends FrameLayout implements StoreKitGenericItemInterface<String>, View.OnClickListener {

    private BorderRoundedDraweeView _cover;
    private ControllerListener<ImageInfo> _controllerListener;
    private String _data;
    /**
     * The measured height captured in onMeasure. It is used both to request the image size and to
     * scale the width once the image is known.
     */
    private int _targetHeight;
    /**
     * Set by updateModel and cleared by the next onMeasure, so each new model triggers one cover
     * request.
     */
    private boolean _needUpdate;
    private OnPreviewItemClickListener _onPreviewItemClickListener;

    public void setOnPreviewItemClickListener(OnPreviewItemClickListener onPreviewItemClickListener) {
        this._onPreviewItemClickListener = onPreviewItemClickListener;
    }

    public IssueDetailPreviewView(Context context) {
        this(context, null);
    }

    public IssueDetailPreviewView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public IssueDetailPreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildUI();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public IssueDetailPreviewView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        buildUI();
    }

    public String getPreviewId() {
        return _data;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The cover is loaded once the height of the view is known
        if (_needUpdate) {
            // The flag is cleared before loading so that later measure passes, including the one
            // forced by onFinalImageSet, do not reload the image.
            _needUpdate = false;
            _targetHeight = getMeasuredHeight();
            updateCover();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    private void buildUI() {
        LayoutInflater.from(getContext()).inflate(R.layout.issue_detail_preview_item_view, this, true);

        _cover = (BorderRoundedDraweeView) findViewById(R.id.picture);
        // The placeholder is center-cropped and shows until the image loads.
        _cover.getHierarchy().setPlaceholderImage(new ScaleTypeDrawable(StoreKitApplication.getInstance().getItemPlaceHolderView(), ScalingUtils.ScaleType.CENTER_CROP));
        // A WRAP_CONTENT width lets each cell take the width computed from its image, and a
        // MATCH_PARENT height takes the strip's height.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        createCoverControllerListener();
        setOnClickListener(this);
    }

    @Override
    public void updateModel(String data) {
        _data = data;
        _needUpdate = true;
        // requestLayout makes onMeasure run again, so the pending cover load happens even if the
        // view was already measured.
        requestLayout();
        setupTransition();
    }

    private void updateCover() {
        Point coverSize = new Point(-1, _targetHeight);
        CoverURL coverURL = IssueKioskUtils.getIssuePreviewUrlsCachedAndNotCached(getContext(), _data, coverSize);
        _cover.setControllerListener(_controllerListener);
        // Both URLs from CoverURL go to the drawee view: the cached one and the one requested at
        // the measured height.
        _cover.setImageUrl(coverURL.getCachedURL(), coverURL.getRequestedURL());
    }

    private void createCoverControllerListener() {
        _controllerListener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                // Resize the cover to the image ratio at the target height
                int w = imageInfo.getWidth();
                int h = imageInfo.getHeight();
                // Example: a 600×800 image at a 400 px target height gives 600 / 800 × 400 = 300
                // px of width. The float result is truncated to an int.
                float width = (float) w / (float) h * _targetHeight;
                int targetWidth = (int) width;
                _cover.getLayoutParams().width = targetWidth;
                _cover.getLayoutParams().height = LayoutParams.MATCH_PARENT;

                int spec1 = MeasureSpec.makeMeasureSpec(targetWidth, MeasureSpec.EXACTLY);
                int spec2 = MeasureSpec.makeMeasureSpec(_targetHeight, MeasureSpec.EXACTLY);
                _cover.measure(spec1, spec2);
                // This view is measured with the same exact specs and then lays itself out again,
                // so the row picks up the new cell width.
                measure(spec1, spec2);
                requestLayout();
            }

            @Override
            public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                super.onIntermediateImageSet(id, imageInfo);
            }
        };
    }

    private void setupTransition() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The preview ID doubles as the transition name that IssueDetailPreviewListView passes
            // to makeSceneTransitionAnimation.
            _cover.setTransitionName(_data);
        }
    }

    @Override
    public void onClick(View v) {
        if (_onPreviewItemClickListener != null) {
            _onPreviewItemClickListener.onPreviewItemClick(IssueDetailPreviewView.this);
        }
    }

    public void onViewRecycled() {
        // Once the listener is cleared, taps are ignored until setOnPreviewItemClickListener is
        // called again.
        _onPreviewItemClickListener = null;
    }

    public interface OnPreviewItemClickListener {
        void onPreviewItemClick(IssueDetailPreviewView cellView);
    }

}
