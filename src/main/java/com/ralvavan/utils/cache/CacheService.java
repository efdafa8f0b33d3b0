package com.ralvavan.utils.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An in-memory cache keeping at most cacheSize entries; past that the least recently used one is
 * dropped. Safe to use from several threads.
 */
public class CacheService<K, V> {

    private final LinkedHashMap<K, V> _cache;

    public CacheService(final int cacheSize) {
        _cache = new LinkedHashMap<K, V>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > cacheSize;
            }
        };
    }

    public synchronized V get(K key) {
        return _cache.get(key);
    }

    public synchronized void put(K key, V value) {
        _cache.put(key, value);
    }

    public synchronized void clear() {
        _cache.clear();
    }
}
