package com.ralvavan.events;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A list of listeners told of one kind of message. dispatch calls each of them on the calling
 * thread.
 */
public class Event<T> {

    private final CopyOnWriteArrayList<EventListener<T>> _listeners = new CopyOnWriteArrayList<>();

    public void add(EventListener<T> listener) {
        _listeners.addIfAbsent(listener);
    }

    public void remove(EventListener<T> listener) {
        _listeners.remove(listener);
    }

    public void dispatch(Object source, T message) {
        for (EventListener<T> listener : _listeners) {
            listener.onNotify(source, message);
        }
    }
}
