package com.ralvavan.utils.greendroid;

public class ImageLoader {

    /**
     * Directory of the images cached on the external storage, set at application start.
     */
    public static String CACHE_SDCARD_DIR_PATH;
}
