// Stand-in for the LRS (xAPI learning record store) the quizzes send their results to: keeps the statements posted to it with the credentials of the reader's LRS settings.
package com.ralvavan.stubs.lrs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

/**
 * Protocol: POST <endpoint>statements with a statement (JSON) stores it and answers its id; GET
 * <endpoint>about answers the version. A request without the X-Experience-API-Version header or
 * with other credentials than the settings' is refused.
 */
public final class LrsStandIn implements HttpHandler {
    private static final String SETTINGS = "com/ralvavan/dp/reader/resources/lrs.properties";

    private static HttpServer sServer;
    private static final List<JSONObject> sStatements = new ArrayList<>();

    private final String _path;
    private final String _authorization;

    private LrsStandIn(String path, String authorization) {
        _path = path;
        _authorization = authorization;
    }

    /**
     * Starts the server on 127.0.0.1 at the port of the endpoint of the settings; does nothing when
     * it runs already.
     *
     * @return the endpoint
     */
    public static synchronized String start() throws Exception {
        Properties settings = new Properties();
        try (InputStream in = LrsStandIn.class.getClassLoader().getResourceAsStream(SETTINGS)) {
            settings.load(in);
        }
        URL endpoint = new URL(settings.getProperty("endpoint"));
        if (sServer == null) {
            String credentials = settings.getProperty("username") + ":" + settings.getProperty("password");
            sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", endpoint.getPort()), 0);
            sServer.createContext("/", new LrsStandIn(endpoint.getPath(), "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes("UTF-8"))));
            sServer.start();
        }
        return endpoint.toString();
    }

    public static synchronized void stop() {
        if (sServer != null) {
            sServer.stop(0);
        }
        sServer = null;
    }

    /** The statements kept, in the order received. */
    public static synchronized List<JSONObject> getStatements() {
        return new ArrayList<>(sStatements);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String resource = exchange.getRequestURI().getPath().substring(_path.length() - 1);
        int status = 200;
        String answer;
        try {
            if (!_authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))
                    || exchange.getRequestHeaders().getFirst("X-Experience-API-Version") == null) {
                status = 401;
                answer = "{\"error\":\"unauthorized\"}";
            } else if ("/statements".equals(resource) && "POST".equals(exchange.getRequestMethod())) {
                JSONObject statement = new JSONObject(read(exchange.getRequestBody()));
                String id = UUID.randomUUID().toString();
                statement.put("id", id);
                synchronized (LrsStandIn.class) {
                    sStatements.add(statement);
                }
                answer = new JSONArray().put(id).toString();
            } else if ("/about".equals(resource)) {
                answer = "{\"version\":[\"1.0.0\"]}";
            } else {
                status = 404;
                answer = "{\"error\":\"not found\"}";
            }
        } catch (Exception e) {
            status = 400;
            answer = "{\"error\":\"" + e.getMessage() + "\"}";
        }
        byte[] body = answer.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
