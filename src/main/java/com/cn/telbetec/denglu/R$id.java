/*
 * Holds one public int constant for each identifier name, so other code can refer to an identifier
 * by field name instead of by a bare number. Every value shares the high half 0x7f09, and the low
 * half runs 0x0000, 0x0001, … up to 0x0612 with no gaps, which gives 1555 distinct values. The
 * names are listed in plain case-sensitive character order, and the values rise along with that
 * order. There are no methods and no mutable state. Nothing needs to be called or set up before a
 * field is read.
 */
package com.cn.telbetec.denglu;

/**
 * A final class whose constructor is private, used purely as a namespace of constants. Because
 * each field is static, final and set from a literal, it is a Java constant variable. The compiler
 * copies its value into every class that reads it, so a changed value only reaches callers after
 * they are recompiled. The same rule lets these fields serve as case labels in a switch statement.
 * All fields are plain int, not an enum, so passing an identifier from the wrong group still
 * compiles.
 */
public final class R$id {
  /**
   * The first and lowest value, 0x7f090000, which is 2131296256 in decimal. Uppercase names come
   * before every lowercase one because their character codes (0x41–0x5A) are smaller. ADD and the
   * lowercase add further down are separate fields, because Java names are case-sensitive. ADD has
   * entry 0 and add has entry 0x8c, which is 140.
   */
  public static final int ADD = 0x7f090000;

  /**
   * Entry 1, one above ADD. In this table each value is exactly one more than the field before it.
   * Code that needs this identifier should use the field name, not the literal 0x7f090001. The
   * number is tied to the name only by its place in this sorted list.
   */
  public static final int ALT = 0x7f090001;

  public static final int BOTTOM_END = 0x7f090002;

  public static final int BOTTOM_START = 0x7f090003;

  /**
   * Entry 4 (0x7f090004). CTRL, META, SHIFT and SYM are spread across the uppercase block by
   * alphabetical position, not grouped together. Adjacent values therefore say nothing about
   * related meaning.
   */
  public static final int CTRL = 0x7f090004;

  public static final int FUNCTION = 0x7f090005;

  public static final int META = 0x7f090006;

  /**
   * Entry 7. The lowercase multiply lower down has 0x7f09038f, which is entry 911. The two names
   * differ only in case but hold numbers 904 apart, so a case slip when typing the name silently
   * picks a different identifier.
   */
  public static final int MULTIPLY = 0x7f090007;

  public static final int NO_DEBUG = 0x7f090008;

  /**
   * Entry 9 (0x7f090009). The lowercase screen is 0x7f090436, entry 1078. These are two distinct
   * values even though the spelling matches apart from case.
   */
  public static final int SCREEN = 0x7f090009;

  public static final int SHIFT = 0x7f09000a;

  public static final int SHOW_ALL = 0x7f09000b;

  public static final int SHOW_PATH = 0x7f09000c;

  public static final int SHOW_PROGRESS = 0x7f09000d;

  /**
   * Entry 14 (0x0e). The three uppercase SRC_ names hold 14, 15 and 16. Their lowercase twins
   * src_atop, src_in and src_over hold 1178, 1179 and 1180, so SRC_ATOP and src_atop are 1164
   * apart.
   */
  public static final int SRC_ATOP = 0x7f09000e;

  public static final int SRC_IN = 0x7f09000f;

  public static final int SRC_OVER = 0x7f090010;

  public static final int SYM = 0x7f090011;

  /**
   * Entry 0x12 (18). Within equal prefixes, "TOP_END" sorts before "TOP_START" because 'E' is
   * below 'S'. The BOTTOM_ pair higher up follows the same rule at entries 2 and 3.
   */
  public static final int TOP_END = 0x7f090012;

  public static final int TOP_START = 0x7f090013;

  /**
   * Entry 20 (0x14). TitleBar_ names come after TOP_START because the comparison is
   * case-sensitive: 'i' (0x69) is above 'O' (0x4f). A case-insensitive sort would have put them
   * first. The lowercase titleBar_ fields near the end have different values; for example,
   * titleBar_accounts_fragment is 0x7f0904f5.
   */
  public static final int TitleBar_left_button = 0x7f090014;

  public static final int TitleBar_right_button = 0x7f090015;

  public static final int TitleBar_status_place = 0x7f090016;

  /**
   * The first lowercase name, at entry 23 (0x17), directly after the last uppercase name at 0x16.
   * The rest of the table, from here to zero_corner_chip, is lowercase-initial names.
   */
  public static final int accelerate = 0x7f090017;

  public static final int accessibility_action_clickable_span = 0x7f090018;

  /**
   * Entry 25 (0x19), the start of 32 fields numbered 0 to 31 that occupy 0x19 through 0x38 (25 to
   * 56). Their suffixes sort as text, not as numbers. Because of that, the suffix cannot be added
   * to this value to reach a later field of the group.
   */
  public static final int accessibility_custom_action_0 = 0x7f090019;

  public static final int accessibility_custom_action_1 = 0x7f09001a;

  /**
   * Entry 27 (0x1b). It comes right after _1 because "_1" is a prefix of "_10", and a prefix sorts
   * before any longer string that starts with it. So 0x19 + 2 lands here on _10, not on _2.
   */
  public static final int accessibility_custom_action_10 = 0x7f09001b;

  public static final int accessibility_custom_action_11 = 0x7f09001c;

  public static final int accessibility_custom_action_12 = 0x7f09001d;

  public static final int accessibility_custom_action_13 = 0x7f09001e;

  public static final int accessibility_custom_action_14 = 0x7f09001f;

  public static final int accessibility_custom_action_15 = 0x7f090020;

  public static final int accessibility_custom_action_16 = 0x7f090021;

  public static final int accessibility_custom_action_17 = 0x7f090022;

  public static final int accessibility_custom_action_18 = 0x7f090023;

  public static final int accessibility_custom_action_19 = 0x7f090024;

  /**
   * Entry 37 (0x25). Worked example: _2 minus _0 is 37 − 25 = 12, not 2, because _10 through _19
   * sort between _1 and _2. Look these up by field name, never by adding an index to _0.
   */
  public static final int accessibility_custom_action_2 = 0x7f090025;

  public static final int accessibility_custom_action_20 = 0x7f090026;

  public static final int accessibility_custom_action_21 = 0x7f090027;

  public static final int accessibility_custom_action_22 = 0x7f090028;

  public static final int accessibility_custom_action_23 = 0x7f090029;

  public static final int accessibility_custom_action_24 = 0x7f09002a;

  public static final int accessibility_custom_action_25 = 0x7f09002b;

  public static final int accessibility_custom_action_26 = 0x7f09002c;

  public static final int accessibility_custom_action_27 = 0x7f09002d;

  public static final int accessibility_custom_action_28 = 0x7f09002e;

  public static final int accessibility_custom_action_29 = 0x7f09002f;

  /**
   * Entry 48 (0x30). _3 follows _29 at 47, and _30 and _31 follow at 49 and 50, all by the same
   * text ordering.
   */
  public static final int accessibility_custom_action_3 = 0x7f090030;

  public static final int accessibility_custom_action_30 = 0x7f090031;

  public static final int accessibility_custom_action_31 = 0x7f090032;

  /**
   * Entry 51. From _4 to _9 the group finally runs in step with the digits, holding 51 to 56,
   * because no two-digit suffix starts with 4 to 9.
   */
  public static final int accessibility_custom_action_4 = 0x7f090033;

  public static final int accessibility_custom_action_5 = 0x7f090034;

  public static final int accessibility_custom_action_6 = 0x7f090035;

  public static final int accessibility_custom_action_7 = 0x7f090036;

  public static final int accessibility_custom_action_8 = 0x7f090037;

  public static final int accessibility_custom_action_9 = 0x7f090038;

  /**
   * Entry 57 (0x39), the first value after the 32-entry group ends at 56. The action_ names start
   * here and run up to action_welcome at 0x89 (137).
   */
  public static final int action_account_share_agreement = 0x7f090039;

  public static final int action_add_new_account = 0x7f09003a;

  public static final int action_auth_edit_username = 0x7f09003b;

  public static final int action_back_login = 0x7f09003c;

  public static final int action_back_pass_guide = 0x7f09003d;

  /**
   * Entry 62 (0x3e). "action_bar" sorts before "action_bar_activity_content" and the other names
   * that extend it, because a string sorts before any longer string it is a prefix of. The
   * extensions then hold 63 to 68.
   */
  public static final int action_bar = 0x7f09003e;

  public static final int action_bar_activity_content = 0x7f09003f;

  public static final int action_bar_container = 0x7f090040;

  public static final int action_bar_root = 0x7f090041;

  public static final int action_bar_spinner = 0x7f090042;

  public static final int action_bar_subtitle = 0x7f090043;

  public static final int action_bar_title = 0x7f090044;

  public static final int action_change_pass_open = 0x7f090045;

  public static final int action_char_set_option = 0x7f090046;

  public static final int action_check_again = 0x7f090047;

  public static final int action_choose_language = 0x7f090048;

  public static final int action_clear_all = 0x7f090049;

  public static final int action_close_pass_builder = 0x7f09004a;

  public static final int action_container = 0x7f09004b;

  public static final int action_context_bar = 0x7f09004c;

  public static final int action_copy_auth_code = 0x7f09004d;

  public static final int action_copy_field_content = 0x7f09004e;

  public static final int action_copy_field_name = 0x7f09004f;

  public static final int action_copy_link = 0x7f090050;

  public static final int action_copy_password = 0x7f090051;

  public static final int action_copy_url = 0x7f090052;

  public static final int action_copy_username = 0x7f090053;

  public static final int action_copy_website = 0x7f090054;

  public static final int action_decrypt_local = 0x7f090055;

  public static final int action_delete = 0x7f090056;

  public static final int action_device_delete = 0x7f090057;

  public static final int action_device_logout = 0x7f090058;

  public static final int action_device_rename = 0x7f090059;

  public static final int action_divider = 0x7f09005a;

  public static final int action_done = 0x7f09005b;

  public static final int action_edit = 0x7f09005c;

  public static final int action_edit_account = 0x7f09005d;

  public static final int action_edit_pass_tip = 0x7f09005e;

  public static final int action_filter_never_link = 0x7f09005f;

  public static final int action_filter_system_app = 0x7f090060;

  public static final int action_forget_password = 0x7f090061;

  public static final int action_help = 0x7f090062;

  public static final int action_image = 0x7f090063;

  public static final int action_join_feed_group = 0x7f090064;

  public static final int action_member_agreement = 0x7f090065;

  public static final int action_member_refresh = 0x7f090066;

  public static final int action_menu_divider = 0x7f090067;

  public static final int action_menu_presenter = 0x7f090068;

  public static final int action_mode_bar = 0x7f090069;

  public static final int action_mode_bar_stub = 0x7f09006a;

  public static final int action_mode_close_button = 0x7f09006b;

  public static final int action_nav_pass_guide = 0x7f09006c;

  public static final int action_nav_register = 0x7f09006d;

  public static final int action_official_website = 0x7f09006e;

  public static final int action_open_app = 0x7f09006f;

  public static final int action_open_by_browse = 0x7f090070;

  public static final int action_open_in_safe_browse = 0x7f090071;

  public static final int action_open_source = 0x7f090072;

  public static final int action_open_url = 0x7f090073;

  public static final int action_pass_builder = 0x7f090074;

  public static final int action_refresh = 0x7f090075;

  public static final int action_remote_tab = 0x7f090076;

  public static final int action_reset_shareKeyPair = 0x7f090077;

  public static final int action_restore_bind = 0x7f090078;

  public static final int action_scan_download = 0x7f090079;

  public static final int action_scan_qr_import = 0x7f09007a;

  public static final int action_send_email = 0x7f09007b;

  public static final int action_share = 0x7f09007c;

  public static final int action_share_account = 0x7f09007d;

  public static final int action_share_open_hm = 0x7f09007e;

  public static final int action_sort_freq_main_activity = 0x7f09007f;

  public static final int action_sort_mru_main_activity = 0x7f090080;

  public static final int action_sort_name_main_activity = 0x7f090081;

  public static final int action_sort_time_main_activity = 0x7f090082;

  public static final int action_submit_account_template = 0x7f090083;

  public static final int action_support_qr_tip = 0x7f090084;

  public static final int action_switch_pass_tip_visible = 0x7f090085;

  public static final int action_text = 0x7f090086;

  public static final int action_update_account_template = 0x7f090087;

  public static final int action_usage_guide = 0x7f090088;

  public static final int action_welcome = 0x7f090089;

  public static final int actions = 0x7f09008a;

  public static final int activity_chooser_view_content = 0x7f09008b;

  /**
   * Entry 140 (0x8c). This is the lowercase counterpart of ADD, which holds entry 0. The two names
   * refer to different identifiers, so the case of the name must be kept exactly.
   */
  public static final int add = 0x7f09008c;

  public static final int agree_layout = 0x7f09008d;

  public static final int alertTitle = 0x7f09008e;

  public static final int aligned = 0x7f09008f;

