package com.example.database;

public final class R {

    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static final int font = 2130968755;
        public static final int fontProviderAuthority = 2130968757;
        public static final int fontProviderCerts = 2130968758;
        public static final int fontProviderFetchStrategy = 2130968759;
        public static final int fontProviderFetchTimeout = 2130968760;
        public static final int fontProviderPackage = 2130968761;
        public static final int fontProviderQuery = 2130968762;
        public static final int fontStyle = 2130968763;
        public static final int fontWeight = 2130968764;
    }

    public static final class bool {
        private bool() {
        }

        public static final int abc_action_bar_embed_tabs = 2131034112;
    }

    public static final class color {
        private color() {
        }

        public static final int notification_action_color_filter = 2131100058;
        public static final int notification_icon_bg_color = 2131100059;
        public static final int ripple_material_light = 2131100079;
        public static final int secondary_text_default_material_light = 2131100088;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int compat_button_inset_horizontal_material = 2131165327;
        public static final int compat_button_inset_vertical_material = 2131165328;
        public static final int compat_button_padding_horizontal_material = 2131165329;
        public static final int compat_button_padding_vertical_material = 2131165330;
        public static final int compat_control_corner_material = 2131165331;
        public static final int notification_action_icon_size = 2131165454;
        public static final int notification_action_text_size = 2131165455;
        public static final int notification_big_circle_margin = 2131165456;
        public static final int notification_content_margin_start = 2131165457;
        public static final int notification_large_icon_height = 2131165458;
        public static final int notification_large_icon_width = 2131165459;
        public static final int notification_main_column_padding_top = 2131165460;
        public static final int notification_media_narrow_margin = 2131165461;
        public static final int notification_right_icon_size = 2131165462;
        public static final int notification_right_side_padding_top = 2131165463;
        public static final int notification_small_icon_background_padding = 2131165464;
        public static final int notification_small_icon_size_as_large = 2131165465;
        public static final int notification_subtext_size = 2131165466;
        public static final int notification_top_pad = 2131165467;
        public static final int notification_top_pad_large_text = 2131165468;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int notification_action_background = 2131231441;
        public static final int notification_bg = 2131231442;
        public static final int notification_bg_low = 2131231443;
        public static final int notification_bg_low_normal = 2131231444;
        public static final int notification_bg_low_pressed = 2131231445;
        public static final int notification_bg_normal = 2131231446;
        public static final int notification_bg_normal_pressed = 2131231447;
        public static final int notification_icon_background = 2131231448;
        public static final int notification_template_icon_bg = 2131231449;
        public static final int notification_template_icon_low_bg = 2131231450;
        public static final int notification_tile_bg = 2131231451;
        public static final int notify_panel_notification_icon_bg = 2131231452;
    }

    public static final class id {
        private id() {
        }

        public static final int action_container = 2131296281;
        public static final int action_divider = 2131296283;
        public static final int action_image = 2131296285;
        public static final int action_text = 2131296295;
        public static final int actions = 2131296297;
        public static final int async = 2131296316;
        public static final int blocking = 2131296334;
        public static final int chronometer = 2131296483;
        public static final int forever = 2131296641;
        public static final int icon = 2131296680;
        public static final int icon_group = 2131296681;
        public static final int info = 2131296729;
        public static final int italic = 2131296777;
        public static final int line1 = 2131296851;
        public static final int line3 = 2131296852;
        public static final int normal = 2131296965;
        public static final int notification_background = 2131296967;
        public static final int notification_main_column = 2131296968;
        public static final int notification_main_column_container = 2131296969;
        public static final int right_icon = 2131297117;
        public static final int right_side = 2131297118;
        public static final int text = 2131297255;
        public static final int text2 = 2131297256;
        public static final int time = 2131297321;
        public static final int title = 2131297322;
    }

    public static final class integer {
        private integer() {
        }

        public static final int status_bar_notification_info_maxnum = 2131361802;
    }

    public static final class layout {
        private layout() {
        }

        public static final int notification_action = 2131427512;
        public static final int notification_action_tombstone = 2131427513;
        public static final int notification_template_custom_big = 2131427520;
        public static final int notification_template_icon_group = 2131427521;
        public static final int notification_template_part_chronometer = 2131427525;
        public static final int notification_template_part_time = 2131427526;
    }

    public static final class string {
        private string() {
        }

        public static final int status_bar_notification_info_overflow = 2131690361;
    }

    public static final class style {
        private style() {
        }

        public static final int TextAppearance_Compat_Notification = 2131755291;
        public static final int TextAppearance_Compat_Notification_Info = 2131755292;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131755294;
        public static final int TextAppearance_Compat_Notification_Time = 2131755297;
        public static final int TextAppearance_Compat_Notification_Title = 2131755299;
        public static final int Widget_Compat_NotificationActionContainer = 2131755417;
        public static final int Widget_Compat_NotificationActionText = 2131755418;
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int[] FontFamily = {2130968757, 2130968758, 2130968759, 2130968760, 2130968761, 2130968762};
        public static final int[] FontFamilyFont = {2130968755, 2130968763, 2130968764};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int FontFamilyFont_font = 0;
        public static final int FontFamilyFont_fontStyle = 1;
        public static final int FontFamilyFont_fontWeight = 2;
    }
}
