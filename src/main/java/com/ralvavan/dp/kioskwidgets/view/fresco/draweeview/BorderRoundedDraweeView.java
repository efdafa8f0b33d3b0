/*
 * Draws an outline around the part of a Fresco drawee view that the image actually covers, on top
 * of the normal drawing. The outline appears only when the image's bounds differ from the
 * drawable's, so an image that fills the whole drawable gets no border.
 */
package com.ralvavan.dp.kioskwidgets.view.fresco.draweeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.ralvavan.dp.kioskwidgets.R;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.transition.TransformDraweeView;
import com.facebook.drawee.generic.GenericDraweeHierarchy;

public class BorderRoundedDraweeView extends TransformDraweeView {

    protected Paint _borderLinePaint;
    protected RectF _imageBounds = new RectF();

    public BorderRoundedDraweeView(Context context) {
        super(context);
        initPaint();
    }

    public BorderRoundedDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public BorderRoundedDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    public BorderRoundedDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
        initPaint();
    }

    /**
     * A stroke style with the default width draws a hairline outline rather than a filled box. The
     * color comes from a resource, and setBorderColor can replace it later.
     */
    public void initPaint() {
        _borderLinePaint = new Paint();
        _borderLinePaint.setColor(getContext().getResources().getColor(R.color.rounded_draweeview_color));
        _borderLinePaint.setStyle(Paint.Style.STROKE);
    }


    public void setBorderColor(int color) {
        this._borderLinePaint.setColor(color);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        getHierarchy().getActualImageBounds(_imageBounds);

        if(!_imageBounds.equals(getDrawable().getBounds())) {
            // Image bounds are measured inside the drawable, so they are shifted by the padding to
            // land in view coordinates.
            _imageBounds.offset(getPaddingLeft(), getPaddingTop());

            // Snap the right edge to a whole pixel, and extend it by one pixel
            // when it matches the drawable's right bound.
            _imageBounds.right = Math.round(_imageBounds.right);
            // For example, a right edge of 199.6 rounds to 200, and if the drawable's right bound
            // is also 200 the border is drawn out to 201.
            if (_imageBounds.right == getDrawable().getBounds().right) {
                _imageBounds.right += 1;
            }

            canvas.drawRect(_imageBounds, _borderLinePaint);
        }
    }
}
