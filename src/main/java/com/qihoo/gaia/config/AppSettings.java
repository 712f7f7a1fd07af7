/*
 * Holds app-wide constants and wraps a key-value preference store behind static getters and
 * setters, each reading with a fixed default and writing under the same literal key. A getter and
 * its setter agree only while their key strings match exactly. The launch-state checks build on
 * each other: isFirstSetup combines a stored flag with a stored version code, and isFirstInstall
 * and getInstallOpenType also require install counting to be enabled. markFirstSetupDone records
 * the running version and clears the flag, so later checks report a normal open. createDirs makes
 * crash, cache and database folders under a root path that is fixed when the class loads.
 */
package com.qihoo.gaia.config;

import com.qihoo.gaia.favorite.DownloadPathManager;
import com.qihoo.haosou._public.funccount.PreferenceKeys;
import com.qihoo.haosou.msearchpublic.util.DeviceUtils;
import com.qihoo.haosou.msearchpublic.util.PrefUtils;

import java.io.File;

public class AppSettings implements PreferenceKeys{

	public static int maxSize=5000;

    public static boolean debugMode = false;

    public static String logTag = "GAIA_APP";

    public static String openTypeFirstInstall = "first_install";
    public static String openTypeOpen = "open";

    public static int maxRetryCount = 9;
    
    public static String encoding = "utf-8";

    public static boolean defaultEnabled = true;

    /**
     * These three paths are built once, when the class is first loaded, so a later change to the
     * root path is not picked up. The suffix is appended directly, so the folders nest under the
     * root only if the root path ends with a separator.
     */
    public static String crashDir = DownloadPathManager.getGaiaRootPath() + "crash/";
	public static String cacheDir = DownloadPathManager.getGaiaRootPath() + "cache/";
	public static String dbDir = DownloadPathManager.getGaiaRootPath() + "db/";
	
	public static String browserActivityClass = "com.qihoo.gaia.activity.BrowserActivity";

	/**
	 * Each folder is checked and created in turn; mkdirs also creates any missing parent folders.
	 * Its boolean result is ignored, so the method returns normally whether or not creation
	 * succeeded.
	 */
	public static void createDirs() {
		File f = new File(crashDir);
		if (!f.exists()) {
			f.mkdirs();
		}

		f = new File(cacheDir);
		if (!f.exists()) {
			f.mkdirs();
		}

		f = new File(dbDir);
		if (!f.exists()) {
			f.mkdirs();
		}
	}

    /**
     * When no version code has been saved yet, the running app's own code is the default. Until
     * saveVersionCode stores an older value, the comparison in isFirstSetup is therefore false.
     */
    public static int getVersionCode(){
        return PrefUtils.getInt2("version_code", DeviceUtils.getAppVersionCode());
    }

    public static void saveVersionCode(){
        PrefUtils.putInt("version_code", DeviceUtils.getAppVersionCode());
    }

    public static boolean isFirstSetup() {
        // The result is true while the flag is still unset or true, or after an upgrade. For
        // example, with the flag cleared, stored code 40 and running code 41, this gives 40 < 41 =
        // true, and it stays true until markFirstSetupDone saves 41.
        return PrefUtils.getBoolean2("is_first_setup_oepn", true) || getVersionCode() < DeviceUtils.getAppVersionCode();
    }

    public static String getOpenType() {
        return isFirstSetup() ? openTypeFirstInstall : openTypeOpen;
    }

    /**
     * Narrows isFirstSetup to cases where install counting is on, so getInstallOpenType can report
     * "open" while getOpenType reports "first_install".
     */
    public static boolean isFirstInstall() {
        return isFirstSetup() && isCountInstallResult();
    }

    public static String getInstallOpenType() {
        return isFirstInstall() ? openTypeFirstInstall : openTypeOpen;
    }

    /**
     * Nothing is written when install counting is off, so isFirstSetup then keeps returning true
     * on every launch. Both writes are needed: clearing only the flag would leave an older stored
     * version code, and isFirstSetup would still be true.
     */
    public static void markFirstSetupDone() {
        if (isCountInstallResult()) {
            saveVersionCode();
            PrefUtils.putBoolean("is_first_setup_oepn", false);
        }
    }

    public static boolean isCountInstallResult() {
        // Defaults to true, so install counting is on until something stores false under this key.
        return PrefUtils.getBoolean2("count_install_result", true);
    }

