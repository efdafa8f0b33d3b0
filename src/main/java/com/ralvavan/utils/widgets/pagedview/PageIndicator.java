/*
 * Draws a centered row of dots for paged content, using one drawable for every dot. The setters
 * store the drawable, the count or the active index and ask for a redraw, and for a new layout
 * only when the size can change. Nothing takes space or is drawn until both a drawable and a
 * positive count are set.
 */
package com.ralvavan.utils.widgets.pagedview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.ralvavan.framework.utils.view.Pixels;

/**
 * A row of dots, one per page, centered in the view; the active one is drawn in the selected
 * state of the dot drawable.
 */
public class PageIndicator extends View {

    private static final int[] STATE_SELECTED = {android.R.attr.state_selected};
    private static final int[] STATE_DEFAULT = {};

    private Drawable _dotDrawable;
    private int _dotCount;
    private int _activeDot;

    public PageIndicator(Context context) {
        super(context);
    }

    public void setDotDrawable(Drawable dotDrawable) {
        _dotDrawable = dotDrawable;
        requestLayout();
        invalidate();
    }

    public void setDotCount(int dotCount) {
        _dotCount = dotCount;
        requestLayout();
        invalidate();
    }

    public void setActiveDot(int activeDot) {
        _activeDot = activeDot;
        invalidate();
    }

    /**
     * Falls back to 8 dips when the drawable reports no intrinsic size.
     */
    private int dotWidth() {
        return _dotDrawable.getIntrinsicWidth() > 0 ? _dotDrawable.getIntrinsicWidth() : Pixels.convertDipsToPixels(8);
    }

    private int dotHeight() {
        return _dotDrawable.getIntrinsicHeight() > 0 ? _dotDrawable.getIntrinsicHeight() : Pixels.convertDipsToPixels(8);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getPaddingLeft() + getPaddingRight();
        int height = getPaddingTop() + getPaddingBottom();
        if (_dotDrawable != null && _dotCount > 0) {
            // Leaves a one-dot gap between dots: 3 dots of 8 px take 3 * 16 - 8 = 40 px.
            width += _dotCount * dotWidth() * 2 - dotWidth();
            height += dotHeight();
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (_dotDrawable == null || _dotCount <= 0) {
            return;
        }
        // With a 100 px inner width and 40 px of dots, the row starts 30 px in, so the spare width
        // is split evenly on both sides.
        int dotWidth = dotWidth();
        int dotHeight = dotHeight();
        // Dots are one dot width apart.
        int left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - (_dotCount * dotWidth * 2 - dotWidth)) / 2;
        int top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - dotHeight) / 2;
        for (int i = 0; i < _dotCount; i++) {
            // The state is set on every dot because one drawable is shared; an active index
            // outside 0 to count-1 leaves all dots unselected.
            _dotDrawable.setState(i == _activeDot ? STATE_SELECTED : STATE_DEFAULT);
            _dotDrawable.setBounds(left, top, left + dotWidth, top + dotHeight);
            _dotDrawable.draw(canvas);
            left += dotWidth * 2;
        }
    }
}
