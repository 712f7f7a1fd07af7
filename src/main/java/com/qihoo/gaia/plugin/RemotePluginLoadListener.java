/*
 * Handles PluginManager load callbacks for the plugins loaded through
 * MyPluginManager.loadDefaultPlugins. On success it runs PluginInitializer for the tag and, for
 * the novel plugin, copies the theme into multi-process preferences. On error it posts a toast
 * with a per-plugin label for three known tags, and the remaining callbacks only log.
 */
package com.qihoo.gaia.plugin;

import android.content.Context;
import android.widget.Toast;

import com.qihoo.gaia.QihooApplication;
import com.qihoo.gaia.R;
import com.qihoo.gaia.config.AppSettings;
import com.qihoo.haosou.msearchpublic.util.Log;
import com.qihoo.haosou.plugin.base.PluginInitializer;
import com.qihoo.plugin.IPluginLoadListener;
import com.qihoo.plugin.bean.Plugin;
import com.qihoo.plugin.core.PluginManager;

public class RemotePluginLoadListener implements IPluginLoadListener {
	protected Context context = null;

	public RemotePluginLoadListener(Context context) {
		this.context = context;
	}

	@Override
	public void onComplete(final String tag, Plugin plugin) {
		Log.debug("loadApkRemote::onComplete::tag=" + tag);
		PluginInitializer.onPluginLoaded(context, tag);
		if("qihoo_plugin_novel.apk".equals(tag)){
			// Written only when the theme id is 1; MODE_MULTI_PROCESS lets another process read
			// it. Any other theme id leaves the stored value unchanged.
			if(AppSettings.getThemeId() == 1){
				QihooApplication.getInstance().getSharedPreferences("reader_shelf_data", Context.MODE_MULTI_PROCESS).edit().putInt("haosou_theme", AppSettings.getThemeId()).commit();
			}
		}
	}

	public void onError(final String tag, int code) {
		// Uses PluginManager's application context rather than the stored one, and posts to the
		// main handler so the toast runs on the main looper whatever thread calls onError.
		final Context appContext = PluginManager.getInstance()
				.getApplicationContext();
		PluginManager.getMainHandler().post(new Runnable() {
			public void run() {
				// Each known tag fills the default error string with its own label; any other tag
				// gets no toast, only the log line below.
				if (tag.equals("qihoo_plugin_safebarcode.apk")) {
					Toast.makeText(
							appContext,
							appContext.getString(
									R.string.error_plugin_default, "二维码"),
							Toast.LENGTH_SHORT).show();
				}
				else if(tag.equals("qihoo_plugin_novel.apk")){
					Toast.makeText(
							appContext,
							appContext.getString(
									R.string.error_plugin_default, "小说"),
							Toast.LENGTH_SHORT).show();
				}
				else if(tag.equals("qihoo_plugin_MMapPlugin.apk")){
					Toast.makeText(
							appContext,
							appContext.getString(
									R.string.error_plugin_default, "地图导航"),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Runs right away, usually before the posted toast is shown.
		Log.debug("loadApkRemote::onError::tag=" + tag + ",code=" + code);
	}

	@Override
	public void onLoading(String tag, int pos) {
		Log.debug("loadApkRemote::onLoading::tag=" + tag + ",pos=" + pos);
	}

	@Override
	public void onStart(String tag) {
		Log.debug("loadApkRemote::onStart::tag=" + tag);
	}

	@Override
	public void onThrowException(String tag, Throwable throwable) {
		// A null message from the throwable is logged as the text "null"; the full stack trace
		// follows.
		Log.debug("loadApkRemote::onThrowException::tag=" + tag + ",thr="
				+ throwable.getMessage());
		throwable.printStackTrace();
	}

}
