// Stand-in for the TinCan (xAPI) library: a statement (actor, verb, object, result, context) and its JSON.
package rusticisoftware.tincan;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URISyntaxException;

import rusticisoftware.tincan.json.StringOfJSON;

public class Statement extends JSONBase {
    public Statement(StringOfJSON json) throws IOException, URISyntaxException {
        super(parse(json));
    }

    public Statement(Agent actor, Verb verb, Activity object, Result result, Context context) {
        set("actor", actor);
        set("verb", verb);
        set("object", object);
        set("result", result);
        set("context", context);
    }

    static JSONObject parse(StringOfJSON json) throws IOException {
        try {
            return new JSONObject(json.toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    public void setVersion(TCAPIVersion version) {
        set("version", version);
    }

    public void setTimestamp(DateTime timestamp) {
        set("timestamp", timestamp);
    }

    public void setStored(DateTime stored) {
        set("stored", stored);
    }

    /**
     * The version argument is ignored here, while TinCan builds the JSON for the version it is
     * given.
     */
    public String toJSON(TCAPIVersion version, boolean pretty) {
        try {
            return pretty ? _json.toString(4) : _json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
