package com.ralvavan.utils.web.server;

import java.util.List;

/**
 * Told of the requests a local web server saved (as files) for sending.
 */
public interface WebServerControllerListener {
    void onRequestSaved(List<String> jsonFiles);

    /** true when it answered the request */
    boolean onRequestReceived(NanoHTTPD.IHTTPSession session);
}
