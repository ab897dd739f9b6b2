package androidx.asynclayoutinflater;

public final class R {

    public static final class attr {
        public static final int alpha = 2130968631;
        public static final int font = 2130969268;
        public static final int fontProviderAuthority = 2130969270;
        public static final int fontProviderCerts = 2130969271;
        public static final int fontProviderFetchStrategy = 2130969273;
        public static final int fontProviderFetchTimeout = 2130969274;
        public static final int fontProviderPackage = 2130969275;
        public static final int fontProviderQuery = 2130969276;
        public static final int fontStyle = 2130969278;
        public static final int fontVariationSettings = 2130969279;
        public static final int fontWeight = 2130969280;
        public static final int ttcIndex = 2130970346;

        private attr() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131100770;
        public static final int notification_icon_bg_color = 2131100771;
        public static final int ripple_material_light = 2131100833;
        public static final int secondary_text_default_material_light = 2131100837;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165314;
        public static final int compat_button_inset_vertical_material = 2131165315;
        public static final int compat_button_padding_horizontal_material = 2131165316;
        public static final int compat_button_padding_vertical_material = 2131165317;
        public static final int compat_control_corner_material = 2131165318;
        public static final int compat_notification_large_icon_max_height = 2131165319;
        public static final int compat_notification_large_icon_max_width = 2131165320;
        public static final int notification_action_icon_size = 2131166478;
        public static final int notification_action_text_size = 2131166479;
        public static final int notification_big_circle_margin = 2131166480;
        public static final int notification_content_margin_start = 2131166481;
        public static final int notification_large_icon_height = 2131166482;
        public static final int notification_large_icon_width = 2131166483;
        public static final int notification_main_column_padding_top = 2131166484;
        public static final int notification_media_narrow_margin = 2131166485;
        public static final int notification_right_icon_size = 2131166486;
        public static final int notification_right_side_padding_top = 2131166487;
        public static final int notification_small_icon_background_padding = 2131166488;
        public static final int notification_small_icon_size_as_large = 2131166489;
        public static final int notification_subtext_size = 2131166490;
        public static final int notification_top_pad = 2131166491;
        public static final int notification_top_pad_large_text = 2131166492;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131232036;
        public static final int notification_bg = 2131232037;
        public static final int notification_bg_low = 2131232038;
        public static final int notification_bg_low_normal = 2131232039;
        public static final int notification_bg_low_pressed = 2131232040;
        public static final int notification_bg_normal = 2131232041;
        public static final int notification_bg_normal_pressed = 2131232042;
        public static final int notification_icon_background = 2131232043;
        public static final int notification_template_icon_bg = 2131232045;
        public static final int notification_template_icon_low_bg = 2131232046;
        public static final int notification_tile_bg = 2131232047;
        public static final int notify_panel_notification_icon_bg = 2131232048;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action_container = 2131361902;
        public static final int action_divider = 2131361904;
        public static final int action_image = 2131361905;
        public static final int action_text = 2131361914;
        public static final int actions = 2131361917;
        public static final int async = 2131361962;
        public static final int blocking = 2131361997;
        public static final int chronometer = 2131362201;
        public static final int forever = 2131362521;
        public static final int icon = 2131362614;
        public static final int icon_group = 2131362617;
        public static final int info = 2131362741;
        public static final int italic = 2131362759;
        public static final int line1 = 2131362911;
        public static final int line3 = 2131362913;
        public static final int normal = 2131363234;
        public static final int notification_background = 2131363236;
        public static final int notification_main_column = 2131363237;
        public static final int notification_main_column_container = 2131363238;
        public static final int right_icon = 2131363494;
        public static final int right_side = 2131363496;
        public static final int tag_transition_group = 2131363804;
        public static final int tag_unhandled_key_event_manager = 2131363805;
        public static final int tag_unhandled_key_listeners = 2131363806;
        public static final int text = 2131363811;
        public static final int text2 = 2131363814;
        public static final int time = 2131363839;
        public static final int title = 2131363852;

        private id() {
        }
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131427414;

        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131558936;
        public static final int notification_action_tombstone = 2131558937;
        public static final int notification_template_custom_big = 2131558945;
        public static final int notification_template_icon_group = 2131558946;
        public static final int notification_template_part_chronometer = 2131558950;
        public static final int notification_template_part_time = 2131558951;

        private layout() {
        }
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131953903;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2132017773;
        public static final int TextAppearance_Compat_Notification_Info = 2132017774;
        public static final int TextAppearance_Compat_Notification_Line2 = 2132017776;
        public static final int TextAppearance_Compat_Notification_Time = 2132017779;
        public static final int TextAppearance_Compat_Notification_Title = 2132017781;
        public static final int Widget_Compat_NotificationActionContainer = 2132018308;
        public static final int Widget_Compat_NotificationActionText = 2132018309;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] ColorStateListItem = new int[]{16843173, 16843551, 16844359, 2130968631, 2130969470};
        public static final int ColorStateListItem_alpha = 3;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_android_color = 0;
        public static final int ColorStateListItem_android_lStar = 2;
        public static final int ColorStateListItem_lStar = 4;
        public static final int[] FontFamily = new int[]{2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277};
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969268, 2130969278, 2130969279, 2130969280, 2130970346};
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
        public static final int FontFamily_fontProviderFallbackQuery = 2;
        public static final int FontFamily_fontProviderFetchStrategy = 3;
        public static final int FontFamily_fontProviderFetchTimeout = 4;
        public static final int FontFamily_fontProviderPackage = 5;
        public static final int FontFamily_fontProviderQuery = 6;
        public static final int FontFamily_fontProviderSystemFontFamily = 7;
        public static final int[] GradientColor = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static final int[] GradientColorItem = new int[]{16843173, 16844052};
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

        private styleable() {
        }
    }

    private R() {
    }
}
