package com.ralvavan.utils.os;

import java.util.concurrent.CountDownLatch;

/**
 * A task whose caller waits for the result. It must not be waited for from the executor's own
 * thread.
 */
public abstract class TaskWait<D, R> extends Task<D, R> {

    public TaskWait(D data) {
        super(data);
    }

    @Override
    public void postExecute(R result) {
    }

    /**
     * Runs doInBackground on the executor and returns its result once done.
     */
    @SuppressWarnings("unchecked")
    public R executeOnExecutorWait(IExecutor executor) {
        final Object[] result = new Object[1];
        final CountDownLatch done = new CountDownLatch(1);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    result[0] = doInBackground();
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
        return (R) result[0];
    }
}
