/*
 * Defines string constants that name stored settings and caches, so code that saves a value and
 * code that reads it can share one constant. Interface fields are implicitly public, static and
 * final, and as compile-time constants their values are copied into the code using them, so a
 * changed value reaches a caller only when that caller is recompiled. Entries are found by the
 * value, not by the constant name, so each value must stay exactly as written, spelling and case
 * included.
 */
package com.qihoo.haosou._public.funccount;

/**
 * A class implementing this interface can use the constants without qualification; no methods are
 * declared.
 */
public interface PreferenceKeys {

	/**
	 * 上次卡片设置更新时间
	 */
	public static final String PREF_CONFIG_V5_UPDATE_DATE = "v5_update_date";

	/**
	 * 存储后台升级好搜最新版本信息
	 */
	public static final String PREF_V5_VERSION_CODE = "v5_version_code";

	/**
	 * Values are case sensitive, so a key must match character for character; most values here are
	 * lower snake case, while a few such as HOTS_JSON and WeatherAndNewsACard are not.
	 */
	public static final String IS_WEB_TEST_OPEN = "is_web_test_open";

	public static final String WEB_TEST_URL = "web_test_url";

	/** 获取短信息绑定箱图标 */
	public static final String PREF_CONFIG_MSGINFO_ICON = "msginfo_icon";
	/** 首页导航设置更新 */
	public static final String PREF_CONFIG_BANNER_CARD = "banner_card";
	/** 用户体验改善计划 */
	public static final String PREF_CONFIG_USER_EXPERENCE = "user_experence";
	/** 首页建议卡片 */
	public static final String PREF_CONFIG_SUGGEST_CARD = "suggest_card";

	/**
	 * These two values carry a pref_ prefix inside the string itself, unlike most keys here.
	 */
	public static final String PREF_CACHE_NAME = "pref_cache_name";
	public static final String PREF_CACHE_OPENINAPP_MAP_LIST = "pref_cache_open_in_app_map_list";

	/**
	 * Two constants with equal values would address the same entry, so any new value must differ
	 * from every existing one.
	 */
	public static final String PREF_CONFIG_CHANNEL = "channel";

	// 星级调查的id值
	public static final String PREF_CONFIG_STAR_VOTE_VALUE = "card_star_vote_value";

	// 当前天气/新闻卡片huid的id
	public static final String PREF_CONFIG_HUID_VALUE = "card_huid_value";
	// 当前天气/新闻卡片 显示地点
	public static final String PREF_CONFIG_LOCATION_VALUE = "loaction_for_weather";

	// 充值提示
	public static final String PREF_CONFIG_CHONGZHI_TIP = "chongzhi_tip";

	// 资产频道/广场频道 一段轮播字幕缓存数据 一个id进来一段文字
	// key=id value = string
	public static final String PREF_CONFIG_ASSETS_CHANEL_VALUE = "chanel_assets_star_value";

	// 联想词卡片安装状态提交结果
	public static final String PREF_CONFIG_COUNT_INSTALL_RESULT = "count_install_result";

    /** 首页焦点banner轮播图缓存: banner is show or not */
    public static final String PREF_IS_BANNER_SHOW = "is_banner_show";

