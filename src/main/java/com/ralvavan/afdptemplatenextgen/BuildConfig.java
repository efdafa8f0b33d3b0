package com.ralvavan.afdptemplatenextgen;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final boolean DEBUG_ERASE_DB_ON_LAUNCH = false;
  public static final String APPLICATION_ID = "com.ralvavan.proto.fanga.store";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "release_appApi15";
  public static final String FLAVOR_api = "api15";
  public static final String FLAVOR_certificat = "release_app";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "4.5.4";
}
