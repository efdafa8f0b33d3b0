package com.ralvavan.dp.reader.sdk;

/**
 * A service of the reader context.
 */
public interface Service {
    void onReaderContextFinish();
}
