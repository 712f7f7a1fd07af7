/*
 * Supplies fixed int values under readable names, split across four nested holders (StringRes,
 * LayoutRes, IdRes, StyleRes) that callers reach as ShareCoreResources.StringRes.about and the
 * like. Nothing here computes, takes input or keeps mutable state, and every field is public,
 * static, final and of type int. Most fields are compile-time constants, which the Java compiler
 * copies into each class that uses them. Each holder also leaves a few fields blank and fills them
 * in its own static block, so those are read from this class at run time. That split decides how
 * callers may use a field and when a changed value reaches them.
 */
package com.qihoo.haosou.sharecore;

/**
 * The outer class declares no fields or methods of its own and only scopes the four holders. It is
 * final, so it cannot be subclassed. Loading or initializing it does not initialize any nested
 * holder, because each nested class is initialized on its own first use. A reference such as
 * ShareCoreResources.IdRes.webview is a compile-time constant, so it compiles straight to the
 * literal 2131492891 and causes neither class to be loaded at run time.
 */
public final class ShareCoreResources
{

	/**
	 * Holds the string group. Most entries are constants written at their declaration. Twelve are
	 * blank finals, all named share_ something, and they get their values in the static block at
	 * the end of this class. Callers must treat the two kinds differently. A constant such as
	 * about can appear in a switch case label or an annotation element value. A blank final such
	 * as share_failed cannot, because it is not a constant expression, and using it there is a
	 * compile error in the calling code.
	 */
	public static final class StringRes {
		/**
		 * Worked example of inlining: a caller compiled against this field stores 2131296417 in
		 * its own class file and never reads it from here. If this literal were changed, that
		 * caller would go on using 2131296417 until it is recompiled. The late-bound fields
		 * further down do not have this staleness, since they are fetched from StringRes each
		 * time.
		 */
		public static final int about = 2131296417;
		/**
		 * Entries are not listed in value order. about is 2131296417, this one is 2131296710 and
		 * action_for_plugins_updated is 2131296322, so nothing should rely on a field's position
		 * in this listing to infer its value or its neighbour's value.
		 */
		public static final int accessibility_service_description = 2131296710;
		public static final int accessibility_service_label = 2131296711;
		public static final int action_for_plugins_updated = 2131296322;
		public static final int activity_clean_his = 2131296370;
		public static final int ad_filters = 2131296375;
		public static final int ad_filters_counts = 2131296377;
		public static final int ad_filters_counts_first = 2131296378;
		public static final int ad_filters_counts_last = 2131296379;
		public static final int ad_filters_counts_out = 2131296380;
		public static final int ad_filters_tips = 2131296376;
		/**
		 * Being a compile-time constant, this value can label a switch branch in a caller, for
		 * example case ShareCoreResources.StringRes.add, which compiles to case 2131296533. Two
		 * constants with the same value in one switch would be rejected by the compiler as
		 * duplicate labels.
		 */
		public static final int add = 2131296533;
		public static final int add_favorite_failed = 2131296574;
		public static final int add_favorite_sucess = 2131296573;
		public static final int add_succ = 2131296737;
		public static final int alert = 2131296296;
		public static final int alert_location = 2131296732;
		public static final int allow = 2131296733;
		public static final int app = 2131296421;
		public static final int app_name = 2131296694;
		public static final int app_use_protocol = 2131296407;
		public static final int application = 2131296276;
		public static final int around_hide = 2131296414;
		public static final int author_id = 2131296464;
		public static final int author_label = 2131296498;
		public static final int author_password = 2131296465;
		public static final int author_unkown = 2131296501;
		/**
		 * The name back also exists in IdRes with the value 2131492960, while here it is
		 * 2131296537. The same simple name therefore means different numbers depending on the
		 * holder, so a caller must always name the holder class, and a static import of both
		 * holders would make back ambiguous.
		 */
		public static final int back = 2131296537;
		public static final int banfu_hide = 2131296416;
		public static final int cancel = 2131296300;
		public static final int cannot_download = 2131296366;
		public static final int card_add = 2131296504;
		public static final int card_delete_lock = 2131296505;
		public static final int card_novel = 2131296564;
		public static final int card_novel_last = 2131296562;
		public static final int card_novel_null = 2131296563;
		public static final int card_shelf_title = 2131296565;
		public static final int card_start_game = 2131296552;
		public static final int card_text_loading = 2131296551;
		public static final int card_text_loading_fail = 2131296550;
		public static final int card_text_tag_hot = 2131296547;
		public static final int card_text_tag_new = 2131296548;
		public static final int card_text_tag_original = 2131296549;
		public static final int card_top = 2131296503;
		public static final int change_img_block_off_mode = 2131296567;
		public static final int change_img_block_on_mode = 2131296566;
		public static final int change_skin = 2131296718;
		public static final int check_update = 2131296401;
		public static final int checkbox_delete_download_file = 2131296589;
		public static final int choose_files_title = 2131296526;
		public static final int claer_search_history_success = 2131296277;
		public static final int clean = 2131296318;
		public static final int clean_all = 2131296435;
		public static final int clean_cookies = 2131296423;
		public static final int clean_history = 2131296581;
		public static final int clear_saved_flow = 2131296386;
		public static final int common_name = 2131296603;
		public static final int contact = 2131296419;
		public static final int copy_mozi_setting = 2131296637;
		public static final int date_day = 2131296554;
		public static final int date_month = 2131296553;
		public static final int date_today = 2131296543;
		public static final int date_yesterday = 2131296544;
		public static final int day_mode = 2131296313;
		public static final int del_all_tab = 2131296546;
		public static final int delete = 2131296439;
		public static final int delete_all = 2131296720;
		public static final int delete_faile = 2131296441;
		public static final int delete_success = 2131296440;
		public static final int dialog_clean_his_success = 2131296278;
		public static final int dialog_show_application_setting_cancel = 2131296340;
		public static final int dialog_show_application_setting_ok = 2131296339;
		public static final int dialog_show_application_setting_title = 2131296338;
		public static final int disallow = 2131296734;
		public static final int down_manage = 2131296715;
		public static final int download = 2131296344;
		public static final int download_again = 2131296347;
		public static final int download_compelete_empty = 2131296350;
		public static final int download_complete = 2131296356;
		public static final int download_empty = 2131296349;
		public static final int download_error = 2131296352;
		public static final int download_error_retry = 2131296353;
		public static final int download_file = 2131296341;
		public static final int download_file_complete = 2131296343;
		public static final int download_file_start = 2131296342;
		public static final int download_manager = 2131296306;
		public static final int download_no_list_tips1 = 2131296460;
		public static final int download_no_list_tips2 = 2131296461;
		public static final int download_no_network = 2131296354;
		public static final int download_no_sdcard_dlg_msg = 2131296361;
		public static final int download_no_sdcard_dlg_title = 2131296360;
		public static final int download_no_sdcard_redownload = 2131296355;
		public static final int download_paused = 2131296359;
		public static final int download_pending = 2131296357;
		public static final int download_running = 2131296358;
		public static final int download_sdcard_busy_dlg_msg = 2131296365;
		public static final int download_sdcard_busy_dlg_title = 2131296362;
		public static final int download_sdcard_no_space_dlg_msg = 2131296364;
		public static final int download_sdcard_no_space_dlg_title = 2131296363;
		public static final int downloaded = 2131296348;
		public static final int downloading = 2131296351;
		public static final int ensure = 2131296297;
		public static final int ensure_clean_all = 2131296438;
		public static final int ensure_clean_cookies = 2131296280;
		public static final int ensure_clean_history_search = 2131296279;
		public static final int ensure_delete_download = 2131296447;
		public static final int ensure_delete_favorite = 2131296282;
		public static final int ensure_delete_history = 2131296281;
		public static final int ensure_delete_msg = 2131296283;
		public static final int ensure_download = 2131296345;
		public static final int ensure_redownload = 2131296346;
		public static final int enter_again_and_exit = 2131296274;
		public static final int error_plugin_default = 2131296323;
		public static final int exit = 2131296275;
		public static final int experience = 2131296406;
		public static final int expires_on = 2131296609;
		public static final int favorites_and_history = 2131296580;
		public static final int favourite_no_list_tips1 = 2131296436;
		public static final int favourite_no_list_tips2 = 2131296437;
		public static final int feed = 2131296717;
		public static final int feedback = 2131296405;
		public static final int find_new_install = 2131296320;
		public static final int find_new_install_silence = 2131296321;
		public static final int find_new_updte = 2131296319;
		public static final int finish = 2131296735;
		public static final int function_introduce = 2131296412;
		public static final int gesture_navigation = 2131296413;
		public static final int go_setting_floatwindow = 2131296508;
		public static final int guide_dialog_ok = 2131296729;
		public static final int guide_gohome = 2131296555;
		public static final int guide_protocol = 2131296432;
		public static final int guide_read_protocol_text = 2131296556;
		public static final int guide_title_skip = 2131296728;
		public static final int guide_title_tip1 = 2131296726;
		public static final int guide_title_tip2 = 2131296727;
		public static final int had_canceled = 2131296613;
		public static final int high_compressed = 2131296397;
		public static final int high_webp_quality = 2131296392;
		public static final int high_webp_quality_ratio = 2131296395;
		public static final int home_select = 2131296730;
		public static final int host_author_permission = 2131296463;
		public static final int hotwords = 2131296706;
		public static final int i_discover_nice = 2131296542;
		public static final int image_description = 2131296709;
		public static final int img_block_mode_no = 2131296310;
		public static final int in_image_block_mode = 2131296558;
		public static final int input_can_not_be_null = 2131296442;
		public static final int input_url_err = 2131296585;
		public static final int install_later = 2131296336;
		public static final int install_now = 2131296335;
		public static final int invalid_url = 2131296545;
		public static final int is_ask_location = 2131296452;
		public static final int is_share_location = 2131296449;
		public static final int is_the_latest_version = 2131296329;
		public static final int issued_by = 2131296606;
		public static final int issued_on = 2131296608;
		public static final int issued_to = 2131296602;
		public static final int js_filter_btn = 2131296403;
		public static final int load_failed = 2131296326;
		public static final int load_over = 2131296731;
		public static final int load_successful = 2131296325;
		public static final int loading = 2131296446;
		public static final int loading_hard = 2131296324;
		public static final int localsearch_setting = 2131296373;
		public static final int location_failed = 2131296570;
		public static final int location_getting = 2131296569;
		public static final int location_refresh = 2131296568;
		public static final int lottery_prize_title = 2131296502;
		public static final int low_compressed = 2131296399;
		public static final int low_webp_quality = 2131296390;
		public static final int low_webp_quality_ratio = 2131296393;
		public static final int main_home_search_text = 2131296712;
		public static final int medium_compressed = 2131296398;
		public static final int menu_addlike = 2131296316;
		public static final int menu_share = 2131296315;
		public static final int menu_slide_multiwin = 2131296314;
		public static final int message = 2131296420;
		public static final int mo_back = 2131296703;
		public static final int mo_cancel = 2131296704;
		public static final int mo_failed = 2131296698;
		public static final int mo_faith = 2131296700;
		public static final int mo_have = 2131296699;
		public static final int mo_newversion = 2131296701;
		public static final int mo_notice = 2131296695;
		public static final int mo_reason = 2131296702;
		public static final int mo_search = 2131296696;
		public static final int mo_start = 2131296697;
		public static final int more = 2131296479;
		public static final int more_history = 2131296582;
		public static final int msearch_contact = 2131296476;
		public static final int msearch_sms = 2131296477;
		public static final int msearch_widget_alert = 2131296472;
		public static final int msearch_widget_app_not_found = 2131296474;
		public static final int msearch_widget_application = 2131296469;
		public static final int msearch_widget_clean_his = 2131296641;
		public static final int msearch_widget_close = 2131296707;
		public static final int msearch_widget_contact_not_found = 2131296475;
		public static final int msearch_widget_ensure = 2131296473;
		public static final int msearch_widget_localsearch = 2131296470;
		public static final int msearch_widget_search_query_can_not_be_null = 2131296471;
		public static final int msginfo_no_list_tips = 2131296462;
		public static final int multi_window = 2131296309;
		public static final int my_collection = 2131296713;
		public static final int my_info = 2131296307;
		public static final int my_order_address = 2131296678;
		public static final int my_order_all_success = 2131296683;
		public static final int my_order_bottom_delete = 2131296661;
		public static final int my_order_bottom_zhoubian = 2131296660;
		public static final int my_order_businessPhone = 2131296662;
		public static final int my_order_cancel = 2131296659;
		public static final int my_order_carNum = 2131296673;
		public static final int my_order_consumerCode = 2131296670;
		public static final int my_order_day = 2131296672;
		public static final int my_order_downlist = 2131296653;
		public static final int my_order_edit = 2131296658;
		public static final int my_order_hotel = 2131296677;
		public static final int my_order_orderDetail = 2131296665;
		public static final int my_order_orderNum = 2131296666;
		public static final int my_order_orderPwd = 2131296663;
		public static final int my_order_orderTime = 2131296671;
		public static final int my_order_personName = 2131296664;
		public static final int my_order_price = 2131296680;
		public static final int my_order_room = 2131296679;
		public static final int my_order_seat = 2131296675;
		public static final int my_order_seatType = 2131296676;
		public static final int my_order_serialNum = 2131296667;
		public static final int my_order_success = 2131296682;
		public static final int my_order_ticketNum = 2131296674;
		public static final int my_order_title = 2131296656;
		public static final int my_order_title_edit = 2131296657;
		public static final int my_order_unused = 2131296654;
		public static final int my_order_used = 2131296655;
		public static final int my_order_validTime = 2131296668;
		public static final int my_order_verfyCode = 2131296669;
		public static final int net_404 = 2131296535;
		public static final int net_err = 2131296586;
		public static final int net_error = 2131296534;
		public static final int network_error = 2131296328;
		public static final int network_is_invalid = 2131296327;
		public static final int network_wrong = 2131296481;
		public static final int night_mode = 2131296311;
		public static final int no_favorite = 2131296577;
		public static final int no_function_app_use_leidian_open = 2131296448;
		public static final int no_history = 2131296443;
		public static final int no_history_text = 2131296579;
		public static final int no_order = 2131296681;
		public static final int normal_webp_quality = 2131296391;
		public static final int normal_webp_quality_ratio = 2131296394;
		public static final int notify_display_float_title = 2131296633;
		public static final int notify_only_desk_title = 2131296632;
		public static final int notify_push_title = 2131296631;
		public static final int novel_add2shelf_dialog_msg = 2131296532;
		public static final int novel_cache_dialog_msg = 2131296531;
		public static final int novel_dialog_title = 2131296530;
		public static final int novel_download_error = 2131296529;
		public static final int novel_shelf = 2131296719;
		public static final int ok = 2131296299;
		public static final int open = 2131296302;
		public static final int open_album_failed = 2131296528;
		public static final int open_float_setting_view = 2131296587;
		public static final int open_floatwindow_tips = 2131296507;
		public static final int open_new_tab = 2131296629;
		public static final int org_name = 2131296604;
		public static final int org_unit = 2131296605;
		public static final int original_webp = 2131296389;
		public static final int out_image_block_mode = 2131296559;
		public static final int privacy_introduce = 2131296444;
		public static final int privacy_mode = 2131296429;
		public static final int privacy_setting = 2131296372;
		public static final int privacy_statement = 2131296408;
		public static final int proxy_service = 2131296381;
		public static final int publish_a_good_discover = 2131296541;
		public static final int pullup_refreshing = 2131296482;
		public static final int push_setting = 2131296705;
		public static final int quick_search = 2131296708;
		public static final int quick_search_icon_label = 2131296478;
		public static final int read_contine = 2131296561;
		public static final int read_now = 2131296560;
		public static final int redownload = 2131296304;
		public static final int refresh = 2131296536;
		public static final int refresh_failed = 2131296506;
		public static final int refuse = 2131296451;
		public static final int remenber_my_check = 2131296450;
		public static final int remove_favorite_failed = 2131296576;
		public static final int remove_favorite_sucess = 2131296575;
		public static final int restart = 2131296454;
		public static final int retry_message = 2131296480;
		public static final int safe_info_content_safe_yes = 2131296497;
		public static final int save_flow_pic = 2131296388;
		public static final int save_img_from_webview = 2131296630;
		public static final int saved_flow_ratio_this_month = 2131296385;
		public static final int saved_flow_this_month = 2131296384;
		public static final int screenshot_mozi_setting = 2131296638;
		public static final int search = 2131296301;
		public static final int search_calendar = 2131296294;
		public static final int search_history = 2131296714;
		public static final int search_type_app = 2131296291;
		public static final int search_type_ask = 2131296289;
		public static final int search_type_game = 2131296290;
		public static final int search_type_map = 2131296286;
		public static final int search_type_news = 2131296285;
		public static final int search_type_pic = 2131296288;
		public static final int search_type_video = 2131296287;
		public static final int search_type_wallpaper = 2131296292;
		public static final int search_type_webpage = 2131296284;
		public static final int search_weather = 2131296293;
		public static final int security_warning = 2131296592;
		public static final int seekingword_hide = 2131296415;
		public static final int select_ok = 2131296736;
		public static final int service_agreement = 2131296409;
		public static final int service_protocol = 2131296411;
		public static final int set_as = 2131296486;
		public static final int set_download_path = 2131296639;
		public static final int set_float_win = 2131296634;
		public static final int set_manage = 2131296716;
		public static final int set_mozi = 2131296636;
		public static final int set_push = 2131296635;
		public static final int set_quick_search = 2131296640;
		public static final int set_quick_search_switch = 2131296400;
		public static final int set_ring_failed = 2131296487;
		public static final int set_ring_success = 2131296488;
		public static final int set_wallpaper = 2131296491;
		public static final int setting = 2131296308;
		public static final int setting_about_bbs = 2131296468;
		public static final int setting_about_weibo = 2131296467;
		public static final int setting_clean_his = 2131296368;
		public static final int setting_clean_search_history = 2131296425;
		public static final int setting_clean_search_history_too = 2131296426;
		public static final int setting_clean_search_web_too = 2131296427;
		public static final int setting_clean_web_history = 2131296424;
		public static final int setting_floatwin_guide = 2131296514;
		public static final int setting_floatwin_guide_title = 2131296516;
		public static final int setting_floatwin_guide_url = 2131296515;
		public static final int setting_his_clean = 2131296428;
		public static final int setting_intro_img1 = 2131296509;
		public static final int setting_intro_img2 = 2131296510;
		public static final int setting_intro_img3 = 2131296511;
		public static final int setting_intro_img4 = 2131296512;
		public static final int setting_intro_img5 = 2131296513;
		public static final int setting_multiwin_manage = 2131296312;
		public static final int setting_net = 2131296610;
		public static final int setting_office_website = 2131296402;
		public static final int setting_protect_guide = 2131296410;
		public static final int setting_ring_dialog_alarm = 2131296485;
		public static final int setting_ring_dialog_notify = 2131296484;
		public static final int setting_ring_dialog_ring = 2131296483;
		public static final int setting_text_size = 2131296369;
		public static final int setting_version_num = 2131296466;
		public static final int setting_web_quality_prompt = 2131296387;
		public static final int setup = 2131296303;
		public static final int shake_screenshot_save = 2131296651;
		/**
		 * Declared without an initializer, so it is a blank final. Java requires it to be assigned
		 * exactly once in this class's static initializer. Leaving out the assignment, or
		 * assigning it twice, stops the class from compiling. Until the static block runs the
		 * field holds the int default 0, but no code in StringRes reads it earlier.
		 */
		public static final int share_auth_canceled;
		public static final int share_auth_failed;
		/**
		 * Unlike its neighbours share_auth_canceled and share_auth_failed, this field is a
		 * compile-time constant (2131296763). A caller's switch can have case
		 * StringRes.share_auth_successed but not case StringRes.share_auth_canceled. Not every
		 * share_ name is late-bound, so check each field's declaration before using it in a
		 * constant context.
		 */
		public static final int share_auth_successed = 2131296763;
		public static final int share_back = 2131296740;
		public static final int share_backup = 2131296742;
		/**
		 * Late-bound: a read such as StringRes.share_callback_is_null compiles to a field access
		 * on StringRes, not to a literal. The first such read initializes StringRes, and then
		 * returns 2131296754 as assigned in the static block. Changing that assignment takes
		 * effect for callers without recompiling them.
		 */
		public static final int share_callback_is_null;
		public static final int share_cancel = 2131296739;
		public static final int share_canceled;
		public static final int share_channel_is_error;
		public static final int share_confirm = 2131296738;
		public static final int share_copy_link_is_null;
		public static final int share_copy_link_successed;
		public static final int share_delete = 2131296743;
		/**
		 * Because this field gets its value in the static block, a caller cannot use it where Java
		 * needs a constant expression, such as a case label, an annotation element or the
		 * initializer of another compile-time constant. A caller wanting to branch on it has to
		 * compare with == or equals-style logic instead of a switch label.
		 */
		public static final int share_failed;
		public static final int share_link_is_error;
		public static final int share_location = 2131296374;
		public static final int share_my_locatin = 2131296453;
		public static final int share_open_share_activity_failed;
		public static final int share_share = 2131296741;
		public static final int share_share_cope_link = 2131296750;
		public static final int share_share_douban = 2131296749;
		public static final int share_share_more = 2131296751;
		public static final int share_share_msg = 2131296752;
		public static final int share_share_qq = 2131296746;
		public static final int share_share_qzone = 2131296747;
		public static final int share_share_weibo = 2131296748;
		public static final int share_share_weixin_friends = 2131296745;
		public static final int share_share_weixin_timeline = 2131296744;
		/**
		 * share_successed (2131296756) and share_failed (2131296757) are both assigned in the
		 * static block, while share_share at 2131296741 is a constant. The late and the constant
		 * share_ fields are mixed by name, not grouped by value, so the declaration line is the
		 * only guide to which kind a field is.
		 */
		public static final int share_successed;
		public static final int share_weixin_is_not_install;
		public static final int show_m2 = 2131296404;
		public static final int show_pic_in_wifi = 2131296445;
		public static final int shrink = 2131296527;
		public static final int speech_error_audio = 2131296619;
		public static final int speech_error_client = 2131296625;
		public static final int speech_error_network = 2131296622;
		public static final int speech_error_network_timeout = 2131296623;
		public static final int speech_error_no_match = 2131296624;
		public static final int speech_error_recognizer_busy = 2131296627;
		public static final int speech_error_server = 2131296621;
		public static final int speech_error_speech_timeout = 2131296626;
		public static final int speech_error_unknown = 2131296620;
		public static final int speech_listening = 2131296628;
		public static final int speech_pls_speak = 2131296612;
		public static final int speech_ready_to_recognize = 2131296617;
		public static final int speech_recognized_successfully = 2131296618;
		public static final int speech_recognizing = 2131296616;
		public static final int speech_retry = 2131296615;
		public static final int speech_suggestion_title = 2131296611;
		public static final int speech_swap_cancel_speak = 2131296614;
		public static final int ssl_certificate = 2131296601;
		public static final int ssl_continue = 2131296591;
		public static final int ssl_data_invalid = 2131296598;
		public static final int ssl_expired = 2131296596;
		public static final int ssl_invalid = 2131296599;
		public static final int ssl_max_error = 2131296600;
		public static final int ssl_mismatch = 2131296595;
		public static final int ssl_not_yet_valid = 2131296597;
		public static final int ssl_untrusted = 2131296594;
		public static final int ssl_warnings_header = 2131296590;
		public static final int string_download_path_setting_no_sdcard = 2131296691;
		public static final int string_download_path_setting_no_usb = 2131296692;
		public static final int string_setting_download_path_current_path = 2131296686;
		public static final int string_setting_download_path_free_size = 2131296685;
		public static final int string_setting_download_path_internal = 2131296687;
		public static final int string_setting_download_path_sdcard = 2131296688;
		public static final int string_setting_download_path_sdcard_warning = 2131296690;
		public static final int string_setting_download_path_total_size = 2131296684;
		public static final int string_setting_download_path_usb = 2131296689;
		public static final int string_wifi_silent_download = 2131296693;
		public static final int subsuribe_ticket_close_tips = 2131296649;
		public static final int subsuribe_ticket_tips = 2131296648;
		public static final int sug_clean_his = 2131296371;
		public static final int sug_label = 2131296583;
		public static final int sug_no_history = 2131296578;
		public static final int suggestion = 2131296584;
		public static final int sure_close_autochange_skin = 2131296724;
		public static final int sure_delete_all = 2131296723;
		public static final int sure_delete_all_favorite = 2131296721;
		public static final int sure_delete_one_favorite = 2131296722;
		public static final int sure_open_autochange_skin = 2131296725;
		public static final int tab_favorites = 2131296571;
		public static final int tab_history = 2131296572;
		public static final int the_application_has_crash_please_restart = 2131296455;
		public static final int theme_night = 2131296525;
		public static final int theme_night_ensure = 2131296298;
		public static final int third_order = 2131296652;
		public static final int ticket_12306_availabe = 2131296646;
		public static final int ticket_12306_availabe_toast = 2131296647;
		public static final int ticket_shortcut = 2131296650;
		public static final int title_activity_download = 2131296367;
		public static final int title_activity_download_path = 2131296459;
		public static final int title_activity_floatwin_guide = 2131296588;
		public static final int title_activity_guide = 2131296458;
		public static final int title_activity_history = 2131296456;
		public static final int title_activity_msginfo = 2131296457;
		public static final int title_activity_setting_privacy = 2131296422;
		public static final int title_activity_setting_search = 2131296418;
		public static final int title_activity_setting_user_help = 2131296430;
		public static final int title_activity_setting_web_info = 2131296434;
		public static final int title_activity_setting_webp_quality = 2131296382;
		public static final int toast_repeat_downlaod = 2131296538;
		public static final int update_checking = 2131296337;
		public static final int update_error = 2131296333;
		public static final int update_label = 2131296499;
		public static final int update_later = 2131296331;
		public static final int update_now = 2131296330;
		public static final int update_now_silence = 2131296332;
		public static final int update_timeout = 2131296334;
		public static final int url_share_content_common = 2131296540;
		public static final int user_help = 2131296431;
		public static final int v5_download_failed = 2131296645;
		public static final int v5_download_success_click_and_update = 2131296643;
		public static final int v5_downloading = 2131296644;
		public static final int validity_period = 2131296607;
		public static final int version = 2131296317;
		public static final int version_label = 2131296500;
		public static final int video_is_continue_play_not_in_wifi = 2131296522;
		public static final int video_note_for_network_state = 2131296521;
		public static final int video_play = 2131296523;
		public static final int video_try_to_plugin_failed = 2131296524;
		public static final int video_waiting = 2131296557;
		public static final int view_certificate = 2131296593;
		public static final int view_it = 2131296305;
		public static final int wallpaper_detail_failed = 2131296493;
		public static final int wallpaper_details_loading = 2131296489;
		public static final int wallpaper_details_loading_error2 = 2131296490;
		public static final int wallpaper_details_setting = 2131296496;
		public static final int wallpaper_details_setting_fail = 2131296494;
		public static final int wallpaper_details_setting_success = 2131296495;
		public static final int wallpaper_preview = 2131296492;
		public static final int want_to_experence = 2131296433;
		public static final int wantu_disable = 2131296642;
		public static final int weather_sun = 2131296295;
		public static final int web_quality = 2131296396;
		public static final int webp_compressed_setting = 2131296383;
		public static final int weibo_authorize_failed = 2131296539;
		public static final int weixin_errcode_cancel = 2131296518;
		public static final int weixin_errcode_deny = 2131296519;
		public static final int weixin_errcode_success = 2131296517;
		/**
		 * Last constant of the group. Every literal in this class is below Integer.MAX_VALUE
		 * (2147483647), which is why plain int literals without a suffix compile. A literal above
		 * that bound would be a compile error, not a silent wrap.
		 */
		public static final int weixin_errcode_unknown = 2131296520;

