package com.ralvavan.events;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide registry of listeners keyed by their listener type. perform runs an event on the
 * calling thread for each listener of its type, in registration order. A listener may remove
 * itself while it is being notified.
 */
public class DispatchListenersManager {

    private static DispatchListenersManager sInstance;

    private final HashMap<Class<?>, CopyOnWriteArrayList<Object>> _listeners = new HashMap<>();

    public static synchronized DispatchListenersManager getInstance() {
        if (sInstance == null) {
            sInstance = new DispatchListenersManager();
        }
        return sInstance;
    }

    public synchronized <T> void addListener(Class<T> listenerClass, T listener) {
        CopyOnWriteArrayList<Object> listeners = _listeners.get(listenerClass);
        if (listeners == null) {
            listeners = new CopyOnWriteArrayList<>();
            _listeners.put(listenerClass, listeners);
        }
        listeners.addIfAbsent(listener);
    }

    public synchronized <T> void removeListener(Class<T> listenerClass, T listener) {
        CopyOnWriteArrayList<Object> listeners = _listeners.get(listenerClass);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public <T> void perform(DispatchEvent<T> event) {
        CopyOnWriteArrayList<Object> listeners;
        synchronized (this) {
            listeners = _listeners.get(event.getListenerClass());
        }
        if (listeners != null) {
            for (Object listener : listeners) {
                event.dispatch(event.getListenerClass().cast(listener));
            }
        }
    }
}
