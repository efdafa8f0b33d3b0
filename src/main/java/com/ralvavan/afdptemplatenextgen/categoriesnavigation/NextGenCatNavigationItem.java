/*
 * Shows a category row with the category's header image drawn behind its content. The image is
 * faded under a horizontal gradient of the app background color, with one-pixel primary-colored
 * lines along the top and bottom edges. init adds the image view at index 0, so it sits beneath
 * the inherited children. The image is requested at the row's size: on the first measure after a
 * category is set, or at once in updateModel when the view already has a size. _isPictureLoaded
 * stops later measure passes from loading the same picture again.
 */
package com.ralvavan.afdptemplatenextgen.categoriesnavigation;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskwidgets.utils.CoverManager;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.BorderRoundedDraweeView;
import com.ralvavan.storekit.view.navigation.category.CategoryNavigationItemView;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;

public class NextGenCatNavigationItem extends CategoryNavigationItemView {

    /**
     * Shared with the inner image view: its shader is rebuilt each time that view is measured, and
     * onDraw paints it over the whole image.
     */
    protected Paint _overlayPaint;
    /**
     * Primary-color paint used for the one-pixel top and bottom lines.
     */
    protected Paint _borderPaint;
    protected BorderRoundedDraweeView _backgroundDraweeView;
    /**
     * Set once onMeasure has started a load for the current category, and cleared by updateModel
     * so a new category can load again.
     */
    private boolean _isPictureLoaded;

    public NextGenCatNavigationItem(Context context) {
        super(context);
    }

    public NextGenCatNavigationItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NextGenCatNavigationItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NextGenCatNavigationItem(Context context, AttributeSet attrs,
                                    int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void init() {
        super.init();

        // Index 0 puts the image below the views added by super.init, so the row's own content
        // draws over it.
        addView(getBackgroundView(), 0);
    }

    /**
     * Creates both paints and a new image view and assigns them to the fields. It also hides the
     * inherited separator and clears the row background, so it is meant to run once, from init.
     */
    public View getBackgroundView() {
        _overlayPaint = new Paint();
        _borderPaint = new Paint();
        _borderPaint.setColor(getResources().getColor(R.color.app_solid_primary_color));
        _backgroundDraweeView = new BorderRoundedDraweeView(getContext()) {

            protected LinearGradient shader;
            protected int backgroundColor;

            @Override
            public void initPaint() {
                super.initPaint();
                // The gradient built in onMeasure is derived from this color.
                backgroundColor = getContext().getResources().getColor(R.color.app_solid_background);
            }

            @Override
            protected void onDraw(Canvas canvas) {
                // Draws the image, then the borders, then the overlay; drawPaint fills the whole
                // canvas, so the overlay also tints the border lines.
                super.onDraw(canvas);

                if (NextGenCatNavigationItem.this._borderPaint != null) {
                    // Top line covers pixel row 0 and the bottom line covers the last row, e.g.
                    // rows 0 and 99 for a height of 100.
                    canvas.drawRect(0, 0, getWidth(), 1, NextGenCatNavigationItem.this._borderPaint);
                    canvas.drawRect(0, getHeight() - 1, getWidth(), getHeight(), NextGenCatNavigationItem.this._borderPaint);
                }

                if (NextGenCatNavigationItem.this._overlayPaint != null) {
                    canvas.drawPaint(NextGenCatNavigationItem.this._overlayPaint);
                }
            }

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);

                // Runs left to right across the measured width: fully opaque background color at
                // x=0, alpha 230 at 55%, alpha 150 at the right edge, so more of the image shows
                // toward the right. For width 400 the stops fall at 0, 220 and 400; CLAMP keeps
                // the end colors beyond them.
                shader = new LinearGradient(0f, 0f, getMeasuredWidth(), 0f,
                    new int[]{backgroundColor, Color.argb(230, Color.red(backgroundColor), Color.green(backgroundColor), Color.blue(backgroundColor)), Color.argb(150, Color.red(backgroundColor), Color.green(backgroundColor), Color.blue(backgroundColor))},
                    new float[]{0f, 0.55f, 1f}, Shader.TileMode.CLAMP);
                // Writes into the outer row's paint, which onDraw above reads.
                NextGenCatNavigationItem.this._overlayPaint.setShader(shader);
            }
        };

        findViewById(R.id.category_navigation_separator).setVisibility(View.GONE);

        GenericDraweeHierarchyBuilder builder =
                new GenericDraweeHierarchyBuilder(getResources());
        // A transparent border keeps the rounded view's own border invisible, so only the
        // one-pixel lines show.
        _backgroundDraweeView.setBorderColor(Color.TRANSPARENT);
        // The image fades in over 300 ms; CENTER_CROP fills the row while keeping the aspect
        // ratio, cropping whatever overflows.
        GenericDraweeHierarchy hierarchy = builder
                .setFadeDuration(300)
                .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .build();
        _backgroundDraweeView.setHierarchy(hierarchy);

        // Fills the row in both directions so the image covers its whole area.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        _backgroundDraweeView.setLayoutParams(params);
        setBackgroundColor(Color.TRANSPARENT);

        return _backgroundDraweeView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Layout can measure a view several times; the flag limits this to one load per category,
        // and it stays off while no category is set.
        if (_currentCategory != null && !_isPictureLoaded) {
            _isPictureLoaded = true;
            loadPicture(getMeasuredWidth(), getMeasuredHeight());
        }
    }

    @Override
    public void updateModel(Category category) {
        super.updateModel(category);
        // Cleared so the next measure pass may load the new category's picture.
        _isPictureLoaded = false;
        // If onMeasure is already passed and picture not loaded.
        if (getHeight() > 0 || getWidth() > 0) {
            loadPicture(getWidth(), getHeight());
        }
    }

    private void loadPicture(int width, int height) {
        // A zero or negative size is passed on as MATCH_PARENT (-1) in that axis, e.g. width 0 and
        // height 120 give Point(-1, 120).
        Point point = new Point(width > 0 ? width : RelativeLayout.LayoutParams.MATCH_PARENT,
            height > 0 ? height : RelativeLayout.LayoutParams.MATCH_PARENT);

        // Builds two URLs for the same size and header images: one looked up in CoverManager's
        // cache and one built with the FILL operation. Both are handed to the image view.
        String cacheAlphaUrl = CoverManager.getInstance(getContext())
            .getImageURLFromCache(point, _currentCategory.getHeaderImagesIds(), null);
        String alphaImageURL = CoverManager.getInstance(getContext()).getImageURL(
            point, _currentCategory.getHeaderImagesIds(), null,
            ConnectionHelper.KyashuOperation.FILL);

        _backgroundDraweeView.setImageUrl(cacheAlphaUrl, alphaImageURL);
    }


}
