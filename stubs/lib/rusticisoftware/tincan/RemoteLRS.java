// Stand-in for the TinCan (xAPI) library: an LRS reached over HTTP: statements are posted to <endpoint>statements with basic authentication.
package rusticisoftware.tincan;

import android.util.Base64;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

public class RemoteLRS {
    private TCAPIVersion _version = TCAPIVersion.V100;
    private URL _endpoint;
    private String _auth;
    private String _username;
    private String _password;

    public RemoteLRS(android.content.Context context) {
    }

    public void setVersion(TCAPIVersion version) {
        _version = version;
    }

    public void setEndpoint(String endpoint) throws MalformedURLException {
        _endpoint = new URL(endpoint.endsWith("/") ? endpoint : endpoint + "/");
    }

    /** The whole Authorization header; when unset, basic authentication of the username and password. */
    public void setAuth(String auth) {
        _auth = auth;
    }

    public void setUsername(String username) {
        _username = username;
    }

    public void setPassword(String password) {
        _password = password;
    }

    /**
     * @throws IOException when the LRS cannot be reached or refuses the statement
     */
    public void saveStatement(Statement statement) throws IOException {
        request("statements", statement.toJSON(_version, false));
    }

    public boolean pingServer() throws IOException, URISyntaxException {
        return pingServerResult() != null;
    }

    /** What the LRS tells about itself. */
    public String pingServerResult() throws IOException, URISyntaxException {
        return request("about", null);
    }

    /** Posts the body (a GET when null) to a resource of the endpoint and returns the answer. */
    private String request(String resource, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(_endpoint, resource).openConnection();
        connection.setRequestProperty("X-Experience-API-Version", _version.toString());
        connection.setRequestProperty("Authorization", _auth != null ? _auth
                : "Basic " + Base64.encodeToString((_username + ":" + _password).getBytes("UTF-8"), Base64.NO_WRAP));
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
        }
        try {
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("LRS answered " + connection.getResponseCode() + " to " + resource);
            }
            return IOUtils.toString(connection.getInputStream(), "UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
