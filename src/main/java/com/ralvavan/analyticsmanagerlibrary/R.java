package com.ralvavan.analyticsmanagerlibrary;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class array {
        public static final int analytics_dispatcher_classes = 0x7f0b0007;
    }
    public static final class string {
        public static final int app_name = 0x7f090198;
    }
}
