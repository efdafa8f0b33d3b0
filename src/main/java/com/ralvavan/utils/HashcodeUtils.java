package com.ralvavan.utils;

import java.util.Arrays;

public class HashcodeUtils {

    /**
     * A hash code combining the values in order; null values are allowed.
     */
    public static int hashcode(Object... values) {
        return Arrays.hashCode(values);
    }
}
