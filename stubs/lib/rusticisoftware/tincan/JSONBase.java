// Stand-in for the TinCan (xAPI) library: the JSON object each part of a statement is written as.
package rusticisoftware.tincan;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;

class JSONBase {
    final JSONObject _json;

    JSONBase() {
        this(new JSONObject());
    }

    JSONBase(JSONObject json) {
        _json = json;
    }

    /** Sets a member; null removes it. */
    void set(String name, Object value) {
        try {
            _json.put(name, toJSON(value));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static Object toJSON(Object value) {
        if (value instanceof JSONBase) {
            return ((JSONBase) value)._json;
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(toJSON(item));
            }
            return array;
        }
        return value instanceof Enum || value instanceof org.joda.time.DateTime ? value.toString() : value;
    }
}
