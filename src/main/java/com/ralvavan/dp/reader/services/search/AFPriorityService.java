package com.ralvavan.dp.reader.services.search;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs its requests one at a time on a thread of its own, the most urgent first (int extra
 * "AndroidRalvavan.SearchRequest_Priority": 1 before 2 before 3, then arrival order). A request
 * is over when the subclass calls finishRequest(); a more urgent request arriving meanwhile
 * sets _highRequestReceived.
 */
public abstract class AFPriorityService extends Service {

    public static final String PRIORITY = "AndroidRalvavan.SearchRequest_Priority";

    protected boolean _highRequestReceived;

    private final String _name;
    private final List<Intent> _queue = new ArrayList<>();
    /** priority of the running request, 0 when none runs */
    private int _runningPriority;
    private Handler _handler;

    public AFPriorityService(String name) {
        _name = name;
    }

    protected abstract void onHandleIntent(Intent intent);

    @Override
    public void onCreate() {
        super.onCreate();
        HandlerThread thread = new HandlerThread(_name);
        thread.start();
        _handler = new Handler(thread.getLooper());
    }

    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            _queue.add(intent);
            if (_runningPriority == 0) {
                next();
            } else if (priority(intent) < _runningPriority) {
                _highRequestReceived = true;
            }
        }
        return START_NOT_STICKY;
    }

    /**
     * Ends the running request and starts the next one; the service stops when none is left.
     */
    protected synchronized void finishRequest() {
        _runningPriority = 0;
        next();
    }

    private void next() {
        if (_queue.isEmpty()) {
            stopSelf();
            return;
        }
        Intent first = _queue.get(0);
        for (Intent i : _queue) {
            if (priority(i) < priority(first)) {
                first = i;
            }
        }
        _queue.remove(first);
        _runningPriority = priority(first);
        final Intent intent = first;
        _handler.post(new Runnable() {
            @Override
            public void run() {
                onHandleIntent(intent);
            }
        });
    }

    private static int priority(Intent intent) {
        return intent.getIntExtra(PRIORITY, 3);
    }

    @Override
    public void onDestroy() {
        _handler.getLooper().quitSafely();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
