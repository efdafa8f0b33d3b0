package com.ralvavan.utils.os;

/**
 * Runs tasks off the calling thread.
 */
public interface IExecutor {

    void execute(Runnable runnable);
}
