package com.ralvavan.utils;

import android.os.AsyncTask;

/**
 * AsyncTask run on the shared serial executor: doInBackground off the main thread, then
 * onPostExecute on the main thread, tasks one after another in the order they were started.
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    /**
     * Starts the task with no parameters (null, as an empty array made here would be an Object[]
     * that a subclass's doInBackground(Void...) can't take). It may be called from any thread.
     */
    @SuppressWarnings("unchecked")
    public void submit() {
        executeOnExecutor(SERIAL_EXECUTOR, (Params[]) null);
    }
}
