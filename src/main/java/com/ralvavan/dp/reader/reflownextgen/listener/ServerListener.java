package com.ralvavan.dp.reader.reflownextgen.listener;

import com.ralvavan.dp.reader.reflownextgen.SimpleWebServer;

/**
 * Told when the reflow web server is up.
 */
public interface ServerListener {
    void serverStarted(SimpleWebServer server);
}
