package com.ralvavan.utils;

import org.json.JSONObject;

/**
 * Reads values of a JSON object given as text. Null or malformed text reads as an empty object.
 */
public class JsonExplorer {

    private JSONObject _json;

    public JsonExplorer(String json) {
        try {
            _json = new JSONObject(json);
        } catch (Exception e) {
            _json = new JSONObject();
        }
    }

    public String optString(String key, String defaultValue) {
        Object value = _json.opt(key);
        return value == null || value == JSONObject.NULL ? defaultValue : value.toString();
    }

    /**
     * Accepts a boolean, a number (true unless 0) or the text "true"/"false"/a number.
     */
    public boolean optBoolean(String key, boolean defaultValue) {
        Object value = _json.opt(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        if (value instanceof String) {
            if (StringUtils.isBoolean((String) value)) {
                return Boolean.parseBoolean((String) value);
            }
            if (StringUtils.isFloat((String) value)) {
                return Float.parseFloat((String) value) != 0;
            }
        }
        return defaultValue;
    }
}