	// guessulike 搜索词
	public static final String PREF_CONFIG_SUG_GUESSULIKE = "search_sug_lable_guessulike";
	// 是否进入了引导界面
	public static final String PREF_CONFIG_FIRST_SETUP_OPEN = "is_first_setup_oepn";
	// 第一次启动记录时间
	public static final String PREF_CONFIG_FIRST_BOOT_COUNT_DATE = "first_boot_count_date";
	// 是否已显示首次引导
    public static final String PREF_CONFIG_FIRST_SETUP_GUIDE_FLAG = "gaia_is_first_guide_flag";
    // 当前皮肤id
    public static final String CURRENT_SKIN_ID = "current_skin_id";
    // 设置皮肤时间
    public static final String SET_SKIN_TIME = "set_time";
    //是否开启皮肤自动换肤开/关
    public static final String IS_CHANGE_SKIN_AUTO = "is_change_skin_auto";
    // 当前皮肤id-按日期切换
    public static final String CURRENT_DATE_SKIN_ID = "current_date_skin_id";
    //设置皮肤时间 - 按日期切换
    public static final String SET_DATE_SKIN_TIME = "set_date_skin_time";
    // 主题id
    public static final String PREF_CONFIG_THEME = "theme_id";
    // 白天黑夜模式
    public static final String  PREF_CONFIG_READ_MODE = "read_mode";
    // 图片加载模式
    public static final String  PREF_CONFIG_IMAGE_BLOCK_MODE = "image_block_mode";
    // 隐私模式
    public static final String  PREF_CONFIG_IS_PRIVACY_MODE = "privacy_mode";
    // 推送开关
    public static final String  PREF_CONFIG_PUSH_SWITCH = "push_switch";
    // 是否创建桌面图标
    public static final String  PREF_CONFIG_CREATE_DESLTOOP_ICON = "create_desktop_icon";
    // 手机网络图片加载提示
    public static final String  PREF_CONFIG_MOBILE_NET_IMAGE_BLOCK_TIP = "mobile_net_image_block_tip";
    // 超时图片加载提示
    public static final String  PREF_CONFIG_TIMEOUT_IMAGE_BLOCK_TIP = "timeout_image_block_tip";
    // 定位共享开关
    public static final String PREF_CONFIG_SHARE_LOCATION = "share_location";

    // 天气/新闻 不同城市切换的缓存 key:city value:json
    public static final String WEATHER_JSON = "WEATHER_JSON_NEW";
    // 天气/新闻 不同城市切换的缓存的存储时间
    public static final String WEATHER_JSON_TIME = "WEATHER_JSON_TIME";

    // 标签添加 缓存idstr
    public static final String ADD_LABEL_IDS = "add_label_ids";
    // 标签 缓存labelsstr
    public static final String LABELS_STR = "labels_str";
    // 是否已经显示过指引
    public static final String IS_SHOW_ADD_LABELS_GUIDE = "is_show_add_label_guide";
    /**
     * Here the value repeats the constant name, unlike WEATHER_JSON above, whose value ends in
     * _NEW.
     */
    public static final String IS_SHOW_SEEKING_WORD = "is_show_seeking_word";

    // 热点 不同theme切换的缓存 key:theme value:json
    public static final String HOTS_JSON = "HOTS_JSON";

    // 新闻缓存
    public static final String NEWS_JSON = "NEWS_JSON";

    // 是否上传旧版本的收藏
    public static final String IS_SYN_OLD_VERSION_FAVOR = "is_syn_old_version_favor";
    
	/** 首页通栏菜单按钮含有显示红点 */
	public static final String PREF_CONFIG_HOME_HEADER_MENU_BTN_HOT = "home_header_menu_btn_hot";
	/** 天气/新闻卡片的存储名 **/
	public static final String PREF_HOT_WORDS_PREFS_NAME = "WeatherAndNewsACard";
	/** 视图底部菜单"更多"按钮上含有显示红点 */
	public static final String PREF_CONFIG_MENUBAR_MORE_BTN_HOT = "menubar_more_btn_hot";
	/** 标签页“我的”按钮上含有显示红点 */
	public static final String PREF_CONFIG_TAB_ME_INTEREST_HOT = "tab_me_interest_red_icon";
	/** 标签页周边按钮显示红点 */
	public static final String PREF_CONFIG_TAB_AROUND_RED= "config_tab_around_redicon_id";
	
	/** 上传应用列表的时间 */
	public static final String UPLOAD_APPS_TIME = "upload_apps_time";

    /** 小说榜单 java端存储 */
    public static final String NOVEL_SHAREPRERENCE = "reader_shelf_data";
    /**
     * These values, haosou_image_mode and haosou_theme, share no words with the NOVEL constant
     * names, so searching for the stored key means searching for the value.
     */
    public static final String NOVEL_SHAREPRERENCE_NOIMAGE = "haosou_image_mode";
    public static final String NOVEL_SHAREPRERENCE_THEME = "haosou_theme";

    public static final String PREF_LOAD_IMAGES = "load_images";
    public static final String PREF_LOAD_IMAGES_IN_MOBILE = "load_images_in_mobile";