    /** 是否是第一次启动 */
    public static boolean isFirstGuide() {
        return PrefUtils.getBoolean2("gaia_is_first_guide_flag", true);
    }

    public static void setFirstGuide(boolean isFirstGuide) {
        PrefUtils.putBoolean("gaia_is_first_guide_flag", isFirstGuide);
    }

    /** 是否为隐私模式 */
    public static boolean isPrivacyMode() {
        return PrefUtils.getBoolean2("privacy_mode", false);
    }

    public static void setPrivacyMode(boolean enable) {
        PrefUtils.putBoolean("privacy_mode", enable);
    }

    public static boolean isUserExperience() {
        return PrefUtils.getBoolean2("user_experence", true);
    }

    public static void setUserExperience(boolean enable) {
        PrefUtils.putBoolean("user_experence", enable);
    }

    public static boolean isSearchLocalApp(){
        return PrefUtils.getBoolean2("search_local_app",false);
    }

    public static void setSearchLocalApp(boolean enable){
        PrefUtils.putBoolean("search_local_app", enable);
    }

    public static boolean isWebTestOpen() {
        return PrefUtils.getBoolean2("is_web_test_open", false);
    }

    public static void setWebTestOpen(boolean isOpen) {
        PrefUtils.putBoolean("is_web_test_open", isOpen);
    }

    public static String getWebTestUrl() {
        // An empty string is the default, so an unset URL and a stored empty URL read the same.
        return PrefUtils.getString2("web_test_url", "");
    }

    public static void setWebTestUrl(String url) {
        PrefUtils.putString("web_test_url", url);
    }

    /**
     * 是否搜索本地联系人和电话
     */
    public static boolean isSearchLocalContact() {
        return PrefUtils.getBoolean2("search_local_contact", false);
    }

    /**
     * 设置 是否搜索本地联系人和电话
     */
    public static void setSearchLocalContact(boolean searchLocalContact) {
        PrefUtils.putBoolean("search_local_contact", searchLocalContact);
    }

    /**
     * 是否搜索本地短信
     */
    public static boolean isSearchLocalSms() {
        return PrefUtils.getBoolean2("search_local_sms", false);
    }

    /**
     * 设置 搜索本地短信
     */
    public static void setSearchLocalSms(boolean searchLocalSms) {
        PrefUtils.putBoolean("search_local_sms", searchLocalSms);
    }


    /**
     * 是否分享位置
     */
    public static boolean isShareLocation() {
        return PrefUtils.getBoolean2("share_location", true);
    }


    public static String getChannel() {
        return PrefUtils.getString2("channel", "");
    }

    public static void setChannel(String channel) {
        // Besides persisting the channel, this overwrites the shared static logTag. Anything that
        // reads AppSettings.logTag afterwards gets the channel string instead of "GAIA_APP".
        AppSettings.logTag = channel;
        PrefUtils.putString("channel", channel);
    }

    public static boolean isImageBlockMode() {
        return PrefUtils.getBoolean2("image_block_mode", false);
    }

    public static int getThemeId() {
        // Returns 0 until a theme id has been stored under this key; no setter for it appears in
        // this class.
        return PrefUtils.getInt2("theme_id", 0);
    }

    public static void setFirstBootCountDate(String date) {
        PrefUtils.putString("first_boot_count_date", date);
    }

    public static String getFirstBootCountDate() {
        return PrefUtils.getString2("first_boot_count_date", "");
    }

    public static void setInstallTime(long installTime){
        PrefUtils.putLong("install_time", installTime);
    }
    
    public static long getInstallTime(){
        // Returns 0 until setInstallTime has been called.
        return PrefUtils.getLong2("install_time", 0l);
    }

    public static void setRenameApp(boolean renameApp){
        PrefUtils.putBoolean("rename_app", renameApp);
    }
    
    public static boolean isRenameApp(){
        return PrefUtils.getBoolean2("rename_app", false);
    }

    public static boolean isGestureNavigation(){
        return PrefUtils.getBoolean2("gesture_navigation", false);
    }

    public static void setV5VersionCode(int versionCode){
        PrefUtils.putInt("v5_version_code", versionCode);
    }

    public static int getV5VersionCode(){
        return PrefUtils.getInt2("v5_version_code", 0);
    }

    public static void setBannerShow(boolean isBannerShow){
        PrefUtils.putBoolean("is_banner_show", isBannerShow);
    }

