package androidx.core;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int alpha = 2130837543;
        public static final int font = 2130837635;
        public static final int fontProviderAuthority = 2130837637;
        public static final int fontProviderCerts = 2130837638;
        public static final int fontProviderFetchStrategy = 2130837639;
        public static final int fontProviderFetchTimeout = 2130837640;
        public static final int fontProviderPackage = 2130837641;
        public static final int fontProviderQuery = 2130837642;
        public static final int fontStyle = 2130837643;
        public static final int fontVariationSettings = 2130837644;
        public static final int fontWeight = 2130837645;
        public static final int ttcIndex = 2130837792;

        private attr() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2130968658;
        public static final int notification_icon_bg_color = 2130968659;
        public static final int ripple_material_light = 2130968671;
        public static final int secondary_text_default_material_light = 2130968673;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131034847;
        public static final int compat_button_inset_vertical_material = 2131034848;
        public static final int compat_button_padding_horizontal_material = 2131034849;
        public static final int compat_button_padding_vertical_material = 2131034850;
        public static final int compat_control_corner_material = 2131034851;
        public static final int compat_notification_large_icon_max_height = 2131034852;
        public static final int compat_notification_large_icon_max_width = 2131034853;
        public static final int notification_action_icon_size = 2131034869;
        public static final int notification_action_text_size = 2131034870;
        public static final int notification_big_circle_margin = 2131034871;
        public static final int notification_content_margin_start = 2131034872;
        public static final int notification_large_icon_height = 2131034873;
        public static final int notification_large_icon_width = 2131034874;
        public static final int notification_main_column_padding_top = 2131034875;
        public static final int notification_media_narrow_margin = 2131034876;
        public static final int notification_right_icon_size = 2131034877;
        public static final int notification_right_side_padding_top = 2131034878;
        public static final int notification_small_icon_background_padding = 2131034879;
        public static final int notification_small_icon_size_as_large = 2131034880;
        public static final int notification_subtext_size = 2131034881;
        public static final int notification_top_pad = 2131034882;
        public static final int notification_top_pad_large_text = 2131034883;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131099840;
        public static final int notification_bg = 2131099841;
        public static final int notification_bg_low = 2131099842;
        public static final int notification_bg_low_normal = 2131099843;
        public static final int notification_bg_low_pressed = 2131099844;
        public static final int notification_bg_normal = 2131099845;
        public static final int notification_bg_normal_pressed = 2131099846;
        public static final int notification_icon_background = 2131099847;
        public static final int notification_template_icon_bg = 2131099848;
        public static final int notification_template_icon_low_bg = 2131099849;
        public static final int notification_tile_bg = 2131099850;
        public static final int notify_panel_notification_icon_bg = 2131099851;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action_container = 2131165253;
        public static final int action_divider = 2131165255;
        public static final int action_image = 2131165256;
        public static final int action_text = 2131165263;
        public static final int actions = 2131165264;
        public static final int async = 2131165277;
        public static final int blocking = 2131165283;
        public static final int chronometer = 2131165372;
        public static final int forever = 2131165433;
        public static final int icon = 2131165447;
        public static final int icon_group = 2131165448;
        public static final int info = 2131165495;
        public static final int italic = 2131165497;
        public static final int line1 = 2131165539;
        public static final int line3 = 2131165541;
        public static final int normal = 2131165580;
        public static final int notification_background = 2131165581;
        public static final int notification_main_column = 2131165582;
        public static final int notification_main_column_container = 2131165583;
        public static final int right_icon = 2131165598;
        public static final int right_side = 2131165599;
        public static final int tag_transition_group = 2131165706;
        public static final int tag_unhandled_key_event_manager = 2131165707;
        public static final int tag_unhandled_key_listeners = 2131165708;
        public static final int text = 2131165722;
        public static final int text2 = 2131165723;
        public static final int time = 2131165753;
        public static final int title = 2131165754;

        private id() {
        }
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131230725;

        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131296354;
        public static final int notification_action_tombstone = 2131296355;
        public static final int notification_template_custom_big = 2131296362;
        public static final int notification_template_icon_group = 2131296363;
        public static final int notification_template_part_chronometer = 2131296367;
        public static final int notification_template_part_time = 2131296368;

        private layout() {
        }
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131492932;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131558638;
        public static final int TextAppearance_Compat_Notification_Info = 2131558639;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131558641;
        public static final int TextAppearance_Compat_Notification_Time = 2131558644;
        public static final int TextAppearance_Compat_Notification_Title = 2131558646;
        public static final int Widget_Compat_NotificationActionContainer = 2131558751;
        public static final int Widget_Compat_NotificationActionText = 2131558752;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] ColorStateListItem;
        public static final int ColorStateListItem_alpha = 2;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_android_color = 0;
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
        public static final int[] FontFamilyFont;
        public static final int[] FontFamily;
        public static final int[] GradientColor;
        public static final int[] GradientColorItem;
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

        static {
            int[] iArr = new int[3];
            iArr[0] = 16843173;
            iArr[1] = 16843551;
            iArr[2] = 2130837543;
            ColorStateListItem = iArr;
            iArr = new int[6];
            iArr[0] = 2130837637;
            iArr[1] = 2130837638;
            iArr[2] = 2130837639;
            iArr[3] = 2130837640;
            iArr[4] = 2130837641;
            iArr[5] = 2130837642;
            FontFamily = iArr;
            iArr = new int[10];
            iArr[0] = 16844082;
            iArr[1] = 16844083;
            iArr[2] = 16844095;
            iArr[3] = 16844143;
            iArr[4] = 16844144;
            iArr[5] = 2130837635;
            iArr[6] = 2130837643;
            iArr[7] = 2130837644;
            iArr[8] = 2130837645;
            iArr[9] = 2130837792;
            FontFamilyFont = iArr;
            iArr = new int[12];
            iArr[0] = 16843165;
            iArr[1] = 16843166;
            iArr[2] = 16843169;
            iArr[3] = 16843170;
            iArr[4] = 16843171;
            iArr[5] = 16843172;
            iArr[6] = 16843265;
            iArr[7] = 16843275;
            iArr[8] = 16844048;
            iArr[9] = 16844049;
            iArr[10] = 16844050;
            iArr[11] = 16844051;
            GradientColor = iArr;
            iArr = new int[2];
            iArr[0] = 16843173;
            iArr[1] = 16844052;
            GradientColorItem = iArr;
        }
    }
}