  public static final int all = 0x7f090090;

  public static final int always = 0x7f090091;

  public static final int animView = 0x7f090092;

  public static final int animateToEnd = 0x7f090093;

  public static final int animateToStart = 0x7f090094;

  public static final int app_bar = 0x7f090095;

  public static final int app_describe = 0x7f090096;

  public static final int arc = 0x7f090097;

  public static final int arcTag = 0x7f090098;

  public static final int arcView = 0x7f090099;

  public static final int around = 0x7f09009a;

  public static final int arrow = 0x7f09009b;

  public static final int asConfigured = 0x7f09009c;

  public static final int async = 0x7f09009d;

  public static final int auto = 0x7f09009e;

  /**
   * Entry 159 (0x9f). The seven autoCompleteText_ fields follow at 160–166. After them come
   * autoCompleteToEnd (167) and autoCompleteToStart (168), because 'e' in "Text" sorts below 'o'
   * in "To".
   */
  public static final int autoComplete = 0x7f09009f;

  public static final int autoCompleteText_exchange_months = 0x7f0900a0;

  public static final int autoCompleteText_https = 0x7f0900a1;

  public static final int autoCompleteText_import_source_login = 0x7f0900a2;

  public static final int autoCompleteText_pass_visible = 0x7f0900a3;

  public static final int autoCompleteText_shareUser = 0x7f0900a4;

  public static final int autoCompleteText_timeUnit = 0x7f0900a5;

  public static final int autoCompleteText_webdav_provider = 0x7f0900a6;

  public static final int autoCompleteToEnd = 0x7f0900a7;

  public static final int autoCompleteToStart = 0x7f0900a8;

  public static final int autofill_inline_suggestion_end_icon = 0x7f0900a9;

  public static final int autofill_inline_suggestion_start_icon = 0x7f0900aa;

  public static final int autofill_inline_suggestion_subtitle = 0x7f0900ab;

  public static final int autofill_inline_suggestion_title = 0x7f0900ac;

  /**
   * Entry 173 (0xad). No field in the table has the value 0 or a negative value. The lowest is
   * 2131296256 and the top byte is 0x7f, below 0x80, so every constant is positive.
   */
  public static final int back = 0x7f0900ad;

  public static final int bar_chart = 0x7f0900ae;

  public static final int barrier = 0x7f0900af;

  public static final int barrier_security_thing = 0x7f0900b0;

  public static final int baseline = 0x7f0900b1;

  public static final int beginOnFirstDraw = 0x7f0900b2;

  public static final int beginning = 0x7f0900b3;

  public static final int bg_detail_card = 0x7f0900b4;

  public static final int bg_local_backup_time_card = 0x7f0900b5;

  public static final int blankView_menu = 0x7f0900b6;

  public static final int blocking = 0x7f0900b7;

  public static final int bold = 0x7f0900b8;

  public static final int bottom = 0x7f0900b9;

  public static final int bottomDialog_cancel = 0x7f0900ba;

  public static final int bottomDialog_confirm = 0x7f0900bb;

  public static final int bottomDialog_content = 0x7f0900bc;

  public static final int bottomDialog_title = 0x7f0900bd;

  public static final int bottom_bar_browse = 0x7f0900be;

  public static final int bottom_bar_shadow_browse = 0x7f0900bf;

  public static final int bottom_divider_center_about = 0x7f0900c0;

  public static final int bottom_divider_left_about = 0x7f0900c1;

  public static final int bottom_divider_right_about = 0x7f0900c2;

  public static final int bottom_menu_layout = 0x7f0900c3;

  public static final int bottom_nav_view_main = 0x7f0900c4;

  public static final int bounce = 0x7f0900c5;

  public static final int browse_WebView = 0x7f0900c6;

  public static final int bt_2fa_trusted = 0x7f0900c7;

  public static final int bt_2fa_untrusted = 0x7f0900c8;

  public static final int bt_bottom_corner_edit_pattern_psw = 0x7f0900c9;

  public static final int bt_bottom_corner_forget = 0x7f0900ca;

  public static final int bt_bottom_corner_verify_by_fp = 0x7f0900cb;

  /**
   * Entry 204 (0xcc). All bt_ names sort before all btn_ names, because '_' (0x5f) is below 'n'
   * (0x6e). So the bt_ block ends at bt_verify_password (217) and btn_action_empty_guide starts at
   * 218.
   */
  public static final int bt_login = 0x7f0900cc;

  public static final int bt_password_tip_login = 0x7f0900cd;

  public static final int bt_register = 0x7f0900ce;

  public static final int bt_register_login = 0x7f0900cf;

  public static final int bt_register_scan_register = 0x7f0900d0;

  public static final int bt_send_bind_email = 0x7f0900d1;

  public static final int bt_send_bind_mobile = 0x7f0900d2;

  public static final int bt_submit_scan_change_psw = 0x7f0900d3;

  public static final int bt_switch_auth_way = 0x7f0900d4;

  public static final int bt_verify_by_pattern = 0x7f0900d5;

  public static final int bt_verify_by_pattern_auth_dialog = 0x7f0900d6;

  public static final int bt_verify_new_email = 0x7f0900d7;

  public static final int bt_verify_new_phone = 0x7f0900d8;

  public static final int bt_verify_password = 0x7f0900d9;

  /**
   * Entry 218 (0xda), the first btn_ field, one above the last bt_ field. The btn_ block then runs
   * up to btn_verify_by_pass at 0x117 (279).
   */
  public static final int btn_action_empty_guide = 0x7f0900da;

  public static final int btn_add_custom_field = 0x7f0900db;

  public static final int btn_add_new_webdav_panel = 0x7f0900dc;

  public static final int btn_after_retry = 0x7f0900dd;

  public static final int btn_agree = 0x7f0900de;

  public static final int btn_agree_user_agreement = 0x7f0900df;

  public static final int btn_apply = 0x7f0900e0;

  public static final int btn_backup_encrypted = 0x7f0900e1;

  public static final int btn_bind_security_thing = 0x7f0900e2;

  public static final int btn_cancel_account = 0x7f0900e3;

  public static final int btn_cancel_data_exchange = 0x7f0900e4;

  public static final int btn_cancel_member_intercept = 0x7f0900e5;

  public static final int btn_cancel_thing_action_dialog = 0x7f0900e6;

  public static final int btn_cancel_thing_touch_decrypt = 0x7f0900e7;

  public static final int btn_cancel_update = 0x7f0900e8;

  public static final int btn_change_pwd_auto_account_detail = 0x7f0900e9;

  public static final int btn_check_leak = 0x7f0900ea;

  public static final int btn_close_invite_activity = 0x7f0900eb;

  public static final int btn_close_pass = 0x7f0900ec;

  public static final int btn_confirm = 0x7f0900ed;

  public static final int btn_confirm_nuls_sign = 0x7f0900ee;

  public static final int btn_confirm_nuls_transfer = 0x7f0900ef;

  public static final int btn_confirm_proxy_open = 0x7f0900f0;

  public static final int btn_confirm_transaction_result = 0x7f0900f1;

  public static final int btn_confirm_transfer = 0x7f0900f2;

  public static final int btn_copy_generate_pass = 0x7f0900f3;

  public static final int btn_disagree = 0x7f0900f4;

  public static final int btn_entrance_invite_activity = 0x7f0900f5;

  public static final int btn_export_plaintext = 0x7f0900f6;

  public static final int btn_generate_pass = 0x7f0900f7;

  public static final int btn_guide_secure_thing = 0x7f0900f8;

  public static final int btn_ignore_update = 0x7f0900f9;

  public static final int btn_import_login = 0x7f0900fa;

  public static final int btn_log_out = 0x7f0900fb;

  public static final int btn_manual_help = 0x7f0900fc;

  public static final int btn_nav_register = 0x7f0900fd;

  public static final int btn_negative_bottom_dialog = 0x7f0900fe;

  /**
   * Entry 255 (0xff), the last value whose low byte fits in two hex digits. The next field,
   * btn_next, carries into a third digit.
   */
  public static final int btn_network = 0x7f0900ff;

  /**
   * Entry 256: 0x7f0900ff + 1 = 0x7f090100, which is 2131296512 in decimal. The carry changes
   * nothing in how the value is used; it is an ordinary int like the others.
   */
  public static final int btn_next = 0x7f090100;

  public static final int btn_nfc = 0x7f090101;

  public static final int btn_ok_update = 0x7f090102;

  public static final int btn_positive_bottom_dialog = 0x7f090103;

  public static final int btn_positive_member_intercept = 0x7f090104;

  public static final int btn_restore = 0x7f090105;

  public static final int btn_save_user_psw = 0x7f090106;

  public static final int btn_see_details = 0x7f090107;

  public static final int btn_select_pic = 0x7f090108;

  public static final int btn_select_tag = 0x7f090109;

  public static final int btn_send_verify_code_email = 0x7f09010a;

  public static final int btn_send_verify_code_mobile = 0x7f09010b;

  public static final int btn_send_verify_code_new = 0x7f09010c;

  public static final int btn_send_verify_code_phone = 0x7f09010d;

  public static final int btn_share_account = 0x7f09010e;

  public static final int btn_share_mini_app = 0x7f09010f;

  public static final int btn_step_1 = 0x7f090110;

  public static final int btn_step_2 = 0x7f090111;

  public static final int btn_sync_security_thing = 0x7f090112;

  public static final int btn_test = 0x7f090113;

  public static final int btn_test_keystore_decrypt = 0x7f090114;

  public static final int btn_test_keystore_encrypt = 0x7f090115;

  public static final int btn_unbind_security_thing = 0x7f090116;

  public static final int btn_verify_by_pass = 0x7f090117;

  public static final int buttonPanel = 0x7f090118;

  /**
   * Entry 281 (0x119). "button_add" sorts after every "btn_" name because 'u' is above 'n' in the
   * second character.
   */
  public static final int button_add = 0x7f090119;

  public static final int cancel_button = 0x7f09011a;

  public static final int cardView = 0x7f09011b;

  public static final int card_activity_invite = 0x7f09011c;

  public static final int card_backup_to_cloud = 0x7f09011d;

  public static final int card_custom_item_2 = 0x7f09011e;

  public static final int card_delete_from_cloud = 0x7f09011f;

  public static final int card_invite_code = 0x7f090120;

  public static final int card_restore_from_cloud = 0x7f090121;

  public static final int card_tip = 0x7f090122;

  public static final int card_top_test = 0x7f090123;

  public static final int card_use_denglu1_open = 0x7f090124;

  public static final int cb_imv_fun_tile = 0x7f090125;

  public static final int center = 0x7f090126;

  public static final int center_horizontal = 0x7f090127;

  public static final int center_vertical = 0x7f090128;

  public static final int chain = 0x7f090129;

  public static final int chains = 0x7f09012a;

  public static final int checkLayout = 0x7f09012b;

  public static final int checkbox = 0x7f09012c;

  public static final int checkbox_account_share_agree = 0x7f09012d;

  public static final int checkbox_agree = 0x7f09012e;

  public static final int checked = 0x7f09012f;

  /**
   * Entry 304 (0x130). chip1, chip2 and chip3 follow at 305–307, and chipGroup_link_app at 308.
   * chip_group comes at 310 because 'G' (0x47) sorts below '_' (0x5f). Capitals inside a name
   * therefore place a field ahead of its underscore-separated neighbours.
   */
  public static final int chip = 0x7f090130;

  public static final int chip1 = 0x7f090131;

  public static final int chip2 = 0x7f090132;

  public static final int chip3 = 0x7f090133;

  public static final int chipGroup_link_app = 0x7f090134;

  public static final int chipGroup_share_account = 0x7f090135;

  public static final int chip_group = 0x7f090136;

  public static final int chip_link_app = 0x7f090137;

  public static final int chip_search_tag = 0x7f090138;

  public static final int chronometer = 0x7f090139;

  public static final int circle = 0x7f09013a;

  public static final int circleIndicator = 0x7f09013b;

  public static final int circle_center = 0x7f09013c;

  public static final int clear_text = 0x7f09013d;

  public static final int click_auth_view = 0x7f09013e;

  public static final int clip_horizontal = 0x7f09013f;

  public static final int clip_vertical = 0x7f090140;

  public static final int clockwise = 0x7f090141;

  public static final int collapseActionView = 0x7f090142;

  public static final int compatible = 0x7f090143;

  public static final int confirm_button = 0x7f090144;

  public static final int constraintLayout_nuls_transfer = 0x7f090145;

  public static final int container = 0x7f090146;

  public static final int container_add_custom = 0x7f090147;

  public static final int container_custom_detail = 0x7f090148;

  public static final int container_main_fragment = 0x7f090149;

  public static final int container_summary_privacy_policy = 0x7f09014a;

  public static final int content = 0x7f09014b;

  public static final int contentPanel = 0x7f09014c;

  public static final int contentView_help = 0x7f09014d;

  public static final int contentView_proxy = 0x7f09014e;

  public static final int content_layout = 0x7f09014f;

  public static final int content_view = 0x7f090150;

