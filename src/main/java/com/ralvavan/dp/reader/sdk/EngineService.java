package com.ralvavan.dp.reader.sdk;

/**
 * A service run by the reader's engine.
 */
public interface EngineService extends Service {
}
