/*
 * Holds integer identifiers for drawable resources, one public static final int per name, so other
 * code can name a drawable by field instead of by raw number. The class has no behaviour: it is
 * final, its only constructor is private, and its members are static fields. Most fields get their
 * value inline. The last eight are blank finals that receive their values in the static
 * initializer, and those values fill numbers skipped in the inline sequence. No two fields in the
 * class share a value.
 */
package com.google.android.material;

public final class R$drawable {

    /**
     * A field initialized inline like this one is a compile-time constant. javac copies its value
     * into every class that reads it, so changing a number here has no effect on those callers
     * until they are recompiled too.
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

    public static final int abc_vector_test = 2131230812;

    /**
     * The sequence jumps from 2131230812 to 2131230814 here. Not every number in the range belongs
     * to a field of this class, so a gap alone does not show that a value is free to reuse.
     */
    public static final int avd_hide_password = 2131230814;

    public static final int avd_show_password = 2131230815;

    public static final int btn_checkbox_checked_mtrl = 2131230899;

    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230900;

    public static final int btn_checkbox_unchecked_mtrl = 2131230901;

    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230902;

    public static final int btn_radio_off_mtrl = 2131230903;

    public static final int btn_radio_off_to_on_mtrl_animation = 2131230904;

    public static final int btn_radio_on_mtrl = 2131230905;

    public static final int btn_radio_on_to_off_mtrl_animation = 2131230906;

    /**
     * Another jump, from 2131230906 to 2131230909. Neither skipped value is declared anywhere in
     * this class.
     */
    public static final int design_fab_background = 2131230909;

    public static final int design_ic_visibility = 2131230910;

    public static final int design_ic_visibility_off = 2131230911;

    /**
     * The inline list goes from 2131230911 straight to 2131230913. The missing 2131230912 is
     * design_password_eye, which is assigned in the static initializer, so the full run stays
     * unique across both kinds of field.
     */
    public static final int design_snackbar_background = 2131230913;

    public static final int ic_clock_black_24dp = 2131230937;

    public static final int ic_keyboard_black_24dp = 2131230987;

    public static final int ic_mtrl_checked_circle = 2131230998;

    public static final int ic_mtrl_chip_checked_black = 2131230999;

    public static final int ic_mtrl_chip_checked_circle = 2131231000;

    public static final int ic_mtrl_chip_close_circle = 2131231001;

    /**
     * 2131231084 is followed inline by 2131231086. The static initializer supplies 2131231085 to
     * material_ic_calendar_black_24dp, and 2131231087 sits likewise between this field's
     * neighbours 2131231086 and 2131231088.
     */
    public static final int material_cursor_drawable = 2131231084;

    public static final int material_ic_clear_black_24dp = 2131231086;

    public static final int material_ic_keyboard_arrow_left_black_24dp = 2131231088;

    public static final int material_ic_keyboard_arrow_next_black_24dp = 2131231089;

    public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131231090;

    public static final int material_ic_keyboard_arrow_right_black_24dp = 2131231091;

    public static final int material_ic_menu_arrow_down_black_24dp = 2131231092;

    public static final int material_ic_menu_arrow_up_black_24dp = 2131231093;

    /**
     * The next inline value after this one is 2131231097. The two numbers in between, 2131231095
     * and 2131231096, go to mtrl_dropdown_arrow and mtrl_ic_arrow_drop_down in the static
     * initializer.
     */
    public static final int mtrl_dialog_background = 2131231094;

    public static final int mtrl_ic_arrow_drop_up = 2131231097;

    public static final int mtrl_ic_error = 2131231099;

    public static final int mtrl_popupmenu_background = 2131231101;

    public static final int mtrl_popupmenu_background_dark = 2131231102;

    public static final int mtrl_tabs_default_indicator = 2131231103;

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
     * Values jump here from 2131231116 to 2131231154, and nothing in this class takes the numbers
     * in between.
     */
    public static final int test_custom_background = 2131231154;

    public static final int tooltip_frame_dark = 2131231155;

    public static final int tooltip_frame_light = 2131231156;

    /**
     * This field and the seven below it are blank finals. Java requires each to be definitely
     * assigned exactly once in the static initializer. Leaving one out, or assigning one twice, is
     * a compile error, so adding a field here means adding exactly one assignment below as well.
     */
    public static final int material_ic_edit_black_24dp;

    public static final int material_ic_calendar_black_24dp;

    public static final int design_password_eye;

    public static final int navigation_empty_icon;

    public static final int mtrl_ic_cancel;

    public static final int mtrl_navigation_bar_item_background;

    public static final int mtrl_dropdown_arrow;

    public static final int mtrl_ic_arrow_drop_down;

    // Assigned here rather than inline so these are not compile-time constants
    static {
        // Because these fields are not constant variables, code in other classes reads them at run
        // time when this class is initialized, rather than inlining the number. As a result they
        // cannot appear as case labels in a switch, which only accepts constant expressions.
        design_password_eye = 2131230912;
        material_ic_calendar_black_24dp = 2131231085;
        material_ic_edit_black_24dp = 2131231087;
        // 2131231095 and the next value, 2131231096, are consecutive and fill the gap between
        // mtrl_dialog_background at 2131231094 and mtrl_ic_arrow_drop_up at 2131231097.
        mtrl_dropdown_arrow = 2131231095;
        mtrl_ic_arrow_drop_down = 2131231096;
        // 2131231098 lies between mtrl_ic_arrow_drop_up at 2131231097 and mtrl_ic_error at
        // 2131231099. The next value, 2131231100, likewise lies between mtrl_ic_error and
        // mtrl_popupmenu_background at 2131231101.
        mtrl_ic_cancel = 2131231098;
        mtrl_navigation_bar_item_background = 2131231100;
        // 2131231104 completes the run between mtrl_tabs_default_indicator at 2131231103 and
        // notification_action_background at 2131231105.
        navigation_empty_icon = 2131231104;
    }

    /**
     * A private, empty constructor together with the final class means no instance can ever be
     * created. All access goes through the static fields.
     */
    private R$drawable() {
    }
}
