package com.ralvavan.piwikanalyticslibrary;

public final class R {
    public R() {
    }

    public static final class array {
        public static final int analytics_dispatcher_classes = 2131427335;

        public array() {
        }
    }

    public static final class string {
        public static final int app_name = 2131296664;
        public static final int piwik_analytics_default_domain = 2131297083;
        public static final int piwik_analytics_default_site_id = 2131297084;

        public string() {
        }
    }
}