		// Assigned at class initialization, so these are not compile-time constants.
		static {
			// Runs once, when StringRes is first initialized, for example on the first read of any
			// late-bound field, and not on reads of the constants. The JVM's class initialization
			// locking makes these assignments visible to every thread that reads the fields
			// afterwards. Order inside this block does not matter, since no assignment reads
			// another field.
			share_auth_canceled = 2131296764;
			share_auth_failed = 2131296765;
			share_callback_is_null = 2131296754;
			share_canceled = 2131296758;
			share_channel_is_error = 2131296753;
			share_copy_link_is_null = 2131296761;
			share_copy_link_successed = 2131296762;
			share_failed = 2131296757;
			share_link_is_error = 2131296759;
			share_open_share_activity_failed = 2131296760;
			share_successed = 2131296756;
			// This block holds twelve assignments, one for each blank final in StringRes. Adding a
			// new blank final above needs a matching line here, or the class fails to compile.
			share_weixin_is_not_install = 2131296755;
		}
	}

	/**
	 * Holds the layout group: eight fields, of which dialog_alert, dialog_loading,
	 * share_core_dialog_night and title_bar are constants. The other four are blank finals filled
	 * by the static block below. A read of any of those four initializes LayoutRes, which runs
	 * that block first.
	 */
	public static final class LayoutRes {
		/**
		 * Blank final assigned 2130903050 in the static block. It is read from LayoutRes at run
		 * time rather than copied into callers.
		 */
		public static final int activity_qq_web_share;
		public static final int dialog_alert = 2130903082;
		public static final int dialog_loading = 2130903087;
		public static final int share_core_auth_web;
		/**
		 * share_core_dialog is late-bound (2130903159), while the next field,
		 * share_core_dialog_night, is a constant (2130903160). A caller that picks between the two
		 * with a switch can only use the night one as a case label. Choosing with an if or a
		 * conditional expression works for both.
		 */
		public static final int share_core_dialog;
		public static final int share_core_dialog_night = 2130903160;
		public static final int share_core_weibo;
		/**
		 * The name title_bar appears here as 2130903177 and in IdRes as 2131493075. The two are
		 * unrelated numbers, so LayoutRes.title_bar and IdRes.title_bar must not be swapped.
		 */
		public static final int title_bar = 2130903177;

