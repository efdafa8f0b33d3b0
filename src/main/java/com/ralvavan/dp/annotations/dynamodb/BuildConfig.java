package com.ralvavan.dp.annotations.dynamodb;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.ralvavan.dp.annotations.dynamodb";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "4.5.4";
    public static final String BRANCH = "release/4.5.x";
    public static final String COMMIT = "e6b761267387b1cbc0cf0e37ff5c4346f178e86d";
    public static final String COMMIT_SHORT = "e6b7612";
}
