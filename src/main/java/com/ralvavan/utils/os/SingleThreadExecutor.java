package com.ralvavan.utils.os;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks one after another, in the order given, on one background thread of its own.
 */
public class SingleThreadExecutor implements IExecutor {

    private final ExecutorService _executor = Executors.newSingleThreadExecutor();

    @Override
    public void execute(Runnable runnable) {
        _executor.execute(runnable);
    }
}
