package com.ralvavan.facebookanalyticslibrary;

public final class R {
    public static final class array {
        public static final int analytics_dispatcher_classes = 0x7f0b0007;
    }
    public static final class attr {
        public static final int com_facebook_auxiliary_view_position = 0x7f01016a;
        public static final int com_facebook_confirm_logout = 0x7f01016c;
        public static final int com_facebook_foreground_color = 0x7f010166;
        public static final int com_facebook_horizontal_alignment = 0x7f01016b;
        public static final int com_facebook_is_cropped = 0x7f010171;
        public static final int com_facebook_login_text = 0x7f01016d;
        public static final int com_facebook_logout_text = 0x7f01016e;
        public static final int com_facebook_object_id = 0x7f010167;
        public static final int com_facebook_object_type = 0x7f010168;
        public static final int com_facebook_preset_size = 0x7f010170;
        public static final int com_facebook_style = 0x7f010169;
        public static final int com_facebook_tooltip_mode = 0x7f01016f;
    }
    public static final class color {
        public static final int com_facebook_blue = 0x7f10004c;
        public static final int com_facebook_button_background_color = 0x7f10004d;
        public static final int com_facebook_button_background_color_disabled = 0x7f10004e;
        public static final int com_facebook_button_background_color_pressed = 0x7f10004f;
        public static final int com_facebook_button_like_background_color_selected = 0x7f100050;
        public static final int com_facebook_button_login_silver_background_color = 0x7f100051;
        public static final int com_facebook_button_login_silver_background_color_pressed = 0x7f100052;
        public static final int com_facebook_button_send_background_color = 0x7f100053;
        public static final int com_facebook_button_send_background_color_pressed = 0x7f100054;
        public static final int com_facebook_likeboxcountview_border_color = 0x7f100055;
        public static final int com_facebook_likeboxcountview_text_color = 0x7f100056;
        public static final int com_facebook_likeview_text_color = 0x7f100057;
        public static final int com_facebook_share_button_text_color = 0x7f100058;
    }
    public static final class dimen {
        public static final int com_facebook_likeboxcountview_border_radius = 0x7f0d007e;
        public static final int com_facebook_likeboxcountview_border_width = 0x7f0d007f;
        public static final int com_facebook_likeboxcountview_caret_height = 0x7f0d0080;
        public static final int com_facebook_likeboxcountview_caret_width = 0x7f0d0081;
        public static final int com_facebook_likeboxcountview_text_padding = 0x7f0d0082;
        public static final int com_facebook_likeboxcountview_text_size = 0x7f0d0083;
        public static final int com_facebook_likeview_edge_padding = 0x7f0d0084;
        public static final int com_facebook_likeview_internal_padding = 0x7f0d0085;
        public static final int com_facebook_likeview_text_size = 0x7f0d0086;
        public static final int com_facebook_profilepictureview_preset_size_large = 0x7f0d0087;
        public static final int com_facebook_profilepictureview_preset_size_normal = 0x7f0d0088;
        public static final int com_facebook_profilepictureview_preset_size_small = 0x7f0d0089;
        public static final int com_facebook_share_button_compound_drawable_padding = 0x7f0d008a;
        public static final int com_facebook_share_button_padding_bottom = 0x7f0d008b;
        public static final int com_facebook_share_button_padding_left = 0x7f0d008c;
        public static final int com_facebook_share_button_padding_right = 0x7f0d008d;
        public static final int com_facebook_share_button_padding_top = 0x7f0d008e;
        public static final int com_facebook_share_button_text_size = 0x7f0d008f;
        public static final int com_facebook_tooltip_horizontal_padding = 0x7f0d0090;
    }
    public static final class drawable {
        public static final int com_facebook_button_background = 0x7f02016d;
        public static final int com_facebook_button_icon = 0x7f02016e;
        public static final int com_facebook_button_like_background = 0x7f02016f;
        public static final int com_facebook_button_like_icon_selected = 0x7f020170;
        public static final int com_facebook_button_login_silver_background = 0x7f020171;
        public static final int com_facebook_button_send_background = 0x7f020172;
        public static final int com_facebook_button_send_icon = 0x7f020173;
        public static final int com_facebook_close = 0x7f020174;
        public static final int com_facebook_profile_picture_blank_portrait = 0x7f020175;
        public static final int com_facebook_profile_picture_blank_square = 0x7f020176;
        public static final int com_facebook_tooltip_black_background = 0x7f020177;
        public static final int com_facebook_tooltip_black_bottomnub = 0x7f020178;
        public static final int com_facebook_tooltip_black_topnub = 0x7f020179;
        public static final int com_facebook_tooltip_black_xout = 0x7f02017a;
        public static final int com_facebook_tooltip_blue_background = 0x7f02017b;
        public static final int com_facebook_tooltip_blue_bottomnub = 0x7f02017c;
        public static final int com_facebook_tooltip_blue_topnub = 0x7f02017d;
        public static final int com_facebook_tooltip_blue_xout = 0x7f02017e;
        public static final int messenger_bubble_large_blue = 0x7f0201f5;
        public static final int messenger_bubble_large_white = 0x7f0201f6;
        public static final int messenger_bubble_small_blue = 0x7f0201f7;
        public static final int messenger_bubble_small_white = 0x7f0201f8;
        public static final int messenger_button_blue_bg_round = 0x7f0201f9;
        public static final int messenger_button_blue_bg_selector = 0x7f0201fa;
        public static final int messenger_button_send_round_shadow = 0x7f0201fb;
        public static final int messenger_button_white_bg_round = 0x7f0201fc;
        public static final int messenger_button_white_bg_selector = 0x7f0201fd;
    }
    public static final class id {
        public static final int automatic = 0x7f11006e;
        public static final int bottom = 0x7f110039;
        public static final int box_count = 0x7f11006a;
        public static final int button = 0x7f11006b;
        public static final int center = 0x7f11003a;
        public static final int com_facebook_body_frame = 0x7f110147;
        public static final int com_facebook_button_xout = 0x7f110149;
        public static final int com_facebook_fragment_container = 0x7f110145;
        public static final int com_facebook_login_activity_progress_bar = 0x7f110146;
        public static final int com_facebook_tooltip_bubble_view_bottom_pointer = 0x7f11014b;
        public static final int com_facebook_tooltip_bubble_view_text_body = 0x7f11014a;
        public static final int com_facebook_tooltip_bubble_view_top_pointer = 0x7f110148;
        public static final int display_always = 0x7f11006f;
        public static final int inline = 0x7f11006d;
        public static final int large = 0x7f110071;
        public static final int left = 0x7f11003f;
        public static final int messenger_send_button = 0x7f1101c9;
        public static final int never_display = 0x7f110070;
        public static final int normal = 0x7f110025;
        public static final int open_graph = 0x7f110067;
        public static final int page = 0x7f110068;
        public static final int right = 0x7f110040;
        public static final int small = 0x7f110072;
        public static final int standard = 0x7f11006c;
        public static final int top = 0x7f110042;
        public static final int unknown = 0x7f110069;
    }
    public static final class layout {
        public static final int com_facebook_activity_layout = 0x7f030051;
        public static final int com_facebook_login_fragment = 0x7f030052;
        public static final int com_facebook_tooltip_bubble = 0x7f030053;
        public static final int messenger_button_send_blue_large = 0x7f03008b;
        public static final int messenger_button_send_blue_round = 0x7f03008c;
        public static final int messenger_button_send_blue_small = 0x7f03008d;
        public static final int messenger_button_send_white_large = 0x7f03008e;
        public static final int messenger_button_send_white_round = 0x7f03008f;
        public static final int messenger_button_send_white_small = 0x7f030090;
    }
    public static final class string {
        public static final int app_name = 0x7f090198;
        public static final int com_facebook_image_download_unknown_error = 0x7f090013;
        public static final int com_facebook_internet_permission_error_message = 0x7f090014;
        public static final int com_facebook_internet_permission_error_title = 0x7f090015;
        public static final int com_facebook_like_button_liked = 0x7f090016;
        public static final int com_facebook_like_button_not_liked = 0x7f090017;
        public static final int com_facebook_loading = 0x7f090018;
        public static final int com_facebook_loginview_cancel_action = 0x7f090019;
        public static final int com_facebook_loginview_log_in_button = 0x7f09001a;
        public static final int com_facebook_loginview_log_in_button_long = 0x7f09001b;
        public static final int com_facebook_loginview_log_out_action = 0x7f09001c;
        public static final int com_facebook_loginview_log_out_button = 0x7f09001d;
        public static final int com_facebook_loginview_logged_in_as = 0x7f09001e;
        public static final int com_facebook_loginview_logged_in_using_facebook = 0x7f09001f;
        public static final int com_facebook_send_button_text = 0x7f090020;
        public static final int com_facebook_share_button_text = 0x7f090021;
        public static final int com_facebook_tooltip_default = 0x7f090022;
        public static final int facebook_analytics_activity_to_track = 0x7f090335;
        public static final int facebook_analytics_default_app_id = 0x7f090336;
        public static final int messenger_send_button_text = 0x7f090041;
    }
    public static final class style {
        public static final int MessengerButton = 0x7f0e00ce;
        public static final int MessengerButtonText = 0x7f0e00d5;
        public static final int MessengerButtonText_Blue = 0x7f0e00d6;
        public static final int MessengerButtonText_Blue_Large = 0x7f0e00d7;
        public static final int MessengerButtonText_Blue_Small = 0x7f0e00d8;
        public static final int MessengerButtonText_White = 0x7f0e00d9;
        public static final int MessengerButtonText_White_Large = 0x7f0e00da;
        public static final int MessengerButtonText_White_Small = 0x7f0e00db;
        public static final int MessengerButton_Blue = 0x7f0e00cf;
        public static final int MessengerButton_Blue_Large = 0x7f0e00d0;
        public static final int MessengerButton_Blue_Small = 0x7f0e00d1;
        public static final int MessengerButton_White = 0x7f0e00d2;
        public static final int MessengerButton_White_Large = 0x7f0e00d3;
        public static final int MessengerButton_White_Small = 0x7f0e00d4;
        public static final int com_facebook_button = 0x7f0e0190;
        public static final int com_facebook_button_like = 0x7f0e0191;
        public static final int com_facebook_button_send = 0x7f0e0192;
        public static final int com_facebook_button_share = 0x7f0e0193;
        public static final int com_facebook_loginview_default_style = 0x7f0e0194;
        public static final int com_facebook_loginview_silver_style = 0x7f0e0195;
        public static final int tooltip_bubble_text = 0x7f0e0197;
    }
    public static final class styleable {
        public static final int[] com_facebook_like_view = { 0x7f010166, 0x7f010167, 0x7f010168, 0x7f010169, 0x7f01016a, 0x7f01016b };
        public static final int com_facebook_like_view_com_facebook_auxiliary_view_position = 4;
        public static final int com_facebook_like_view_com_facebook_foreground_color = 0;
        public static final int com_facebook_like_view_com_facebook_horizontal_alignment = 5;
        public static final int com_facebook_like_view_com_facebook_object_id = 1;
        public static final int com_facebook_like_view_com_facebook_object_type = 2;
        public static final int com_facebook_like_view_com_facebook_style = 3;
        public static final int[] com_facebook_login_view = { 0x7f01016c, 0x7f01016d, 0x7f01016e, 0x7f01016f };
        public static final int com_facebook_login_view_com_facebook_confirm_logout = 0;
        public static final int com_facebook_login_view_com_facebook_login_text = 1;
        public static final int com_facebook_login_view_com_facebook_logout_text = 2;
        public static final int com_facebook_login_view_com_facebook_tooltip_mode = 3;
        public static final int[] com_facebook_profile_picture_view = { 0x7f010170, 0x7f010171 };
        public static final int com_facebook_profile_picture_view_com_facebook_is_cropped = 1;
        public static final int com_facebook_profile_picture_view_com_facebook_preset_size = 0;
    }
}
