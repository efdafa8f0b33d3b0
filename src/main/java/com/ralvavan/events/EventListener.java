/*
 * Callback for an Event, given the dispatching source and message.
 */
package com.ralvavan.events;

public interface EventListener<T> {

    void onNotify(Object source, T message);
}
