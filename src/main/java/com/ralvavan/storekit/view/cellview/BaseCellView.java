/*
 * Lays out a card cell with a cover image above a title and subtitle, sized from a data object's
 * aspect ratio and maximum height. After inflation it finds its child views and lets subclasses
 * set up the text views. updateModel stores the data object and clears the cached image size. When
 * ratio and height are positive, it subtracts text, padding, elevation and margin heights from the
 * maximum height to get the cover height, then sizes the cover container and the card. The next
 * measure pass with a nonzero size records that size once and hands it to the subclass's
 * updateImage to load the cover.
 */
package com.ralvavan.storekit.view.cellview;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.CacheSimpleDraweeView;
import com.ralvavan.storekit.data.cellviewDTO.CellViewDTO;
import com.ralvavan.storekit.view.R;
import com.ralvavan.storekit.view.generic.StoreKitGenericItemInterface;

import java.text.SimpleDateFormat;

/**
 * Subclasses must implement updateImage, which receives the measured card size, and may override
 * initTextViewProperties, which runs once after the child views are found.
 */
public abstract class BaseCellView<T extends CellViewDTO> extends CardView implements StoreKitGenericItemInterface<T> {

    protected T _dto;
    /**
     * Stays null until the first nonempty measure after updateModel; once set, later measure
     * passes do not reload the image.
     */
    protected Point _imageDimens; //image width / height
    protected boolean _needUpdate;

    protected TextView _titleTextView;
    protected TextView _subtitleTextView;
    protected CacheSimpleDraweeView _coverAsyncImageView;
    protected FrameLayout _coverFrameLayout;
    protected LinearLayout _linearLayout;

    protected boolean _subtitleHidden;

    public BaseCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        _titleTextView = (TextView) findViewById(R.id.item_cell_view_tv);
        _subtitleTextView = (TextView) findViewById(R.id.item_subtitle_cell_view_tv);
        _coverFrameLayout = (FrameLayout) findViewById(R.id.item_cell_view_cover_container);
        _coverAsyncImageView = (CacheSimpleDraweeView) findViewById(R.id.item_cell_view_asyncimage);
        _linearLayout = (LinearLayout) findViewById(R.id.item_cell_view_linearlayout);

        // Runs after the lookups so overrides can already use the text views.
        initTextViewProperties();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int height = getMeasuredHeight();
        int width = getMeasuredWidth();

        // Only the first pass with a positive width or height triggers a load. A 300 x 0
        // measurement counts, while 0 x 0 waits for a later pass.
        if (_imageDimens == null && (height > 0 || width > 0)) {
            _imageDimens = new Point(width, height);
            updateImage(_imageDimens.x, _imageDimens.y);
        }
    }

    @Override
    public void updateModel(T dto) {

        _dto = dto;
        _needUpdate = true;
        // Cleared so the next measure pass reloads the image at the new size.
        _imageDimens = null;

        final float ratio = _dto.getRatio();
        int height = _dto.getMaxHeight(); //viewHeight for specific ratio
        // For example, ratio 0.75 and maximum height 400 give a width of 300.
        int width = Math.round(height * ratio); //viewWidth for specific ratio

        // A nonpositive ratio or height leaves the layout params untouched, though the model and
        // the cleared image size are still kept.
        if (ratio <= 0.f || height <= 0) {
            return;
        }

        //Processus of the coverLayout LayoutParams.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        // Measuring at the full-height width with unlimited height gives each text view's wrapped
        // height before the card is laid out.
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        _titleTextView.measure(widthMeasureSpec, heightMeasureSpec);
        _subtitleTextView.measure(widthMeasureSpec, heightMeasureSpec);

        // Only a VISIBLE view's height and vertical margins are subtracted, and its layout params
        // must be MarginLayoutParams or the cast throws.
        if (_titleTextView.getVisibility() == View.VISIBLE) {
            height -= (_titleTextView.getMeasuredHeight() + ((MarginLayoutParams)_titleTextView.getLayoutParams()).topMargin + ((MarginLayoutParams)_titleTextView.getLayoutParams()).bottomMargin);
        }

        if (_subtitleTextView.getVisibility() == View.VISIBLE) {
            height -= (_subtitleTextView.getMeasuredHeight() + ((MarginLayoutParams)_subtitleTextView.getLayoutParams()).topMargin + ((MarginLayoutParams)_subtitleTextView.getLayoutParams()).bottomMargin);
        }

        //See paddings and margin (from the cellView XML, CardView LayoutParams or superCell LayoutParams)
        height -= (_linearLayout.getPaddingBottom() + _linearLayout.getPaddingTop() + 2 * getCardElevation());

        // Margins are subtracted only once the card has layout params; padding and twice the card
        // elevation were already taken off.
        if (getLayoutParams() != null) {
            height -= (((MarginLayoutParams)getLayoutParams()).bottomMargin + ((MarginLayoutParams)getLayoutParams()).topMargin);
        }

        // Example: maximum height 400, title 40 plus 8 of margins, subtitle hidden, padding 16 and
        // elevation 4 leave 400 - 48 - 16 - 8 = 328, so ratio 0.75 gives width 246.
        width = Math.round(height * ratio);
        // The card keeps the full maximum height; only its width shrinks to the cover width.
        MarginLayoutParams layoutParams = new MarginLayoutParams(width, dto.getMaxHeight());

        // The cover container is optional in the layout, so its width is set only when it was
        // found.
        if (_coverFrameLayout != null) {
            _coverFrameLayout.getLayoutParams().width = width;
        }

        if (getLayoutParams() != null) {
            getLayoutParams().height = layoutParams.height;
            getLayoutParams().width = layoutParams.width;
        } else {
            // With no params yet, new ones are built carrying the computed width and height.
            setLayoutParams(new ViewGroup.LayoutParams(layoutParams));
        }
    }

    /**
     * Integer.MAX_VALUE counts as unset, so (0, 300) passes while (Integer.MAX_VALUE, 0) fails.
     */
    protected boolean checkImageDimension(int width, int height) {
        return (width > 0 && width != Integer.MAX_VALUE) || (height > 0 && height != Integer.MAX_VALUE);
    }

    protected abstract void updateImage(int width, int height);

    /**
     * Sets both the view's gravity inside its LinearLayout parent and its text gravity; the cast
     * requires that parent type.
     */
    protected void setTextViewAlignment(TextView textView, int alignemnt) {
        ((LinearLayout.LayoutParams)textView.getLayoutParams()).gravity = alignemnt;
        textView.setGravity(alignemnt);
    }

    protected void setTextViewHidden(TextView textView, boolean isHidden) {
        // GONE removes the view from layout, which is what updateModel's visibility checks account
        // for.
        textView.setVisibility(isHidden ? View.GONE : View.VISIBLE);
    }

    protected void initTextViewProperties() {}

    /**
     * Built on the first call and then reused by every cell.
     */
    public static SimpleDateFormat sDateFormat = null;
    public static SimpleDateFormat getDateFormat(Context context) {
        if (sDateFormat == null) {
            final String defaultFormat = context.getResources().getString(R.string.cell_date_format);
            try {
                // An empty resource string gives the default-locale pattern, and a pattern that
                // fails to parse falls back to the same default.
                sDateFormat = TextUtils.isEmpty(defaultFormat) ? new SimpleDateFormat() : new SimpleDateFormat(defaultFormat);
            } catch (Exception e) {
                e.printStackTrace();
                sDateFormat = new SimpleDateFormat();
            }
        }

        return sDateFormat;
    }
}
