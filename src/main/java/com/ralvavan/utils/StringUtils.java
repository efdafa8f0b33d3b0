/*
 * String helpers: joining values with a separator, writing a Bundle as text for logs, capitalizing
 * the first letter, and checking whether text parses as a boolean, an int or a float.
 */
package com.ralvavan.utils;

import android.os.Bundle;

public class StringUtils {

    /**
     * The values' strings separated by the separator: {"a", 1} and " " give "a 1".
     */
    public static String join(Object[] values, String separator) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                builder.append(separator);
            }
            // StringBuilder writes a null value as "null", so {null, 1} with "," gives "null,1";
            // an empty array gives "".
            builder.append(values[i]);
        }
        return builder.toString();
    }

    /**
     * "{key=value, ...}" for logs, or "null" for a null bundle.
     */
    public static String bundleToString(Bundle bundle) {
        if (bundle == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder("{");
        for (String key : bundle.keySet()) {
            // A length above 1 means an entry already follows the opening brace, so the separator
            // goes before every entry but the first.
            if (builder.length() > 1) {
                builder.append(", ");
            }
            builder.append(key).append('=').append(bundle.get(key));
        }
        return builder.append('}').toString();
    }

    public static String capitalizeFirstLetter(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        // Only the first character changes: "hello World" gives "Hello World".
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    /**
     * True for "true" or "false", in any case.
     */
    public static boolean isBoolean(String value) {
        return "true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value);
    }

    public static boolean isInteger(String value) {
        try {
            // Integer.parseInt throws NumberFormatException for null as well, so null, "1.5" and
            // values beyond int range all return false.
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isFloat(String value) {
        try {
            // Float.parseFloat throws NullPointerException for null, hence that catch; it also
            // accepts text such as "1e3", "NaN" and "Infinity".
            Float.parseFloat(value);
            return true;
        } catch (NumberFormatException | NullPointerException e) {
            return false;
        }
    }
}