    public static String getSearchSugLabelGuessulike() {
        return PrefUtils.getString2("search_sug_lable_guessulike", "");
    }

    public static void setSearchSugLabelGuessulike(String json) {
        PrefUtils.putString("search_sug_lable_guessulike", json);
    }

    public static String getHotWords() {
        return PrefUtils.getString2("hot_words", "");
    }

    public static void setHotWords(String json) {
        PrefUtils.putString("hot_words", json);
    }


    /**
     * The primitive result is autoboxed into Boolean. Callers that unbox it get the default of
     * true when nothing is stored.
     */
    public static Boolean isShowSeekingWord() {
        return PrefUtils.getBoolean2("is_show_seeking_word", true);
    }


    /** 是否 自动换肤 */
    public static void setChangeSkinAuto(Boolean isChangeSkin) {
        PrefUtils.putBoolean("is_change_skin_auto", isChangeSkin);
    }

    /** 是否自动换肤 */
    public static Boolean isChangeSkinAuto() {
        // Automatic skin changing defaults to on, unlike most flags here, which default to false.
        return PrefUtils.getBoolean2("is_change_skin_auto", true);
    }

    /** 当前皮肤id */
    public static String getCurrentSkinId() {
        return PrefUtils.getString2("current_skin_id", "");
    }

    /** 当前皮肤id */
    public static void setCurrentSkinId(String skinId) {
        PrefUtils.putString("current_skin_id", skinId);
    }

    /**昼夜皮肤ID*/
    public static String getCurrentDateSkinId() {
        return PrefUtils.getString2("current_date_skin_id", "");
    }

    /**昼夜皮肤ID*/
    public static void setCurrentDateSkinId(String dateSkinId) {
        PrefUtils.putString("current_date_skin_id", dateSkinId);
    }

    /** 上次设置的时间 */
    public static void setSetTime(long setTime) {
        PrefUtils.putLong("set_time", setTime);
    }

    /** 上次设置的时间 */
    public static long getSetTime() {
        // Pairs with setSetTime above and returns 0 until a time has been stored.
        return PrefUtils.getLong2("set_time", 0l);
    }

    /** 是否同步旧版收藏 */
    public static void setSynOldVersionFavor(Boolean isSyn) {
        PrefUtils.putBoolean("is_syn_old_version_favor", isSyn);
    }

    public static Boolean isSynOldVersionFavor() {
        return PrefUtils.getBoolean2("is_syn_old_version_favor", false);
    }

    public static Boolean isAddLabelIds() {
        return PrefUtils.getBoolean2("add_label_ids", false);
    }

    public static void setAddLabelIds(Boolean isAddLabels) {
        PrefUtils.putBoolean("add_label_ids", isAddLabels);
    }

    public static String getLabelsStr() {
        return PrefUtils.getString2("labels_str", "");
    }

    public static void setLabelsStr(String labelsStr) {
        PrefUtils.putString("labels_str", labelsStr);
    }

    public static Boolean isShowAddLabelGuide() {
        return PrefUtils.getBoolean2("is_show_add_label_guide", true);
    }

    public static void setShowAddLabelGuide(Boolean isShowAddLabelGuide) {
        PrefUtils.putBoolean("is_show_add_label_guide", isShowAddLabelGuide);
    }

    /**
     * Generic string access by caller-supplied key, with an empty string as the default. It can
     * read any key, including those used by the typed accessors above.
     */
    public static String getString(String key) {
        return PrefUtils.getString2(key, "");
    }

	public static void putString(String key, String value) {
		PrefUtils.putString(key, value);
	}
	
	public static void setUploadAppsTime(long time){
		PrefUtils.putLong("upload_apps_time", time);
	}
	
	public static long getUploadAppsTime(){
		return PrefUtils.getLong2("upload_apps_time", 0L);
	}

    /**
     * The value comes first and the key second, the reverse of PrefUtils.putBoolean and of
     * putString above. Because the two parameters have different types, passing them in the wrong
     * order does not compile.
     */
    public static void putBoolean(boolean value, String key) {
        PrefUtils.putBoolean(key, value);
    }

    public static boolean getBoolean(String key) {
        // Unknown keys read as false, which matches only those typed flags here whose default is
        // also false.
        return PrefUtils.getBoolean2(key,false);
    }

}
