/*
 * Loads the home-background configuration and writes its skins to the database through
 * SkinDBHelper, all inside the singleton's constructor. home_bg.json is read through readFile and
 * conf/home_bg through readAsset. When the saved version code is below the app's, skins from both
 * sources are written and homeBgConf keeps the conf/home_bg parse. Otherwise home_bg.json is
 * preferred, conf/home_bg is used when it is empty or has no skin list, and only the chosen
 * config's skins are written. Parse failures are logged and leave that config null.
 */
package com.qihoo.gaia.homebg;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo.gaia.QihooApplication;
import com.qihoo.gaia.bean.SkinBean;
import com.qihoo.gaia.config.AppSettings;
import com.qihoo.gaia.db.SkinDBHelper;
import com.qihoo.gaia.json.HomeBgConf;
import com.qihoo.haosou.msearchpublic.util.AssetFileReader;
import com.qihoo.haosou.msearchpublic.util.DeviceUtils;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

import java.util.ArrayList;

public class HomeBgManager {

	private HomeBgConf homeBgConf;
	/**
	 * Public and not final, and created lazily with no locking; only getInstance creates it.
	 */
	public static HomeBgManager instance = null;

	public static HomeBgManager getInstance(){
		if(instance == null){
			instance = new HomeBgManager();
		}
		return instance;
	}
	private HomeBgManager(){

		AssetFileReader fileReader = new AssetFileReader(QihooApplication.getInstance());
		String home_bg_String = fileReader.readFile("home_bg.json");
		//保存的版本号小于当前应用版本时,把两份配置里面的所有皮肤，添加到数据库
		if(AppSettings.getVersionCode() < DeviceUtils.getAppVersionCode()){
			String conf_string = fileReader.readAsset("conf/home_bg");
			if(!TextUtils.isEmpty(conf_string)){
				Gson gson = new Gson();
				try {
					homeBgConf = gson.fromJson(conf_string, new TypeToken<HomeBgConf>(){}.getType());
				} catch (Exception e) {
					LogUtil2.logException(e);
				}
			}
			// Used only in the upgrade branch, for merging; it is never stored in homeBgConf.
			HomeBgConf localConf = null;
			if(!TextUtils.isEmpty(home_bg_String)){
				Gson gson = new Gson();
				try {
					localConf = gson.fromJson(home_bg_String, new TypeToken<HomeBgConf>(){}.getType());
				} catch (Exception e) {
					LogUtil2.logException(e);
				}
			}
			// conf/home_bg skins come first and home_bg.json skins after, so for a repeated skin
			// the home_bg.json copy is written last.
			ArrayList<SkinBean> skins = new ArrayList<SkinBean>();
			if(homeBgConf != null && homeBgConf.getSkinlist() != null){
				skins.addAll(homeBgConf.getSkinlist());
			}

			if(localConf != null && localConf.getSkinlist()!=null){
				skins.addAll(localConf.getSkinlist());
			}

			for(int i = 0; i < skins.size(); ++i) {
				SkinDBHelper.getInstance(QihooApplication.getInstance()).creatOrUpdateSkin(skins.get(i));
			}
		}else{
			if(!TextUtils.isEmpty(home_bg_String)){
				Gson gson = new Gson();
				try {
					homeBgConf = gson.fromJson(home_bg_String, new TypeToken<HomeBgConf>() {}.getType());
				} catch (Exception e) {
					LogUtil2.logException(e);
				}
			}else{
				String conf_string = fileReader.readAsset("conf/home_bg");
				if(!TextUtils.isEmpty(conf_string)){
					Gson gson = new Gson();
					try {
						homeBgConf = gson.fromJson(conf_string, new TypeToken<HomeBgConf>(){}.getType());
					} catch (Exception e) {
						LogUtil2.logException(e);
					}
				}
			}
			// Also runs when the config already came from conf/home_bg, in which case the same
			// asset is parsed again.
			if(homeBgConf != null && homeBgConf.getSkinlist() == null){
				String conf_string = fileReader.readAsset("conf/home_bg");
				if(!TextUtils.isEmpty(conf_string)){
					Gson gson = new Gson();
					try {
						homeBgConf = gson.fromJson(conf_string, new TypeToken<HomeBgConf>(){}.getType());
					} catch (Exception e) {
						LogUtil2.logException(e);
					}
				}
			}
			if(homeBgConf != null && homeBgConf.getSkinlist() != null && homeBgConf.getSkinlist().size() > 0){
				for(int i = 0; i < homeBgConf.getSkinlist().size(); ++i) {
					SkinDBHelper.getInstance(QihooApplication.getInstance()).creatOrUpdateSkin(homeBgConf.getSkinlist().get(i));
				}
			}

		}

	}

	/**
	 * Makes sure the skins are loaded; the first getInstance loads them.
	 */
	public void load(){
	}

	public HomeBgConf getHomeBgConf(){
		// Null when neither source gave a config that parsed.
		return homeBgConf;
	}

}
