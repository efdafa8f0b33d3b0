package com.ralvavan.dp.kioskkit.service;

import android.os.Handler;
import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.listener.callbacks.Callback;
import com.ralvavan.utils.BaseAsyncTask;
import com.ralvavan.utils.SafeHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the jobs of the retrieve API. A job reads the database first when asked
 * ({@link Callback#FLAG_DATABASE}, in the background), then the web service
 * ({@link Callback#FLAG_WEBSERVICE}). Callbacks scheduled under the task id of a running job are
 * answered with that job's results instead of starting another. Every answer reaches the callbacks
 * on the main thread with the flags of its source; the database answer of a job that goes on to the
 * web service carries {@link Callback#FLAG_MORE_CALLS} and, with
 * {@link Callback#FLAG_OPTION_IGNORE_EMPTY_DATABASE}, is not given when empty.
 */
public class Scheduler<CB, R> {

    private final Map<String, List<CB>> _callbacks = new HashMap<String, List<CB>>();
    private final Handler _uiHandler = SafeHandler.getInstance().createUIHandler();

    public abstract class Job {

        private final String _taskId;
        private final int _flags;

        public Job(String taskId, int flags) {
            _taskId = taskId;
            _flags = flags;
        }

        public abstract void runDB(int flagsToNotify);

        public abstract void runWS(int flagsToNotify);

        public abstract void notifyCB(CB cb, R results, int flags, @NonNull ConnectionError err);

        /**
         * Hands the results of one step to the task's callbacks, then runs the next step.
         */
        public void cacheAndNotify(final R results, final int flags, @NonNull final ConnectionError err) {
            _uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    boolean moreCalls = (flags & Callback.FLAG_MORE_CALLS) != 0;
                    boolean skip = moreCalls && (flags & Callback.FLAG_DATABASE) != 0 && (flags & Callback.FLAG_OPTION_IGNORE_EMPTY_DATABASE) != 0
                            && (results == null || (results instanceof Collection && ((Collection<?>) results).isEmpty()));
                    List<CB> callbacks;
                    synchronized (_callbacks) {
                        callbacks = moreCalls ? new ArrayList<CB>(_callbacks.get(_taskId)) : _callbacks.remove(_taskId);
                    }
                    if (!skip) {
                        for (CB cb : callbacks) {
                            notifyCB(cb, results, flags, err);
                        }
                    }
                    if (moreCalls) {
                        runWS(Callback.FLAG_WEBSERVICE | options());
                    }
                }
            });
        }

        private int options() {
            return _flags & ~(Callback.FLAG_DATABASE | Callback.FLAG_WEBSERVICE);
        }

        private void start() {
            final boolean webService = (_flags & Callback.FLAG_WEBSERVICE) != 0;
            if ((_flags & Callback.FLAG_DATABASE) != 0) {
                new BaseAsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        runDB(Callback.FLAG_DATABASE | options() | (webService ? Callback.FLAG_MORE_CALLS : 0));
                        return null;
                    }
                }.submit();
            } else if (webService) {
                runWS(Callback.FLAG_WEBSERVICE | options());
            } else {
                synchronized (_callbacks) {
                    _callbacks.remove(_taskId);
                }
            }
        }
    }

    public void schedule(String taskId, int flags, Job job, CB cb) {
        synchronized (_callbacks) {
            List<CB> callbacks = _callbacks.get(taskId);
            if (callbacks != null) {
                callbacks.add(cb);
                return;
            }
            callbacks = new ArrayList<CB>();
            callbacks.add(cb);
            _callbacks.put(taskId, callbacks);
        }
        job.start();
    }
}
