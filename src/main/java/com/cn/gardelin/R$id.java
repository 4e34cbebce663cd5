/*
 * Defines the integer identifiers for this package's view and layout names, one public static
 * final int per name, following the Android convention of an R-style id table. Nothing here holds
 * state or runs logic: the class is final, its only constructor is private, and every member is a
 * constant fixed when this class is compiled. Code elsewhere reads these values by name wherever
 * an int id is expected, so the table's whole contract is that each name maps to one fixed number.
 * No two constants in the table share a value, so any id maps back to exactly one name here.
 */
package com.cn.gardelin;

/**
 * The dollar sign is an ordinary character in a Java identifier, so code in this package refers to
 * the class by the full name R$id. Being final, it cannot be extended to add or override ids.
 */
public final class R$id {
    /**
     * Each field is a static final int set from a literal, which makes it a compile-time constant.
     * The Java compiler copies such values into every class that reads them, so changing a number
     * here takes effect in other classes only after they are recompiled too. It also means these
     * names can serve as case labels in a switch statement.
     */
    public static final int BOTTOM_END = 2131296258;
    public static final int BOTTOM_START = 2131296259;
    /**
     * Values are not contiguous. BOTTOM_START is 2131296259 and NO_DEBUG is 2131296264, a
     * difference of 5 with nothing between them here. No id can be derived from another by adding
     * an offset; each must be read by name.
     */
    public static final int NO_DEBUG = 2131296264;
    public static final int SHOW_ALL = 2131296267;
    public static final int SHOW_PATH = 2131296268;
    public static final int SHOW_PROGRESS = 2131296269;
    public static final int TOP_END = 2131296274;
    public static final int TOP_START = 2131296275;
    /**
     * Names are case-sensitive. TitleBar_left_button, 2131296276, and titleBar_browse, 2131297526,
     * differ in more than case and hold unrelated values. Mixing up the capital and lower-case
     * forms compiles only if both exist, and then silently picks the wrong id.
     */
    public static final int TitleBar_left_button = 2131296276;
    public static final int TitleBar_right_button = 2131296277;
    public static final int TitleBar_status_place = 2131296278;
    /**
     * Lower-case names follow the upper-case ones in the listing, so accelerate comes after
     * TitleBar_status_place. Values rise with the listing here, 2131296278 then 2131296279.
     */
    public static final int accelerate = 2131296279;
    /**
     * This run holds 32 names, suffixes 0 through 31, on consecutive values from 2131296280 to
     * 2131296312. The names are ordered as text, not as numbers, so the suffix does not give the
     * offset within the run.
     */
    public static final int accessibility_action_clickable_span = 2131296280;
    public static final int accessibility_custom_action_0 = 2131296281;
    /**
     * accessibility_custom_action_1 is 2131296282, and the next value, 2131296283, belongs to _10,
     * not to _2. A loop that adds the index to _0 would therefore land on the wrong names past
     * index 1.
     */
    public static final int accessibility_custom_action_1 = 2131296282;
    public static final int accessibility_custom_action_10 = 2131296283;
    public static final int accessibility_custom_action_11 = 2131296284;
    public static final int accessibility_custom_action_12 = 2131296285;
    public static final int accessibility_custom_action_13 = 2131296286;
    public static final int accessibility_custom_action_14 = 2131296287;
    public static final int accessibility_custom_action_15 = 2131296288;
    public static final int accessibility_custom_action_16 = 2131296289;
    public static final int accessibility_custom_action_17 = 2131296290;
    public static final int accessibility_custom_action_18 = 2131296291;
    public static final int accessibility_custom_action_19 = 2131296292;
    /**
     * Trace of the text order: _0 is 2131296281, _1 is 2131296282, _10 through _19 take 2131296283
     * to 2131296292, and only then does _2 get 2131296293. Code that maps an action index to an id
     * needs an explicit lookup by name, not arithmetic.
     */
    public static final int accessibility_custom_action_2 = 2131296293;
    public static final int accessibility_custom_action_20 = 2131296294;
    public static final int accessibility_custom_action_21 = 2131296295;
    public static final int accessibility_custom_action_22 = 2131296296;
    public static final int accessibility_custom_action_23 = 2131296297;
    public static final int accessibility_custom_action_24 = 2131296298;
    public static final int accessibility_custom_action_25 = 2131296299;
    public static final int accessibility_custom_action_26 = 2131296300;
    public static final int accessibility_custom_action_27 = 2131296301;
    public static final int accessibility_custom_action_28 = 2131296302;
    public static final int accessibility_custom_action_29 = 2131296303;
    public static final int accessibility_custom_action_3 = 2131296304;
    public static final int accessibility_custom_action_30 = 2131296305;
    public static final int accessibility_custom_action_31 = 2131296306;
    /**
     * _4 is 2131296307 while _30 and _31 sit just before it at 2131296305 and 2131296306.
     * Reordering these lines does not change any value, because each value is spelled out.
     */
    public static final int accessibility_custom_action_4 = 2131296307;
    public static final int accessibility_custom_action_5 = 2131296308;
    public static final int accessibility_custom_action_6 = 2131296309;
    public static final int accessibility_custom_action_7 = 2131296310;
    public static final int accessibility_custom_action_8 = 2131296311;
    public static final int accessibility_custom_action_9 = 2131296312;
    /**
     * After the accessibility run ends at 2131296312, the next value is 2131296318, a jump of 6.
     * The action_bar names then run consecutively to 2131296324.
     */
    public static final int action_bar = 2131296318;
    public static final int action_bar_activity_content = 2131296319;
    public static final int action_bar_container = 2131296320;
    public static final int action_bar_root = 2131296321;
    public static final int action_bar_spinner = 2131296322;
    public static final int action_bar_subtitle = 2131296323;
    public static final int action_bar_title = 2131296324;
    /**
     * From here the action_ values spread out: action_clear_all is 2131296329, action_copy_link
     * 2131296336, action_open_by_browse 2131296368 and action_refresh 2131296373. Nearby names do
     * not imply nearby values.
     */
    public static final int action_clear_all = 2131296329;
    public static final int action_container = 2131296331;
    public static final int action_context_bar = 2131296332;
    public static final int action_copy_link = 2131296336;
    public static final int action_divider = 2131296346;
    public static final int action_image = 2131296355;
    public static final int action_menu_divider = 2131296359;
    public static final int action_menu_presenter = 2131296360;
    public static final int action_mode_bar = 2131296361;
    public static final int action_mode_bar_stub = 2131296362;
    public static final int action_mode_close_button = 2131296363;
    public static final int action_open_by_browse = 2131296368;
    public static final int action_refresh = 2131296373;
    public static final int action_text = 2131296390;
    public static final int actions = 2131296394;
    public static final int activity_chooser_view_content = 2131296395;
    public static final int add = 2131296396;
    public static final int alertTitle = 2131296398;
    public static final int aligned = 2131296399;
    public static final int animateToEnd = 2131296403;
    public static final int animateToStart = 2131296404;
    public static final int app_bar = 2131296405;
    public static final int arc = 2131296407;
    public static final int asConfigured = 2131296412;
    public static final int async = 2131296413;
    public static final int auto = 2131296414;
    public static final int autoComplete = 2131296415;
    public static final int autoCompleteToEnd = 2131296423;
    public static final int autoCompleteToStart = 2131296424;
    public static final int barrier = 2131296431;
    public static final int baseline = 2131296433;
    /**
     * The names mix camel case and underscores in one identifier, as in blankView_menu. They must
     * be used exactly as spelled, since Java does not treat blankView_menu and blankview_menu as
     * the same name.
     */
    public static final int blankView_menu = 2131296438;
    public static final int blocking = 2131296439;
    public static final int bottom = 2131296441;
    public static final int bottomDialog_cancel = 2131296442;
    public static final int bottomDialog_confirm = 2131296443;
    public static final int bottomDialog_content = 2131296444;
    public static final int bottomDialog_title = 2131296445;
    public static final int bottom_bar_browse = 2131296446;
    public static final int bottom_bar_shadow_browse = 2131296447;
    public static final int bottom_menu_layout = 2131296451;
    public static final int bounce = 2131296453;
    /**
     * browse_WebView, 2131296454, has a capital letter in its middle, unlike webView_web further
     * down. The two are separate constants with separate values.
     */
    public static final int browse_WebView = 2131296454;
    /**
     * btn_action_empty_guide is 2131296474, twenty above browse_WebView at 2131296454, with no
     * constant between them in the listing.
     */
    public static final int btn_action_empty_guide = 2131296474;
    public static final int buttonPanel = 2131296536;
    public static final int cancel_button = 2131296538;
    public static final int center = 2131296550;
    public static final int chain = 2131296553;
    public static final int checkbox = 2131296556;
    public static final int checked = 2131296559;
    public static final int chip = 2131296560;
    /**
     * chip1, chip2 and chip3 happen to be consecutive, 2131296561 to 2131296563, but chip_group
     * after them is 2131296566. Even a numbered family cannot be assumed to continue by adding
     * one.
     */
    public static final int chip1 = 2131296561;
    public static final int chip2 = 2131296562;
    public static final int chip3 = 2131296563;
    public static final int chip_group = 2131296566;
    public static final int chronometer = 2131296569;
    public static final int circle_center = 2131296572;
    public static final int clear_text = 2131296573;
    public static final int clockwise = 2131296577;
    public static final int confirm_button = 2131296580;
    public static final int container = 2131296582;
    public static final int content = 2131296587;
    public static final int contentPanel = 2131296588;
    public static final int content_view = 2131296592;
    public static final int contiguous = 2131296593;
    public static final int coordinator = 2131296594;
    public static final int coordinator_browse = 2131296596;
    public static final int cos = 2131296597;
    public static final int counterclockwise = 2131296599;
    public static final int custom = 2131296600;
    public static final int customPanel = 2131296601;
    public static final int cut = 2131296606;
    public static final int date_picker_actions = 2131296607;
    public static final int decelerate = 2131296608;
    public static final int decelerateAndComplete = 2131296609;
    public static final int decor_content_parent = 2131296610;
    public static final int default_activity_button = 2131296611;
    public static final int deltaRelative = 2131296612;
    public static final int design_bottom_sheet = 2131296642;
    public static final int design_menu_item_action_area = 2131296643;
    public static final int design_menu_item_action_area_stub = 2131296644;
    public static final int design_menu_item_text = 2131296645;
    public static final int design_navigation_view = 2131296646;
    public static final int dialog_button = 2131296662;
    public static final int disjoint = 2131296668;
    public static final int divider_menu_browse = 2131296678;
    public static final int dragDown = 2131296683;
    public static final int dragEnd = 2131296684;
    public static final int dragLeft = 2131296685;
    public static final int dragRight = 2131296686;
    public static final int dragStart = 2131296687;
    public static final int dragUp = 2131296688;
    public static final int dropdown_menu = 2131296689;
    public static final int easeIn = 2131296691;
    public static final int easeInOut = 2131296692;
    public static final int easeOut = 2131296693;
    public static final int edit = 2131296694;
    public static final int edit_query = 2131296695;
    public static final int elastic = 2131296696;
    public static final int emptyView_mark_history = 2131296707;
    public static final int end = 2131296711;
    public static final int endToStart = 2131296712;
    /**
     * et_key_finder, 2131296739, stands alone between endToStart, 2131296712, and
     * expand_activities_button, 2131296780. Both neighbours are more than twenty away.
     */
    public static final int et_key_finder = 2131296739;
    public static final int expand_activities_button = 2131296780;
    public static final int expanded_menu = 2131296781;
    public static final int fade = 2131296784;
    public static final int fill = 2131296785;
    public static final int filled = 2131296791;
    public static final int finder_bar = 2131296792;
    public static final int fixed = 2131296801;
    public static final int flip = 2131296802;
    public static final int floating = 2131296803;
    public static final int forever = 2131296805;
    public static final int fragment_container = 2131296806;
    public static final int fragment_container_view_tag = 2131296807;
    public static final int function_fragment_container = 2131296809;
    public static final int ghost_view = 2131296810;
    public static final int ghost_view_holder = 2131296811;
    public static final int gone = 2131296813;
    public static final int group_divider = 2131296818;
    public static final int guide_line_center_h_empty = 2131296830;
    public static final int guideline = 2131296838;
    public static final int header_title = 2131296841;
    public static final int home = 2131296844;
    public static final int honorRequest = 2131296846;
    public static final int ib_tab_addTab = 2131296847;
    public static final int icon = 2131296848;
    public static final int icon_frame = 2131296850;
    public static final int icon_group = 2131296851;
    public static final int ignore = 2131296856;
    public static final int ignoreRequest = 2131296857;
    public static final int image = 2131296858;
    /**
     * The imb_ names with browse and finder suffixes take the consecutive values 2131296859 to
     * 2131296867. They interleave by name rather than grouping by suffix: imb_close_finder sits
     * between imb_back_browse and imb_forward_browse.
     */
    public static final int imb_back_browse = 2131296859;
    public static final int imb_close_finder = 2131296860;
    public static final int imb_forward_browse = 2131296861;
    public static final int imb_home_browse = 2131296862;
    public static final int imb_menu_browse = 2131296863;
    public static final int imb_next_finder = 2131296864;
    public static final int imb_previous_finder = 2131296865;
    public static final int imb_stop_browse = 2131296866;
    public static final int imb_tab_browse = 2131296867;
    public static final int imv_icon_empty_guide = 2131296886;
    public static final int imv_icon_mark = 2131296889;
    /**
     * info is 2131296945 and invisible, the next constant, is 2131297062, a jump of 117. That is
     * the widest step between neighbouring lines in the table.
     */
    public static final int info = 2131296945;
    public static final int invisible = 2131297062;
    public static final int inward = 2131297063;
    public static final int italic = 2131297064;
    public static final int item_touch_helper_previous_elevation = 2131297065;
    public static final int iv_close_tab = 2131297068;
    public static final int iv_icon_tab = 2131297069;
    public static final int iv_separator_tab = 2131297070;
    public static final int iv_tab_background = 2131297071;
    public static final int jumpToEnd = 2131297072;
    public static final int jumpToStart = 2131297073;
    public static final int labeled = 2131297074;
    public static final int layout = 2131297078;
    public static final int layout_menu = 2131297079;
    public static final int left = 2131297080;
    public static final int leftToRight = 2131297081;
    /**
     * line1 is 2131297083 and line3 is 2131297084. The digits in a name do not track its value:
     * line3 is only one above line1.
     */
    public static final int line1 = 2131297083;
    public static final int line3 = 2131297084;
    public static final int linear = 2131297088;
    public static final int listMode = 2131297089;
    public static final int list_item = 2131297090;
    public static final int ll_tab = 2131297091;
    public static final int masked = 2131297094;
    public static final int master_switch_container = 2131297095;
    public static final int material_clock_display = 2131297096;
    public static final int material_clock_face = 2131297097;
    public static final int material_clock_hand = 2131297098;
    public static final int material_clock_period_am_button = 2131297099;
    public static final int material_clock_period_pm_button = 2131297100;
    public static final int material_clock_period_toggle = 2131297101;
    public static final int material_hour_text_input = 2131297102;
    public static final int material_hour_tv = 2131297103;
    public static final int material_label = 2131297104;
    public static final int material_minute_text_input = 2131297105;
    public static final int material_minute_tv = 2131297106;
    public static final int material_textinput_timepicker = 2131297108;
    public static final int material_timepicker_cancel_button = 2131297109;
    public static final int material_timepicker_container = 2131297110;
    public static final int material_timepicker_edit_text = 2131297111;
    public static final int material_timepicker_mode_button = 2131297112;
    public static final int material_timepicker_ok_button = 2131297113;
    public static final int material_timepicker_view = 2131297114;
    public static final int material_value_index = 2131297115;
    public static final int message = 2131297133;
    public static final int middle = 2131297134;
    public static final int mini = 2131297135;
    public static final int month_grid = 2131297137;
    public static final int month_navigation_bar = 2131297138;
    public static final int month_navigation_fragment_toggle = 2131297139;
    public static final int month_navigation_next = 2131297140;
    public static final int month_navigation_previous = 2131297141;
    public static final int month_title = 2131297142;
    public static final int motion_base = 2131297143;
    public static final int mtrl_anchor_parent = 2131297144;
    public static final int mtrl_calendar_day_selector_frame = 2131297145;
    public static final int mtrl_calendar_days_of_week = 2131297146;
    public static final int mtrl_calendar_frame = 2131297147;
    public static final int mtrl_calendar_main_pane = 2131297148;
    public static final int mtrl_calendar_months = 2131297149;
    public static final int mtrl_calendar_selection_frame = 2131297150;
    public static final int mtrl_calendar_text_input_frame = 2131297151;
    public static final int mtrl_calendar_year_selector_frame = 2131297152;
    /**
     * mtrl_card_checked_layer_id falls inside the consecutive mtrl_ run from 2131297144 to
     * 2131297166. Its own value, 2131297153, follows only from its place in that name order.
     */
    public static final int mtrl_card_checked_layer_id = 2131297153;
    public static final int mtrl_child_content_container = 2131297154;
    public static final int mtrl_internal_children_alpha_tag = 2131297155;
    public static final int mtrl_motion_snapshot_view = 2131297156;
    public static final int mtrl_picker_fullscreen = 2131297157;
    public static final int mtrl_picker_header = 2131297158;
    public static final int mtrl_picker_header_selection_text = 2131297159;
    public static final int mtrl_picker_header_title_and_selection = 2131297160;
    public static final int mtrl_picker_header_toggle = 2131297161;
    public static final int mtrl_picker_text_input_date = 2131297162;
    public static final int mtrl_picker_text_input_range_end = 2131297163;
    public static final int mtrl_picker_text_input_range_start = 2131297164;
    public static final int mtrl_picker_title_text = 2131297165;
    public static final int mtrl_view_tag_bottom_padding = 2131297166;
    public static final int multiply = 2131297167;
    /**
     * nav_controller_view_tag follows multiply by one, 2131297167 to 2131297168. Prefixes from
     * different families share runs whenever their names sort next to each other.
     */
    public static final int nav_controller_view_tag = 2131297168;
    public static final int nav_host_fragment_container = 2131297169;
    public static final int navigation_bar_item_icon_view = 2131297174;
    public static final int navigation_bar_item_labels_group = 2131297175;
    public static final int navigation_bar_item_large_label_view = 2131297176;
    public static final int navigation_bar_item_small_label_view = 2131297177;
    public static final int navigation_header_container = 2131297180;
    public static final int none = 2131297185;
    public static final int normal = 2131297186;
    public static final int notification_background = 2131297187;
    public static final int notification_main_column = 2131297188;
    public static final int notification_main_column_container = 2131297189;
    /**
     * off, 2131297203, and on, 2131297204, are adjacent values, but other, 2131297210, is six
     * higher. Two-letter and short names are kept as written and carry no meaning beyond their
     * value here.
     */
    public static final int off = 2131297203;
    public static final int on = 2131297204;
    public static final int other = 2131297210;
    public static final int outline = 2131297212;
    public static final int outward = 2131297214;
    public static final int packed = 2131297216;
    public static final int parallax = 2131297219;
    public static final int parent = 2131297220;
    public static final int parentPanel = 2131297221;
    public static final int parentRelative = 2131297222;
    public static final int parent_matrix = 2131297223;
    public static final int password_toggle = 2131297227;
    public static final int path = 2131297228;
    public static final int pathRelative = 2131297229;
    public static final int percent = 2131297238;
    public static final int pin = 2131297241;
    public static final int placeHolder_searchBar = 2131297243;
    public static final int position = 2131297246;
    public static final int postLayout = 2131297247;
    public static final int pref_content_frame = 2131297248;
    public static final int pref_master_switch_view = 2131297249;
    public static final int pref_separator = 2131297250;
    public static final int progress_circular = 2131297252;
    public static final int progress_horizontal = 2131297253;
    public static final int progressbar = 2131297254;
    public static final int radio = 2131297256;
    public static final int rectangles = 2131297260;
    public static final int recyclerView_mark_history = 2131297272;
    public static final int recyclerView_menu_browse = 2131297275;
    public static final int recycler_view = 2131297292;
    public static final int refresh_mark_history = 2131297299;
    public static final int reverseSawtooth = 2131297300;
    public static final int right = 2131297301;
    public static final int rightToLeft = 2131297302;
    public static final int right_icon = 2131297303;
    public static final int right_side = 2131297304;
    public static final int rounded = 2131297314;
    /**
     * row_index_key is 2131297326 and rv_tab_recyclerview is 2131297328, two apart. Its name reads
     * like a tag key, but this class only fixes the number; how it is used is decided where it is
     * read.
     */
    public static final int row_index_key = 2131297326;
    public static final int rv_tab_recyclerview = 2131297328;
    public static final int save_non_transition_alpha = 2131297330;
    public static final int save_overlay_view = 2131297331;
    public static final int sawtooth = 2131297332;
    public static final int scale = 2131297333;
    public static final int screen = 2131297334;
    public static final int scrollIndicatorDown = 2131297336;
    public static final int scrollIndicatorUp = 2131297338;
    public static final int scrollView = 2131297340;
    public static final int scrollable = 2131297346;
    /**
     * The sd_ names run from 2131297347 to 2131297350, directly before the search_ names at
     * 2131297352 to 2131297361. A one-value step lies between the two runs.
     */
    public static final int sd_fab = 2131297347;
    public static final int sd_label = 2131297348;
    public static final int sd_label_container = 2131297349;
    public static final int sd_main_fab = 2131297350;
    public static final int search_badge = 2131297352;
    public static final int search_bar = 2131297353;
    public static final int search_button = 2131297354;
    public static final int search_close_btn = 2131297355;
    public static final int search_edit_frame = 2131297356;
    public static final int search_go_btn = 2131297357;
    public static final int search_mag_icon = 2131297358;
    public static final int search_plate = 2131297359;
    public static final int search_src_text = 2131297360;
    public static final int search_voice_btn = 2131297361;
    public static final int seekbar = 2131297362;
    public static final int seekbar_value = 2131297363;
    public static final int select_dialog_listview = 2131297368;
    public static final int selected = 2131297369;
    public static final int selection_type = 2131297370;
    public static final int shadow_mark_history = 2131297372;
    public static final int shadow_top_finderBar = 2131297373;
    public static final int shortcut = 2131297376;
    public static final int sin = 2131297381;
    public static final int slidable_content = 2131297383;
    public static final int slidable_panel = 2131297384;
    public static final int slide = 2131297385;
    public static final int sliding_pane_detail_container = 2131297387;
    public static final int sliding_pane_layout = 2131297388;
    public static final int snackbar_action = 2131297389;
    public static final int snackbar_text = 2131297390;
    public static final int spacer = 2131297396;
    public static final int special_effects_controller_view_tag = 2131297397;
    public static final int spinner = 2131297422;
    public static final int spline = 2131297429;
    public static final int split_action_bar = 2131297430;
    public static final int spread = 2131297431;
    public static final int spread_inside = 2131297432;
    public static final int square = 2131297433;
    public static final int src_atop = 2131297434;
    public static final int src_in = 2131297435;
    public static final int src_over = 2131297436;
    public static final int standard = 2131297437;
    public static final int start = 2131297438;
    public static final int startHorizontal = 2131297439;
    public static final int startToEnd = 2131297440;
    public static final int startVertical = 2131297441;
    public static final int staticLayout = 2131297442;
    public static final int staticPostLayout = 2131297443;
    public static final int stop = 2131297461;
    public static final int stretch = 2131297462;
    public static final int submenuarrow = 2131297463;
    public static final int submit_area = 2131297464;
    public static final int switchWidget = 2131297467;
    public static final int tabLayout_mark_history = 2131297478;
    public static final int tabMode = 2131297479;
    public static final int tab_fragment_container = 2131297480;
    /**
     * The tag_ names form one unbroken run from 2131297481 to 2131297493, thirteen values.
     * Anything keyed on these ids still has to name each one; the run being unbroken is a result
     * of name order, not a guarantee.
     */
    public static final int tag_accessibility_actions = 2131297481;
    public static final int tag_accessibility_clickable_spans = 2131297482;
    public static final int tag_accessibility_heading = 2131297483;
    public static final int tag_accessibility_pane_title = 2131297484;
    public static final int tag_on_apply_window_listener = 2131297485;
    public static final int tag_on_receive_content_listener = 2131297486;
    public static final int tag_on_receive_content_mime_types = 2131297487;
    public static final int tag_screen_reader_focusable = 2131297488;
    public static final int tag_state_description = 2131297489;
    public static final int tag_transition_group = 2131297490;
    public static final int tag_unhandled_key_event_manager = 2131297491;
    public static final int tag_unhandled_key_listeners = 2131297492;
    public static final int tag_window_insets_animation_callback = 2131297493;
    /**
     * The four test_ names continue straight on from the tag_ run, 2131297494 to 2131297497, and
     * text follows at 2131297498.
     */
    public static final int test_checkbox_android_button_tint = 2131297494;
    public static final int test_checkbox_app_button_tint = 2131297495;
    public static final int test_radiobutton_android_button_tint = 2131297496;
    public static final int test_radiobutton_app_button_tint = 2131297497;
    /**
     * text is 2131297498 and text2 is 2131297499, one apart. As with line1 and line3, a trailing
     * digit says nothing about the offset.
     */
    public static final int text = 2131297498;
    public static final int text2 = 2131297499;
    public static final int textSpacerNoButtons = 2131297502;
    public static final int textSpacerNoTitle = 2131297503;
    public static final int text_input_end_icon = 2131297507;
    public static final int text_input_error_icon = 2131297508;
    public static final int text_input_start_icon = 2131297509;
    public static final int textinput_counter = 2131297510;
    public static final int textinput_error = 2131297511;
    public static final int textinput_helper_text = 2131297512;
    public static final int textinput_placeholder = 2131297513;
    public static final int textinput_prefix_text = 2131297514;
    public static final int textinput_suffix_text = 2131297515;
    public static final int time = 2131297519;
    public static final int title = 2131297524;
    public static final int titleBar_browse = 2131297526;
    public static final int titleBar_search = 2131297527;
    public static final int titleDividerNoCustom = 2131297531;
    public static final int title_template = 2131297532;
    public static final int toolbar = 2131297534;
    public static final int top = 2131297540;
    public static final int topPanel = 2131297541;
    public static final int touch_outside = 2131297542;
    public static final int transition_current_scene = 2131297545;
    public static final int transition_layout_save = 2131297546;
    public static final int transition_position = 2131297547;
    public static final int transition_scene_layoutid_cache = 2131297548;
    public static final int transition_transform = 2131297549;
    public static final int triangle = 2131297550;
    /**
     * The tv_ names are spread widely: tv_close_menu is 2131297580 and tv_url_mark is 2131297739,
     * with gaps between neighbours such as 29 from tv_end_widget_text_preference, 2131297604, to
     * tv_matches_number_finder, 2131297633.
     */
    public static final int tv_close_menu = 2131297580;
    public static final int tv_content_mark = 2131297590;
    public static final int tv_date_mark = 2131297596;
    public static final int tv_end_widget_text_preference = 2131297604;
    /**
     * tv_matches_number_finder sits among other tv_ names that share no suffix with it. The
     * suffixes browse, finder, mark and tab repeat across several prefixes in this table.
     */
    public static final int tv_matches_number_finder = 2131297633;
    public static final int tv_progress = 2131297651;
    public static final int tv_summary_empty_guide = 2131297667;
    public static final int tv_tab_count = 2131297674;
    public static final int tv_title_empty_guide = 2131297712;
    public static final int tv_title_tab = 2131297725;
    public static final int tv_url_mark = 2131297739;
    public static final int unchecked = 2131297760;
    public static final int uniform = 2131297761;
    public static final int unlabeled = 2131297762;
    public static final int up = 2131297763;
    public static final int viewPager_mark_history = 2131297773;
    public static final int view_browse_search = 2131297779;
    public static final int view_offset_helper = 2131297785;
    public static final int view_status = 2131297786;
    /**
     * The three view_tree_ names take 2131297792 to 2131297794. visible follows at 2131297796, two
     * above the last of them.
     */
    public static final int view_tree_lifecycle_owner = 2131297792;
    public static final int view_tree_saved_state_registry_owner = 2131297793;
    public static final int view_tree_view_model_store_owner = 2131297794;
    public static final int visible = 2131297796;
    public static final int visible_removing_fragment_view_tag = 2131297797;
    /**
     * Here the listing and the values disagree: web_fragment_container is 2131297804 yet comes
     * before webView_web at 2131297803. Source order is not a safe guide to value order, so
     * compare ids by name, not by position.
     */
    public static final int web_fragment_container = 2131297804;
    /**
     * webView_web, 2131297803, is the only constant whose value is lower than the one on the line
     * before it. Sorting these lines will not make the values ascend at this spot.
     */
    public static final int webView_web = 2131297803;
    public static final int withinBounds = 2131297807;
    public static final int wrap = 2131297808;
    public static final int wrap_content = 2131297809;
    /**
     * The last and highest value in the table is 2131297810, and the first and lowest is
     * BOTTOM_END at 2131296258. Every constant lies in that range, well below the int maximum of
     * 2147483647, so all are positive.
     */
    public static final int zero_corner_chip = 2131297810;

    /**
     * The private, empty constructor keeps other classes from creating instances. The class has no
     * instance members, so an object of it would hold nothing; every id is read as R$id.name.
     */
    private R$id() {
    }
}
