// Stand-in for the reader engine's event well: hands each touch gesture on the pages of a reader to the first element listener that contains its first touch and takes it.
package com.ralvavan.dp.reader.engine;

import android.content.Context;
import android.view.MotionEvent;

import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;

import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventWellLayout {
    private static final WeakHashMap<Context, EventWellLayout> sInstances = new WeakHashMap<>();
    private final List<LayoutElementEventWellListener<?>> _listeners = new CopyOnWriteArrayList<>();
    private LayoutElementEventWellListener<?> _gestureOwner;

    /** The event well of the reader of that context. */
    public static synchronized EventWellLayout getInstance(Context context) {
        EventWellLayout instance = sInstances.get(context);
        if (instance == null) {
            sInstances.put(context, instance = new EventWellLayout());
        }
        return instance;
    }

    public void addViewToReceiveEvents(LayoutElementEventWellListener<?> listener) {
        _listeners.add(listener);
    }

    public void removeViewToReceiveEvents(LayoutElementEventWellListener<?> listener) {
        _listeners.remove(listener);
    }

    /** true when an element took the event */
    boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            _gestureOwner = null;
            Constants.Point touch = new Constants.Point(event.getRawX(), event.getRawY());
            for (LayoutElementEventWellListener<?> listener : _listeners) {
                if (listener.isContainsGesture(touch) && listener.onTouchEvent(event)) {
                    _gestureOwner = listener;
                    return true;
                }
            }
            return false;
        }
        boolean taken = _gestureOwner != null && _gestureOwner.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            _gestureOwner = null;
        }
        return taken;
    }
}
