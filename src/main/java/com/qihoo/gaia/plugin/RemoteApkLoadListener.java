/*
 * Plugin load listener that logs every load stage, shows an error toast for three known plugin
 * tags, and after a successful load saves the plugin version and, for the novel plugin, shares the
 * theme setting. Each callback receives a tag that the code compares with apk file names.
 */
package com.qihoo.gaia.plugin;

import android.content.Context;
import android.widget.Toast;

import com.qihoo.gaia.QihooApplication;
import com.qihoo.gaia.R;
import com.qihoo.gaia.config.AppSettings;
import com.qihoo.haosou.msearchpublic.util.Log;
import com.qihoo.haosou.plugin.base.PluginStartupStore;
import com.qihoo.plugin.IPluginLoadListener;
import com.qihoo.plugin.bean.Plugin;
import com.qihoo.plugin.core.PluginManager;

public class RemoteApkLoadListener implements IPluginLoadListener {

	protected Context context;

	public RemoteApkLoadListener(Context context) {
		this.context = context;
	}

	@Override
	public void onThrowException(String tag, Throwable thr) {
		Log.print("loadApkRemote::onThrowException::tag=" + tag + ",thr=" + thr.getMessage());
		thr.printStackTrace();
	}

	@Override
	public void onStart(String tag) {
		Log.print("loadApkRemote::onStart::tag=" + tag);
	}

	@Override
	public void onLoading(String tag, int pos) {
		Log.print("loadApkRemote::onLoading::tag=" + tag + ",pos=" + pos);
	}

	@Override
	public void onError(final String tag, final int code) {
		// The toast uses the plugin manager's application context and is posted to the main
		// handler, so it is shown from the main thread whichever thread reports the error.
		final Context toastContext = PluginManager.getInstance().getApplicationContext();
		PluginManager.getMainHandler().post(new Runnable() {
			
			@Override
			public void run() {
				// Any other tag gets no toast, only the log line below.
				if(tag.equals("qihoo_plugin_safebarcode.apk")){
					Toast.makeText(toastContext,toastContext.getString(R.string.error_plugin_default, "二维码"), Toast.LENGTH_SHORT).show();
				}else if(tag.equals("qihoo_plugin_novel.apk")){
					Toast.makeText(toastContext,toastContext.getString(R.string.error_plugin_default, "小说"), Toast.LENGTH_SHORT).show();
				}else if(tag.equals("qihoo_plugin_MMapPlugin.apk")){
					Toast.makeText(toastContext,toastContext.getString(R.string.error_plugin_default, "地图导航"), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		Log.print("loadApkRemote::onError::tag=" + tag + ",code=" + code);
	}

	@Override
	public void onComplete(String tag, Plugin plugin) {
		Log.print("loadApkRemote::onComplete::tag=" + tag);
		// 存储当前插件的版本号
		PluginStartupStore.saveVersionName(context, tag);
		//小说：设置主题
		if("qihoo_plugin_novel.apk".equals(tag)){
			// The value is written only when the theme id equals 1; it is stored under
			// haosou_theme in reader_shelf_data, opened in multi-process mode, and commit writes
			// it synchronously.
			if(AppSettings.getThemeId() == 1){//使用搜索设置的主题
				QihooApplication.getInstance().getSharedPreferences("reader_shelf_data", Context.MODE_MULTI_PROCESS).edit().putInt("haosou_theme", AppSettings.getThemeId()).commit();
			}
		}
	}

}
