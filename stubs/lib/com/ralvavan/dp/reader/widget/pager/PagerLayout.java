// Stand-in for the reader engine's pager: shows one of its child screens at a time and tells its listeners when another one is asked for.
package com.ralvavan.dp.reader.widget.pager;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.ralvavan.dp.reader.engine.ITouchEventWell;

import java.util.ArrayList;
import java.util.List;

public class PagerLayout extends LinearLayout {

    public interface OnScreenSwitchListener {
        void onScreenSwitched(PagerLayout pagerLayout, int screen, ITouchEventWell eventWell);

        void onScreenBeginSwitching(PagerLayout pagerLayout, int screen, ITouchEventWell eventWell);

        void onScreenReturnToCurrent(PagerLayout pagerLayout, int screen, ITouchEventWell eventWell);

        boolean onScreenScrolled(PagerLayout pagerLayout, int screen, ITouchEventWell eventWell, float deltaX);

        boolean onScreenFlinged(float velocityX, float velocityY);

        void onHorizontalScrollFinished();
    }

    private final List<OnScreenSwitchListener> _listeners = new ArrayList<>();
    private final Scroller _scroller;
    private int _currentScreen;

    public PagerLayout(Context context) {
        super(context);
        _scroller = new Scroller(context);
    }

    /** The stand-in handles no touch itself: its event well does. */
    public void setActivatedDefaultTouchEvent(boolean activated) {
    }

    public void addOnScreenSwitchListener(OnScreenSwitchListener listener) {
        _listeners.add(listener);
    }

    /** never animates: always finished */
    public Scroller getScroller() {
        return _scroller;
    }

    public int getCurrentScreen() {
        return _currentScreen;
    }

    @Override
    public void onViewAdded(View child) {
        child.setVisibility(indexOfChild(child) == _currentScreen ? VISIBLE : GONE);
    }

    /** Shows that screen, or stays when there is none. */
    public void performScreenBeginSwitching(ITouchEventWell eventWell, int screen) {
        if (screen < 0 || screen >= getChildCount()) {
            for (OnScreenSwitchListener l : new ArrayList<>(_listeners)) {
                l.onScreenReturnToCurrent(this, _currentScreen, eventWell);
            }
            return;
        }
        for (OnScreenSwitchListener l : new ArrayList<>(_listeners)) {
            l.onScreenBeginSwitching(this, screen, eventWell);
        }
        _currentScreen = screen;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(i == screen ? VISIBLE : GONE);
        }
        for (OnScreenSwitchListener l : new ArrayList<>(_listeners)) {
            l.onScreenSwitched(this, screen, eventWell);
        }
    }
}
