package com.ralvavan.dp.kioskwidgets.utils;

/**
 * Locks the touches of the screen while a request runs: the listener (the screen shown) blocks
 * them while locked.
 */
public class TouchLocker {

    public interface TouchLockListener {
        void onTouchLockStateChanged(boolean lock);
    }

    private static TouchLocker _instance;

    private TouchLockListener _listener;
    private boolean _locked;

    public static synchronized TouchLocker getInstance() {
        if (_instance == null) {
            _instance = new TouchLocker();
        }
        return _instance;
    }

    /**
     * A new listener is told the current state at once.
     */
    public void setListener(TouchLockListener listener) {
        _listener = listener;
        if (listener != null) {
            listener.onTouchLockStateChanged(_locked);
        }
    }

    public void lock() {
        setLocked(true);
    }

    public void unlock() {
        setLocked(false);
    }

    private void setLocked(boolean locked) {
        _locked = locked;
        if (_listener != null) {
            _listener.onTouchLockStateChanged(locked);
        }
    }
}
