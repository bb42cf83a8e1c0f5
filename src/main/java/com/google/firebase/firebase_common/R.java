package com.google.firebase.firebase_common;

public final class R {
    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static final int font = 2130968855;
        public static final int fontProviderAuthority = 2130968857;
        public static final int fontProviderCerts = 2130968858;
        public static final int fontProviderFetchStrategy = 2130968859;
        public static final int fontProviderFetchTimeout = 2130968860;
        public static final int fontProviderPackage = 2130968861;
        public static final int fontProviderQuery = 2130968862;
        public static final int fontStyle = 2130968863;
        public static final int fontWeight = 2130968865;
    }

    public static final class bool {
        private bool() {
        }

        public static final int abc_action_bar_embed_tabs = 2131034112;
    }

    public static final class color {
        private color() {
        }

        public static final int notification_action_color_filter = 2131099808;
        public static final int notification_icon_bg_color = 2131099809;
        public static final int notification_material_background_media_default_color = 2131099810;
        public static final int primary_text_default_material_dark = 2131099823;
        public static final int ripple_material_light = 2131099828;
        public static final int secondary_text_default_material_dark = 2131099829;
        public static final int secondary_text_default_material_light = 2131099830;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int compat_button_inset_horizontal_material = 2131165262;
        public static final int compat_button_inset_vertical_material = 2131165263;
        public static final int compat_button_padding_horizontal_material = 2131165264;
        public static final int compat_button_padding_vertical_material = 2131165265;
        public static final int compat_control_corner_material = 2131165266;
        public static final int notification_action_icon_size = 2131165382;
        public static final int notification_action_text_size = 2131165383;
        public static final int notification_big_circle_margin = 2131165384;
        public static final int notification_content_margin_start = 2131165385;
        public static final int notification_large_icon_height = 2131165386;
        public static final int notification_large_icon_width = 2131165387;
        public static final int notification_main_column_padding_top = 2131165388;
        public static final int notification_media_narrow_margin = 2131165389;
        public static final int notification_right_icon_size = 2131165390;
        public static final int notification_right_side_padding_top = 2131165391;
        public static final int notification_small_icon_background_padding = 2131165392;
        public static final int notification_small_icon_size_as_large = 2131165393;
        public static final int notification_subtext_size = 2131165394;
        public static final int notification_top_pad = 2131165395;
        public static final int notification_top_pad_large_text = 2131165396;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int notification_action_background = 2131230996;
        public static final int notification_bg = 2131230997;
        public static final int notification_bg_low = 2131230998;
        public static final int notification_bg_low_normal = 2131230999;
        public static final int notification_bg_low_pressed = 2131231000;
        public static final int notification_bg_normal = 2131231001;
        public static final int notification_bg_normal_pressed = 2131231002;
        public static final int notification_icon_background = 2131231003;
        public static final int notification_template_icon_bg = 2131231004;
        public static final int notification_template_icon_low_bg = 2131231005;
        public static final int notification_tile_bg = 2131231006;
        public static final int notify_panel_notification_icon_bg = 2131231007;
    }

    public static final class id {
        private id() {
        }

        public static final int action0 = 2131296262;
        public static final int action_container = 2131296270;
        public static final int action_divider = 2131296272;
        public static final int action_image = 2131296273;
        public static final int action_text = 2131296279;
        public static final int actions = 2131296280;
        public static final int async = 2131296288;
        public static final int blocking = 2131296304;
        public static final int cancel_action = 2131296321;
        public static final int chronometer = 2131296331;
        public static final int end_padder = 2131296387;
        public static final int forever = 2131296431;
        public static final int icon = 2131296468;
        public static final int icon_group = 2131296469;
        public static final int info = 2131296476;
        public static final int italic = 2131296478;
        public static final int line1 = 2131296592;
        public static final int line3 = 2131296593;
        public static final int media_actions = 2131296614;
        public static final int normal = 2131296641;
        public static final int notification_background = 2131296642;
        public static final int notification_main_column = 2131296643;
        public static final int notification_main_column_container = 2131296644;
        public static final int right_icon = 2131296687;
        public static final int right_side = 2131296688;
        public static final int status_bar_latest_event_content = 2131296769;
        public static final int text = 2131296786;
        public static final int text2 = 2131296787;
        public static final int time = 2131296804;
        public static final int title = 2131296805;
    }

    public static final class integer {
        private integer() {
        }

        public static final int cancel_button_image_alpha = 2131361796;
        public static final int google_play_services_version = 2131361802;
        public static final int status_bar_notification_info_maxnum = 2131361809;
    }

    public static final class layout {
        private layout() {
        }

        public static final int notification_action = 2131493022;
        public static final int notification_action_tombstone = 2131493023;
        public static final int notification_media_action = 2131493024;
        public static final int notification_media_cancel_action = 2131493025;
        public static final int notification_template_big_media = 2131493026;
        public static final int notification_template_big_media_custom = 2131493027;
        public static final int notification_template_big_media_narrow = 2131493028;
        public static final int notification_template_big_media_narrow_custom = 2131493029;
        public static final int notification_template_custom_big = 2131493030;
        public static final int notification_template_icon_group = 2131493031;
        public static final int notification_template_lines_media = 2131493032;
        public static final int notification_template_media = 2131493033;
        public static final int notification_template_media_custom = 2131493034;
        public static final int notification_template_part_chronometer = 2131493035;
        public static final int notification_template_part_time = 2131493036;
    }

    public static final class string {
        private string() {
        }

        public static final int common_google_play_services_unknown_issue = 2131755318;
        public static final int status_bar_notification_info_overflow = 2131755511;
    }

    public static final class style {
        private style() {
        }

        public static final int TextAppearance_Compat_Notification = 2131820826;
        public static final int TextAppearance_Compat_Notification_Info = 2131820827;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131820828;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131820829;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131820830;
        public static final int TextAppearance_Compat_Notification_Media = 2131820831;
        public static final int TextAppearance_Compat_Notification_Time = 2131820832;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131820833;
        public static final int TextAppearance_Compat_Notification_Title = 2131820834;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131820835;
        public static final int Widget_Compat_NotificationActionContainer = 2131821003;
        public static final int Widget_Compat_NotificationActionText = 2131821004;
    }

    public static final class styleable {
        public static final int[] FontFamily;
        public static final int[] FontFamilyFont;
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;

        static {
            int[] iArr = new int[6];
            iArr[0] = 2130968857;
            iArr[1] = 2130968858;
            iArr[2] = 2130968859;
            iArr[3] = 2130968860;
            iArr[4] = 2130968861;
            iArr[5] = 2130968862;
            FontFamily = iArr;
            int[] iArr2 = new int[10];
            FontFamilyFont = iArr2;
            iArr2[0] = 16844082;
            iArr2[1] = 16844083;
            iArr2[2] = 16844095;
            iArr2[3] = 16844143;
            iArr2[4] = 16844144;
            iArr2[5] = 2130968855;
            iArr2[6] = 2130968863;
            iArr2[7] = 2130968864;
            iArr2[8] = 2130968865;
            iArr2[9] = 2130969252;
        }

        private styleable() {
        }
    }
}
