package com.ralvavan.utils.cache;

import android.os.SystemClock;

import java.util.HashMap;

/**
 * Remembers when each request was last made, so it is not made again while its answer is fresh.
 */
public class CacheRequestTimer<K> {

    private static final long DEFAULT_VALIDITY_MILLIS = 5 * 60 * 1000L;

    private final long _validityMillis;
    private final HashMap<K, Long> _requestTimes = new HashMap<>();

    public CacheRequestTimer() {
        this(DEFAULT_VALIDITY_MILLIS);
    }

    public CacheRequestTimer(long validityMillis) {
        _validityMillis = validityMillis;
    }

    /**
     * Records that the request was made now.
     */
    public synchronized void add(K key) {
        _requestTimes.put(key, SystemClock.elapsedRealtime());
    }

    /**
     * True when the request was recorded less than the validity time ago.
     */
    public synchronized boolean isUpToDate(K key) {
        Long time = _requestTimes.get(key);
        return time != null && SystemClock.elapsedRealtime() - time < _validityMillis;
    }

    public synchronized void clear() {
        _requestTimes.clear();
    }
}