  public static final int contiguous = 0x7f090151;

  public static final int coordinator = 0x7f090152;

  public static final int coordinatorLayout = 0x7f090153;

  public static final int coordinator_browse = 0x7f090154;

  public static final int cos = 0x7f090155;

  public static final int countDownView_2f = 0x7f090156;

  public static final int counterclockwise = 0x7f090157;

  public static final int custom = 0x7f090158;

  public static final int customPanel = 0x7f090159;

  public static final int custom_field_guide_line = 0x7f09015a;

  public static final int custom_field_key = 0x7f09015b;

  public static final int custom_field_option = 0x7f09015c;

  public static final int custom_field_value = 0x7f09015d;

  public static final int cut = 0x7f09015e;

  public static final int date_picker_actions = 0x7f09015f;

  public static final int decelerate = 0x7f090160;

  public static final int decelerateAndComplete = 0x7f090161;

  public static final int decor_content_parent = 0x7f090162;

  public static final int default_activity_button = 0x7f090163;

  public static final int deltaRelative = 0x7f090164;

  public static final int des_proxy_open = 0x7f090165;

  public static final int describeItem_guide_line = 0x7f090166;

  public static final int describeItem_icon = 0x7f090167;

  public static final int describeItem_summary = 0x7f090168;

  public static final int describeItem_title = 0x7f090169;

  public static final int describeView_2f_auth_person_info = 0x7f09016a;

  public static final int describeView_account_name_account_detail = 0x7f09016b;

  public static final int describeView_account_name_wallet_detail = 0x7f09016c;

  public static final int describeView_address_wallet_detail = 0x7f09016d;

  public static final int describeView_alias_wallet_detail = 0x7f09016e;

  public static final int describeView_coin_name_wallet_detail = 0x7f09016f;

  public static final int describeView_devices_person_info = 0x7f090170;

  public static final int describeView_email_person_info = 0x7f090171;

  public static final int describeView_keystore_wallet_detail = 0x7f090172;

  public static final int describeView_label_account_detail = 0x7f090173;

  public static final int describeView_linked_app_account_detail = 0x7f090174;

  public static final int describeView_nick_person_info = 0x7f090175;

  public static final int describeView_otp_auth_person_info = 0x7f090176;

  public static final int describeView_pass_tip_person_info = 0x7f090177;

  /**
   * Entry 376 (0x178). The name contains a double underscore and must be spelled exactly that way,
   * since Java treats each character as part of the name. It sorts before
   * describeView_password_wallet_detail because '_' is below 'w'.
   */
  public static final int describeView_password__account_detail = 0x7f090178;

  public static final int describeView_password_wallet_detail = 0x7f090179;

  public static final int describeView_phone_person_info = 0x7f09017a;

  public static final int describeView_pri_key_wallet_detail = 0x7f09017b;

  public static final int describeView_psw_person_info = 0x7f09017c;

  public static final int describeView_pub_key_wallet_detail = 0x7f09017d;

  public static final int describeView_remark__account_detail = 0x7f09017e;

  public static final int describeView_remark_wallet_detail = 0x7f09017f;

  public static final int describeView_username__account_detail = 0x7f090180;

  public static final int describeView_website__account_detail = 0x7f090181;

  public static final int design_bottom_sheet = 0x7f090182;

  public static final int design_menu_item_action_area = 0x7f090183;

  public static final int design_menu_item_action_area_stub = 0x7f090184;

  public static final int design_menu_item_text = 0x7f090185;

  public static final int design_navigation_view = 0x7f090186;

  public static final int detailItem_action = 0x7f090187;

  public static final int detailItem_icon = 0x7f090188;

  public static final int detailItem_line = 0x7f090189;

  public static final int detailItem_summary = 0x7f09018a;

  public static final int detailItem_title = 0x7f09018b;

  /**
   * Entry 396 (0x18c). The detail_ names come in cloud/local pairs, and each pair sits side by
   * side because "cloud" sorts before "local". The ten fields span 396 to 405.
   */
  public static final int detail_auth_cloud = 0x7f09018c;

  public static final int detail_auth_local = 0x7f09018d;

  public static final int detail_custom_cloud = 0x7f09018e;

  public static final int detail_custom_local = 0x7f09018f;

  public static final int detail_login_cloud = 0x7f090190;

  public static final int detail_login_local = 0x7f090191;

  public static final int detail_wallet_cloud = 0x7f090192;

  public static final int detail_wallet_local = 0x7f090193;

  public static final int detail_webdav_cloud = 0x7f090194;

  public static final int detail_webdav_local = 0x7f090195;

  public static final int dialog_button = 0x7f090196;

  public static final int dimensions = 0x7f090197;

  public static final int direct = 0x7f090198;

  public static final int disableHome = 0x7f090199;

  public static final int disablePostScroll = 0x7f09019a;

  public static final int disableScroll = 0x7f09019b;

  public static final int disjoint = 0x7f09019c;

  /**
   * Entry 413 (0x19d). The div_ names sort before divider (418) because '_' (0x5f) is below 'i'
   * (0x69) at the fourth character.
   */
  public static final int div_credibility_axs = 0x7f09019d;

  public static final int div_fake_website_axs = 0x7f09019e;

  public static final int div_grade_axs = 0x7f09019f;

  public static final int div_website_axs = 0x7f0901a0;

  public static final int div_website_name_axs = 0x7f0901a1;

  public static final int divider = 0x7f0901a2;

  public static final int divider_amount_discount_pay = 0x7f0901a3;

  public static final int divider_h_bottom_select_link_app = 0x7f0901a4;

  public static final int divider_member_fun = 0x7f0901a5;

  public static final int divider_menu_browse = 0x7f0901a6;

  public static final int divider_option = 0x7f0901a7;

  public static final int divider_otp_auth_item = 0x7f0901a8;

  public static final int divider_pay_way = 0x7f0901a9;

  public static final int done = 0x7f0901aa;

  public static final int dragDown = 0x7f0901ab;

  public static final int dragEnd = 0x7f0901ac;

  public static final int dragLeft = 0x7f0901ad;

  public static final int dragRight = 0x7f0901ae;

  public static final int dragStart = 0x7f0901af;

  public static final int dragUp = 0x7f0901b0;

  public static final int dropdown_menu = 0x7f0901b1;

  public static final int dyn_action_activity = 0x7f0901b2;

  public static final int easeIn = 0x7f0901b3;

  public static final int easeInOut = 0x7f0901b4;

  public static final int easeOut = 0x7f0901b5;

  public static final int edit = 0x7f0901b6;

  public static final int edit_query = 0x7f0901b7;

  public static final int elastic = 0x7f0901b8;

  public static final int emptyGuide_account_custom = 0x7f0901b9;

  public static final int emptyGuide_device_manage = 0x7f0901ba;

  public static final int emptyGuide_local_backup = 0x7f0901bb;

  public static final int emptyGuide_otp_auth = 0x7f0901bc;

  public static final int emptyGuide_share_account_fragment = 0x7f0901bd;

  public static final int emptyGuide_transfer_records = 0x7f0901be;

  public static final int emptyGuide_webdav_explore = 0x7f0901bf;

  public static final int emptyGuide_webdav_panel = 0x7f0901c0;

  public static final int emptyView_account_wallet = 0x7f0901c1;

  public static final int emptyView_main = 0x7f0901c2;

  public static final int emptyView_mark_history = 0x7f0901c3;

  public static final int emptyView_repeat_password = 0x7f0901c4;

  public static final int emptyView_search = 0x7f0901c5;

  public static final int emptyView_select_link_app = 0x7f0901c6;

  /**
   * Entry 455 (0x1c7). endToStart follows at 456, since "end" is a prefix of it.
   */
  public static final int end = 0x7f0901c7;

  public static final int endToStart = 0x7f0901c8;

  public static final int enterAlways = 0x7f0901c9;

  public static final int enterAlwaysCollapsed = 0x7f0901ca;

  public static final int error = 0x7f0901cb;

  /**
   * Entry 460 (0x1cc), the first et_ field. The et_ block runs up to et_website at 0x20a (522).
   */
  public static final int et_account_name = 0x7f0901cc;

  public static final int et_account_name_scan_register = 0x7f0901cd;

  public static final int et_add_auth_by_fill_account_name = 0x7f0901ce;

  public static final int et_add_auth_by_fill_provider = 0x7f0901cf;

  public static final int et_add_auth_by_fill_secret = 0x7f0901d0;

  public static final int et_amount_transfer = 0x7f0901d1;

  public static final int et_coin_name = 0x7f0901d2;

  public static final int et_confirm_user_psw = 0x7f0901d3;

  public static final int et_contact_info_feedback = 0x7f0901d4;

  public static final int et_content_custom_detail = 0x7f0901d5;

  public static final int et_content_feedback = 0x7f0901d6;

  /**
   * Entry 471 (0x1d7). The comparison runs character by character: "et_co" sorts before "et_cu",
   * so et_contact_info_feedback and et_content_custom_detail come before this field.
   */
  public static final int et_customName = 0x7f0901d7;

  public static final int et_description = 0x7f0901d8;

  public static final int et_duration_value = 0x7f0901d9;

  public static final int et_email_2fa = 0x7f0901da;

  public static final int et_email_new = 0x7f0901db;

  public static final int et_email_register = 0x7f0901dc;

  public static final int et_email_scan_register = 0x7f0901dd;

  public static final int et_id_number = 0x7f0901de;

  public static final int et_import_clipboard_login = 0x7f0901df;

  public static final int et_import_file_login = 0x7f0901e0;

  public static final int et_input = 0x7f0901e1;

  public static final int et_inviteCode_register = 0x7f0901e2;

  public static final int et_key_finder = 0x7f0901e3;

  public static final int et_keystore = 0x7f0901e4;

  public static final int et_name = 0x7f0901e5;

  public static final int et_new_psw_scan_change_psw = 0x7f0901e6;

  public static final int et_new_user_psw = 0x7f0901e7;

  public static final int et_new_username = 0x7f0901e8;

  public static final int et_old_psw_scan_change_psw = 0x7f0901e9;

  public static final int et_old_user_psw = 0x7f0901ea;

  public static final int et_origin = 0x7f0901eb;

  public static final int et_pass_tip = 0x7f0901ec;

  public static final int et_pass_tip_register = 0x7f0901ed;

  public static final int et_password = 0x7f0901ee;

  public static final int et_password_confirm_register = 0x7f0901ef;

  public static final int et_password_register = 0x7f0901f0;

  public static final int et_password_scan_register = 0x7f0901f1;

  public static final int et_password_verify = 0x7f0901f2;

  public static final int et_payee_transfer = 0x7f0901f3;

  public static final int et_payer_transfer = 0x7f0901f4;

  public static final int et_phone_2fa = 0x7f0901f5;

  public static final int et_phone_new_reset_phone = 0x7f0901f6;

  public static final int et_phone_number_register = 0x7f0901f7;

  public static final int et_phone_number_scan_register = 0x7f0901f8;

  /**
   * Entry 505 (0x1f9). et_pub_key follows at 506 because 's' sorts below 'u' in the second word.
   */
  public static final int et_psw_login = 0x7f0901f9;

  public static final int et_pub_key = 0x7f0901fa;

  public static final int et_remark = 0x7f0901fb;

  public static final int et_server_address = 0x7f0901fc;

  public static final int et_set_linked_app = 0x7f0901fd;

  public static final int et_title_custom_detail = 0x7f0901fe;

  public static final int et_username = 0x7f0901ff;

  /**
   * Entry 512 (0x200). In hex this is 2 × 0x100, but the value has no special role; it is simply
   * the 513th name in the sorted list.
   */
  public static final int et_username_login = 0x7f090200;

  public static final int et_username_register = 0x7f090201;

  public static final int et_username_scan_register = 0x7f090202;

  public static final int et_verify_code = 0x7f090203;

  public static final int et_verify_code_new_email = 0x7f090204;

  public static final int et_verify_code_new_phone = 0x7f090205;

  public static final int et_wallet_address = 0x7f090206;

  public static final int et_wallet_alias = 0x7f090207;

  public static final int et_wallet_name = 0x7f090208;

  public static final int et_wallet_pri_key = 0x7f090209;

  public static final int et_website = 0x7f09020a;

  public static final int exitUntilCollapsed = 0x7f09020b;

  public static final int expand_activities_button = 0x7f09020c;

  public static final int expanded_menu = 0x7f09020d;

  public static final int fab_account_custom_fragment = 0x7f09020e;

  public static final int fab_send_feedback = 0x7f09020f;

  public static final int fade = 0x7f090210;

  public static final int fill = 0x7f090211;

  public static final int fillCenter = 0x7f090212;

  public static final int fillEnd = 0x7f090213;

  public static final int fillStart = 0x7f090214;

  public static final int fill_horizontal = 0x7f090215;

  public static final int fill_vertical = 0x7f090216;

  public static final int filled = 0x7f090217;

  public static final int finder_bar = 0x7f090218;

  public static final int fingerprint_description = 0x7f090219;

