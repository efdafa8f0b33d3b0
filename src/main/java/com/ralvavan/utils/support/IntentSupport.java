package com.ralvavan.utils.support;

import java.util.concurrent.atomic.AtomicInteger;

public class IntentSupport {

    private static final AtomicInteger sRequestId = new AtomicInteger((int) (System.currentTimeMillis() & 0xfffffff));

    /**
     * A request code not given before in this process, so pending intents never match each other.
     */
    public static int getUniqueRequestId() {
        return sRequestId.incrementAndGet();
    }
}
