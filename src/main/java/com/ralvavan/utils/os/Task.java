package com.ralvavan.utils.os;

import com.ralvavan.utils.SafeHandler;

/**
 * Work on data done by an executor: doInBackground on the executor's thread, then postExecute with
 * its result on the main thread.
 */
public abstract class Task<D, R> {

    protected D _data;

    public Task(D data) {
        _data = data;
    }

    public abstract R doInBackground();

    public abstract void postExecute(R result);

    public void executeOnExecutor(IExecutor executor) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final R result = doInBackground();
                SafeHandler.getInstance().createUIHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        postExecute(result);
                    }
                });
            }
        });
    }
}
