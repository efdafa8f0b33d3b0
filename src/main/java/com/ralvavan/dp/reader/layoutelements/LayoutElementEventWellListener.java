package com.ralvavan.dp.reader.layoutelements;

import android.view.MotionEvent;

import com.ralvavan.dp.reader.model.Constants;

/**
 * Takes the touch gestures of an element T from the engine's event well.
 */
public interface LayoutElementEventWellListener<T> {
    boolean isContainsGesture(Constants.Point screenPoint);

    /**
     * A touch of a gesture (screen coordinates in getRawX/getRawY); true when it is taken.
     */
    boolean onTouchEvent(MotionEvent event);
}