		// Assigned at class initialization, so these are not compile-time constants.
		static {
			// Fills the four blank finals of LayoutRes, once, on the first read of any of them.
			// Reads of the constant fields do not trigger this block, because a constant variable
			// access is resolved at compile time.
			activity_qq_web_share = 2130903050;
			share_core_auth_web = 2130903158;
			share_core_dialog = 2130903159;
			share_core_weibo = 2130903161;
		}
	}

	/**
	 * Holds the id group. Most fields are constants, and twenty blank finals are filled by the
	 * static block below: qq_mask_view, qq_web, s_auth_webview, and the share_ and weibo_share_
	 * names. As elsewhere, only the constants may appear in case labels or annotation values. The
	 * late ones are fetched from IdRes at run time.
	 */
	public static final class IdRes {
		/**
		 * Compile-time constant: a caller using IdRes.auto gets 2131492864 baked into its own
		 * bytecode, so it needs a recompile to see any change to this literal.
		 */
		public static final int auto = 2131492864;
		public static final int back = 2131492960;
		public static final int back_img = 2131492959;
		public static final int back_rightText = 2131492981;
		public static final int both = 2131492875;
		public static final int bottom = 2131492869;
		public static final int button_cancel = 2131493147;
		public static final int button_ensure = 2131493151;
		public static final int button_ensure_divider = 2131493150;
		public static final int button_neutral = 2131493149;
		public static final int button_neutral_divider = 2131493148;
		public static final int choice = 2131492884;
		public static final int clickRemove = 2131492885;
		public static final int content = 2131493145;
		public static final int disabled = 2131492872;
		public static final int dismiss = 2131492883;
		public static final int flingRemove = 2131492886;
		public static final int flip = 2131492880;
		public static final int fullscreen = 2131492871;
		public static final int gridview = 2131492890;
		public static final int left = 2131492866;
		public static final int ll_home_header = 2131492893;
		public static final int loading_gif = 2131493162;
		public static final int loading_text = 2131493163;
		public static final int manualOnly = 2131492876;
		public static final int margin = 2131492870;
		public static final int middle = 2131492867;
		public static final int none = 2131492881;
		public static final int onDown = 2131492887;
		public static final int onLongPress = 2131492889;
		public static final int onMove = 2131492888;
		public static final int pullDownFromTop = 2131492877;
		public static final int pullFromEnd = 2131492874;
		public static final int pullFromStart = 2131492873;
		public static final int pullUpFromBottom = 2131492878;
		/**
		 * Blank final, assigned 2131492987 in the static block. Like every blank final here, it is
		 * assigned exactly once, and the compiler checks this.
		 */
		public static final int qq_mask_view;
		public static final int qq_web;
		public static final int reveal = 2131492882;
		public static final int right = 2131492865;
		public static final int rotate = 2131492879;
		public static final int s_auth_webview;
		public static final int scrollview = 2131492892;
		public static final int search_voice_line = 2131493559;
		public static final int setting_btn = 2131493557;
		/**
		 * share_cancel_btn (2131493514) is a different name and value from StringRes.share_cancel
		 * (2131296739). The two belong to different holders and must not be mixed up when wiring a
		 * cancel control to its text.
		 */
		public static final int share_cancel_btn;
		public static final int share_capture_pic;
		public static final int share_item_cope_link;
		public static final int share_item_douban;
		public static final int share_item_more;
		public static final int share_item_msg;
		public static final int share_item_qq;
		public static final int share_item_qzone;
		public static final int share_item_weibo;
		public static final int share_item_weixin_friends;
		/**
		 * share_item_weixin_timeline ends the run of eleven share_item_ and share_ entries
		 * declared here without a value, from share_cancel_btn down. Each one is assigned in the
		 * block below.
		 */
		public static final int share_item_weixin_timeline;
		public static final int textView_message = 2131493146;
		public static final int textView_title = 2131493144;
		public static final int title_activity_layout = 2131492958;
		public static final int title_bar = 2131493075;
		public static final int top = 2131492868;
		public static final int triangle = 2131492894;
		public static final int tv_consumer_notice = 2131493558;
		public static final int underline = 2131492895;
		public static final int webview = 2131492891;
		/**
		 * Start of the six weibo_share_ blank finals. Their assigned values run from 2131493516 to
		 * 2131493522, but the listing here is by name, so declaration order and value order
		 * differ. For example, weibo_share_photo is 2131493520 while weibo_share_words, listed
		 * after it, is 2131493522.
		 */
		public static final int weibo_share_cancel;
		public static final int weibo_share_closephoto;
		public static final int weibo_share_content;
		public static final int weibo_share_ok;
		public static final int weibo_share_photo;
		public static final int weibo_share_words;