    public static final String PREF_DEBUG_MENU = "debug_menu";

    /**
     * Names ending in PREFS_NAME or PREF_NAME are followed by KEY or ITEM constants sharing their
     * prefix: news_cache has one, topic_cache three and history_pref three.
     */
    public static final String PREF_NEWS_CACHE_PREFS_NAME = "news_cache";
    public static final String PREF_NEWS_CACHE_KEY_JSON = "news_cache_key_json";

    public static final String PREF_TOPIC_CACHE_PREFS_NAME = "topic_cache";
    public static final String PREF_TOPIC_CACHE_KEY_JSON = "topic_cache_key_json";
    /**
     * These two values extend the topic_cache_key_ prefix used by the JSON key above.
     */
    public static final String PREF_TOPIC_CACHE_KEY_JSONLEN = "topic_cache_key_jsonlen";
    public static final String PREF_TOPIC_CACHE_KEY_STARTINDEX = "topic_cache_key_startindex";

    public static final String PREF_HISTORY_PREF_NAME = "history_pref";
    public static final String PREF_HISTORY_ITEM_NAME = "history_item";
    public static final String PREF_HISTORY_APP_ITEM_NAME = "history_app_item";
    public static final String PREF_HISTORY_CONTACT_ITEM_NAME = "history_contact_item";

    /** 手势摇晃-扩展导航 */
    public static final String PREF_GESTURE_NAVIGATION = "gesture_navigation";
    /**
     * The value is shake_threshold alone, without the gesture_ prefix of the key above it.
     */
    public static final String PREF_SHAKE_THRESHOLD = "shake_threshold";

    /**
     * 系统配置（各种开关、配置版本等）
     */
    public static final String PREF_CONFIG_NAME = "config_pref_name";
    /**
     * version_code is a separate entry from PREF_V5_VERSION_CODE, whose value is v5_version_code.
     */
    public static final String PREF_CONFIG_VERSION_CODE = "version_code";
    public static final String PREF_CONFIG_SEARCH_LOCAL_CONTACT = "search_local_contact";
    public static final String PREF_CONFIG_SEARCH_LOCAL_APP = "search_local_app";
    public static final String PREF_CONFIG_SEARCH_LOCAL_SMS = "search_local_sms";

    public static final String PREF_CONFIG_INSTALL_TIME = "install_time";
    public static final String PREF_CONFIG_INTEREST_ZHIDAO_VISIBLE = "interest_visible";
    /** 上次发送查询兴趣标签的时间 */
    public static final String PREF_CONFIG_INTEREST_QUERY_TIME = "interest_query_time";
    /** 上次发送添加购物单的时间 */
    public static final String PREF_CONFIG_INTEREST_ADD_SHOP_TIME = "interest_add_shop_order_time";

    /** 我的兴趣 */
    public static final String PREF_MY_INTEREST_NAME = "my_interest";
    /**
     * These values drop the my_interest prefix of the store name above: interest_type and
     * last_parse_sms_date.
     */
    public static final String PREF_MY_INTEREST_TYPE = "interest_type";
    public static final String PREF_MY_INTEREST_LAST_PARSE_SMS_DATE = "last_parse_sms_date";

    /**
     * Both the service name value and the hot-word index value begin with pref_.
     */
    public static final String PREF_UPDATESERVICE_NAME = "pref_update_service";
    public static final String PREF_UPDATESERVICE_HOTWORD_INDEX = "pref_hotwords_index";

    public static final String PREF_URLCONFIG_NAME = "urlconfig_name";

    /** 是否需要提示开启悬浮窗 */
    public static final String PREF_NEED_OPEN_FLOATWINDOW_TIPS = "need_open_floatwindow_tips";

    /** 应用重命名 */
    public static final String PREF_RENAME_APP = "rename_app";

	/** 自动生成表单项 - 默认Profile id */
    public static final String PREF_AUTOFILL_ACTIVE_PROFILE_ID = "autofill_active_profile_id";

    /**
     * The one constant named in lower camel case; its value is card_fanbu_data.
     */
    public static final String sharePreKey = "card_fanbu_data";

}
