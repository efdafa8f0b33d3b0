package com.ralvavan.googleanalyticslibrary;

public final class R {
    public R() {
    }

    public static final class array {
        public static final int analytics_dispatcher_classes = 2131427335;

        public array() {
        }
    }

    public static final class attr {
        public static final int adSize = 2130772001;
        public static final int adSizes = 2130772002;
        public static final int adUnitId = 2130772003;
        public static final int circleCrop = 2130772097;
        public static final int imageAspectRatio = 2130772096;
        public static final int imageAspectRatioAdjust = 2130772095;

        public attr() {
        }
    }

    public static final class color {
        public static final int common_action_bar_splitter = 2131755097;
        public static final int common_signin_btn_dark_text_default = 2131755098;
        public static final int common_signin_btn_dark_text_disabled = 2131755099;
        public static final int common_signin_btn_dark_text_focused = 2131755100;
        public static final int common_signin_btn_dark_text_pressed = 2131755101;
        public static final int common_signin_btn_default_background = 2131755102;
        public static final int common_signin_btn_light_text_default = 2131755103;
        public static final int common_signin_btn_light_text_disabled = 2131755104;
        public static final int common_signin_btn_light_text_focused = 2131755105;
        public static final int common_signin_btn_light_text_pressed = 2131755106;
        public static final int common_signin_btn_text_dark = 2131755232;
        public static final int common_signin_btn_text_light = 2131755233;

        public color() {
        }
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837887;
        public static final int common_ic_googleplayservices = 2130837888;

        public drawable() {
        }
    }

    public static final class id {
        public static final int adjust_height = 2131820630;
        public static final int adjust_width = 2131820631;
        public static final int none = 2131820585;

        public id() {
        }
    }

    public static final class integer {
        public static final int google_play_services_version = 2131689499;

        public integer() {
        }
    }

    public static final class raw {
        public static final int gtm_analytics = 2131230720;

        public raw() {
        }
    }

    public static final class string {
        public static final int accept = 2131297040;
        public static final int app_name = 2131296664;
        public static final int auth_google_play_services_client_facebook_display_name = 2131297065;
        public static final int auth_google_play_services_client_google_display_name = 2131297066;
        public static final int common_android_wear_notification_needs_update_text = 2131296291;
        public static final int common_android_wear_update_text = 2131296292;
        public static final int common_android_wear_update_title = 2131296293;
        public static final int common_google_play_services_api_unavailable_text = 2131296294;
        public static final int common_google_play_services_enable_button = 2131296295;
        public static final int common_google_play_services_enable_text = 2131296296;
        public static final int common_google_play_services_enable_title = 2131296297;
        public static final int common_google_play_services_error_notification_requested_by_msg = 2131296298;
        public static final int common_google_play_services_install_button = 2131296299;
        public static final int common_google_play_services_install_text_phone = 2131296300;
        public static final int common_google_play_services_install_text_tablet = 2131296301;
        public static final int common_google_play_services_install_title = 2131296302;
        public static final int common_google_play_services_invalid_account_text = 2131296303;
        public static final int common_google_play_services_invalid_account_title = 2131296304;
        public static final int common_google_play_services_needs_enabling_title = 2131296305;
        public static final int common_google_play_services_network_error_text = 2131296306;
        public static final int common_google_play_services_network_error_title = 2131296307;
        public static final int common_google_play_services_notification_needs_update_title = 2131296308;
        public static final int common_google_play_services_notification_ticker = 2131296309;
        public static final int common_google_play_services_sign_in_failed_text = 2131296310;
        public static final int common_google_play_services_sign_in_failed_title = 2131296311;
        public static final int common_google_play_services_unknown_issue = 2131296312;
        public static final int common_google_play_services_unsupported_text = 2131296313;
        public static final int common_google_play_services_unsupported_title = 2131296314;
        public static final int common_google_play_services_update_button = 2131296315;
        public static final int common_google_play_services_update_text = 2131296316;
        public static final int common_google_play_services_update_title = 2131296317;
        public static final int common_google_play_services_updating_text = 2131296318;
        public static final int common_google_play_services_updating_title = 2131296319;
        public static final int common_open_on_phone = 2131296320;
        public static final int create_calendar_message = 2131297073;
        public static final int create_calendar_title = 2131297074;
        public static final int decline = 2131297075;
        public static final int google_analytics_default_tracker_id = 2131297079;
        public static final int store_picture_message = 2131297088;
        public static final int store_picture_title = 2131297089;

        public string() {
        }
    }

    public static final class style {
        public static final int Theme_IAPTheme = 2131624238;

        public style() {
        }
    }

    public static final class styleable {
        public static final int[] AdsAttrs = new int[]{2130772001, 2130772002, 2130772003};
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] LoadingImageView = new int[]{2130772095, 2130772096, 2130772097};
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;

        public styleable() {
        }
    }
}
