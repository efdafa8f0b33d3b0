package com.ralvavan.utils;

import java.util.HashMap;

/**
 * Hands objects that cannot go into an intent (listeners, managers) to an activity about to
 * start. The caller stores them under the activity class before starting it; the activity reads
 * them with getExtras. A later put for the same class replaces them.
 */
public class ActivityExtraReference {

    private static ActivityExtraReference sInstance;

    private final HashMap<Class<?>, Object[]> _extras = new HashMap<>();

    public static synchronized ActivityExtraReference getInstance() {
        if (sInstance == null) {
            sInstance = new ActivityExtraReference();
        }
        return sInstance;
    }

    public void putExtra(Class<?> activityClass, Object extra) {
        putExtras(activityClass, extra);
    }

    public synchronized void putExtras(Class<?> activityClass, Object... extras) {
        _extras.put(activityClass, extras);
    }

    /**
     * The objects stored for the activity class, in the order given, or null when none.
     */
    public synchronized Object[] getExtras(Class<?> activityClass) {
        return _extras.get(activityClass);
    }
}
