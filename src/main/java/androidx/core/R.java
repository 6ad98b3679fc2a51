package androidx.core;

public final class R {
    private R() { }

    public static final class attr {
        public static final int alpha = 2130837505;
        public static final int font = 2130837519;
        public static final int fontProviderAuthority = 2130837521;
        public static final int fontProviderCerts = 2130837522;
        public static final int fontProviderFetchStrategy = 2130837523;
        public static final int fontProviderFetchTimeout = 2130837524;
        public static final int fontProviderPackage = 2130837525;
        public static final int fontProviderQuery = 2130837526;
        public static final int fontStyle = 2130837527;
        public static final int fontVariationSettings = 2130837528;
        public static final int fontWeight = 2130837529;
        public static final int ttcIndex = 2130837555;
        public static final int nestedScrollViewStyle = 2130837556;

        private attr() { }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2130903071;
        public static final int notification_icon_bg_color = 2130903072;
        public static final int ripple_material_light = 2130903084;
        public static final int secondary_text_default_material_light = 2130903087;

        private color() { }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2130968580;
        public static final int compat_button_inset_vertical_material = 2130968581;
        public static final int compat_button_padding_horizontal_material = 2130968582;
        public static final int compat_button_padding_vertical_material = 2130968583;
        public static final int compat_control_corner_material = 2130968584;
        public static final int compat_notification_large_icon_max_height = 2130968585;
        public static final int compat_notification_large_icon_max_width = 2130968586;
        public static final int notification_action_icon_size = 2130968603;
        public static final int notification_action_text_size = 2130968604;
        public static final int notification_big_circle_margin = 2130968605;
        public static final int notification_content_margin_start = 2130968606;
        public static final int notification_large_icon_height = 2130968607;
        public static final int notification_large_icon_width = 2130968608;
        public static final int notification_main_column_padding_top = 2130968609;
        public static final int notification_media_narrow_margin = 2130968610;
        public static final int notification_right_icon_size = 2130968611;
        public static final int notification_right_side_padding_top = 2130968612;
        public static final int notification_small_icon_background_padding = 2130968613;
        public static final int notification_small_icon_size_as_large = 2130968614;
        public static final int notification_subtext_size = 2130968615;
        public static final int notification_top_pad = 2130968616;
        public static final int notification_top_pad_large_text = 2130968617;

        private dimen() { }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131034198;
        public static final int notification_bg = 2131034199;
        public static final int notification_bg_low = 2131034200;
        public static final int notification_bg_low_normal = 2131034201;
        public static final int notification_bg_low_pressed = 2131034202;
        public static final int notification_bg_normal = 2131034203;
        public static final int notification_bg_normal_pressed = 2131034204;
        public static final int notification_icon_background = 2131034205;
        public static final int notification_template_icon_bg = 2131034206;
        public static final int notification_template_icon_low_bg = 2131034207;
        public static final int notification_tile_bg = 2131034208;
        public static final int notify_panel_notification_icon_bg = 2131034209;

        private drawable() { }
    }