  public static final int fingerprint_error = 0x7f09021a;

  public static final int fingerprint_icon = 0x7f09021b;

  public static final int fingerprint_subtitle = 0x7f09021c;

  public static final int fitCenter = 0x7f09021d;

  public static final int fitEnd = 0x7f09021e;

  public static final int fitStart = 0x7f09021f;

  public static final int fitToContents = 0x7f090220;

  public static final int fixed = 0x7f090221;

  public static final int flip = 0x7f090222;

  public static final int floating = 0x7f090223;

  public static final int fore = 0x7f090224;

  public static final int forever = 0x7f090225;

  public static final int fragment_container = 0x7f090226;

  public static final int fragment_container_view_tag = 0x7f090227;

  public static final int frame_pic_card_preview = 0x7f090228;

  public static final int function_fragment_container = 0x7f090229;

  public static final int ghost_view = 0x7f09022a;

  public static final int ghost_view_holder = 0x7f09022b;

  public static final int glide_custom_view_target_tag = 0x7f09022c;

  public static final int gone = 0x7f09022d;

  public static final int graph = 0x7f09022e;

  public static final int graph_wrap = 0x7f09022f;

  public static final int grid = 0x7f090230;

  public static final int group_change_username = 0x7f090231;

  public static final int group_divider = 0x7f090232;

  public static final int group_finger_auth_dialog = 0x7f090233;

  public static final int group_finger_swirl_auth_dialog = 0x7f090234;

  public static final int group_nuls_special_field = 0x7f090235;

  public static final int group_nuls_special_params = 0x7f090236;

  public static final int group_password_field = 0x7f090237;

  public static final int group_pub_key_field = 0x7f090238;

  public static final int group_set = 0x7f090239;

  public static final int group_set_linked_app = 0x7f09023a;

  public static final int groups = 0x7f09023b;

  public static final int guide_detail_card_bottom = 0x7f09023c;

  public static final int guide_line_0_6 = 0x7f09023d;

  public static final int guide_line_center_h_empty = 0x7f09023e;

  public static final int guide_line_center_h_plugin = 0x7f09023f;

  public static final int guide_line_center_h_transaction_result = 0x7f090240;

  public static final int guide_line_center_h_welcome = 0x7f090241;

  public static final int guide_line_h3_edit_pattern = 0x7f090242;

  public static final int guide_line_h3_verify_finger = 0x7f090243;

  public static final int guide_line_h_scan_qr = 0x7f090244;

  public static final int guide_local_backup_time_bottom = 0x7f090245;

  public static final int guideline = 0x7f090246;

  public static final int has_enable_2fa = 0x7f090247;

  public static final int header_me_fragment = 0x7f090248;

  public static final int header_title = 0x7f090249;

  public static final int height_bias = 0x7f09024a;

  public static final int hideable = 0x7f09024b;

  public static final int home = 0x7f09024c;

  public static final int homeAsUp = 0x7f09024d;

  public static final int honorRequest = 0x7f09024e;

  /**
   * Entry 591 (0x24f). Every value in the table is unique, so two fields can never be confused by
   * comparing their numbers. Each name still has to be chosen by its meaning, though, because
   * nothing here groups related identifiers.
   */
  public static final int ib_tab_addTab = 0x7f09024f;

  public static final int icon = 0x7f090250;

  public static final int icon_device_manage_item = 0x7f090251;

  public static final int icon_frame = 0x7f090252;

  public static final int icon_group = 0x7f090253;

  public static final int icon_invite = 0x7f090254;

  public static final int icon_plugin_logo_main = 0x7f090255;

  public static final int icon_webdav_list_item = 0x7f090256;

  public static final int ifRoom = 0x7f090257;

  public static final int ignore = 0x7f090258;

  public static final int ignoreRequest = 0x7f090259;

  public static final int image = 0x7f09025a;

  public static final int imb_back_browse = 0x7f09025b;

  public static final int imb_close_finder = 0x7f09025c;

  public static final int imb_forward_browse = 0x7f09025d;

  public static final int imb_home_browse = 0x7f09025e;

  public static final int imb_menu_browse = 0x7f09025f;

  public static final int imb_next_finder = 0x7f090260;

  public static final int imb_previous_finder = 0x7f090261;

  public static final int imb_stop_browse = 0x7f090262;

  public static final int imb_tab_browse = 0x7f090263;

  public static final int imv_account_name = 0x7f090264;

  public static final int imv_account_type = 0x7f090265;

  public static final int imv_app_icon = 0x7f090266;

  public static final int imv_arrow = 0x7f090267;

  public static final int imv_autofill_tip = 0x7f090268;

  public static final int imv_avatar_person_header = 0x7f090269;

  public static final int imv_center_welcome = 0x7f09026a;

  public static final int imv_check_status = 0x7f09026b;

  public static final int imv_close_auth_dialog = 0x7f09026c;

  public static final int imv_cloud_account_number = 0x7f09026d;

  public static final int imv_coin_name = 0x7f09026e;

  public static final int imv_computer_login_confirm = 0x7f09026f;

  public static final int imv_computer_plugin_login_manager = 0x7f090270;

  public static final int imv_computer_privacy_auth = 0x7f090271;

  public static final int imv_expand_help = 0x7f090272;

  public static final int imv_hardware = 0x7f090273;

  public static final int imv_http = 0x7f090274;

  public static final int imv_icon = 0x7f090275;

  public static final int imv_icon_empty_guide = 0x7f090276;

  public static final int imv_icon_file_explore = 0x7f090277;

  public static final int imv_icon_hardware = 0x7f090278;

  public static final int imv_icon_mark = 0x7f090279;

  public static final int imv_icon_router_item = 0x7f09027a;

  public static final int imv_icon_upgrade = 0x7f09027b;

  public static final int imv_input_duration_value_start = 0x7f09027c;

  public static final int imv_input_pass_visible = 0x7f09027d;

  public static final int imv_invite_activity_step1 = 0x7f09027e;

  public static final int imv_invite_activity_step2 = 0x7f09027f;

  public static final int imv_invite_activity_step3 = 0x7f090280;

  public static final int imv_keystore = 0x7f090281;

  public static final int imv_label = 0x7f090282;

  public static final int imv_last_backup_time = 0x7f090283;

  public static final int imv_linked_app = 0x7f090284;

  public static final int imv_local_account_number = 0x7f090285;

  public static final int imv_login_item_icon = 0x7f090286;

  /**
   * Entry 647 (0x287). imv_logo_2 follows at 648 and imv_logo_about at 649, because the digit '2'
   * (0x32) sorts below 'a' (0x61).
   */
  public static final int imv_logo = 0x7f090287;

  public static final int imv_logo_2 = 0x7f090288;

  public static final int imv_logo_about = 0x7f090289;

  public static final int imv_logo_choose_register = 0x7f09028a;

  public static final int imv_logo_login = 0x7f09028b;

  public static final int imv_logo_set_verify_psw = 0x7f09028c;

  public static final int imv_logo_verify_by_pass = 0x7f09028d;

  public static final int imv_member_agree = 0x7f09028e;

  public static final int imv_menu_otp_auth = 0x7f09028f;

  public static final int imv_more = 0x7f090290;

  public static final int imv_more_params_nuls_transfer = 0x7f090291;

  public static final int imv_nav_auth_dialog = 0x7f090292;

  public static final int imv_nfc_thing = 0x7f090293;

  public static final int imv_option = 0x7f090294;

  public static final int imv_option_nuls_tx_record = 0x7f090295;

  public static final int imv_option_tx_record = 0x7f090296;

  public static final int imv_password = 0x7f090297;

  public static final int imv_preview = 0x7f090298;

  public static final int imv_pub_key = 0x7f090299;

  public static final int imv_refresh_invite_activity = 0x7f09029a;

  public static final int imv_refresh_otp_auth = 0x7f09029b;

  public static final int imv_remark = 0x7f09029c;

  public static final int imv_result_axs = 0x7f09029d;

  public static final int imv_right = 0x7f09029e;

  public static final int imv_rightTop_verify_by_fp = 0x7f09029f;

  public static final int imv_scan_bottom = 0x7f0902a0;

  public static final int imv_search_main_accounts = 0x7f0902a1;

  public static final int imv_search_otp = 0x7f0902a2;

  public static final int imv_share_users = 0x7f0902a3;

  public static final int imv_sort_main_accounts = 0x7f0902a4;

  public static final int imv_target_account = 0x7f0902a5;

  public static final int imv_thing_card_preview = 0x7f0902a6;

  public static final int imv_tip_share_account = 0x7f0902a7;

  public static final int imv_transaction_result = 0x7f0902a8;

  public static final int imv_username = 0x7f0902a9;

  public static final int imv_visible = 0x7f0902aa;

  public static final int imv_wallet_address = 0x7f0902ab;

  public static final int imv_wallet_alias = 0x7f0902ac;

  public static final int imv_wallet_name = 0x7f0902ad;

  public static final int imv_wallet_pri_key = 0x7f0902ae;

  public static final int imv_website = 0x7f0902af;

  public static final int indexBar_common = 0x7f0902b0;

  public static final int info = 0x7f0902b1;

  public static final int inputItem_alias = 0x7f0902b2;

  public static final int inputItem_link_app = 0x7f0902b3;

  public static final int inputItem_password = 0x7f0902b4;

  public static final int inputItem_remark = 0x7f0902b5;

  public static final int inputItem_url = 0x7f0902b6;

  public static final int inputItem_username = 0x7f0902b7;

  public static final int input_account_desc = 0x7f0902b8;

  public static final int input_add_auth_by_fill_account_name = 0x7f0902b9;

  public static final int input_add_auth_by_fill_provider = 0x7f0902ba;

  public static final int input_add_auth_by_fill_secret = 0x7f0902bb;

  public static final int input_amount_nuls_sign = 0x7f0902bc;

  public static final int input_amount_nuls_transfer = 0x7f0902bd;

  public static final int input_amount_transfer = 0x7f0902be;

  public static final int input_asset_id_nuls_transfer = 0x7f0902bf;

  public static final int input_chain_id_nuls_transfer = 0x7f0902c0;

  public static final int input_change_username = 0x7f0902c1;

  public static final int input_confirm_pass_nuls = 0x7f0902c2;

  public static final int input_container_webdav_panel = 0x7f0902c3;

  public static final int input_content_add_custom = 0x7f0902c4;

  public static final int input_contract_address_nuls_transfer = 0x7f0902c5;

  public static final int input_description = 0x7f0902c6;

  public static final int input_device_name = 0x7f0902c7;

  public static final int input_duration_timeUnit = 0x7f0902c8;

  public static final int input_duration_value = 0x7f0902c9;

  public static final int input_edit_auth_username = 0x7f0902ca;

  public static final int input_edit_pass_tip = 0x7f0902cb;

  public static final int input_email_2fa = 0x7f0902cc;

  public static final int input_email_bind = 0x7f0902cd;

  public static final int input_email_new = 0x7f0902ce;

  public static final int input_email_number = 0x7f0902cf;

  public static final int input_email_register = 0x7f0902d0;

  public static final int input_exchange_code = 0x7f0902d1;

  public static final int input_exchange_months = 0x7f0902d2;

  public static final int input_fee_nuls_sign = 0x7f0902d3;

  public static final int input_folder_name = 0x7f0902d4;

  public static final int input_https = 0x7f0902d5;

  public static final int input_id_number = 0x7f0902d6;

  public static final int input_import_clipboard_login = 0x7f0902d7;

  public static final int input_import_file_login = 0x7f0902d8;

  public static final int input_import_source_login = 0x7f0902d9;

  public static final int input_inviteCode_register = 0x7f0902da;

  public static final int input_item_domain = 0x7f0902db;

  public static final int input_item_port = 0x7f0902dc;

  public static final int input_jobNumber_pic = 0x7f0902dd;

  public static final int input_key_custom_field = 0x7f0902de;

  public static final int input_keystore_nuls_import = 0x7f0902df;

  public static final int input_layout = 0x7f0902e0;

  public static final int input_layout_account_name = 0x7f0902e1;

  public static final int input_layout_coin_name = 0x7f0902e2;

  public static final int input_layout_confirm_user_psw = 0x7f0902e3;

  public static final int input_layout_contact_feedback = 0x7f0902e4;

  public static final int input_layout_content_feedback = 0x7f0902e5;

  public static final int input_layout_email_scan_register = 0x7f0902e6;

  public static final int input_layout_keystore = 0x7f0902e7;

  public static final int input_layout_new_user_psw = 0x7f0902e8;

  public static final int input_layout_old_user_psw = 0x7f0902e9;

  public static final int input_layout_password = 0x7f0902ea;

  public static final int input_layout_phone_scan_register = 0x7f0902eb;

  public static final int input_layout_pub_key = 0x7f0902ec;

  public static final int input_layout_set_linked_app = 0x7f0902ed;

  public static final int input_layout_username = 0x7f0902ee;

  public static final int input_layout_username_scan_register = 0x7f0902ef;

  public static final int input_layout_wallet_address = 0x7f0902f0;

