package com.ralvavan.utils.greendroid;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ImageSDCache {

    /**
     * The name of the cache file of an image: the 32 hex digits of the MD5 of its URL (or
     * identifier), safe for any file system.
     */
    public static String getFileNameFromUrl(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(url).getBytes(Charset.forName("UTF-8")));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
