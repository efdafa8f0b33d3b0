package com.ralvavan.events;

/**
 * One notification for every listener registered under a listener type in
 * DispatchListenersManager. dispatch is called once per listener.
 */
public abstract class DispatchEvent<T> {

    private final Class<T> _listenerClass;

    public DispatchEvent(Class<T> listenerClass) {
        _listenerClass = listenerClass;
    }

    Class<T> getListenerClass() {
        return _listenerClass;
    }

    public abstract void dispatch(T listener);
}