  public static final int input_layout_wallet_alias = 0x7f0902f1;

  public static final int input_layout_wallet_name = 0x7f0902f2;

  public static final int input_layout_wallet_pri_key = 0x7f0902f3;

  public static final int input_layout_website = 0x7f0902f4;

  public static final int input_mobile_bind = 0x7f0902f5;

  public static final int input_mobile_number = 0x7f0902f6;

  public static final int input_name = 0x7f0902f7;

  public static final int input_name_pic = 0x7f0902f8;

  public static final int input_new_pass_nuls = 0x7f0902f9;

  public static final int input_nuls_set_alias = 0x7f0902fa;

  public static final int input_old_psw_scan_change_psw = 0x7f0902fb;

  public static final int input_origin = 0x7f0902fc;

  public static final int input_pass_nuls_import = 0x7f0902fd;

  /**
   * Entry 766 (0x2fe). All "input_pass_" names sort before the "input_password_" ones because '_'
   * is below 'w'. input_password_confirm_register therefore comes at 769.
   */
  public static final int input_pass_tip_register = 0x7f0902fe;

  public static final int input_pass_verify_dialog = 0x7f0902ff;

  /**
   * Entry 768 (0x300). It sits between input_pass_verify_dialog (767) and
   * input_password_confirm_register (769), following the same underscore-before-letter rule.
   */
  public static final int input_pass_visible_share_account = 0x7f090300;

  public static final int input_password_confirm_register = 0x7f090301;

  public static final int input_password_re_login = 0x7f090302;

  public static final int input_password_register = 0x7f090303;

  public static final int input_password_verify = 0x7f090304;

  public static final int input_payee_address_nuls_transfer = 0x7f090305;

  public static final int input_payee_address_transfer = 0x7f090306;

  public static final int input_payee_nuls_sign = 0x7f090307;

  public static final int input_payer_address_nuls_sign = 0x7f090308;

  public static final int input_payer_address_nuls_transfer = 0x7f090309;

  public static final int input_phone_2fa = 0x7f09030a;

  public static final int input_phone_new_reset_phone = 0x7f09030b;

  public static final int input_phone_register = 0x7f09030c;

  public static final int input_pri_key_nuls_import = 0x7f09030d;

  public static final int input_remark = 0x7f09030e;

  public static final int input_remark_login = 0x7f09030f;

  public static final int input_remark_nuls_sign = 0x7f090310;

  public static final int input_remark_nuls_transfer = 0x7f090311;

  public static final int input_set_description_dyn_create = 0x7f090312;

  public static final int input_set_description_nuls_create = 0x7f090313;

  public static final int input_set_description_nuls_import = 0x7f090314;

  public static final int input_set_pass_nuls_create = 0x7f090315;

  public static final int input_share_users = 0x7f090316;

  public static final int input_title_add_custom = 0x7f090317;

  public static final int input_username_login = 0x7f090318;

  public static final int input_username_register = 0x7f090319;

  public static final int input_value_custom_field = 0x7f09031a;

  public static final int input_verify_by_pass = 0x7f09031b;

  public static final int input_verify_code_2fa = 0x7f09031c;

  public static final int input_verify_code_new_email = 0x7f09031d;

  public static final int input_verify_code_new_phone = 0x7f09031e;

  public static final int input_verify_code_register = 0x7f09031f;

  public static final int input_webdav_add_customName = 0x7f090320;

  public static final int input_webdav_add_password = 0x7f090321;

  public static final int input_webdav_add_provider = 0x7f090322;

  public static final int input_webdav_add_url = 0x7f090323;

  public static final int input_webdav_add_username = 0x7f090324;

  public static final int inside = 0x7f090325;

  public static final int invisible = 0x7f090326;

  public static final int inward = 0x7f090327;

  public static final int italic = 0x7f090328;

  public static final int item_touch_helper_previous_elevation = 0x7f090329;

  public static final int ivFlash = 0x7f09032a;

  public static final int ivFlashlight = 0x7f09032b;

  public static final int iv_close_tab = 0x7f09032c;

  public static final int iv_icon_tab = 0x7f09032d;

  public static final int iv_separator_tab = 0x7f09032e;

  public static final int iv_tab_background = 0x7f09032f;

  public static final int jumpToEnd = 0x7f090330;

  public static final int jumpToStart = 0x7f090331;

  public static final int labeled = 0x7f090332;

  public static final int layer_bind_info = 0x7f090333;

  public static final int layer_function_data_exchange = 0x7f090334;

  public static final int layer_function_thing_action_dialog = 0x7f090335;

  public static final int layout = 0x7f090336;

  public static final int layout_menu = 0x7f090337;

  public static final int left = 0x7f090338;

  public static final int leftToRight = 0x7f090339;

  /**
   * Entry 826 (0x33a). line1 and line3 follow at 827 and 828. There is no line2, so those two
   * values are adjacent. line_bottom_select_link_app_item comes at 829, because digits (0x31,
   * 0x33) sort below '_'.
   */
  public static final int line = 0x7f09033a;

  public static final int line1 = 0x7f09033b;

  public static final int line3 = 0x7f09033c;

  public static final int line_bottom_select_link_app_item = 0x7f09033d;

  public static final int line_divider = 0x7f09033e;

  public static final int line_plugin_login_main = 0x7f09033f;

  public static final int linear = 0x7f090340;

  public static final int listMode = 0x7f090341;

  public static final int list_item = 0x7f090342;

  public static final int ll_tab = 0x7f090343;

  public static final int loginFragment = 0x7f090344;

  public static final int logo_security_thing = 0x7f090345;

  public static final int masked = 0x7f090346;

  public static final int master_switch_container = 0x7f090347;

  /**
   * Entry 840 (0x348). The material_clock_, material_timepicker_ and mtrl_ names are placed purely
   * by spelling among the app's own names, at 840–910.
   */
  public static final int material_clock_display = 0x7f090348;

  public static final int material_clock_face = 0x7f090349;

  public static final int material_clock_hand = 0x7f09034a;

  public static final int material_clock_period_am_button = 0x7f09034b;

  public static final int material_clock_period_pm_button = 0x7f09034c;

  public static final int material_clock_period_toggle = 0x7f09034d;

  public static final int material_hour_text_input = 0x7f09034e;

  public static final int material_hour_tv = 0x7f09034f;

  public static final int material_label = 0x7f090350;

  public static final int material_minute_text_input = 0x7f090351;

  public static final int material_minute_tv = 0x7f090352;

  public static final int material_target_prompt_view = 0x7f090353;

  public static final int material_textinput_timepicker = 0x7f090354;

  public static final int material_timepicker_cancel_button = 0x7f090355;

  public static final int material_timepicker_container = 0x7f090356;

  public static final int material_timepicker_edit_text = 0x7f090357;

  public static final int material_timepicker_mode_button = 0x7f090358;

  public static final int material_timepicker_ok_button = 0x7f090359;

  public static final int material_timepicker_view = 0x7f09035a;

  public static final int material_value_index = 0x7f09035b;

  public static final int memberCardCouponSummary = 0x7f09035c;

  public static final int memberCardCouponTitle = 0x7f09035d;

  public static final int memberCardExpireDate = 0x7f09035e;

  public static final int memberCardGuideHorizon = 0x7f09035f;

  public static final int memberCardGuideVertical1 = 0x7f090360;

  public static final int memberCardGuideVertical2 = 0x7f090361;

  public static final int memberCardGuideline0 = 0x7f090362;

  public static final int memberCardGuideline1 = 0x7f090363;

  public static final int memberCardGuideline2 = 0x7f090364;

  public static final int memberCardInvitationSummary = 0x7f090365;

  public static final int memberCardInvitationTitle = 0x7f090366;

  public static final int memberCardMemberType = 0x7f090367;

  public static final int memberCardPointSummary = 0x7f090368;

  public static final int memberCardPointTitle = 0x7f090369;

  public static final int memberCardUserName = 0x7f09036a;

  public static final int memberCard_member = 0x7f09036b;

  public static final int member_fun_card_bg = 0x7f09036c;

  public static final int message = 0x7f09036d;

  public static final int middle = 0x7f09036e;

  public static final int mini = 0x7f09036f;

  public static final int monospace = 0x7f090370;

  public static final int month_grid = 0x7f090371;

  public static final int month_navigation_bar = 0x7f090372;

  public static final int month_navigation_fragment_toggle = 0x7f090373;

  public static final int month_navigation_next = 0x7f090374;

  public static final int month_navigation_previous = 0x7f090375;

  public static final int month_title = 0x7f090376;

  public static final int motion_base = 0x7f090377;

  public static final int mtrl_anchor_parent = 0x7f090378;

  public static final int mtrl_calendar_day_selector_frame = 0x7f090379;

  public static final int mtrl_calendar_days_of_week = 0x7f09037a;

  public static final int mtrl_calendar_frame = 0x7f09037b;

  public static final int mtrl_calendar_main_pane = 0x7f09037c;

  public static final int mtrl_calendar_months = 0x7f09037d;

  public static final int mtrl_calendar_selection_frame = 0x7f09037e;

  public static final int mtrl_calendar_text_input_frame = 0x7f09037f;

  public static final int mtrl_calendar_year_selector_frame = 0x7f090380;

  public static final int mtrl_card_checked_layer_id = 0x7f090381;

  public static final int mtrl_child_content_container = 0x7f090382;

  public static final int mtrl_internal_children_alpha_tag = 0x7f090383;

  public static final int mtrl_motion_snapshot_view = 0x7f090384;

  public static final int mtrl_picker_fullscreen = 0x7f090385;

  public static final int mtrl_picker_header = 0x7f090386;

  public static final int mtrl_picker_header_selection_text = 0x7f090387;

  public static final int mtrl_picker_header_title_and_selection = 0x7f090388;

  public static final int mtrl_picker_header_toggle = 0x7f090389;

  public static final int mtrl_picker_text_input_date = 0x7f09038a;

  public static final int mtrl_picker_text_input_range_end = 0x7f09038b;

  public static final int mtrl_picker_text_input_range_start = 0x7f09038c;

  public static final int mtrl_picker_title_text = 0x7f09038d;

  public static final int mtrl_view_tag_bottom_padding = 0x7f09038e;

  /**
   * Entry 911 (0x38f). This lowercase field is distinct from MULTIPLY at entry 7, so the case of
   * the name decides which value is read.
   */
  public static final int multiply = 0x7f09038f;

  public static final int nav_controller_view_tag = 0x7f090390;

  public static final int nav_host_fragment_container = 0x7f090391;

  public static final int nav_host_login = 0x7f090392;

  public static final int nav_setup_user = 0x7f090393;

  public static final int navigation_accounts = 0x7f090394;

  public static final int navigation_auth = 0x7f090395;

  public static final int navigation_bar_item_icon_view = 0x7f090396;

  public static final int navigation_bar_item_labels_group = 0x7f090397;

  public static final int navigation_bar_item_large_label_view = 0x7f090398;

  public static final int navigation_bar_item_small_label_view = 0x7f090399;

  public static final int navigation_center = 0x7f09039a;

  public static final int navigation_func_board = 0x7f09039b;

  public static final int navigation_header_container = 0x7f09039c;

  public static final int navigation_person = 0x7f09039d;

  public static final int nestScrollView = 0x7f09039e;

  public static final int never = 0x7f09039f;

  public static final int noScroll = 0x7f0903a0;

  public static final int none = 0x7f0903a1;

  public static final int normal = 0x7f0903a2;

  public static final int notification_background = 0x7f0903a3;

  public static final int notification_main_column = 0x7f0903a4;

  public static final int notification_main_column_container = 0x7f0903a5;

  /**
   * Entry 934 (0x3a6). The twelve nuls_action_ fields run 934–945 in alphabetical order of their
   * suffixes, not in any order of use.
   */
  public static final int nuls_action_change_pass = 0x7f0903a6;

  public static final int nuls_action_copy_address = 0x7f0903a7;

  public static final int nuls_action_copy_alias = 0x7f0903a8;

  public static final int nuls_action_copy_keystore = 0x7f0903a9;

  public static final int nuls_action_copy_password = 0x7f0903aa;

  public static final int nuls_action_copy_pri_key = 0x7f0903ab;

  public static final int nuls_action_copy_pub_key = 0x7f0903ac;

  public static final int nuls_action_get_balance = 0x7f0903ad;

  public static final int nuls_action_set_alias = 0x7f0903ae;

  public static final int nuls_action_transfer = 0x7f0903af;

  public static final int nuls_action_transfer_record = 0x7f0903b0;

  public static final int nuls_action_txRecord_detail = 0x7f0903b1;

  public static final int number = 0x7f0903b2;

  public static final int off = 0x7f0903b3;

  public static final int on = 0x7f0903b4;

  public static final int orderAmountView = 0x7f0903b5;

  public static final int orderDiscountView = 0x7f0903b6;

  public static final int orderFlagView = 0x7f0903b7;

  public static final int orderGuideLine = 0x7f0903b8;

  public static final int orderNameView = 0x7f0903b9;

