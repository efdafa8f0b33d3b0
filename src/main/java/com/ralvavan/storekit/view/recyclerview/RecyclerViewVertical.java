/*
 * Decides, for each gesture, whether the vertical list may take a drag from the row under the
 * finger. On the down event it stores the touch point and asks that row whether it scrolls
 * sideways. On later moves over such a row, it declines to intercept while the horizontal distance
 * from the stored point exceeds the vertical one. Every other case goes to RecyclerView's own
 * interception.
 */
package com.ralvavan.storekit.view.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical list that leaves a mostly horizontal drag to the row under the finger when that row
 * scrolls horizontally (a HorizontalScrollableElementInterface answering true).
 */
public class RecyclerViewVertical extends RecyclerView {

    /**
     * A row of the vertical list that scrolls sideways.
     */
    public interface HorizontalScrollableElementInterface {

        boolean isElementHorizontallyScrollable();
    }

    private float _downX;
    private float _downY;
    private boolean _isRowHorizontallyScrollable;

    public RecyclerViewVertical(Context context) {
        super(context);
    }

    public RecyclerViewVertical(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewVertical(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            _downX = event.getX();
            _downY = event.getY();
            View row = findChildViewUnder(event.getX(), event.getY());
            _isRowHorizontallyScrollable = row instanceof HorizontalScrollableElementInterface
                    && ((HorizontalScrollableElementInterface) row).isElementHorizontallyScrollable();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && _isRowHorizontallyScrollable
                && Math.abs(event.getX() - _downX) > Math.abs(event.getY() - _downY)) {
            // The check runs on every move, so a drag that later becomes more vertical can still
            // be taken by the list.
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }
}
