// Stand-in for the reader engine's pager event well: a scroll along the pager's orientation over a quarter of its size turns it to the next or previous screen.
package com.ralvavan.dp.reader.widget.pager.eventwell;

import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.widget.pager.PagerLayout;

public abstract class PagerLayoutEventWell implements ITouchEventWell {
    protected PagerLayout _pagerLayout;
    private float _delta;

    public PagerLayoutEventWell(PagerLayout pagerLayout) {
        _pagerLayout = pagerLayout;
    }

    public abstract AVEDocument.NavigationModeType getSwitchPageEventType();

    /** the view to put in place of the pager */
    public abstract ViewGroup getNewLayout();

    public abstract void actionEventDown();

    public abstract boolean actionEventMoveX(MotionEvent event, int deltaMoveX);

    public abstract boolean actionEventMoveY(MotionEvent event, int deltaMoveY);

    public abstract void actionEventUp();

    public boolean isHandledScroll(GestureType type, GestureDirection direction, Constants.Point point) {
        return (type == GestureType.ScrollHorizontal) == (_pagerLayout.getOrientation() == LinearLayout.HORIZONTAL);
    }

    @Override
    public boolean beginGesture(GestureType type, GestureDirection direction, Constants.Point point) {
        _delta = 0;
        return isHandledScroll(type, direction, point);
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
        boolean horizontal = _pagerLayout.getOrientation() == LinearLayout.HORIZONTAL;
        if (Math.abs(_delta) < (horizontal ? _pagerLayout.getWidth() : _pagerLayout.getHeight()) / 4f) {
            return false;
        }
        _pagerLayout.performScreenBeginSwitching(this, _pagerLayout.getCurrentScreen() + (_delta > 0 ? 1 : -1));
        return true;
    }

    @Override
    public boolean fling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