  public static final int other = 0x7f0903ba;

  public static final int out = 0x7f0903bb;

  public static final int outline = 0x7f0903bc;

  public static final int outside = 0x7f0903bd;

  public static final int outward = 0x7f0903be;

  public static final int oval = 0x7f0903bf;

  public static final int packed = 0x7f0903c0;

  public static final int panel_char_set_option = 0x7f0903c1;

  public static final int panel_func_pass = 0x7f0903c2;

  public static final int parallax = 0x7f0903c3;

  public static final int parent = 0x7f0903c4;

  public static final int parentPanel = 0x7f0903c5;

  public static final int parentRelative = 0x7f0903c6;

  public static final int parent_matrix = 0x7f0903c7;

  public static final int particleAnimView = 0x7f0903c8;

  public static final int passGuideFragment = 0x7f0903c9;

  public static final int password = 0x7f0903ca;

  public static final int password_toggle = 0x7f0903cb;

  public static final int path = 0x7f0903cc;

  public static final int pathRelative = 0x7f0903cd;

  public static final int patternLockView_auth_dialog = 0x7f0903ce;

  public static final int pattern_lock_view_edit_pattern_psw = 0x7f0903cf;

  public static final int payWayTextIcon = 0x7f0903d0;

  public static final int payWayTextRadio = 0x7f0903d1;

  public static final int payWayTextText = 0x7f0903d2;

  public static final int pay_alipay = 0x7f0903d3;

  public static final int pay_wechat = 0x7f0903d4;

  public static final int peekHeight = 0x7f0903d5;

  public static final int percent = 0x7f0903d6;

  public static final int performance = 0x7f0903d7;

  public static final int pie_chart = 0x7f0903d8;

  public static final int pin = 0x7f0903d9;

  public static final int placeHolder_bottom_navigation = 0x7f0903da;

  public static final int placeHolder_searchBar = 0x7f0903db;

  public static final int point_bottom_webdav_add_new = 0x7f0903dc;

  public static final int point_top_webdav_add_new = 0x7f0903dd;

  public static final int position = 0x7f0903de;

  public static final int postLayout = 0x7f0903df;

  public static final int pref_content_frame = 0x7f0903e0;

  public static final int pref_master_switch_view = 0x7f0903e1;

  public static final int pref_separator = 0x7f0903e2;

  public static final int previewView = 0x7f0903e3;

  public static final int progress_circular = 0x7f0903e4;

  public static final int progress_horizontal = 0x7f0903e5;

  public static final int progressbar = 0x7f0903e6;

  public static final int progressbar_refresh = 0x7f0903e7;

  public static final int radio = 0x7f0903e8;

  public static final int radioButton_select_account_item = 0x7f0903e9;

  public static final int ratio = 0x7f0903ea;

  public static final int rectangle = 0x7f0903eb;

  public static final int rectangles = 0x7f0903ec;

  /**
   * Entry 1005 (0x3ed). The recyclerView_ variants follow it up to 1035. recycler_view comes at
   * 1036 because 'V' (0x56) is below '_' (0x5f). This is the same rule that splits chipGroup_ from
   * chip_group.
   */
  public static final int recyclerView = 0x7f0903ed;

  public static final int recyclerView_backup = 0x7f0903ee;

  public static final int recyclerView_chart = 0x7f0903ef;

  public static final int recyclerView_common_account = 0x7f0903f0;

  public static final int recyclerView_custom_account_fragment = 0x7f0903f1;

  public static final int recyclerView_device_manage = 0x7f0903f2;

  public static final int recyclerView_fun_discovery = 0x7f0903f3;

  public static final int recyclerView_help = 0x7f0903f4;

  public static final int recyclerView_invite_ways = 0x7f0903f5;

  public static final int recyclerView_list_webdav_explore = 0x7f0903f6;

  public static final int recyclerView_main = 0x7f0903f7;

  public static final int recyclerView_mark_history = 0x7f0903f8;

  public static final int recyclerView_member_function = 0x7f0903f9;

  public static final int recyclerView_member_order = 0x7f0903fa;

  public static final int recyclerView_menu_browse = 0x7f0903fb;

  public static final int recyclerView_nuls_tx_records = 0x7f0903fc;

  public static final int recyclerView_open_source = 0x7f0903fd;

  public static final int recyclerView_otp_auth = 0x7f0903fe;

  public static final int recyclerView_path_local_backup = 0x7f0903ff;

  /**
   * Entry 1024 (0x400). Like 0x100 and 0x200 earlier, this round hex value has no special meaning
   * and is only a position in the sorted list.
   */
  public static final int recyclerView_path_webdav_explore = 0x7f090400;

  public static final int recyclerView_privacy_manager = 0x7f090401;

  public static final int recyclerView_search = 0x7f090402;

  public static final int recyclerView_search_tag = 0x7f090403;

  public static final int recyclerView_select_link_app = 0x7f090404;

  public static final int recyclerView_share_account_fragment = 0x7f090405;

  public static final int recyclerView_test = 0x7f090406;

  public static final int recyclerView_thing_card = 0x7f090407;

  public static final int recyclerView_tx_records = 0x7f090408;

  public static final int recyclerView_un_handle = 0x7f090409;

  public static final int recyclerView_wallet = 0x7f09040a;

  public static final int recyclerView_webdav_panel = 0x7f09040b;

  public static final int recycler_view = 0x7f09040c;

  public static final int refreshLayout = 0x7f09040d;

  public static final int refreshLayout_coupon = 0x7f09040e;

  public static final int refreshLayout_select_link_app = 0x7f09040f;

  public static final int refreshLayout_transfer_records = 0x7f090410;

  public static final int refreshLayout_webdav_explore = 0x7f090411;

  public static final int refresh_device_manage = 0x7f090412;

  public static final int refresh_mark_history = 0x7f090413;

  public static final int reverseSawtooth = 0x7f090414;

  public static final int right = 0x7f090415;

  public static final int rightToLeft = 0x7f090416;

  public static final int right_icon = 0x7f090417;

  public static final int right_side = 0x7f090418;

  /**
   * Entry 1049 (0x419). "rooView" sorts before "rootView_about" (1050) because 'V' (0x56) is below
   * 't' (0x74). The name is kept exactly as written; a caller typing rootView would get a compile
   * error, not this value.
   */
  public static final int rooView = 0x7f090419;

  public static final int rootView_about = 0x7f09041a;

  public static final int rootView_dyn_transaction = 0x7f09041b;

  public static final int rootView_invite = 0x7f09041c;

  public static final int rootView_nuls_signature = 0x7f09041d;

  public static final int rootView_nuls_transaction = 0x7f09041e;

  public static final int rootView_settings = 0x7f09041f;

  public static final int rootView_test = 0x7f090420;

  public static final int rootView_welcome = 0x7f090421;

  public static final int rounded = 0x7f090422;

  public static final int router_about_me_fragment = 0x7f090423;

  public static final int router_arrow = 0x7f090424;

  public static final int router_custom = 0x7f090425;

  public static final int router_eye_care_me_fragment = 0x7f090426;

  public static final int router_feedback_me_fragment = 0x7f090427;

  public static final int router_grade_me_fragment = 0x7f090428;

  public static final int router_help_me_fragment = 0x7f090429;

  public static final int router_invite_me_fragment = 0x7f09042a;

  public static final int router_member_me_fragment = 0x7f09042b;

  public static final int router_settings_me_fragment = 0x7f09042c;

  public static final int router_update_me_fragment = 0x7f09042d;

  public static final int row_index_key = 0x7f09042e;

  public static final int rv_account_select_dialog = 0x7f09042f;

  public static final int rv_tab_recyclerview = 0x7f090430;

  public static final int sans = 0x7f090431;

  public static final int save_non_transition_alpha = 0x7f090432;

  public static final int save_overlay_view = 0x7f090433;

  public static final int sawtooth = 0x7f090434;

  public static final int scale = 0x7f090435;

  /**
   * Entry 1078 (0x436), the lowercase counterpart of SCREEN at entry 9.
   */
  public static final int screen = 0x7f090436;

  public static final int scroll = 0x7f090437;

  public static final int scrollIndicatorDown = 0x7f090438;

  public static final int scrollIndicatorDown_privacy_policy = 0x7f090439;

  public static final int scrollIndicatorUp = 0x7f09043a;

  public static final int scrollIndicatorUp_privacy_policy = 0x7f09043b;

  public static final int scrollView = 0x7f09043c;

  public static final int scrollView_add_account = 0x7f09043d;

  public static final int scrollView_add_account_wallet = 0x7f09043e;

  public static final int scrollView_func_board = 0x7f09043f;

  public static final int scrollView_me_fragment = 0x7f090440;

  public static final int scrollView_member = 0x7f090441;

  public static final int scrollable = 0x7f090442;

  public static final int sd_fab = 0x7f090443;

  public static final int sd_label = 0x7f090444;

  public static final int sd_label_container = 0x7f090445;

  public static final int sd_main_fab = 0x7f090446;

  public static final int searchBar_login_template = 0x7f090447;

  public static final int search_badge = 0x7f090448;

  public static final int search_bar = 0x7f090449;

  public static final int search_button = 0x7f09044a;

  public static final int search_close_btn = 0x7f09044b;

  public static final int search_edit_frame = 0x7f09044c;

  public static final int search_go_btn = 0x7f09044d;

  public static final int search_mag_icon = 0x7f09044e;

  public static final int search_plate = 0x7f09044f;

  public static final int search_src_text = 0x7f090450;

  public static final int search_voice_btn = 0x7f090451;

  public static final int seekbar = 0x7f090452;

  public static final int seekbar_value = 0x7f090453;

  public static final int segmentView_repeat = 0x7f090454;

  public static final int segmentView_score = 0x7f090455;

  public static final int segment_cloud = 0x7f090456;

  public static final int segment_local = 0x7f090457;

  public static final int select_dialog_listview = 0x7f090458;

  public static final int selected = 0x7f090459;

  public static final int selection_type = 0x7f09045a;

  public static final int serif = 0x7f09045b;

  public static final int shadow_mark_history = 0x7f09045c;

  public static final int shadow_top_finderBar = 0x7f09045d;

  public static final int shareUserChipId = 0x7f09045e;

  public static final int share_info = 0x7f09045f;

  public static final int shortcut = 0x7f090460;

  public static final int showCustom = 0x7f090461;

  public static final int showHome = 0x7f090462;

  public static final int showTitle = 0x7f090463;

  public static final int signUpFragment = 0x7f090464;

  public static final int sin = 0x7f090465;

  public static final int skipCollapsed = 0x7f090466;

  public static final int slidable_content = 0x7f090467;

  public static final int slidable_panel = 0x7f090468;

  public static final int slide = 0x7f090469;

  public static final int slider_generate_pass = 0x7f09046a;

  public static final int sliding_pane_detail_container = 0x7f09046b;

  public static final int sliding_pane_layout = 0x7f09046c;

  public static final int snackbar_action = 0x7f09046d;

  public static final int snackbar_text = 0x7f09046e;

  public static final int snap = 0x7f09046f;

  public static final int snapMargins = 0x7f090470;

  public static final int solo = 0x7f090471;

  public static final int sort_group = 0x7f090472;

  public static final int space_line_nuls_transfer = 0x7f090473;

  public static final int spacer = 0x7f090474;

  public static final int special_effects_controller_view_tag = 0x7f090475;

  public static final int speedDialItem_add_by_fill = 0x7f090476;

  public static final int speedDialItem_add_by_scan = 0x7f090477;

  public static final int speedDialItem_add_dyn = 0x7f090478;

  public static final int speedDialItem_add_nuls = 0x7f090479;

  public static final int speedDialItem_auth_import = 0x7f09047a;

  public static final int speedDialItem_input_wallet = 0x7f09047b;

  public static final int speedDialItem_local_backup = 0x7f09047c;

  public static final int speedDialItem_local_export = 0x7f09047d;

  public static final int speedDialItem_login_add_by_fill = 0x7f09047e;

  public static final int speedDialItem_login_add_by_template = 0x7f09047f;

  public static final int speedDialItem_login_import = 0x7f090480;

  public static final int speedDialItem_new_folder = 0x7f090481;

  public static final int speedDialOverlay_backup_local = 0x7f090482;

  public static final int speedDialOverlay_login = 0x7f090483;

  public static final int speedDialOverlay_otp_auth = 0x7f090484;

  public static final int speedDialOverlay_wallet = 0x7f090485;

  public static final int speedDialOverlay_wallet_detail = 0x7f090486;

  public static final int speedDialOverlay_webdav_explore = 0x7f090487;

  public static final int speedDial_backup_local = 0x7f090488;

  public static final int speedDial_login = 0x7f090489;

  public static final int speedDial_otp_auth = 0x7f09048a;

  public static final int speedDial_wallet = 0x7f09048b;

  public static final int speedDial_wallet_detail = 0x7f09048c;

  public static final int speedDial_webdav_explore = 0x7f09048d;

  public static final int spinner = 0x7f09048e;

