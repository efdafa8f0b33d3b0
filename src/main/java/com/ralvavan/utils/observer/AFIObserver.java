package com.ralvavan.utils.observer;

/**
 * Told each time the model it observes changes.
 */
public interface AFIObserver<T> {

    void updateModel(T model);
}
