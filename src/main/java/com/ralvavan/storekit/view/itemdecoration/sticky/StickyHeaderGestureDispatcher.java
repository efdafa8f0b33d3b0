package com.ralvavan.storekit.view.itemdecoration.sticky;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Lets a vertical drag that starts on a pinned header scroll the list under it. Taps and sideways
 * drags stay with the header. Once a drag is vertical, the gesture (from its first touch) is sent
 * to the view to intercept, in that view's coordinates.
 */
public class StickyHeaderGestureDispatcher {

    private ViewGroup _viewToIntercept;
    private MotionEvent _downEvent;
    private boolean _isDispatching;

    public void setViewToIntercept(ViewGroup viewToIntercept) {
        _viewToIntercept = viewToIntercept;
    }

    /**
     * @return true once the gesture goes to the view to intercept, so the header's children stop
     * receiving it
     */
    public boolean onInterceptTouchEvent(View view, MotionEvent event) {
        return track(view, event);
    }

    /**
     * @return true when the event was used: the gesture goes to the view to intercept, or it starts
     * on a header that does not take clicks (so the next events still come here)
     */
    public boolean onTouch(View view, MotionEvent event) {
        return track(view, event) || (event.getActionMasked() == MotionEvent.ACTION_DOWN && !view.isClickable());
    }

    private boolean track(View view, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            if (_downEvent != null) {
                _downEvent.recycle();
            }
            _downEvent = MotionEvent.obtain(event);
            _isDispatching = false;
        } else if (!_isDispatching && action == MotionEvent.ACTION_MOVE && _viewToIntercept != null && _downEvent != null) {
            float dy = Math.abs(event.getY() - _downEvent.getY());
            if (dy > ViewConfiguration.get(view.getContext()).getScaledTouchSlop() && dy > Math.abs(event.getX() - _downEvent.getX())) {
                _isDispatching = true;
                dispatch(view, _downEvent);
            }
        }
        if (_isDispatching) {
            dispatch(view, event);
        }
        return _isDispatching;
    }

    private void dispatch(View view, MotionEvent event) {
        int[] from = new int[2];
        int[] to = new int[2];
        view.getLocationOnScreen(from);
        _viewToIntercept.getLocationOnScreen(to);
        MotionEvent copy = MotionEvent.obtain(event);
        copy.offsetLocation(from[0] - to[0], from[1] - to[1]);
        _viewToIntercept.dispatchTouchEvent(copy);
        copy.recycle();
    }
}