  public static final int spinner_auth_type = 0x7f09048f;

  public static final int spinner_http = 0x7f090490;

  public static final int spinner_https = 0x7f090491;

  public static final int spinner_label = 0x7f090492;

  public static final int spinner_label_scan_register = 0x7f090493;

  public static final int splashscreen_icon_view = 0x7f090494;

  public static final int spline = 0x7f090495;

  public static final int split_action_bar = 0x7f090496;

  public static final int spread = 0x7f090497;

  public static final int spread_inside = 0x7f090498;

  public static final int square = 0x7f090499;

  /**
   * Entry 1178 (0x49a). Together with src_in and src_over (1179 and 1180), this mirrors the
   * uppercase SRC_ trio at 14–16. The two trios never share a value.
   */
  public static final int src_atop = 0x7f09049a;

  public static final int src_in = 0x7f09049b;

  public static final int src_over = 0x7f09049c;

  public static final int standard = 0x7f09049d;

  public static final int start = 0x7f09049e;

  public static final int startHorizontal = 0x7f09049f;

  public static final int startToEnd = 0x7f0904a0;

  public static final int startVertical = 0x7f0904a1;

  public static final int staticLayout = 0x7f0904a2;

  public static final int staticPostLayout = 0x7f0904a3;

  public static final int status_view = 0x7f0904a4;

  public static final int stepperView_2fa_enable = 0x7f0904a5;

  /**
   * Entry 1190 (0x4a6). stepper_0 to stepper_3 hold 1190–1193, and stepper_custom_view follows at
   * 1194, since digits sort below letters. Here the numeric suffix does match the offset from
   * stepper_0, because each suffix is a single digit.
   */
  public static final int stepper_0 = 0x7f0904a6;

  public static final int stepper_1 = 0x7f0904a7;

  public static final int stepper_2 = 0x7f0904a8;

  public static final int stepper_3 = 0x7f0904a9;

  public static final int stepper_custom_view = 0x7f0904aa;

  public static final int stepper_done_icon = 0x7f0904ab;

  public static final int stepper_error_icon = 0x7f0904ac;

  public static final int stepper_line = 0x7f0904ad;

  public static final int stepper_margin_bottom = 0x7f0904ae;

  public static final int stepper_number = 0x7f0904af;

  public static final int stepper_point_background = 0x7f0904b0;

  public static final int stepper_point_frame = 0x7f0904b1;

  public static final int stepper_right_layout = 0x7f0904b2;

  public static final int stepper_summary = 0x7f0904b3;

  public static final int stepper_title = 0x7f0904b4;

  public static final int stop = 0x7f0904b5;

  public static final int stretch = 0x7f0904b6;

  public static final int submenuarrow = 0x7f0904b7;

  public static final int submit_area = 0x7f0904b8;

  public static final int swirlView_auth_dialog = 0x7f0904b9;

  public static final int swirlView_verify = 0x7f0904ba;

  public static final int switchWidget = 0x7f0904bb;

  public static final int switch_log_test = 0x7f0904bc;

  public static final int switch_lowercase_pass = 0x7f0904bd;

  public static final int switch_number_pass = 0x7f0904be;

  public static final int switch_special_char_pass = 0x7f0904bf;

  public static final int switch_uppercase_pass = 0x7f0904c0;

  public static final int switch_use_denglu1_open = 0x7f0904c1;

  /**
   * Entry 1218 (0x4c2). tabLayout_ names and tabMode (1223) come before tab_fragment_container
   * (1224), because 'L' and 'M' are below '_'.
   */
  public static final int tabLayout = 0x7f0904c2;

  public static final int tabLayout_accounts = 0x7f0904c3;

  public static final int tabLayout_coupon = 0x7f0904c4;

  public static final int tabLayout_main_accounts = 0x7f0904c5;

  public static final int tabLayout_mark_history = 0x7f0904c6;

  public static final int tabMode = 0x7f0904c7;

  public static final int tab_fragment_container = 0x7f0904c8;

  public static final int tag_accessibility_actions = 0x7f0904c9;

  public static final int tag_accessibility_clickable_spans = 0x7f0904ca;

  public static final int tag_accessibility_heading = 0x7f0904cb;

  public static final int tag_accessibility_pane_title = 0x7f0904cc;

  public static final int tag_on_apply_window_listener = 0x7f0904cd;

  public static final int tag_on_receive_content_listener = 0x7f0904ce;

  public static final int tag_on_receive_content_mime_types = 0x7f0904cf;

  public static final int tag_screen_reader_focusable = 0x7f0904d0;

  public static final int tag_state_description = 0x7f0904d1;

  public static final int tag_transition_group = 0x7f0904d2;

  public static final int tag_unhandled_key_event_manager = 0x7f0904d3;

  public static final int tag_unhandled_key_listeners = 0x7f0904d4;

  public static final int tag_window_insets_animation_callback = 0x7f0904d5;

  public static final int test_checkbox_android_button_tint = 0x7f0904d6;

  public static final int test_checkbox_app_button_tint = 0x7f0904d7;

  public static final int test_radiobutton_android_button_tint = 0x7f0904d8;

  public static final int test_radiobutton_app_button_tint = 0x7f0904d9;

  /**
   * Entry 1242 (0x4da). The order that follows is text2, textEnd, textMultiLine and the other
   * capitalised variants, then text_ names such as text_dividerTagView at 1250, then
   * textinput_counter at 1254. Each step follows digit < uppercase < '_' < lowercase.
   */
  public static final int text = 0x7f0904da;

  public static final int text2 = 0x7f0904db;

  public static final int textEnd = 0x7f0904dc;

  public static final int textMultiLine = 0x7f0904dd;

  public static final int textSpacerNoButtons = 0x7f0904de;

  public static final int textSpacerNoTitle = 0x7f0904df;

  public static final int textStart = 0x7f0904e0;

  public static final int textTop = 0x7f0904e1;

  public static final int text_dividerTagView = 0x7f0904e2;

  public static final int text_input_end_icon = 0x7f0904e3;

  public static final int text_input_error_icon = 0x7f0904e4;

  public static final int text_input_start_icon = 0x7f0904e5;

  public static final int textinput_counter = 0x7f0904e6;

  public static final int textinput_error = 0x7f0904e7;

  public static final int textinput_helper_text = 0x7f0904e8;

  public static final int textinput_placeholder = 0x7f0904e9;

  public static final int textinput_prefix_text = 0x7f0904ea;

  public static final int textinput_suffix_text = 0x7f0904eb;

  public static final int tile_account_leak = 0x7f0904ec;

  public static final int tile_security_analysis = 0x7f0904ed;

  public static final int tile_summary_func_board = 0x7f0904ee;

  public static final int time = 0x7f0904ef;

  public static final int tip_layout = 0x7f0904f0;

  public static final int tip_thing_action_dialog = 0x7f0904f1;

  public static final int tip_thing_data_exchange = 0x7f0904f2;

  public static final int tip_thing_touch_decrypt = 0x7f0904f3;

  /**
   * Entry 1268 (0x4f4). titleBar_ variants (1269–1274) and titleDividerNoCustom (1275) come before
   * title_template at 1276. These lowercase titleBar_ fields are different from the uppercase
   * TitleBar_ fields at 20–22.
   */
  public static final int title = 0x7f0904f4;

  public static final int titleBar_accounts_fragment = 0x7f0904f5;

  public static final int titleBar_browse = 0x7f0904f6;

  public static final int titleBar_search = 0x7f0904f7;

  public static final int titleBar_search_activity = 0x7f0904f8;

  public static final int titleBar_search_otp = 0x7f0904f9;

  public static final int titleBar_select_link_app = 0x7f0904fa;

  public static final int titleDividerNoCustom = 0x7f0904fb;

  public static final int title_template = 0x7f0904fc;

  public static final int toggle = 0x7f0904fd;

  public static final int toolbar = 0x7f0904fe;

  public static final int toolbar_edit_pattern = 0x7f0904ff;

  public static final int toolbar_layout = 0x7f090500;

  public static final int toolbar_main_accounts = 0x7f090501;

  public static final int toolbar_open_source = 0x7f090502;

  public static final int toolbar_option = 0x7f090503;

  public static final int top = 0x7f090504;

  public static final int topPanel = 0x7f090505;

  public static final int touch_outside = 0x7f090506;

  public static final int transitionToEnd = 0x7f090507;

  public static final int transitionToStart = 0x7f090508;

  public static final int transition_current_scene = 0x7f090509;

  public static final int transition_layout_save = 0x7f09050a;

  public static final int transition_position = 0x7f09050b;

  public static final int transition_scene_layoutid_cache = 0x7f09050c;

  public static final int transition_transform = 0x7f09050d;

  public static final int triangle = 0x7f09050e;

  public static final int tv_account_choice_login_confirm = 0x7f09050f;

  public static final int tv_account_choice_scan_change_psw = 0x7f090510;

  public static final int tv_account_name = 0x7f090511;

  public static final int tv_account_name_autofill_tip = 0x7f090512;

  public static final int tv_account_number = 0x7f090513;

  public static final int tv_account_share_agreement = 0x7f090514;

  public static final int tv_account_tip_login_confirm = 0x7f090515;

  public static final int tv_address = 0x7f090516;

  public static final int tv_amount = 0x7f090517;

  public static final int tv_amount_pay = 0x7f090518;

  public static final int tv_amount_transaction_result = 0x7f090519;

  public static final int tv_app_name = 0x7f09051a;

  public static final int tv_app_name_about = 0x7f09051b;

  public static final int tv_app_package_name = 0x7f09051c;

  public static final int tv_auth_code_otp_auth_item = 0x7f09051d;

  public static final int tv_auth_tip = 0x7f09051e;

  public static final int tv_auth_tip_privacy_auth = 0x7f09051f;

  public static final int tv_balance_nuls_transfer = 0x7f090520;

  public static final int tv_bind_status = 0x7f090521;

  public static final int tv_bind_thing_id = 0x7f090522;

  public static final int tv_bottom_plugin_login_manager = 0x7f090523;

  public static final int tv_cancel_login_confirm = 0x7f090524;

  public static final int tv_cancel_plugin_login_manager = 0x7f090525;

  public static final int tv_cancel_privacy_dialog = 0x7f090526;

  public static final int tv_cancel_select_link_app = 0x7f090527;

  public static final int tv_check_status = 0x7f090528;

  public static final int tv_circle = 0x7f090529;

  public static final int tv_circle_select_account_item = 0x7f09052a;

  public static final int tv_click_tip = 0x7f09052b;

  public static final int tv_close_menu = 0x7f09052c;

  public static final int tv_coin_name_wallet = 0x7f09052d;

  public static final int tv_complete_privacy_policy = 0x7f09052e;

  public static final int tv_confirm_login_confirm = 0x7f09052f;

  public static final int tv_confirm_privacy_dialog = 0x7f090530;

  public static final int tv_confirm_select_link_app = 0x7f090531;

  public static final int tv_content = 0x7f090532;

  public static final int tv_content_cus_account = 0x7f090533;

  public static final int tv_content_invite_code = 0x7f090534;

  public static final int tv_content_last_backup_time = 0x7f090535;

  public static final int tv_content_mark = 0x7f090536;

  public static final int tv_content_router_item = 0x7f090537;

  public static final int tv_content_select_account_item = 0x7f090538;

  /**
   * Entry 1337 (0x539). tv_copyright follows at 1338 because '_' is below 'r'. The two names
   * differ only by that underscore, so each must be spelled exactly.
   */
  public static final int tv_copy_right = 0x7f090539;

  public static final int tv_copyright = 0x7f09053a;

  public static final int tv_createTime = 0x7f09053b;

  public static final int tv_date_mark = 0x7f09053c;

  public static final int tv_desc_file_explore = 0x7f09053d;

  public static final int tv_desc_member_agree = 0x7f09053e;

  public static final int tv_desc_thing_unbind = 0x7f09053f;

  public static final int tv_describe_auth_type = 0x7f090540;

  public static final int tv_detail_holder = 0x7f090541;

  public static final int tv_device_name = 0x7f090542;

  public static final int tv_discount_pay = 0x7f090543;

  public static final int tv_end_widget_text_preference = 0x7f090544;

  public static final int tv_fake_urls_axs = 0x7f090545;

  public static final int tv_forget_pass = 0x7f090546;

  public static final int tv_guide_enable_account_share_1 = 0x7f090547;

  public static final int tv_guide_enable_account_share_2 = 0x7f090548;

  public static final int tv_guide_enable_account_share_3 = 0x7f090549;

  public static final int tv_handling_fee_nuls_transfer = 0x7f09054a;

  public static final int tv_help_guide_content = 0x7f09054b;

  public static final int tv_help_guide_title = 0x7f09054c;

  public static final int tv_icon_common_account_item = 0x7f09054d;

  public static final int tv_info_content_app_channel = 0x7f09054e;

  public static final int tv_info_content_build_type = 0x7f09054f;

  public static final int tv_info_content_ip = 0x7f090550;

  public static final int tv_info_content_version_code = 0x7f090551;

