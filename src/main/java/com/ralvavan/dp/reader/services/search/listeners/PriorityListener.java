package com.ralvavan.dp.reader.services.search.listeners;

import android.os.ResultReceiver;

public interface PriorityListener {
    /** true once a more urgent request waits */
    boolean stopIndexation();

    ResultReceiver getResultReceiver();
}
