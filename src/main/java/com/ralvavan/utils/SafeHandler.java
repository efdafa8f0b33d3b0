package com.ralvavan.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

/**
 * Creates handlers that can be made from any thread, with or without a looper.
 */
public class SafeHandler {

    private static final SafeHandler sInstance = new SafeHandler();

    public static SafeHandler getInstance() {
        return sInstance;
    }

    /**
     * A handler on the calling thread's looper, or on the main looper when that thread has none.
     */
    public Handler createHandler() {
        Looper looper = Looper.myLooper();
        return new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public Handler createUIHandler() {
        return new Handler(Looper.getMainLooper());
    }

    /**
     * Runs the task on the main thread and returns once it has run: directly when called there,
     * otherwise posted and waited for.
     */
    public void postAndWaitInUI(final Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
            return;
        }
        final CountDownLatch done = new CountDownLatch(1);
        createUIHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    done.countDown();
                }
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
