/*
 * Maps names to fixed int values, one public static final field per name, so other code can refer
 * to a value by name instead of by number. The values rise strictly in declaration order, and the
 * names are ordered by character code, so the two orders agree and no value repeats. Most fields
 * are set inline and are constant variables. Four are blank finals set by the static block at the
 * end, which changes how and when callers see their values. The class has no methods, and nothing
 * computes or changes a value.
 */
package app.resources2;

/**
 * Declared final, so no subclass can add or hide fields. Callers reach each value through the
 * class name, as in Dimens.fugu_margin_10, and the class keeps no per-instance state.
 */
public final class Dimens {
    /**
     * Inline fields like this one are constant variables. Reading one does not run the class's
     * static initializer, and it may appear in a switch case label or an annotation element; the
     * four blank finals further down may not.
     */
    public static final int abc_action_bar_content_inset_material = 2131165189;
    public static final int abc_action_bar_content_inset_with_nav = 2131165190;
    public static final int abc_action_bar_default_height_material = 2131165191;
    public static final int abc_action_bar_default_padding_end_material = 2131165192;
    public static final int abc_action_bar_default_padding_start_material = 2131165193;
    public static final int abc_action_bar_elevation_material = 2131165194;
    public static final int abc_action_bar_icon_vertical_padding_material = 2131165195;
    public static final int abc_action_bar_overflow_padding_end_material = 2131165196;
    public static final int abc_action_bar_overflow_padding_start_material = 2131165197;
    public static final int abc_action_bar_stacked_max_height = 2131165198;
    public static final int abc_action_bar_stacked_tab_max_width = 2131165199;
    public static final int abc_action_bar_subtitle_bottom_margin_material = 2131165200;
    public static final int abc_action_bar_subtitle_top_margin_material = 2131165201;
    public static final int abc_action_button_min_height_material = 2131165202;
    public static final int abc_action_button_min_width_material = 2131165203;
    public static final int abc_action_button_min_width_overflow_material = 2131165204;
    public static final int abc_alert_dialog_button_bar_height = 2131165205;
    public static final int abc_alert_dialog_button_dimen = 2131165206;
    public static final int abc_button_inset_horizontal_material = 2131165207;
    public static final int abc_button_inset_vertical_material = 2131165208;
    public static final int abc_button_padding_horizontal_material = 2131165209;
    public static final int abc_button_padding_vertical_material = 2131165210;
    public static final int abc_cascading_menus_min_smallest_width = 2131165211;
    /**
     * The order is by character code, not dictionary sense. abc_cascading_menus_min_smallest_width
     * (2131165211) comes right before abc_config_prefDialogWidth (2131165212) because at the first
     * differing character 'a' precedes 'o'.
     */
    public static final int abc_config_prefDialogWidth = 2131165212;
    public static final int abc_control_corner_material = 2131165213;
    public static final int abc_control_inset_material = 2131165214;
    public static final int abc_control_padding_material = 2131165215;
    public static final int abc_dialog_corner_radius_material = 2131165216;
    public static final int abc_dialog_fixed_height_major = 2131165217;
    public static final int abc_dialog_fixed_height_minor = 2131165218;
    public static final int abc_dialog_fixed_width_major = 2131165219;
    public static final int abc_dialog_fixed_width_minor = 2131165220;
    public static final int abc_dialog_list_padding_bottom_no_buttons = 2131165221;
    public static final int abc_dialog_list_padding_top_no_title = 2131165222;
    public static final int abc_dialog_min_width_major = 2131165223;
    public static final int abc_dialog_min_width_minor = 2131165224;
    public static final int abc_dialog_padding_material = 2131165225;
    public static final int abc_dialog_padding_top_material = 2131165226;
    public static final int abc_dialog_title_divider_material = 2131165227;
    public static final int abc_disabled_alpha_material_dark = 2131165228;
    public static final int abc_disabled_alpha_material_light = 2131165229;
    public static final int abc_dropdownitem_icon_width = 2131165230;
    public static final int abc_dropdownitem_text_padding_left = 2131165231;
    public static final int abc_dropdownitem_text_padding_right = 2131165232;
    public static final int abc_edit_text_inset_bottom_material = 2131165233;
    public static final int abc_edit_text_inset_horizontal_material = 2131165234;
    public static final int abc_edit_text_inset_top_material = 2131165235;
    public static final int abc_floating_window_z = 2131165236;
    /**
     * Within a run the values step by one, but a run can end with a jump, as from 2131165236 on
     * the line above to 2131165240 here. Code must take each value from its own field and not
     * derive it from a neighbour by adding an offset, since 2131165237 to 2131165239 match no
     * field in this class.
     */
    public static final int abc_list_item_padding_horizontal_material = 2131165240;
    public static final int abc_panel_menu_list_width = 2131165241;
    public static final int abc_progress_bar_height_material = 2131165242;
    public static final int abc_search_view_preferred_height = 2131165243;
    public static final int abc_search_view_preferred_width = 2131165244;
    public static final int abc_seekbar_track_background_height_material = 2131165245;
    public static final int abc_seekbar_track_progress_height_material = 2131165246;
    public static final int abc_select_dialog_padding_start_material = 2131165247;
    public static final int abc_switch_padding = 2131165248;
    public static final int abc_text_size_body_1_material = 2131165249;
    public static final int abc_text_size_body_2_material = 2131165250;
    public static final int abc_text_size_button_material = 2131165251;
    public static final int abc_text_size_caption_material = 2131165252;
    public static final int abc_text_size_display_1_material = 2131165253;
    public static final int abc_text_size_display_2_material = 2131165254;
    public static final int abc_text_size_display_3_material = 2131165255;
    public static final int abc_text_size_display_4_material = 2131165256;
    public static final int abc_text_size_headline_material = 2131165257;
    public static final int abc_text_size_large_material = 2131165258;
    public static final int abc_text_size_medium_material = 2131165259;
    public static final int abc_text_size_menu_header_material = 2131165260;
    public static final int abc_text_size_menu_material = 2131165261;
    public static final int abc_text_size_small_material = 2131165262;
    public static final int abc_text_size_subhead_material = 2131165263;
    public static final int abc_text_size_subtitle_material_toolbar = 2131165264;
    public static final int abc_text_size_title_material = 2131165265;
    public static final int abc_text_size_title_material_toolbar = 2131165266;
    /**
     * Another jump, from 2131165266 above to 2131165298 here. A field given a value inside such a
     * jump keeps the table's ascending order only if its name also sorts between the two
     * neighbouring names.
     */
    public static final int cardview_compat_inset_shadow = 2131165298;
    public static final int cardview_default_elevation = 2131165299;
    public static final int cardview_default_radius = 2131165300;
    public static final int compat_button_inset_horizontal_material = 2131165301;
    public static final int compat_button_inset_vertical_material = 2131165302;
    public static final int compat_button_padding_horizontal_material = 2131165303;
    public static final int compat_button_padding_vertical_material = 2131165304;
    public static final int compat_control_corner_material = 2131165305;
    public static final int compat_notification_large_icon_max_height = 2131165306;
    public static final int compat_notification_large_icon_max_width = 2131165307;
    public static final int design_appbar_elevation = 2131165314;
    public static final int design_bottom_navigation_active_item_max_width = 2131165315;
    public static final int design_bottom_navigation_active_item_min_width = 2131165316;
    public static final int design_bottom_navigation_active_text_size = 2131165317;
    public static final int design_bottom_navigation_elevation = 2131165318;
    public static final int design_bottom_navigation_height = 2131165319;
    public static final int design_bottom_navigation_icon_size = 2131165320;
    public static final int design_bottom_navigation_item_max_width = 2131165321;
    public static final int design_bottom_navigation_item_min_width = 2131165322;
    public static final int design_bottom_navigation_margin = 2131165323;
    public static final int design_bottom_navigation_shadow_height = 2131165324;
    public static final int design_bottom_navigation_text_size = 2131165325;
    /**
     * There is a jump of two here: design_bottom_navigation_text_size holds 2131165325 and this
     * field holds 2131165327. No field here holds 2131165326, so a reverse lookup from that value
     * to a name would find nothing in this class.
     */
    public static final int design_bottom_sheet_modal_elevation = 2131165327;
    public static final int design_bottom_sheet_peek_height_min = 2131165328;
    public static final int design_fab_border_width = 2131165329;
    public static final int design_fab_elevation = 2131165330;
    public static final int design_fab_image_size = 2131165331;
    public static final int design_fab_size_mini = 2131165332;
    public static final int design_fab_size_normal = 2131165333;
    public static final int design_fab_translation_z_hovered_focused = 2131165334;
    public static final int design_fab_translation_z_pressed = 2131165335;
    public static final int design_navigation_elevation = 2131165336;
    public static final int design_navigation_icon_padding = 2131165337;
    public static final int design_navigation_icon_size = 2131165338;
    public static final int design_navigation_item_horizontal_padding = 2131165339;
    public static final int design_navigation_item_icon_padding = 2131165340;
    public static final int design_navigation_max_width = 2131165341;
    public static final int design_navigation_padding_bottom = 2131165342;
    public static final int design_navigation_separator_vertical_padding = 2131165343;
    public static final int design_snackbar_action_inline_max_width = 2131165344;
    /**
     * The same happens between 2131165344 on the line above and 2131165346 here, where 2131165345
     * belongs to no field.
     */
    public static final int design_snackbar_background_corner_radius = 2131165346;
    public static final int design_snackbar_elevation = 2131165347;
    public static final int design_snackbar_extra_spacing_horizontal = 2131165348;
    public static final int design_snackbar_max_width = 2131165349;
    public static final int design_snackbar_min_width = 2131165350;
    public static final int design_snackbar_padding_horizontal = 2131165351;
    public static final int design_snackbar_padding_vertical = 2131165352;
    public static final int design_snackbar_padding_vertical_2lines = 2131165353;
    public static final int design_snackbar_text_size = 2131165354;
    public static final int design_tab_max_width = 2131165355;
    public static final int design_tab_scrollable_min_width = 2131165356;
    public static final int design_tab_text_size = 2131165357;
    public static final int design_tab_text_size_2line = 2131165358;
    public static final int design_textinput_caption_translate_y = 2131165359;
    public static final int disabled_alpha_material_dark = 2131165361;
    public static final int disabled_alpha_material_light = 2131165362;
    /**
     * fastscroll_ names follow disabled_ names because 'f' follows 'd'. The values jump across
     * that boundary from 2131165362 to 2131165378.
     */
    public static final int fastscroll_default_thickness = 2131165378;
    public static final int fastscroll_margin = 2131165379;
    public static final int fastscroll_minimum_range = 2131165380;
    /**
     * fugu_ names come after fastscroll_ names because at the second character 'u' follows 'a'.
     * The values resume at 2131165394.
     */
    public static final int fugu_action_divider_size = 2131165394;
    public static final int fugu_activity_horizontal_margin = 2131165395;
    public static final int fugu_activity_vertical_margin = 2131165396;

