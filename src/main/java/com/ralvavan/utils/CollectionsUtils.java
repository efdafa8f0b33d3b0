package com.ralvavan.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Typed reads of maps built from JSON (see JSONUtils). Each opt* method returns the default when
 * the map is null, the key is missing, or the value cannot be read as the wanted type.
 */
public class CollectionsUtils {

    public static <T> List<T> collectionToList(Collection<T> collection) {
        return collection != null ? new ArrayList<T>(collection) : new ArrayList<T>();
    }

    /**
     * The elements of the first collection that are also in the second, in the first one's order.
     */
    public static <T> List<T> intersection(Collection<T> first, Collection<T> second) {
        List<T> result = new ArrayList<T>(first);
        result.retainAll(second);
        return result;
    }

    /**
     * A map or a list is given as its JSON text, so it can be parsed again with JSONUtils.
     */
    public static String optStringFromMap(Map<String, ?> map, String key, String defaultValue) {
        Object value = map != null ? map.get(key) : null;
        if (value == null) {
            return defaultValue;
        }
        if (value instanceof Map) {
            return new JSONObject((Map) value).toString();
        }
        if (value instanceof Collection) {
            return new JSONArray((Collection) value).toString();
        }
        return value.toString();
    }

    /**
     * Accepts a boolean, a number (true unless 0) or the text "true"/"false", in any case.
     */
    public static boolean optBooleanFromMap(Map<String, ?> map, String key, boolean defaultValue) {
        Object value = map != null ? map.get(key) : null;
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        if (value instanceof String && StringUtils.isBoolean((String) value)) {
            return Boolean.parseBoolean((String) value);
        }
        return defaultValue;
    }

    /**
     * Accepts any number (a decimal one is truncated) or its text.
     */
    public static int optIntFromMap(Map<String, ?> map, String key, int defaultValue) {
        Object value = map != null ? map.get(key) : null;
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String && StringUtils.isFloat((String) value)) {
            return (int) Double.parseDouble((String) value);
        }
        return defaultValue;
    }

    /**
     * Accepts any number (Integer, Double, ...) or its text.
     */
    public static float optFloatFromMap(Map<String, ?> map, String key, float defaultValue) {
        Object value = map != null ? map.get(key) : null;
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        if (value instanceof String && StringUtils.isFloat((String) value)) {
            return Float.parseFloat((String) value);
        }
        return defaultValue;
    }

    @SuppressWarnings("unchecked")
    public static HashMap<String, Object> optHashMapFromMap(Map<String, ?> map, String key, HashMap<String, Object> defaultValue) {
        Object value = map != null ? map.get(key) : null;
        if (value instanceof HashMap) {
            return (HashMap<String, Object>) value;
        }
        if (value instanceof Map) {
            return new HashMap<String, Object>((Map<String, Object>) value);
        }
        return defaultValue;
    }

    /**
     * A list value with each element given as a string (null stays null).
     */
    public static List<String> optStringListFromMap(Map<String, ?> map, String key, List<String> defaultValue) {
        Object value = map != null ? map.get(key) : null;
        if (!(value instanceof Collection)) {
            return defaultValue;
        }
        List<String> list = new ArrayList<>();
        for (Object element : (Collection<?>) value) {
            list.add(element != null ? element.toString() : null);
        }
        return list;
    }
}
