/*
 * Gives each of a fixed set of names a distinct int constant, for use as a lookup key wherever one
 * of these drawables is needed. The class has no methods or state: callers read a field by name
 * and pass the number on. Values run upward from 2131230726 to 2131231117, mostly one apart, in
 * about the same order as the names, which are sorted alphabetically with digits before letters.
 * The code uses the numbers only as keys, so nothing beyond their distinctness and the order noted
 * below should be relied on.
 */
package app.resources;

/**
 * Every field is public static final with a constant initializer, so each is a compile-time
 * constant that Java copies into any class that reads it. If a value here changes, every class
 * using it must be recompiled, or it keeps the old number. The class declares no constructor, so
 * the default one is there, but an instance holds no state and all access goes through the static
 * fields. All values are different, so any group of these fields can serve as case labels in one
 * switch without a duplicate-label error.
 */
public final class DrawableIds {
  /**
   * The lowest value in the class. Entries from here up to request_list_retry_button_background
   * rise by exactly one per line, so that stretch has no gaps.
   */
  public static final int aac = 2131230726;
  public static final int abc_ab_share_pack_mtrl_alpha = 2131230727;
  public static final int abc_action_bar_item_background_material = 2131230728;
  public static final int abc_btn_borderless_material = 2131230729;
  public static final int abc_btn_check_material = 2131230730;
  public static final int abc_btn_check_material_anim = 2131230731;
  /**
   * The 000 and 015 variants are adjacent (2131230732 and 2131230733), like the matching radio,
   * switch and scrubber pairs further down. Callers should still name each field rather than add
   * an offset to the first.
   */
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
  /**
   * The three sizes come in 16, 36, 48 order and the half variants follow in the same order, so
   * abc_ic_star_black_16dp is 2131230760 and abc_ic_star_half_black_16dp is three higher at
   * 2131230763.
   */
  public static final int abc_ic_star_black_16dp = 2131230760;
  public static final int abc_ic_star_black_36dp = 2131230761;
  public static final int abc_ic_star_black_48dp = 2131230762;
  public static final int abc_ic_star_half_black_16dp = 2131230763;
  public static final int abc_ic_star_half_black_36dp = 2131230764;
  public static final int abc_ic_star_half_black_48dp = 2131230765;
  public static final int abc_ic_voice_search_api_material = 2131230766;
  /**
   * In each _dark/_light pair in this class the dark name sorts first and gets the lower value,
   * for example 2131230767 here and 2131230768 for the light variant. This follows from the sorted
   * order only; a caller choosing between themes should reference both fields rather than compute
   * one from the other.
   */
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
  public static final int arrow_right = 2131230813;
  public static final int articles_list_retry_button_background = 2131230814;
  public static final int attachment_background = 2131230815;
  public static final int audio = 2131230816;
  public static final int avd_hide_password = 2131230817;
  public static final int avd_show_password = 2131230818;
  public static final int avi = 2131230819;
  public static final int bb_bottom_bar_top_shadow = 2131230820;
  public static final int border = 2131230821;
  public static final int brightness = 2131230822;
  /**
   * The four checkbox entries sort as checked, checked_to_unchecked, unchecked,
   * unchecked_to_checked, so a state and its outgoing transition sit next to each other
   * (2131230823 and 2131230824, then 2131230825 and 2131230826).
   */
  public static final int btn_checkbox_checked_mtrl = 2131230823;
  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230824;
  public static final int btn_checkbox_unchecked_mtrl = 2131230825;
  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230826;
  public static final int btn_radio_off_mtrl = 2131230827;
  public static final int btn_radio_off_to_on_mtrl_animation = 2131230828;
  public static final int btn_radio_on_mtrl = 2131230829;
  public static final int btn_radio_on_to_off_mtrl_animation = 2131230830;
  public static final int cal = 2131230831;
  public static final int categories_list_retry_button_background = 2131230832;
  public static final int chat = 2131230833;
  public static final int check_box_selector = 2131230834;
  public static final int checked = 2131230835;
  public static final int common_full_open_on_phone = 2131230836;
  public static final int common_google_signin_btn_icon_dark = 2131230837;
  public static final int common_google_signin_btn_icon_dark_focused = 2131230838;
  public static final int common_google_signin_btn_icon_dark_normal = 2131230839;
  public static final int common_google_signin_btn_icon_dark_normal_background = 2131230840;
  public static final int common_google_signin_btn_icon_disabled = 2131230841;
  public static final int common_google_signin_btn_icon_light = 2131230842;
  public static final int common_google_signin_btn_icon_light_focused = 2131230843;
  public static final int common_google_signin_btn_icon_light_normal = 2131230844;
  public static final int common_google_signin_btn_icon_light_normal_background = 2131230845;
  public static final int common_google_signin_btn_text_dark = 2131230846;
  public static final int common_google_signin_btn_text_dark_focused = 2131230847;
  public static final int common_google_signin_btn_text_dark_normal = 2131230848;
  public static final int common_google_signin_btn_text_dark_normal_background = 2131230849;
  public static final int common_google_signin_btn_text_disabled = 2131230850;
  public static final int common_google_signin_btn_text_light = 2131230851;
  public static final int common_google_signin_btn_text_light_focused = 2131230852;
  public static final int common_google_signin_btn_text_light_normal = 2131230853;
  public static final int common_google_signin_btn_text_light_normal_background = 2131230854;
  public static final int contact = 2131230855;
  public static final int contact_attachment_icon_dark = 2131230856;
  public static final int contact_attachment_icon_light = 2131230857;
  public static final int contact_send_icon_selector_dark = 2131230858;
  public static final int contact_send_icon_selector_light = 2131230859;
  public static final int container_gradient_bottom = 2131230860;
  public static final int container_gradient_top = 2131230861;
  public static final int conversation = 2131230862;
  public static final int crop_image_menu_flip = 2131230863;
  public static final int crop_image_menu_rotate_left = 2131230864;
  public static final int crop_image_menu_rotate_right = 2131230865;
  /**
   * Fields named like file extensions (aac, avi, csv, doc, flac, gif and so on) are spread across
   * the alphabetical list, so their values are not contiguous: aac is 2131230726, avi 2131230819
   * and csv 2131230866. Mapping an extension to one of these needs an explicit table or switch,
   * not arithmetic.
   */
  public static final int csv = 2131230866;
  public static final int design_bottom_navigation_item_background = 2131230867;
  public static final int design_fab_background = 2131230868;
  public static final int design_ic_visibility = 2131230869;
  public static final int design_ic_visibility_off = 2131230870;
  public static final int design_password_eye = 2131230871;
  public static final int design_snackbar_background = 2131230872;
  public static final int dialog_bg = 2131230873;
  public static final int doc = 2131230874;
  public static final int drawable_remove_attachment = 2131230875;
  public static final int feature = 2131230876;
  public static final int feature_request = 2131230877;
  public static final int file = 2131230878;
  public static final int filter_select = 2131230879;
  public static final int flac = 2131230880;
  public static final int folder = 2131230881;
  public static final int freshchat_bg_texture = 2131230882;
  public static final int freshchat_category_alt_text_bg = 2131230883;
  public static final int freshchat_channel_alt_text_bg = 2131230884;
  public static final int freshchat_channel_unread_count_bg = 2131230885;
  public static final int freshchat_chat_bubble_left = 2131230886;
  public static final int freshchat_chat_bubble_right = 2131230887;
  public static final int freshchat_contact_us_btn_bg = 2131230888;
  public static final int freshchat_faq_category_listitem_bg = 2131230889;
  public static final int freshchat_ic_action_contact_us = 2131230890;
  public static final int freshchat_ic_action_search_dark = 2131230891;
  public static final int freshchat_ic_action_search_light = 2131230892;
  public static final int freshchat_ic_attach = 2131230893;
  public static final int freshchat_ic_cancel = 2131230894;
  public static final int freshchat_ic_image_loading_placeholder = 2131230895;
  public static final int freshchat_ic_message_status_pending = 2131230896;
  public static final int freshchat_ic_message_status_sent = 2131230897;
  public static final int freshchat_ic_play = 2131230898;
  public static final int freshchat_ic_record = 2131230899;
  public static final int freshchat_ic_send = 2131230900;
  public static final int freshchat_ic_send_normal = 2131230901;
  public static final int freshchat_ic_stop = 2131230902;
  public static final int freshchat_ic_unread_count = 2131230903;
  public static final int freshchat_message_chip_bg = 2131230904;
  public static final int freshchat_message_list_bg = 2131230905;
  public static final int freshchat_message_unknown_bg = 2131230906;
  public static final int freshchat_message_unknown_icon = 2131230907;
  public static final int freshchat_voice_message_seekbar = 2131230908;
  public static final int freshchat_voice_message_seekbar_thumb = 2131230909;
  public static final int freshchat_voice_visualizer_drawable = 2131230910;
  public static final int gif = 2131230911;
  public static final int googleg_disabled_color_18 = 2131230912;
  public static final int googleg_standard_color_18 = 2131230913;
  public static final int gradient = 2131230914;
  public static final int group = 2131230915;
  public static final int help_conversations_icon_dark = 2131230916;
  public static final int help_conversations_icon_light = 2131230917;
  public static final int help_separator = 2131230918;
  public static final int html = 2131230919;
  public static final int ic_action_camera = 2131230920;
  public static final int ic_action_folder = 2131230921;
  public static final int ic_action_navigation_close = 2131230922;
  public static final int ic_action_picture = 2131230923;
  public static final int ic_action_remove = 2131230924;
  public static final int ic_action_select_all = 2131230925;
  public static final int ic_add_24dp = 2131230926;
  public static final int ic_add_dark = 2131230927;
  public static final int ic_add_light = 2131230928;
  public static final int ic_android_black_24dp = 2131230929;
  public static final int ic_arrow_upward_white_24dp = 2131230930;
  public static final int ic_attach_file_dark = 2131230931;
  public static final int ic_attach_file_light = 2131230932;
  public static final int ic_audiotrack_black_24dp = 2131230933;
  public static final int ic_camera = 2131230934;
  public static final int ic_check_white_24dp = 2131230935;
  public static final int ic_chooser = 2131230936;
  public static final int ic_clear_white_24dp = 2131230937;
  public static final int ic_clock = 2131230938;
  public static final int ic_close_black_24dp = 2131230939;
  public static final int ic_close_black_32dp = 2131230940;
  public static final int ic_content_copy_black_24dp = 2131230941;
  public static final int ic_content_cut_black_24dp = 2131230942;
  public static final int ic_content_paste_black_24dp = 2131230943;
  public static final int ic_create_black_24dp = 2131230944;
  public static final int ic_create_new_folder_black_24dp = 2131230945;
  public static final int ic_crop_original_black_24dp = 2131230946;
  public static final int ic_delete_24dp = 2131230947;
  public static final int ic_discard_light = 2131230948;
  public static final int ic_done_black_24dp = 2131230949;
  public static final int ic_error_outline_white_24dp = 2131230950;
  public static final int ic_expand_more = 2131230951;
  public static final int ic_expand_more_black_24dp = 2131230952;
  public static final int ic_file = 2131230953;
  public static final int ic_folder = 2131230954;
  public static final int ic_folder_open_black_24dp = 2131230955;
  public static final int ic_format_line_spacing_black_24dp = 2131230956;
  public static final int ic_image = 2131230957;
  public static final int ic_info_outline_black_24dp = 2131230958;
  public static final int ic_info_outline_white_24dp = 2131230959;
  public static final int ic_insert_drive_file_black_24dp = 2131230960;
  public static final int ic_keyboard_backspace_black_24dp = 2131230961;
  public static final int ic_layers_black_24dp = 2131230962;
  public static final int ic_list_dark = 2131230963;
  public static final int ic_list_light = 2131230964;
  public static final int ic_loading_rotate = 2131230965;
  public static final int ic_loop_black_24dp = 2131230966;
  public static final int ic_menu_24dp = 2131230967;
  public static final int ic_menu_preferences = 2131230968;
  public static final int ic_more_vert_black_24dp = 2131230969;
  public static final int ic_mtrl_chip_checked_black = 2131230970;
  public static final int ic_mtrl_chip_checked_circle = 2131230971;
  public static final int ic_mtrl_chip_close_circle = 2131230972;
  public static final int ic_new_releases_black_24dp = 2131230973;
  public static final int ic_ondemand_video_black_24dp = 2131230974;
  public static final int ic_photo_black_24dp = 2131230975;
  public static final int ic_provider = 2131230976;
  public static final int ic_pulltorefresh_arrow = 2131230977;
  public static final int ic_remove_circle_outline_black_24dp = 2131230978;
  public static final int ic_save_light = 2131230979;
  public static final int ic_sd_storage_black_24dp = 2131230980;
  public static final int ic_search = 2131230981;
  public static final int ic_search_black_24dp = 2131230982;
  public static final int ic_security_black_24dp = 2131230983;
  public static final int ic_send_dark = 2131230984;
  public static final int ic_send_light = 2131230985;
  public static final int ic_share_black_24dp = 2131230986;
  public static final int ic_storage_black_24dp = 2131230987;
  public static final int ic_swap_vert_black_24dp = 2131230988;
  public static final int ic_tune_black_24dp = 2131230989;
  public static final int image = 2131230990;
  public static final int journal = 2131230991;
  public static final int jpg = 2131230992;
  public static final int like = 2131230993;
  /**
   * The twelve loading frames are consecutive, and the two-digit zero padding keeps name order
   * equal to numeric order. Frame n (1 to 12) therefore equals loading_01 + (n - 1), for example
   * loading_05 = 2131230994 + 4 = 2131230998, and loading_12 = 2131231005.
   */
  public static final int loading_01 = 2131230994;
  public static final int loading_02 = 2131230995;
  public static final int loading_03 = 2131230996;
  public static final int loading_04 = 2131230997;
  public static final int loading_05 = 2131230998;
  public static final int loading_06 = 2131230999;
  public static final int loading_07 = 2131231000;
  public static final int loading_08 = 2131231001;
  public static final int loading_09 = 2131231002;
  public static final int loading_10 = 2131231003;
  public static final int loading_11 = 2131231004;
  public static final int loading_12 = 2131231005;
  public static final int loading_icon = 2131231006;
  public static final int logo = 2131231007;
  public static final int mdtp_done_background_color = 2131231008;
  public static final int mdtp_done_background_color_dark = 2131231009;
  public static final int mdtp_material_button_background = 2131231010;
  public static final int mdtp_material_button_selected = 2131231011;
  public static final int met_ic_clear = 2131231012;
  public static final int mov = 2131231013;
  public static final int movie = 2131231014;
  public static final int mp3 = 2131231015;
  public static final int mp4 = 2131231016;
  public static final int mtrl_snackbar_background = 2131231017;
  public static final int mtrl_tabs_default_indicator = 2131231018;
  public static final int nav_selector = 2131231019;
  public static final int navigation_empty_icon = 2131231020;
  public static final int notification_action_background = 2131231021;
  public static final int notification_bg = 2131231022;
  public static final int notification_bg_low = 2131231023;
  public static final int notification_bg_low_normal = 2131231024;
  public static final int notification_bg_low_pressed = 2131231025;
  public static final int notification_bg_normal = 2131231026;
  public static final int notification_bg_normal_pressed = 2131231027;
  public static final int notification_icon_background = 2131231028;
  public static final int notification_template_icon_bg = 2131231029;
  public static final int notification_template_icon_low_bg = 2131231030;
  public static final int notification_tile_bg = 2131231031;
  public static final int notify_panel_notification_icon_bg = 2131231032;
  public static final int objectbox_notification = 2131231033;
  public static final int objectbox_stop = 2131231034;
  public static final int opacity = 2131231035;
  public static final int outline_button = 2131231036;
  /**
   * The pattern entries are unpadded, so in sorted order pattern10 to pattern12 come right after
   * pattern1. Their values follow that order: pattern1 is 2131231037, pattern10 is 2131231038, and
   * pattern2 only appears at 2131231041.
   */
  public static final int pattern1 = 2131231037;
  public static final int pattern10 = 2131231038;
  public static final int pattern11 = 2131231039;
  public static final int pattern12 = 2131231040;
  /**
   * Because of that ordering, patternN is not pattern1 + (N - 1). For N = 2 that sum gives
   * 2131231038, which is pattern10; the real pattern2 is 2131231041. Index-based code for these
   * has to list the fields in the order it wants.
   */
  public static final int pattern2 = 2131231041;
  public static final int pattern3 = 2131231042;
  public static final int pattern4 = 2131231043;
  public static final int pattern5 = 2131231044;
  public static final int pattern6 = 2131231045;
  public static final int pattern7 = 2131231046;
  public static final int pattern8 = 2131231047;
  public static final int pattern9 = 2131231048;
  public static final int pdf = 2131231049;
  public static final int pdf_attachment_background_bot = 2131231050;
  public static final int png = 2131231051;
  public static final int preview_csv = 2131231052;
  public static final int preview_html = 2131231053;
  public static final int preview_images = 2131231054;
  public static final int preview_pdf = 2131231055;
  public static final int preview_restorable = 2131231056;
  public static final int preview_text = 2131231057;
  public static final int preview_zip = 2131231058;
  public static final int progressbar = 2131231059;
  public static final int progressloading = 2131231060;
  public static final int psd = 2131231061;
  public static final int question = 2131231062;
  public static final int rename = 2131231063;
  public static final int request_list_add_icon_dark = 2131231064;
  public static final int request_list_add_icon_light = 2131231065;
  /**
   * The last entry of the unbroken run that starts at aac.
   */
  public static final int request_list_retry_button_background = 2131231066;
  /**
   * The values 2131231067 and 2131231068 come before this one and are not assigned to any field in
   * this class, so the run of consecutive values breaks here.
   */
  public static final int round_container = 2131231069;
  public static final int rounded_dialog_bg = 2131231070;
  public static final int rounded_dialog_title_bg = 2131231071;
  /**
   * Values 2131231072 through 2131231076, five numbers, are not used by any field here, so this
   * entry is six above rounded_dialog_title_bg rather than one.
   */
  public static final int sections_list_retry_button_background = 2131231077;
  public static final int settings = 2131231078;
  public static final int smsbackup = 2131231079;
  public static final int support_icon = 2131231080;
  public static final int support_logo = 2131231081;
  /**
   * 2131231082 falls between support_logo and this entry and is not assigned to any field in this
   * class.
   */
  public static final int text_conversation = 2131231083;
  public static final int tiff = 2131231084;
  public static final int todo = 2131231086;
  public static final int toast_frame = 2131231085;
  public static final int toolbar_shadow = 2131231087;
  public static final int tooltip_frame_dark = 2131231088;
  public static final int tooltip_frame_light = 2131231089;
  public static final int txt = 2131231090;
  public static final int un_checked = 2131231091;
  public static final int unread_indicator = 2131231092;
  public static final int vcard = 2131231093;
  public static final int video = 2131231094;
  public static final int view_request_attachment_icon_dark = 2131231095;
  public static final int view_request_attachment_icon_light = 2131231096;
  public static final int view_request_send_icon_selector_dark = 2131231097;
  public static final int view_request_send_icon_selector_light = 2131231098;
  public static final int voice = 2131231099;
  public static final int warning = 2131231100;
  public static final int webp = 2131231101;
  /**
   * 2131231102 and 2131231103 are skipped before this entry, so wheel is three above webp.
   */
  public static final int wheel = 2131231104;
  /**
   * wheel0 to wheel9 are consecutive and follow the bare wheel entry, so digit d gives wheel0 + d;
   * for example wheel7 = 2131231105 + 7 = 2131231112. wheel itself is one below wheel0, at
   * 2131231104.
   */
  public static final int wheel0 = 2131231105;
  public static final int wheel1 = 2131231106;
  public static final int wheel2 = 2131231107;
  public static final int wheel3 = 2131231108;
  public static final int wheel4 = 2131231109;
  public static final int wheel5 = 2131231110;
  public static final int wheel6 = 2131231111;
  public static final int wheel7 = 2131231112;
  public static final int wheel8 = 2131231113;
  public static final int wheel9 = 2131231114;
  public static final int xls = 2131231115;
  public static final int zd_user_default_avatar = 2131231116;
  /**
   * The highest value in the class, 2131231117. The full range from aac spans 392 numbers, of
   * which 381 are used by fields here and 11 fall in the gaps noted above.
   */
  public static final int zip = 2131231117;
}
