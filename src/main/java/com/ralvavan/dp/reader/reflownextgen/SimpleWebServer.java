/*
 * One process-wide server sits in a slot guarded by the class lock, while the hosted folders,
 * native URIs and listeners are static lists that callers may change at any time, even while it
 * runs. start fills the slot once and stop empties it, so a later start builds a new server. serve
 * checks native URIs first, then looks for the URI as a file in each hosted folder in the order
 * added.
 */
package com.ralvavan.dp.reader.reflownextgen;

import com.ralvavan.dp.reader.reflownextgen.listener.NativeRequestListener;
import com.ralvavan.dp.reader.reflownextgen.listener.ServerListener;
import com.ralvavan.utils.web.server.NanoHTTPD;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The reflow's web server on localhost (port 8888): serves the files of the hosted folders, and
 * hands what is sent to a native URI ("/api/goToPdf") to its listeners.
 */
public class SimpleWebServer extends NanoHTTPD {

    public static final int DEFAULT_PORT = 8888;

    /**
     * CopyOnWriteArrayList lets serve iterate while other threads add or remove entries; adds do
     * not check for duplicates, and remove takes out a single copy.
     */
    private static final List<String> sPaths = new CopyOnWriteArrayList<>();
    private static final List<String> sNativeUris = new CopyOnWriteArrayList<>();
    private static final List<NativeRequestListener> sListeners = new CopyOnWriteArrayList<>();
    /**
     * Null before start, after a failed start and after stop; it is written only under the class
     * lock.
     */
    private static SimpleWebServer sServer;

    private SimpleWebServer(int port) {
        super(port);
    }

    /**
     * Starts the server on the port (8888 when null) unless it runs, then tells the listener.
     */
    public static void start(Integer port, ServerListener listener) {
        synchronized (SimpleWebServer.class) {
            if (sServer == null) {
                SimpleWebServer server = new SimpleWebServer(port != null ? port : DEFAULT_PORT);
                try {
                    server.start();
                } catch (IOException e) {
                    e.printStackTrace();
                    // On a start failure the slot stays null and the listener is not called.
                    return;
                }
                sServer = server;
            }
        }
        // The listener is told both when a server was just started and when one was already
        // running.
        listener.serverStarted(sServer);
    }

    @Override
    public void stop() {
        synchronized (SimpleWebServer.class) {
            // Clearing the slot lets the next start create a fresh server.
            super.stop();
            sServer = null;
        }
    }

    public static void addNativeUri(String uri) {
        sNativeUris.add(uri);
    }

    public static void removeNativeUri(String uri) {
        sNativeUris.remove(uri);
    }

    public static void addListener(NativeRequestListener listener) {
        sListeners.add(listener);
    }

    public static void removeListener(NativeRequestListener listener) {
        sListeners.remove(listener);
    }

    public static void addPathToHost(String path) {
        sPaths.add(path);
    }

    public static void addPathsToHost(List<String> paths) {
        sPaths.addAll(paths);
    }

    public static void removePathToHost(String path) {
        sPaths.remove(path);
    }

    public static void removePathsToHost(List<String> paths) {
        sPaths.removeAll(paths);
    }

    @Override
    public Response serve(IHTTPSession session) {
        // Native URIs must equal the request URI exactly and take precedence over a file with the
        // same path.
        if (sNativeUris.contains(session.getUri())) {
            for (NativeRequestListener listener : sListeners) {
                // Listeners run one after another inside serve, before the empty JSON answer is
                // returned.
                listener.onNativeRequest(session.getUri(), session.getHeaders().get("content-type"), session.getBody());
            }
            return new Response("200 OK", "application/json", "{}".getBytes());
        }
        for (String path : sPaths) {
            // The URI is resolved under the folder: "/a/b.html" in "/data/x" gives
            // "/data/x/a/b.html".
            File file = new File(path, session.getUri());
            if (file.isFile()) {
                try {
                    // A URI whose canonical path, for example through "..", leads outside the
                    // folder is passed over, and the next folder is tried.
                    if (!file.getCanonicalPath().startsWith(new File(path).getCanonicalPath() + File.separator)) {
                        continue;
                    }
                    // The type comes from the file name, for example "page.html" gives
                    // "text/html".
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    return new Response("200 OK", type != null ? type : "application/octet-stream", FileUtils.readFileToByteArray(file));
                } catch (IOException e) {
                    // A read error is only logged, and the next folder is tried.
                    e.printStackTrace();
                }
            }
        }
        // No native URI and no file in any folder: the body echoes the requested URI.
        return new Response("404 Not Found", "text/plain", session.getUri().getBytes());
    }
}
