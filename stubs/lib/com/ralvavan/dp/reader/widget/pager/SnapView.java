// Stand-in for the reader engine's snap view: five virtual screens at rest on screen 2; a scroll past its threshold (pixels) or a fling along its orientation snaps it one screen over and tells its listener. The float argument (drag resistance) is not used.
package com.ralvavan.dp.reader.widget.pager;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.model.Constants;

public class SnapView extends LinearLayout implements ITouchEventWell {

    public interface OnScreenSwitchListener {
        void onScreenSwitched(SnapView snapView, int screen, int previousScreen);

        void onSwitchStart(SnapView snapView, int screen);

        void onSwitchCanceled(SnapView snapView, int screen);
    }

    private final int _threshold;
    private OnScreenSwitchListener _listener;
    private int _currentScreen = 2;
    private float _delta;

    public SnapView(Context context, int threshold, float resistance) {
        super(context);
        _threshold = threshold;
    }

    public SnapView(Context context, PagerLayout content, int threshold, float resistance) {
        this(context, threshold, resistance);
        addView(content);
    }

    public void setOnScreenSwitchListener(OnScreenSwitchListener listener) {
        _listener = listener;
    }

    public int getCurrentScreen() {
        return _currentScreen;
    }

    @Override
    public boolean beginGesture(GestureType type, GestureDirection direction, Constants.Point point) {
        _delta = 0;
        boolean along = (type == GestureType.ScrollHorizontal) == (getOrientation() == HORIZONTAL);
        if (along && _listener != null) {
            _listener.onSwitchStart(this, _currentScreen);
        }
        return along;
    }

    @Override
    public GestureReturn scrollHorizontal(MotionEvent event, float x) {
        _delta += x;
        return GestureReturn.Handled;
    }

    @Override
    public GestureReturn scrollVertical(MotionEvent event, float y) {
        _delta += y;
        return GestureReturn.Handled;
    }

    @Override
    public boolean endGesture(GestureType type, GestureDirection direction) {
        if (Math.abs(_delta) < _threshold) {
            if (_listener != null) {
                _listener.onSwitchCanceled(this, _currentScreen);
            }
            return false;
        }
        snapToScreen(_currentScreen + (_delta > 0 ? 1 : -1));
        return true;
    }

    @Override
    public boolean fling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        float velocity = getOrientation() == HORIZONTAL ? velocityX : velocityY;
        if (velocity != 0) {
            snapToScreen(_currentScreen + (velocity < 0 ? 1 : -1));
        }
        return velocity != 0;
    }

    public void snapToScreen(int screen) {
        int previous = _currentScreen;
        _currentScreen = Math.max(0, Math.min(4, screen));
        if (_currentScreen != previous && _listener != null) {
            _listener.onScreenSwitched(this, _currentScreen, previous);
        }
    }
}
