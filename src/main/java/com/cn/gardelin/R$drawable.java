/*
 * Holds a fixed table of named int constants and nothing else: there are no methods, no mutable
 * state and no instances. Each field is a public static final int with a literal initializer, so
 * each one is a compile-time constant that javac copies into any class that reads it. The values
 * strictly increase in declaration order, from 2131230727 to 2131231156, so no two names share a
 * value. The run has gaps, though, so neighbouring names cannot be assumed to differ by one.
 */
package com.cn.gardelin;

/**
 * The class is final and has only a private constructor, so it can't be subclassed or instantiated
 * from outside. Callers reach the fields only as static members through the class name.
 */
public final class R$drawable {
   /**
    * This is the first and lowest value in the table. Because every field here is a constant
    * variable, changing a value in this file does not reach classes already compiled against it.
    * They keep the old literal until they are recompiled, so any edit to this table needs a
    * rebuild of every user.
    */
   public static final int abc_ab_share_pack_mtrl_alpha = 2131230727;
   public static final int abc_action_bar_item_background_material = 2131230728;
   public static final int abc_btn_borderless_material = 2131230729;
   public static final int abc_btn_check_material = 2131230730;
   public static final int abc_btn_check_material_anim = 2131230731;
   public static final int abc_btn_check_to_on_mtrl_000 = 2131230732;
   public static final int abc_btn_check_to_on_mtrl_015 = 2131230733;
   public static final int abc_btn_colored_material = 2131230734;
   public static final int abc_btn_default_mtrl_shape = 2131230735;
   public static final int abc_btn_radio_material = 2131230736;
   public static final int abc_btn_radio_material_anim = 2131230737;
   public static final int abc_btn_radio_to_on_mtrl_000 = 2131230738;
   public static final int abc_btn_radio_to_on_mtrl_015 = 2131230739;
   /**
    * The names end in 00001 and 00012, yet the values are 2131230740 and 2131230741, which are
    * consecutive. Digits inside a name tell nothing about how far apart the values are.
    */
   public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230740;
   public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230741;
   public static final int abc_cab_background_internal_bg = 2131230742;
   public static final int abc_cab_background_top_material = 2131230743;
   public static final int abc_cab_background_top_mtrl_alpha = 2131230744;
   public static final int abc_control_background_material = 2131230745;
   public static final int abc_dialog_material_background = 2131230746;
   public static final int abc_edit_text_material = 2131230747;
   public static final int abc_ic_ab_back_material = 2131230748;
   public static final int abc_ic_arrow_drop_right_black_24dp = 2131230749;
   public static final int abc_ic_clear_material = 2131230750;
   public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230751;
   public static final int abc_ic_go_search_api_material = 2131230752;
   public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230753;
   public static final int abc_ic_menu_cut_mtrl_alpha = 2131230754;
   public static final int abc_ic_menu_overflow_material = 2131230755;
   public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230756;
   public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230757;
   public static final int abc_ic_menu_share_mtrl_alpha = 2131230758;
   public static final int abc_ic_search_api_material = 2131230759;
   public static final int abc_ic_star_black_16dp = 2131230760;
   public static final int abc_ic_star_black_36dp = 2131230761;
   public static final int abc_ic_star_black_48dp = 2131230762;
   public static final int abc_ic_star_half_black_16dp = 2131230763;
   public static final int abc_ic_star_half_black_36dp = 2131230764;
   public static final int abc_ic_star_half_black_48dp = 2131230765;
   public static final int abc_ic_voice_search_api_material = 2131230766;
   public static final int abc_item_background_holo_dark = 2131230767;
   public static final int abc_item_background_holo_light = 2131230768;
   public static final int abc_list_divider_material = 2131230769;
   public static final int abc_list_divider_mtrl_alpha = 2131230770;
   public static final int abc_list_focused_holo = 2131230771;
   public static final int abc_list_longpressed_holo = 2131230772;
   public static final int abc_list_pressed_holo_dark = 2131230773;
   public static final int abc_list_pressed_holo_light = 2131230774;
   public static final int abc_list_selector_background_transition_holo_dark = 2131230775;
   public static final int abc_list_selector_background_transition_holo_light = 2131230776;
   public static final int abc_list_selector_disabled_holo_dark = 2131230777;
   public static final int abc_list_selector_disabled_holo_light = 2131230778;
   public static final int abc_list_selector_holo_dark = 2131230779;
   public static final int abc_list_selector_holo_light = 2131230780;
   public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230781;
   public static final int abc_popup_background_mtrl_mult = 2131230782;
   public static final int abc_ratingbar_indicator_material = 2131230783;
   public static final int abc_ratingbar_material = 2131230784;
   public static final int abc_ratingbar_small_material = 2131230785;
   public static final int abc_scrubber_control_off_mtrl_alpha = 2131230786;
   public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230787;
   public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230788;
   public static final int abc_scrubber_primary_mtrl_alpha = 2131230789;
   public static final int abc_scrubber_track_mtrl_alpha = 2131230790;
   public static final int abc_seekbar_thumb_material = 2131230791;
   public static final int abc_seekbar_tick_mark_material = 2131230792;
   public static final int abc_seekbar_track_material = 2131230793;
   public static final int abc_spinner_mtrl_am_alpha = 2131230794;
   public static final int abc_spinner_textfield_background_material = 2131230795;
   public static final int abc_switch_thumb_material = 2131230796;
   public static final int abc_switch_track_mtrl_alpha = 2131230797;
   public static final int abc_tab_indicator_material = 2131230798;
   public static final int abc_tab_indicator_mtrl_alpha = 2131230799;
   public static final int abc_text_cursor_material = 2131230800;
   public static final int abc_text_select_handle_left_mtrl_dark = 2131230801;
   public static final int abc_text_select_handle_left_mtrl_light = 2131230802;
   public static final int abc_text_select_handle_middle_mtrl_dark = 2131230803;
   public static final int abc_text_select_handle_middle_mtrl_light = 2131230804;
   public static final int abc_text_select_handle_right_mtrl_dark = 2131230805;
   public static final int abc_text_select_handle_right_mtrl_light = 2131230806;
   public static final int abc_textfield_activated_mtrl_alpha = 2131230807;
   public static final int abc_textfield_default_mtrl_alpha = 2131230808;
   public static final int abc_textfield_search_activated_mtrl_alpha = 2131230809;
   public static final int abc_textfield_search_default_mtrl_alpha = 2131230810;
   public static final int abc_textfield_search_material = 2131230811;
   /**
    * Up to this line the values run without a break. The field at zero-based position n holds
    * 2131230727 + n; for example, this 86th field, at position 85, holds 2131230812.
    */
   public static final int abc_vector_test = 2131230812;
   /**
    * The value steps from 2131230812 to 2131230814, skipping 2131230813, which no name here maps
    * to. From this point on, position n holds 2131230727 + n + 1 until the next gap, so any
    * arithmetic from position to value has to account for each skip.
    */
   public static final int avd_hide_password = 2131230814;
   public static final int avd_show_password = 2131230815;
   public static final int base_bg_bottom_sheet = 2131230816;
   public static final int base_dialog_material_background = 2131230817;
   public static final int base_divider_popup_menu = 2131230818;
   public static final int base_divider_preference = 2131230819;
   public static final int base_ic_arrow_back = 2131230820;
   public static final int base_ic_arrow_drop_down = 2131230821;
   public static final int base_ic_more_outline = 2131230822;
   public static final int base_list_selector_background_pressable = 2131230823;
   public static final int base_popup_bg = 2131230824;
   public static final int base_popup_bg_2 = 2131230825;
   public static final int base_selector_background_text_pressable = 2131230826;
   public static final int base_switch_thumb = 2131230827;
   public static final int base_switch_track = 2131230828;
   public static final int base_toolbar_bg_white_compat = 2131230829;
   /**
    * The value jumps from 2131230829 on the previous line to 2131230852. That leaves 22 values
    * with no name, the first wide gap in the table.
    */
   public static final int browse_bg_window_browser = 2131230852;
   public static final int browse_ic_arrow_next = 2131230853;
   public static final int browse_ic_arrow_previous = 2131230854;
   public static final int browse_ic_back_layer = 2131230855;
   public static final int browse_ic_bookmark = 2131230856;
   public static final int browse_ic_browse_back_24dp = 2131230857;
   public static final int browse_ic_browse_forward_24dp = 2131230858;
   public static final int browse_ic_clear = 2131230859;
   public static final int browse_ic_clear_all = 2131230860;
   public static final int browse_ic_close_white_24dp = 2131230861;
   public static final int browse_ic_collection = 2131230862;
   public static final int browse_ic_dangerous_website = 2131230863;
   public static final int browse_ic_desktop_mode = 2131230864;
   public static final int browse_ic_exit = 2131230865;
   public static final int browse_ic_finder = 2131230866;
   public static final int browse_ic_history = 2131230867;
   public static final int browse_ic_home_24dp = 2131230868;
   public static final int browse_ic_link = 2131230869;
   public static final int browse_ic_menu_24dp = 2131230870;
   public static final int browse_ic_no_ad = 2131230871;
   public static final int browse_ic_no_ad_2 = 2131230872;
   public static final int browse_ic_no_trace = 2131230873;
   public static final int browse_ic_not_safe_website = 2131230874;
   public static final int browse_ic_refresh_24dp = 2131230875;
   public static final int browse_ic_safe_browse = 2131230876;
   public static final int browse_ic_safe_verify = 2131230877;
   public static final int browse_ic_safe_website = 2131230878;
   public static final int browse_ic_search_engine = 2131230879;
   public static final int browse_ic_settings = 2131230880;
   public static final int browse_ic_share = 2131230881;
   public static final int browse_ic_tab_add = 2131230882;
   public static final int browse_ic_tab_add_onclick = 2131230883;
   public static final int browse_ic_tab_close = 2131230884;
   public static final int browse_ic_tab_close_onclick = 2131230885;
   public static final int browse_ic_tab_count = 2131230886;
   public static final int browse_ic_tab_head = 2131230887;
   public static final int browse_ic_tab_square = 2131230888;
   public static final int browse_ic_tab_square_click_down = 2131230889;
   public static final int browse_launcher_foreground = 2131230890;
   public static final int browse_shape_history = 2131230891;
   public static final int browse_shape_history_low = 2131230892;
   public static final int browse_shape_history_mid = 2131230893;
   public static final int browse_shape_history_up = 2131230894;
   public static final int browse_tab_indicator = 2131230895;
   public static final int browse_tab_ripple = 2131230896;
   public static final int browse_tab_ripple_add = 2131230897;
   public static final int browse_top_progress_drawable = 2131230898;
   /**
    * These checkbox and radio names carry consecutive values from 2131230899 to 2131230906, so
    * reordering or inserting names in this run would still have to keep each value unique.
    */
   public static final int btn_checkbox_checked_mtrl = 2131230899;
   public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230900;
   public static final int btn_checkbox_unchecked_mtrl = 2131230901;
   public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230902;
   public static final int btn_radio_off_mtrl = 2131230903;
   public static final int btn_radio_off_to_on_mtrl_animation = 2131230904;
   public static final int btn_radio_on_mtrl = 2131230905;
   public static final int btn_radio_on_to_off_mtrl_animation = 2131230906;
   /**
    * The value steps from 2131230906 to 2131230909, leaving 2131230907 and 2131230908 without a
    * name here.
    */
   public static final int design_fab_background = 2131230909;
   public static final int design_ic_visibility = 2131230910;
   public static final int design_ic_visibility_off = 2131230911;
   public static final int design_password_eye = 2131230912;
   public static final int design_snackbar_background = 2131230913;
   /**
    * The value jumps from 2131230913 to 2131230925, and the next three lines jump again, by 12, 50
    * and 11. Only single values are listed between these gaps.
    */
   public static final int ic_arrow_down_24dp = 2131230925;
   /**
    * The value steps by 12, from 2131230925 to 2131230937.
    */
   public static final int ic_clock_black_24dp = 2131230937;
   /**
    * The value steps by 50, from 2131230937 to 2131230987.
    */
   public static final int ic_keyboard_black_24dp = 2131230987;
   /**
    * The value steps by 11, from 2131230987 to 2131230998. After that, the four lines from here to
    * 2131231001 are consecutive again.
    */
   public static final int ic_mtrl_checked_circle = 2131230998;
   public static final int ic_mtrl_chip_checked_black = 2131230999;
   public static final int ic_mtrl_chip_checked_circle = 2131231000;
   public static final int ic_mtrl_chip_close_circle = 2131231001;
   /**
    * This is the largest jump in the table, from 2131231001 to 2131231084, leaving 82 values in
    * between with no name in this class.
    */
   public static final int material_cursor_drawable = 2131231084;
   public static final int material_ic_calendar_black_24dp = 2131231085;
   public static final int material_ic_clear_black_24dp = 2131231086;
   public static final int material_ic_edit_black_24dp = 2131231087;
   public static final int material_ic_keyboard_arrow_left_black_24dp = 2131231088;
   public static final int material_ic_keyboard_arrow_next_black_24dp = 2131231089;
   public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131231090;
   public static final int material_ic_keyboard_arrow_right_black_24dp = 2131231091;
   public static final int material_ic_menu_arrow_down_black_24dp = 2131231092;
   public static final int material_ic_menu_arrow_up_black_24dp = 2131231093;
   /**
    * The run from 2131231084 through 2131231116 has no gaps. It spans 33 consecutive values across
    * the names from the previous ten lines down to the notification group.
    */
   public static final int mtrl_dialog_background = 2131231094;
   public static final int mtrl_dropdown_arrow = 2131231095;
   public static final int mtrl_ic_arrow_drop_down = 2131231096;
   public static final int mtrl_ic_arrow_drop_up = 2131231097;
   public static final int mtrl_ic_cancel = 2131231098;
   public static final int mtrl_ic_error = 2131231099;
   public static final int mtrl_navigation_bar_item_background = 2131231100;
   public static final int mtrl_popupmenu_background = 2131231101;
   public static final int mtrl_popupmenu_background_dark = 2131231102;
   public static final int mtrl_tabs_default_indicator = 2131231103;
   public static final int navigation_empty_icon = 2131231104;
   public static final int notification_action_background = 2131231105;
   public static final int notification_bg = 2131231106;
   public static final int notification_bg_low = 2131231107;
   public static final int notification_bg_low_normal = 2131231108;
   public static final int notification_bg_low_pressed = 2131231109;
   public static final int notification_bg_normal = 2131231110;
   public static final int notification_bg_normal_pressed = 2131231111;
   public static final int notification_icon_background = 2131231112;
   public static final int notification_template_icon_bg = 2131231113;
   public static final int notification_template_icon_low_bg = 2131231114;
   public static final int notification_tile_bg = 2131231115;
   public static final int notify_panel_notification_icon_bg = 2131231116;
   /**
    * The value jumps from 2131231116 to 2131231122. Each of the next two lines jumps again, by 5
    * and then by 27.
    */
   public static final int permission_shape_wait_background = 2131231122;
   public static final int preference_list_divider_material = 2131231127;
   /**
    * The value jumps by 27, from 2131231127 to 2131231154. The last three fields then follow one
    * another without a gap.
    */
   public static final int test_custom_background = 2131231154;
   public static final int tooltip_frame_dark = 2131231155;
   /**
    * This is the last field and the highest value in the table, 2131231156. Any new constant
    * placed after it would need a larger value to keep the ascending order that the rest of the
    * table follows.
    */
   public static final int tooltip_frame_light = 2131231156;

   /**
    * The empty private constructor is never called from inside the class, so ordinary code can't
    * create an instance. Every use of the table goes through the static fields alone.
    */
   private R$drawable() {
   }
}
