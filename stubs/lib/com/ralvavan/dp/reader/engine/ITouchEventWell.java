// Stand-in for the reader engine's gesture receiver: a gesture on the pages begins, scrolls (distances as GestureDetector gives them), flings and ends.
package com.ralvavan.dp.reader.engine;

import android.view.MotionEvent;

import com.ralvavan.dp.reader.model.Constants;

public interface ITouchEventWell {

    enum GestureType { ScrollHorizontal, ScrollVertical }

    enum GestureDirection { Left, Right, Up, Down }

    enum GestureReturn { Handled, NotHandled }

    /** true when this receiver takes the gesture */
    boolean beginGesture(GestureType type, GestureDirection direction, Constants.Point point);

    boolean endGesture(GestureType type, GestureDirection direction);

    GestureReturn scrollHorizontal(MotionEvent event, float x);

    GestureReturn scrollVertical(MotionEvent event, float y);

    boolean fling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
}