    /**
     * Blank final with no initializer here, so the static block at the end must assign it exactly
     * once or the class fails to compile. Its value, 2131165397, lies between
     * fugu_activity_vertical_margin (2131165396) and fugu_custom_action_image_height (2131165399),
     * which keeps the ascending order.
     */
    public static final int fugu_border_width;
    /**
     * The static block assigns this 2131165398, the value just after fugu_border_width. Unlike
     * reading an inline constant, reading this field makes the class initialise first, so the
     * static block has run before any caller sees the value.
     */
    public static final int fugu_card_inset;

    public static final int fugu_custom_action_image_height = 2131165399;
    public static final int fugu_custom_action_image_width = 2131165400;
    /**
     * Numeric suffixes sort as text, not as numbers. fugu_dp_240 (2131165403) and fugu_dp_250
     * (2131165404) come before fugu_dp_35 (2131165405) because '2' precedes '3' at the first
     * differing character.
     */
    public static final int fugu_dp_1 = 2131165401;
    public static final int fugu_dp_17 = 2131165402;
    public static final int fugu_dp_240 = 2131165403;
    public static final int fugu_dp_250 = 2131165404;

    public static final int fugu_dp_35 = 2131165405;
    public static final int fugu_dp_40 = 2131165406;
    public static final int fugu_dp_50 = 2131165407;
    public static final int fugu_dp_55 = 2131165408;
    /**
     * fugu_dp_6 (2131165409) follows fugu_dp_55 (2131165408) because '5' precedes '6'. It comes
     * before fugu_dp_60 (2131165410) because, when one name is a prefix of the other, the shorter
     * name sorts first.
     */
    public static final int fugu_dp_6 = 2131165409;
    public static final int fugu_dp_60 = 2131165410;
    public static final int fugu_dp_65 = 2131165411;
    public static final int fugu_dp_8 = 2131165412;
    public static final int fugu_elevation_4 = 2131165413;
    public static final int fugu_margin_1 = 2131165414;
    /**
     * The same text ordering puts fugu_margin_10 through fugu_margin_17 (2131165415 to 2131165420)
     * ahead of fugu_margin_2 (2131165421).
     */
    public static final int fugu_margin_10 = 2131165415;
    public static final int fugu_margin_12 = 2131165416;
    public static final int fugu_margin_13 = 2131165417;
    public static final int fugu_margin_14 = 2131165418;
    public static final int fugu_margin_15 = 2131165419;
    public static final int fugu_margin_17 = 2131165420;
    public static final int fugu_margin_2 = 2131165421;
    public static final int fugu_margin_20 = 2131165422;
    public static final int fugu_margin_3 = 2131165423;
    public static final int fugu_margin_30 = 2131165424;
    public static final int fugu_margin_35 = 2131165425;
    public static final int fugu_margin_4 = 2131165426;
    public static final int fugu_margin_40 = 2131165427;
    public static final int fugu_margin_45 = 2131165428;
    public static final int fugu_margin_5 = 2131165429;
    public static final int fugu_margin_50 = 2131165430;
    public static final int fugu_margin_55 = 2131165431;
    public static final int fugu_margin_6 = 2131165432;
    public static final int fugu_margin_60 = 2131165433;
    public static final int fugu_margin_7 = 2131165434;
    public static final int fugu_margin_8 = 2131165435;
    /**
     * fugu_margin_half follows all the numeric fugu_margin_ suffixes because letters have higher
     * character codes than digits.
     */
    public static final int fugu_margin_half = 2131165436;
    public static final int fugu_message_corner_radius_normal = 2131165437;
    public static final int fugu_message_corner_radius_small = 2131165438;
    public static final int fugu_min_height = 2131165439;

