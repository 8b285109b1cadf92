package com.alnevia.android.sdk.utils;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Names of the cached video files, by key, held for the life of the process.
 */
public class CacheManager {

    private static final String TAG = "CacheManager";
    private static final int MAX_ENTRIES = 5;
    private final Map<String, String> cache = new LinkedHashMap<>();

    public boolean hasValue(String value) {
        return cache.containsValue(value);
    }

    public String get(String key) {
        return cache.get(key);
    }

    public boolean isFull() {
        return cache.size() >= MAX_ENTRIES;
    }

    public void add(String key, String value) {
        cache.put(key, value);
    }

    public void debugCache() {
        Log.d(TAG, "cache=" + cache);
    }
}