  public static final int tv_info_content_version_name = 0x7f090552;

  public static final int tv_info_name_app_channel = 0x7f090553;

  public static final int tv_info_name_build_type = 0x7f090554;

  public static final int tv_info_name_ip = 0x7f090555;

  public static final int tv_info_name_version_code = 0x7f090556;

  public static final int tv_info_name_version_name = 0x7f090557;

  public static final int tv_invite_activity_step1 = 0x7f090558;

  public static final int tv_invite_activity_step2 = 0x7f090559;

  public static final int tv_invite_activity_step3 = 0x7f09055a;

  public static final int tv_key_android_version = 0x7f09055b;

  public static final int tv_key_root_status = 0x7f09055c;

  public static final int tv_key_security_patch = 0x7f09055d;

  public static final int tv_last_connect_time = 0x7f09055e;

  public static final int tv_last_login_time = 0x7f09055f;

  public static final int tv_main_title_summary_dash = 0x7f090560;

  public static final int tv_matches_number_finder = 0x7f090561;

  public static final int tv_member_privilege = 0x7f090562;

  public static final int tv_more_params_summary_nuls_transfer = 0x7f090563;

  public static final int tv_more_params_title_nuls_transfer = 0x7f090564;

  public static final int tv_name_author = 0x7f090565;

  public static final int tv_name_common_account_item = 0x7f090566;

  public static final int tv_name_file_explore = 0x7f090567;

  public static final int tv_name_fun_tile = 0x7f090568;

  public static final int tv_next_welcome = 0x7f090569;

  public static final int tv_not_support_nfc = 0x7f09056a;

  public static final int tv_official_privacy_policy = 0x7f09056b;

  public static final int tv_order_desc = 0x7f09056c;

  public static final int tv_pass_tip = 0x7f09056d;

  public static final int tv_password_pass = 0x7f09056e;

  public static final int tv_pay_confirm = 0x7f09056f;

  public static final int tv_payee_transaction_result = 0x7f090570;

  public static final int tv_permanent_tag = 0x7f090571;

  public static final int tv_plugin_login_main = 0x7f090572;

  public static final int tv_progress = 0x7f090573;

  public static final int tv_providerName = 0x7f090574;

  public static final int tv_qq_group_about = 0x7f090575;

  public static final int tv_result_axs = 0x7f090576;

  public static final int tv_result_transaction_result = 0x7f090577;

  public static final int tv_send_all_nuls_transfer = 0x7f090578;

  /**
   * Entry 1401 (0x579). tv_set_1 to tv_set_4 hold 1401–1404. Here the digit suffix matches the
   * offset from tv_set_1 plus one, because all suffixes are single digits.
   */
  public static final int tv_set_1 = 0x7f090579;

  public static final int tv_set_2 = 0x7f09057a;

  public static final int tv_set_3 = 0x7f09057b;

  public static final int tv_set_4 = 0x7f09057c;

  public static final int tv_share_tag = 0x7f09057d;

  public static final int tv_share_username = 0x7f09057e;

  public static final int tv_skip_welcome = 0x7f09057f;

  public static final int tv_status = 0x7f090580;

  public static final int tv_subtitle_auth_dialog = 0x7f090581;

  public static final int tv_summary = 0x7f090582;

  public static final int tv_summary_empty_guide = 0x7f090583;

  public static final int tv_summary_person_header = 0x7f090584;

  public static final int tv_summary_privacy_dialog = 0x7f090585;

  public static final int tv_summary_test_item = 0x7f090586;

  public static final int tv_swirl_tip_auth_dialog = 0x7f090587;

  public static final int tv_swirl_tip_verify_by_fp = 0x7f090588;

  public static final int tv_switch_name_log = 0x7f090589;

  public static final int tv_tab_count = 0x7f09058a;

  public static final int tv_tag_card_preview = 0x7f09058b;

  public static final int tv_tag_local = 0x7f09058c;

  public static final int tv_tag_login = 0x7f09058d;

  public static final int tv_tag_trust = 0x7f09058e;

  public static final int tv_test_keystore_cipher = 0x7f09058f;

  public static final int tv_test_keystore_clear = 0x7f090590;

  public static final int tv_test_keystore_decrypt = 0x7f090591;

  public static final int tv_tip = 0x7f090592;

  public static final int tv_tip_backup_cloud = 0x7f090593;

  public static final int tv_tip_backup_local = 0x7f090594;

  public static final int tv_tip_change_username = 0x7f090595;

  public static final int tv_tip_device_manage = 0x7f090596;

  public static final int tv_tip_edit_pattern_psw = 0x7f090597;

  public static final int tv_tip_end_feedback = 0x7f090598;

  public static final int tv_tip_exchange_point = 0x7f090599;

  public static final int tv_tip_import_login_1 = 0x7f09059a;

  public static final int tv_tip_invite_rule = 0x7f09059b;

  public static final int tv_tip_member_intercept_1 = 0x7f09059c;

  public static final int tv_tip_nfc_things = 0x7f09059d;

  public static final int tv_tip_nuls_set_alias = 0x7f09059e;

  public static final int tv_tip_re_login = 0x7f09059f;

  public static final int tv_tip_set_verify_psw = 0x7f0905a0;

  public static final int tv_tip_share_account_1 = 0x7f0905a1;

  public static final int tv_tip_start_feedback = 0x7f0905a2;

  public static final int tv_tip_tile_leak_check = 0x7f0905a3;

  public static final int tv_tip_verify_by_fp = 0x7f0905a4;

  public static final int tv_tip_verify_by_pass = 0x7f0905a5;

  public static final int tv_title = 0x7f0905a6;

  public static final int tv_title_account_select_dialog = 0x7f0905a7;

  public static final int tv_title_account_share_dialog = 0x7f0905a8;

  public static final int tv_title_activity_invite = 0x7f0905a9;

  public static final int tv_title_answer = 0x7f0905aa;

  public static final int tv_title_auth_dialog = 0x7f0905ab;

  public static final int tv_title_cloud_account_number = 0x7f0905ac;

  public static final int tv_title_cus_account = 0x7f0905ad;

  public static final int tv_title_data_exchange = 0x7f0905ae;

  public static final int tv_title_discovery_fragment = 0x7f0905af;

  public static final int tv_title_empty_guide = 0x7f0905b0;

  public static final int tv_title_invite_code = 0x7f0905b1;

  public static final int tv_title_invite_rule = 0x7f0905b2;

  public static final int tv_title_last_backup_time = 0x7f0905b3;

  public static final int tv_title_local_account_number = 0x7f0905b4;

  public static final int tv_title_me_fragment = 0x7f0905b5;

  public static final int tv_title_member_agree_dialog = 0x7f0905b6;

  public static final int tv_title_member_intercept_dialog = 0x7f0905b7;

  public static final int tv_title_otp_auth_fragment = 0x7f0905b8;

  public static final int tv_title_privacy_dialog = 0x7f0905b9;

  public static final int tv_title_question = 0x7f0905ba;

  public static final int tv_title_re_login_dialog = 0x7f0905bb;

  public static final int tv_title_storage = 0x7f0905bc;

  public static final int tv_title_tab = 0x7f0905bd;

  public static final int tv_title_test_item = 0x7f0905be;

  public static final int tv_title_thing_action_dialog = 0x7f0905bf;

  public static final int tv_title_thing_unbind_dialog = 0x7f0905c0;

  public static final int tv_title_tile = 0x7f0905c1;

  public static final int tv_title_tile_leak_check = 0x7f0905c2;

  public static final int tv_title_upgrade = 0x7f0905c3;

  public static final int tv_title_webdav_add_new = 0x7f0905c4;

  public static final int tv_transferType = 0x7f0905c5;

  public static final int tv_tx_hash = 0x7f0905c6;

  public static final int tv_un_handle_scan_result = 0x7f0905c7;

  public static final int tv_update_content = 0x7f0905c8;

  public static final int tv_update_time_cus_account = 0x7f0905c9;

  public static final int tv_url_license = 0x7f0905ca;

  public static final int tv_url_mark = 0x7f0905cb;

  public static final int tv_use_denglu1_open = 0x7f0905cc;

  public static final int tv_use_exchange_code = 0x7f0905cd;

  public static final int tv_use_member_point = 0x7f0905ce;

  public static final int tv_user_agreement_about = 0x7f0905cf;

  public static final int tv_username = 0x7f0905d0;

  public static final int tv_username_autofill_tip = 0x7f0905d1;

  public static final int tv_username_otp_auth_item = 0x7f0905d2;

  public static final int tv_username_person_header = 0x7f0905d3;

  public static final int tv_username_search_user = 0x7f0905d4;

  public static final int tv_value_android_version = 0x7f0905d5;

  public static final int tv_value_local_storage = 0x7f0905d6;

  public static final int tv_value_root_status = 0x7f0905d7;

  public static final int tv_value_security_patch = 0x7f0905d8;

  public static final int tv_verify_by_email = 0x7f0905d9;

  public static final int tv_verify_by_phone = 0x7f0905da;

  public static final int tv_wechat_about = 0x7f0905db;

  public static final int tv_welcome = 0x7f0905dc;

  public static final int typeDetail_summary = 0x7f0905dd;

  public static final int typeDetail_tag = 0x7f0905de;

  public static final int typeDetail_title = 0x7f0905df;

  public static final int unchecked = 0x7f0905e0;

  public static final int uniform = 0x7f0905e1;

  public static final int unlabeled = 0x7f0905e2;

  public static final int up = 0x7f0905e3;

  /**
   * Entry 1508 (0x5e4). Like every other field, it is a compile-time constant, so callers keep the
   * number 2131297764 inlined until they are rebuilt.
   */
  public static final int upush_notification_banner = 0x7f0905e4;

  public static final int useLogo = 0x7f0905e5;

  public static final int verify_email_bind = 0x7f0905e6;

  public static final int verify_email_number = 0x7f0905e7;

  public static final int verify_mobile_bind = 0x7f0905e8;

  public static final int verify_mobile_number = 0x7f0905e9;

  public static final int vertical_stepper_item_view_layout = 0x7f0905ea;

  public static final int viewPager = 0x7f0905eb;

  public static final int viewPager_accounts = 0x7f0905ec;

  public static final int viewPager_mark_history = 0x7f0905ed;

  public static final int view_bg_amount_discount_pay = 0x7f0905ee;

  public static final int view_bg_invite_rule = 0x7f0905ef;

  public static final int view_bottom_line = 0x7f0905f0;

  public static final int view_bottom_line_help = 0x7f0905f1;

  public static final int view_bottom_line_router_item = 0x7f0905f2;

  public static final int view_browse_search = 0x7f0905f3;

  public static final int view_choose_email = 0x7f0905f4;

  public static final int view_choose_phone = 0x7f0905f5;

  public static final int view_divider = 0x7f0905f6;

  public static final int view_divider_v_bottom = 0x7f0905f7;

  public static final int view_divider_v_bottom_privacy_dialog = 0x7f0905f8;

  public static final int view_offset_helper = 0x7f0905f9;

  public static final int view_status = 0x7f0905fa;

  public static final int view_switch_more_params_nuls_transfer = 0x7f0905fb;

  public static final int view_tip_bg = 0x7f0905fc;

  public static final int view_title = 0x7f0905fd;

  public static final int view_top_bg = 0x7f0905fe;

  public static final int view_top_bg_verify_by_fp = 0x7f0905ff;

  public static final int view_tree_lifecycle_owner = 0x7f090600;

  public static final int view_tree_saved_state_registry_owner = 0x7f090601;

  public static final int view_tree_view_model_store_owner = 0x7f090602;

  public static final int viewfinderView = 0x7f090603;

  /**
   * Entry 1540 (0x604). visible_removing_fragment_view_tag follows at 1541, because "visible" is
   * its prefix.
   */
  public static final int visible = 0x7f090604;

  public static final int visible_removing_fragment_view_tag = 0x7f090605;

  public static final int vp_welcome = 0x7f090606;

  public static final int wallet_action_add = 0x7f090607;

  public static final int wallet_action_copy_address = 0x7f090608;

  public static final int wallet_action_copy_txTD = 0x7f090609;

  public static final int waveView = 0x7f09060a;

  public static final int webView_web = 0x7f09060b;

  public static final int web_fragment_container = 0x7f09060c;

  public static final int width_bias = 0x7f09060d;

  public static final int withText = 0x7f09060e;

  public static final int withinBounds = 0x7f09060f;

  public static final int wrap = 0x7f090610;

  public static final int wrap_content = 0x7f090611;

  /**
   * The last and highest value, 0x7f090612, which is 2131297810 and entry 1554. Together with
   * entry 0 at ADD, that gives 1555 fields. It comes last because 'z' is the highest leading
   * letter used. The value is still well below the int limit 2147483647.
   */
  public static final int zero_corner_chip = 0x7f090612;

  /**
   * The private constructor means no code outside this class can create an instance. No code
   * inside creates one either, so the fields are reached only through the class name, as in
   * R$id.add.
   */
  private R$id() {}
}