		// Assigned at class initialization, so these are not compile-time constants.
		static {
			// Assigns the twenty late-bound ids of IdRes. It runs once, on the first access to any
			// of them, under the JVM's class initialization lock, so concurrent first readers all
			// see the assigned values.
			qq_mask_view = 2131492987;
			qq_web = 2131492986;
			s_auth_webview = 2131493493;
			share_cancel_btn = 2131493514;
			share_capture_pic = 2131493519;
			share_item_cope_link = 2131493508;
			share_item_douban = 2131493515;
			share_item_more = 2131493513;
			share_item_msg = 2131493512;
			share_item_qq = 2131493510;
			share_item_qzone = 2131493509;
			share_item_weibo = 2131493511;
			share_item_weixin_friends = 2131493507;
			share_item_weixin_timeline = 2131493506;
			weibo_share_cancel = 2131493516;
			weibo_share_closephoto = 2131493521;
			weibo_share_content = 2131493518;
			weibo_share_ok = 2131493517;
			weibo_share_photo = 2131493520;
			// Last of the twenty assignments. Each blank final in IdRes has exactly one line here.
			// A missing or repeated line would fail compilation rather than leave a wrong value.
			weibo_share_words = 2131493522;
		}
	}

	/**
	 * Holds the style group. Its modifiers are written as final static, which Java treats the same
	 * as static final on the other holders. All fields but SHARE_DIALOG_TRANSPARENCY are
	 * constants. That one field alone is assigned in this class's static block.
	 */
	public final static class StyleRes {
		/**
		 * Names beginning with capitals come before lower-case ones in this listing, and values
		 * are again not in order. For example, Animation is 2131361811 and AppBaseTheme is
		 * 2131361832.
		 */
		public static final int Animation = 2131361811;
		public static final int AppBaseTheme = 2131361832;
		public static final int AppTheme = 2131361833;
		public static final int DIALOG_TRANSPARENCY = 2131361834;
		public static final int DownloadPopUp = 2131361837;
		public static final int FragmentTabIndicator = 2131361825;
		public static final int FragmentTabView = 2131361826;
		public static final int OrderCheckboxTheme = 2131361827;
		public static final int PopupScaleAnimation = 2131361798;
		public static final int QihooButton = 2131361806;
		public static final int QihooButtonNight = 2131361807;
		public static final int QihooCheckBox = 2131361800;
		public static final int QihooCheckBoxNight = 2131361801;
		public static final int QihooDefault_NoTitleBar = 2131361810;
		public static final int QihooDialog = 2131361794;
		public static final int QihooExpandableListView = 2131361804;
		public static final int QihooExpandableListViewNight = 2131361805;
		public static final int QihooFragment_NoTitleBar = 2131361816;
		public static final int QihooListView = 2131361802;
		public static final int QihooListViewNight = 2131361803;
		public static final int QihooProgressbarFooter = 2131361835;
		public static final int QihooQuickSearch_NoTitleBar = 2131361815;
		public static final int QihooTabRadioButton = 2131361809;
		public static final int QihooTextView = 2131361808;
		public static final int QihooTipsDialog = 2131361796;
		public static final int QihooTransparentDialog = 2131361795;
		public static final int QihooTransparent_NoTitleBar = 2131361814;
		public static final int QihooWindowTitleText = 2131361799;
		/**
		 * SHARE_ACTIVITY_TRANSPARENCY is a constant (2131361824), but SHARE_DIALOG_TRANSPARENCY on
		 * the next line is late-bound. Only the first can serve as a case label or annotation
		 * value in a caller.
		 */
		public static final int SHARE_ACTIVITY_TRANSPARENCY = 2131361824;
		public static final int SHARE_DIALOG_TRANSPARENCY;
		public static final int SearchResultListViewStyle = 2131361823;
		public static final int TextAppearance_TabPageIndicator = 2131361841;
		public static final int TextViewTextBigBlack = 2131361831;
		public static final int TextViewTextNomalBlack = 2131361830;
		public static final int Theme_Daylight = 2131361812;
		public static final int Theme_Night = 2131361813;
		public static final int TopBarDialog = 2131361797;
		public static final int VideoProgressBar = 2131361836;
		public static final int Widget = 2131361838;
		public static final int Widget_IconPageIndicator = 2131361842;
		public static final int Widget_TabPageIndicator = 2131361839;
		public static final int Widget_TabPageIndicatorWithDivider = 2131361840;
		public static final int app_info_body_marding = 2131361820;
		public static final int app_info_title_text = 2131361819;
		public static final int new_app_info_icon = 2131361818;
		public static final int order_unused_normal_text = 2131361829;
		public static final int order_used_normal_text = 2131361828;
		public static final int style_item_app_info_text = 2131361821;
		public static final int style_new_card_item_primary_title_text = 2131361822;
		public static final int style_new_card_item_summary_title_text = 2131361817;

		// Assigned at class initialization, so it is not a compile-time constant.
		static {
			// The only assignment in this block, giving 2131361843. The first read of
			// SHARE_DIALOG_TRANSPARENCY initializes StyleRes and runs this line, while reads of
			// the constant styles leave StyleRes uninitialized.
			SHARE_DIALOG_TRANSPARENCY = 2131361843;
		}
	}

}
