/*
 * Runs a minimal HTTP server. start binds the server socket and runs an accept loop on its own
 * thread, which passes each accepted socket to a fresh thread. handle parses the request line, the
 * headers and a body of content-length bytes, gives them to serve, writes the status line, content
 * type, length and data, then closes the socket. stop closes the server socket, which makes accept
 * throw and ends the loop, so start must come first. Subclasses only supply serve.
 */
package com.ralvavan.utils.web.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A small HTTP server on the loopback address: the request of each connection is read into an
 * IHTTPSession, answered with what serve returns, and the connection closed.
 */
public abstract class NanoHTTPD {

    /**
     * A request: its path (decoded, without the query), its headers (lower-case names) and body.
     */
    public interface IHTTPSession {
        String getUri();

        Map<String, String> getHeaders();

        String getBody();
    }

    /**
     * An answer: its status ("200 OK"), content type and content.
     */
    public static class Response {
        private final String _status;
        private final String _mimeType;
        private final byte[] _data;

        public Response(String status, String mimeType, byte[] data) {
            _status = status;
            _mimeType = mimeType;
            _data = data;
        }
    }

    private final int _port;
    private ServerSocket _serverSocket;

    public NanoHTTPD(int port) {
        _port = port;
    }

    public abstract Response serve(IHTTPSession session);

    public void start() throws IOException {
        // Binds to the loopback address with a backlog of 50, so only processes on this device can
        // connect; a port already in use throws here.
        _serverSocket = new ServerSocket(_port, 50, InetAddress.getLoopbackAddress());
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!_serverSocket.isClosed()) {
                    try {
                        final Socket socket = _serverSocket.accept();
                        // Each connection gets its own thread, so a slow client never holds up
                        // accept.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                handle(socket);
                            }
                        }, "NanoHTTPD request").start();
                    } catch (IOException e) {
                        // closed by stop
                    }
                }
            }
        }, "NanoHTTPD").start();
    }

    public void stop() {
        try {
            _serverSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void handle(Socket socket) {
        try {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            // For example "GET /a%20b?x=1 HTTP/1.1" splits into method, target and version; only
            // the target, index 1, is used.
            String[] requestLine = readLine(in).split(" ");
            final Map<String, String> headers = new HashMap<>();
            // Header lines run until the blank line; readLine also returns an empty string at end
            // of stream, which ends the loop there too.
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                // The name is lower-cased with a fixed locale and the value is split at the first
                // colon, so "Host: a:80" keeps "a:80"; a repeated name keeps its last value.
                headers.put(line.substring(0, line.indexOf(':')).trim().toLowerCase(Locale.US), line.substring(line.indexOf(':') + 1).trim());
            }
            // Without content-length the body is empty; readFully blocks until that many bytes
            // arrive, or throws if the stream ends first.
            byte[] body = new byte[headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0];
            new DataInputStream(in).readFully(body);
            // The query is dropped, and "+" is escaped first so the decoder keeps it instead of
            // turning it into a space: "/a+b?x" gives "/a+b".
            final String uri = URLDecoder.decode(requestLine[1].split("\\?")[0].replace("+", "%2B"), "UTF-8");
            final String text = new String(body, "UTF-8");
            Response response = serve(new IHTTPSession() {
                @Override
                public String getUri() {
                    return uri;
                }

                @Override
                public Map<String, String> getHeaders() {
                    return headers;
                }

                @Override
                public String getBody() {
                    return text;
                }
            });
            OutputStream out = socket.getOutputStream();
            // Connection: close tells the client that the socket ends after this one answer.
            out.write(("HTTP/1.1 " + response._status + "\r\nContent-Type: " + response._mimeType + "\r\nContent-Length: " + response._data.length
                    + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
            out.write(response._data);
            out.flush();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads bytes up to a newline and drops carriage returns; ISO-8859-1 maps each byte to one
     * character. At end of stream it returns what was read, which may be empty.
     */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString("ISO-8859-1");
    }
}
