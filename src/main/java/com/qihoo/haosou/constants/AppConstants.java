/*
 * Holds the string keys and int codes that screens, intents and broadcasts share, plus a few
 * mutable static fields used as app-wide state. Keys match by value, so two constants with the
 * same string are interchangeable to whoever reads them. The non-final fields have no volatile or
 * lock, so a write on one thread is not guaranteed to be seen on another.
 */
package com.qihoo.haosou.constants;

import com.amap.api.location.AMapLocation;

public class AppConstants {

	/** 网络状态 **/
	public static int NET_WORK_STATUE=0;
	public static final String PARAM_APP_BEAN="app_bean";
	/**空白页地址**/
	public static final String BLANK_URL="about:blank";
	public static final String PARAM_QUERY="query";
	public static final String PARAM_URL="url";
	public static final String PARAM_TITLE="title";
	public static final String PARAM_DATA="param_data";
	public static final String PARAM_DOWNLOAD_COMMAND="download_command";
	public static final String PARAM_START_DOWNLOAD="start_download";
	public static final String PARAM_RESTART_DOWNLOAD="restart_download";
	public static final String PARAM_PAUSE_DOWNLOAD="pause_download";
	/**
	 * Sender and receiver must use the same constant, because the action and the BROCAST_PARAM_
	 * extra keys below are separate strings that each must match exactly.
	 */
	public static final String BROCAST_FILTER_DOWNLOAD="gaia_brocast_download";
	public static final String BROCAST_PARAM_DOWNLOAD_BEAN="gaia_id_bean";
	public static final String BROCAST_PARAM_START_DOWNLOAD="gaia_start_download";
	public static final String BROCAST_PARAM_STOP_DOWNLOAD="gaia_stop_download";
	public static final String BROCAST_PARAM_SUCCESS_DOWNLOAD="gaia_success_download";
	public static final String BROCAST_PARAM_DELETE_DOWNLOAD="gaia_delete_download";
	public static final String BROCAST_PARAM_RENAME_DOWNLOAD="gaia_rename_download";
	public static final String BROCAST_PARAM_LOADING_DOWNLOAD="gaia_loading_download";
	public static final String BROCAST_PARAM_CONMMAND_DOWNLOAD="gaia_conmmand_download";
	public static final String QUICK_NOTIFICATION_KEY="quick_search";
	/**
	 * 语音搜索来源
	 */
	public static final String SRC_RESULT_VOICE = "gaia_app_result_voice";
	/**
	 * 语音搜索参数key
	 */
	public static final String PARAM_SPEECH = "speech";
	public static final String PARAM_SEARCH_MOVE = "search_move";
	public static final String PARAM_WIDGET_SEARCH = "widget_search";
	/**
	 * 搜索入口来源
	 */
	public static final String FROM_HISTORY="history";
	public static final String FROM_COLLECTION="collection";
	public static final String FROM_SEARCH="search";
	public static final String FROM_SEARCH_URL="search_url";
	public static final String GUIDE_SEARCH = "guide_search";
	/**搜索类型**/
	public static final String PARAM_SEARCH_TYPE="search_type";
	/**
	 * SEARCH_FROM and COLLECTION_ACTIVITY_FROM both hold "from", so an extra written under one is
	 * read back under the other.
	 */
	public static final String SEARCH_FROM = "from";
	public static final String COLLECTION_ACTIVITY_FROM = "from";
	public static final String SRC_RESULT_INPUT = "gaia_app_result_input";
	public static final String SRC_RESULT_SUG = "gaia_app_result_sug";
	public static final String PARAM_SRC="src";
	public static final String SRC_SEARCH_RESULT_HISTORY="gaia_app_result_history";
	/**
	 * This has the same value as SRC_SEARCH_RESULT_HISTORY, so a receiver cannot tell the two
	 * apart. The same holds for SRC_RESULT_SUG and SRC_INDEX_SUG, and for SRC_RESULT_INPUT and
	 * SRC_INDEX_INPUT.
	 */
	public static final String SRC_SEARCH_INDEX_HISTORY="gaia_app_result_history";
	public static final String SRC_APP_BANNER="gaia_app_banner";
	public static final String SRC_APP_INDEX_HOTWORD="gaia_app_index_hot";
	public static final String SRC_APP_SUG_HOSTWORD="gaia_app_result_hot";
	public static final String SRC_APP_SUG_URL="gaia_app_url_sug";
	public static final String SRC_APP_PUSH="gaia_app_push";
	public static final String SRC_WIDGET="gaia_app_widget";
	public static final String SRC_RESULT_TYPE="gaia_app_result_type";
	public static final String SRC_INDEX_SUG="gaia_app_result_sug";
	public static final String SRC_INDEX_INPUT="gaia_app_result_input";
	public static final String SRC_INDEX_HOTWORDS="gaia_app_index_hotwords";
	public static final String SRC_INDEX_VOICE="gaia_app_index_voice";
	public static final String SRC_INDEX_NEWS="gaia_app_newscard";
	public static final String DEFAULT_SKIN_ID="default_1";
	