    /**
     * This begins the second pair of blank finals; the static block sets this one to 2131165440.
     * Like the first pair, it cannot serve as a switch case label or an annotation value, because
     * a field assigned in a static initializer is not a constant variable.
     */
    public static final int fugu_name_width;
    /**
     * It comes right after fugu_name_width because that name is a prefix of this one, and the
     * shorter name sorts first. The static block gives it the next value, 2131165441.
     */
    public static final int fugu_name_width_unClose;

    /**
     * The inline values resume at 2131165442, one past the last blank final, so the four
     * static-block values fill their slots in the run with no gaps.
     */
    public static final int fugu_padding_1 = 2131165442;
    public static final int fugu_padding_10 = 2131165443;
    public static final int fugu_padding_12 = 2131165444;
    public static final int fugu_padding_15 = 2131165445;
    public static final int fugu_padding_20 = 2131165446;
    public static final int fugu_padding_3 = 2131165447;
    public static final int fugu_padding_35 = 2131165448;
    public static final int fugu_padding_4 = 2131165449;
    public static final int fugu_padding_5 = 2131165450;
    public static final int fugu_padding_6 = 2131165451;
    public static final int fugu_padding_7 = 2131165452;
    public static final int fugu_padding_8 = 2131165453;
    public static final int fugu_size_2 = 2131165454;
    public static final int fugu_size_20 = 2131165455;
    public static final int fugu_size_25 = 2131165456;
    public static final int fugu_size_40 = 2131165457;
    public static final int fugu_size_57 = 2131165458;
    public static final int fugu_size_70 = 2131165459;
    public static final int fugu_spacing_dimin = 2131165460;
    public static final int fugu_text_size_14 = 2131165461;
    public static final int fugu_text_size_big = 2131165462;
    public static final int fugu_text_size_extra_large = 2131165463;
    public static final int fugu_text_size_intermediate = 2131165464;
    public static final int fugu_text_size_large = 2131165465;
    public static final int fugu_text_size_medium = 2131165466;
    public static final int fugu_text_size_normal = 2131165467;
    public static final int fugu_text_size_small = 2131165468;
    public static final int fugu_text_size_tiny = 2131165469;
    public static final int fugu_text_size_title_big = 2131165470;
    public static final int fugu_text_size_title_normal = 2131165471;
    public static final int fugu_text_size_very_large = 2131165472;
    /**
     * height_ll_time (2131165474) follows the fugu_ group because 'h' follows 'f'. No field here
     * holds 2131165473, the value between fugu_text_size_very_large and this one.
     */
    public static final int height_ll_time = 2131165474;
    public static final int highlight_alpha_material_colored = 2131165475;
    public static final int highlight_alpha_material_dark = 2131165476;
    public static final int highlight_alpha_material_light = 2131165477;
    public static final int hint_alpha_material_dark = 2131165478;
    public static final int hint_alpha_material_light = 2131165479;
    public static final int hint_pressed_alpha_material_dark = 2131165480;
    public static final int hint_pressed_alpha_material_light = 2131165481;
    /**
     * hippo_ names follow hint_ names because at the third character 'n' precedes 'p'.
     */
    public static final int hippo_button_corner_radius = 2131165482;
    public static final int hippo_button_height = 2131165483;
    public static final int hippo_button_width = 2131165484;
    public static final int hippo_cp_dialog_height = 2131165485;
    public static final int hippo_cp_dialog_width = 2131165486;
    public static final int hippo_dropshadow_width = 2131165487;
    public static final int hippo_dropshadow_width_minus = 2131165488;
    public static final int hippo_margin_16 = 2131165489;
    public static final int hippo_text_normal = 2131165490;
    public static final int hippo_text_normal_bold = 2131165491;
    public static final int hippo_text_time = 2131165492;
    public static final int hippo_text_title = 2131165493;
    /**
     * The values jump from 2131165493 to 2131165497 between the hippo_ and item_ groups, so
     * 2131165494 to 2131165496 match no field here.
     */
    public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165497;
    public static final int item_touch_helper_swipe_escape_max_velocity = 2131165498;
    public static final int item_touch_helper_swipe_escape_velocity = 2131165499;
    /**
     * An uppercase letter sorts before '_'. fabOffsetEndMode (2131165522) precedes
     * fab_cradle_margin (2131165524) because 'O' has code 79 and '_' has code 95, which is why the
     * order looks odd to a reader who expects case-insensitive sorting.
     */
    public static final int mtrl_bottomappbar_fabOffsetEndMode = 2131165522;
    public static final int mtrl_bottomappbar_fab_cradle_margin = 2131165524;
    public static final int mtrl_bottomappbar_fab_cradle_rounded_corner_radius = 2131165525;
    public static final int mtrl_bottomappbar_fab_cradle_vertical_offset = 2131165526;
    public static final int mtrl_bottomappbar_height = 2131165527;
    public static final int mtrl_btn_corner_radius = 2131165528;
    public static final int mtrl_btn_dialog_btn_min_width = 2131165529;
    public static final int mtrl_btn_disabled_elevation = 2131165530;
    public static final int mtrl_btn_disabled_z = 2131165531;
    public static final int mtrl_btn_elevation = 2131165532;
    public static final int mtrl_btn_focused_z = 2131165533;
    public static final int mtrl_btn_hovered_z = 2131165534;
    public static final int mtrl_btn_icon_btn_padding_left = 2131165535;
    public static final int mtrl_btn_icon_padding = 2131165536;
    public static final int mtrl_btn_inset = 2131165537;
    public static final int mtrl_btn_letter_spacing = 2131165538;
    public static final int mtrl_btn_padding_bottom = 2131165539;
    public static final int mtrl_btn_padding_left = 2131165540;
    public static final int mtrl_btn_padding_right = 2131165541;
    public static final int mtrl_btn_padding_top = 2131165542;
    public static final int mtrl_btn_pressed_z = 2131165543;
    public static final int mtrl_btn_stroke_size = 2131165544;
    public static final int mtrl_btn_text_btn_icon_padding = 2131165545;
    public static final int mtrl_btn_text_btn_padding_left = 2131165546;
    public static final int mtrl_btn_text_btn_padding_right = 2131165547;
    public static final int mtrl_btn_text_size = 2131165548;
    public static final int mtrl_btn_z = 2131165549;
    /**
     * This field holds 2131165595, 46 past mtrl_btn_z (2131165549) on the line above. That is the
     * widest jump inside the mtrl_ group; the next widest are 22, 18 and 11.
     */
    public static final int mtrl_card_elevation = 2131165595;
    public static final int mtrl_card_spacing = 2131165596;
    public static final int mtrl_chip_pressed_translation_z = 2131165597;
    public static final int mtrl_chip_text_size = 2131165598;
    public static final int mtrl_fab_elevation = 2131165620;
    public static final int mtrl_fab_translation_z_hovered_focused = 2131165622;
    public static final int mtrl_fab_translation_z_pressed = 2131165623;
    public static final int mtrl_navigation_elevation = 2131165634;
    public static final int mtrl_navigation_item_horizontal_padding = 2131165635;
    public static final int mtrl_navigation_item_icon_padding = 2131165636;
    public static final int mtrl_snackbar_background_corner_radius = 2131165654;
    public static final int mtrl_snackbar_margin = 2131165656;
    public static final int mtrl_textinput_box_corner_radius_medium = 2131165658;
    public static final int mtrl_textinput_box_corner_radius_small = 2131165659;
    public static final int mtrl_textinput_box_label_cutout_padding = 2131165660;
    public static final int mtrl_textinput_box_stroke_width_default = 2131165661;
    public static final int mtrl_textinput_box_stroke_width_focused = 2131165662;
    public static final int mtrl_textinput_outline_box_expanded_padding = 2131165665;
    public static final int mtrl_toolbar_default_height = 2131165667;
    public static final int notification_action_icon_size = 2131165674;
    public static final int notification_action_text_size = 2131165675;
    public static final int notification_big_circle_margin = 2131165676;
    public static final int notification_content_margin_start = 2131165677;
    public static final int notification_large_icon_height = 2131165678;
    public static final int notification_large_icon_width = 2131165679;
    public static final int notification_main_column_padding_top = 2131165680;
    public static final int notification_media_narrow_margin = 2131165681;
    public static final int notification_right_icon_size = 2131165682;
    public static final int notification_right_side_padding_top = 2131165683;
    public static final int notification_small_icon_background_padding = 2131165684;
    public static final int notification_small_icon_size_as_large = 2131165685;
    public static final int notification_subtext_size = 2131165686;
    /**
     * The notification_ values run from 2131165674 to 2131165689. They skip 2131165687, which
     * falls between notification_subtext_size and this field.
     */
    public static final int notification_top_pad = 2131165688;
    public static final int notification_top_pad_large_text = 2131165689;
    /**
     * The tooltip_ fields end the table at 2131165768. A field added after them with a larger
     * value keeps both orders in step only if its name also sorts after tooltip_y_offset_touch.
     */
    public static final int tooltip_corner_radius = 2131165761;
    public static final int tooltip_horizontal_padding = 2131165762;
    public static final int tooltip_margin = 2131165763;
    public static final int tooltip_precise_anchor_extra_offset = 2131165764;
    public static final int tooltip_precise_anchor_threshold = 2131165765;
    public static final int tooltip_vertical_padding = 2131165766;
    public static final int tooltip_y_offset_non_touch = 2131165767;
    public static final int tooltip_y_offset_touch = 2131165768;

    // Assigned here rather than inline so callers read them at runtime instead of inlining them.
    static {
        // The assignments in this block run once, when the class initialises, and they finish
        // before any read of these four fields returns. Their order does not matter because none
        // of them reads another.
        fugu_border_width = 2131165397;
        fugu_card_inset = 2131165398;
        // The values 2131165440 and 2131165441 fill the slots between fugu_min_height (2131165439)
        // and fugu_padding_1 (2131165442).
        fugu_name_width = 2131165440;
        fugu_name_width_unClose = 2131165441;
    }
}