    public static final class id {
        public static final int action_container = 2131099651;
        public static final int action_divider = 2131099652;
        public static final int action_image = 2131099653;
        public static final int action_text = 2131099656;
        public static final int actions = 2131099657;
        public static final int async = 2131099664;
        public static final int blocking = 2131099666;
        public static final int chronometer = 2131099679;
        public static final int forever = 2131099715;
        public static final int icon = 2131099720;
        public static final int icon_group = 2131099721;
        public static final int info = 2131099724;
        public static final int italic = 2131099725;
        public static final int line1 = 2131099732;
        public static final int line3 = 2131099733;
        public static final int normal = 2131099755;
        public static final int notification_background = 2131099756;
        public static final int notification_main_column = 2131099757;
        public static final int notification_main_column_container = 2131099758;
        public static final int right_icon = 2131099793;
        public static final int right_side = 2131099794;
        public static final int tag_transition_group = 2131099814;
        public static final int tag_unhandled_key_event_manager = 2131099815;
        public static final int tag_unhandled_key_listeners = 2131099816;
        public static final int text = 2131099818;
        public static final int text2 = 2131099819;
        public static final int time = 2131099821;
        public static final int title = 2131099822;
        public static final int accessibility_action_clickable_span = 2131099823;
        public static final int accessibility_custom_action_0 = 2131099824;
        public static final int accessibility_custom_action_1 = 2131099825;
        public static final int accessibility_custom_action_10 = 2131099826;
        public static final int accessibility_custom_action_11 = 2131099827;
        public static final int accessibility_custom_action_12 = 2131099828;
        public static final int accessibility_custom_action_13 = 2131099829;
        public static final int accessibility_custom_action_14 = 2131099830;
        public static final int accessibility_custom_action_15 = 2131099831;
        public static final int accessibility_custom_action_16 = 2131099832;
        public static final int accessibility_custom_action_17 = 2131099833;
        public static final int accessibility_custom_action_18 = 2131099834;
        public static final int accessibility_custom_action_19 = 2131099835;
        public static final int accessibility_custom_action_2 = 2131099836;
        public static final int accessibility_custom_action_20 = 2131099837;
        public static final int accessibility_custom_action_21 = 2131099838;
        public static final int accessibility_custom_action_22 = 2131099839;
        public static final int accessibility_custom_action_23 = 2131099840;
        public static final int accessibility_custom_action_24 = 2131099841;
        public static final int accessibility_custom_action_25 = 2131099842;
        public static final int accessibility_custom_action_26 = 2131099843;
        public static final int accessibility_custom_action_27 = 2131099844;
        public static final int accessibility_custom_action_28 = 2131099845;
        public static final int accessibility_custom_action_29 = 2131099846;
        public static final int accessibility_custom_action_3 = 2131099847;
        public static final int accessibility_custom_action_30 = 2131099848;
        public static final int accessibility_custom_action_31 = 2131099849;
        public static final int accessibility_custom_action_4 = 2131099850;
        public static final int accessibility_custom_action_5 = 2131099851;
        public static final int accessibility_custom_action_6 = 2131099852;
        public static final int accessibility_custom_action_7 = 2131099853;
        public static final int accessibility_custom_action_8 = 2131099854;
        public static final int accessibility_custom_action_9 = 2131099855;
        public static final int tag_accessibility_actions = 2131099856;
        public static final int tag_on_apply_window_listener = 2131099857;
        public static final int tag_on_receive_content_listener = 2131099858;
        public static final int tag_on_receive_content_mime_types = 2131099859;
        public static final int tag_window_insets_animation_callback = 2131099860;

        private id() { }
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131165186;

        private integer() { }
    }

    public static final class layout {
        public static final int notification_action = 2131230763;
        public static final int notification_action_tombstone = 2131230764;
        public static final int notification_template_custom_big = 2131230771;
        public static final int notification_template_icon_group = 2131230772;
        public static final int notification_template_part_chronometer = 2131230776;
        public static final int notification_template_part_time = 2131230777;

        private layout() { }
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131427530;

        private string() { }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131492881;
        public static final int TextAppearance_Compat_Notification_Info = 2131492882;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131492884;
        public static final int TextAppearance_Compat_Notification_Time = 2131492887;
        public static final int TextAppearance_Compat_Notification_Title = 2131492889;
        public static final int Widget_Compat_NotificationActionContainer = 2131492891;
        public static final int Widget_Compat_NotificationActionText = 2131492892;

        private style() { }
    }

    public static final class styleable {
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_android_color = 0;
        public static final int ColorStateListItem_alpha = 2;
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
        public static final int GradientColorItem_android_color = 0;
        public static final int GradientColorItem_android_offset = 1;
        public static final int GradientColor_android_centerColor = 7;
        public static final int GradientColor_android_centerX = 3;
        public static final int GradientColor_android_centerY = 4;
        public static final int GradientColor_android_endColor = 1;
        public static final int GradientColor_android_endX = 10;
        public static final int GradientColor_android_endY = 11;
        public static final int GradientColor_android_gradientRadius = 5;
        public static final int GradientColor_android_startColor = 0;
        public static final int GradientColor_android_startX = 8;
        public static final int GradientColor_android_startY = 9;
        public static final int GradientColor_android_tileMode = 6;
        public static final int GradientColor_android_type = 2;
        public static final int[] ColorStateListItem = new int[] {
                16843173,
                16843551,
                2130837505
        };
        public static final int[] FontFamily = new int[] {
                2130837521,
                2130837522,
                2130837523,
                2130837524,
                2130837525,
                2130837526
        };
        public static final int[] FontFamilyFont = new int[] {
                16844082,
                16844083,
                16844095,
                16844143,
                16844144,
                2130837519,
                2130837527,
                2130837528,
                2130837529,
                2130837555
        };
        public static final int[] GradientColor = new int[] {
                16843165,
                16843166,
                16843169,
                16843170,
                16843171,
                16843172,
                16843265,
                16843275,
                16844048,
                16844049,
                16844050,
                16844051
        };
        public static final int[] GradientColorItem = new int[] {
                16843173,
                16844052
        };

        private styleable() { }
    }
}