	public static final String SRC_INTEREST_EXPRESS_PUSH="interest_express_notification";
	
	public static final String SRC_INTEREST_VIOLATION_PUSH="interest_violation_notification";
	
	public static final String SRC_INTEREST_CAR_CHECK_PUSH="interest_car_check_notification";
	
	public static final String SRC_INTEREST_LOTTERY_PUSH="interest_lottery_notification";
	public static final String BROCAST_PARAM_PUSH="gaia_push";
	public static final String INTENT_FROM="intent_from_where";
	public static final String INTENT_FROM_SELF="intent_from_self";
	public static final String PUSH_TAG="frompush";
	public static final String VOICE_TAG="fromvoice";
	public static final String DOWN_BACK_HONE="down_back_home";
	
	public static final String BROCAST_ACTION_NAME_EXIT_APP="gaia_EXIT_APP";
	/**
	 * These use Android's package:suffix process-name form, where a name with a colon suffix
	 * denotes a separate process of the same app.
	 */
	public static final String PROCESS_NAME_PLUGIN="com.qihoo.gaia:plugin";
	public static final String PROCESS_NAME_WANTU="com.qihoo.gaia:wantu";
	public static final String PROCESS_NAME_MAIN="com.qihoo.gaia";
	public static final String Intent_NAME="name";
	public static final String Intent_PHONE="phone";
	public static final String Intent_PHOTO="photo";
	public static final String INTENT_USERID="user_id";
	public static final String INTENT_SEX="sex";
	public static final int ACCOUNT_FROZEN_CODE=6005;
	public static final int ACCOUNT_MANY_LOGIN_CODE=9009;
	public static final String WEINXIN_CHARE_SUCCESS = "brocast_weixin_share_sucess";
	
	public static final String MORE_TYPE="type";
	public static final String MORE_DOWN="down";
	/**
	 * MORE_COLLECTION and MORE_HISTORY hold the same strings as FROM_COLLECTION and FROM_HISTORY,
	 * so those pairs compare equal.
	 */
	public static final String MORE_COLLECTION="collection";
	public static final String MORE_HISTORY="history";
	public static final String BROCAST_FILTER_ALARM_CHANGE="gaia_worldcup_alarm_change";
	public static final String BROCAST_FILTER_LOCATION_CHANGE="gaia_localtion_change";
	//更新
	public static final int REFRESH_DATA=0;
	public static final int REFRESH_NEWS=1;
	public static final int REFRESH_WEATHER=2;
	public static final int REFRESH_QUERY=3;
	public static final int REFRESH_EMPTY=4;
	public static final String PARAM_SHOW_SPLASH="show_splash";
	public static final String PARAM_CLASS_NAME="class_name";
    public static final String PROCESS_NAME_PUSH_SERVICE="com.gaia.gaia:push";
	
	/**
	 * Static fields live once per process, so each Android process of the app gets its own copy of
	 * these and does not see values set in another. LOCATION_INFO stays null until assigned, so
	 * readers must handle null.
	 */
	public static boolean NEED_TO_REFRESH=false;
	public static boolean sShowHideParts=false;
	public static AMapLocation LOCATION_INFO;
	public static String LOCAL_APP_INJECT="";

}
