/*
 * Collects the installed packages and turns them into a javascript: snippet that declares
 * openinapp_packagename_list. getAppInfos scans the package manager and keeps the result in a
 * static cache. buildPackageListScript clears that cache to force a fresh scan, then writes each
 * package's version as JSON. refreshAsync runs that build on a new thread, stores the text in
 * packageListScript for JsScripts to read, and posts an event. Both static builders are
 * synchronized on the class, so a scan and a rebuild never interleave.
 */
package com.qihoo.haosou.jump;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.qihoo.haosou._public.e.EventModels;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppPackageCache {

    /**
     * An empty list counts as missing, so getAppInfos rescans.
     */
    private static ArrayList<AppInfo> cachedApps;

    /**
     * Holds the last script built by refreshAsync and stays empty until the first build finishes.
     */
    static String packageListScript = "";

    /**
     * Returns the cached list itself when it is filled; otherwise scans all apps (type 0, sorted
     * by label) and skips this app's own package. A package whose PackageInfo lookup fails is
     * still listed, with versionCode 0 and a null versionName. If the scan throws, this returns
     * null and leaves the cache untouched.
     */
    public static synchronized ArrayList<AppInfo> getAppInfos(Context context) {
        ArrayList<AppInfo> result = null;
        if (cachedApps != null && cachedApps.size() > 0) {
            result = cachedApps;
        } else {
            ArrayList<AppInfo> infos = new ArrayList<AppInfo>();
            List<ApplicationInfo> applications = null;
            try {
                applications = queryApplications(context, 0);
            } catch (Exception e1) {
                LogUtil2.logException(e1);
            }
            if (applications != null) {
                PackageManager pm = context.getPackageManager();
                for (ApplicationInfo info : applications) {
                    String name = info.loadLabel(context.getPackageManager()).toString();
                    String pkg = info.packageName;
                    if (!pkg.equals(context.getPackageName())) {
                        AppInfo appInfo = new AppInfo();
                        appInfo.packageName = pkg;
                        appInfo.label = name;
                        try {
                            PackageInfo pi = pm.getPackageInfo(pkg, PackageManager.GET_UNINSTALLED_PACKAGES);
                            appInfo.versionCode = pi.versionCode;
                            appInfo.versionName = pi.versionName;
                        } catch (Exception e) {
                            LogUtil2.logException(e);
                        }
                        infos.add(appInfo);
                    }
                }

                // The cache gets its own copy, so the list returned from a fresh scan is not
                // shared with it.
                cachedApps = new ArrayList<AppInfo>();
                cachedApps.addAll(infos);

                result = infos;
            }
        }
        return result;
    }

    /**
     * Any Throwable in the background build is swallowed, so a failed build keeps the previous
     * script and posts no event.
     */
    public static void refreshAsync(final Context context) {
        new Thread() {
            @Override
            public void run() {
                try {
                    AppPackageCache.packageListScript = buildPackageListScript(context);
                    // The event is posted only after packageListScript is assigned, so its
                    // listeners read the new text.
                    QEventBus.getEventBus().post(new EventModels.NoResultEvent());
                } catch(Throwable e) {
                }
            }
        }.start();
    }

    public static synchronized String buildPackageListScript(Context context) {
        // Emptying the cache first makes getAppInfos rescan instead of returning the previous
        // list.
        if (cachedApps != null) {
            cachedApps.clear();
        } 
		String script = null;
        ArrayList<AppInfo> infos = getAppInfos(context);
        if (infos == null) return "";
        try {
			SharedPreferences loadPlugin = context.getSharedPreferences("loadplugin", Context.MODE_PRIVATE);
	        if (!loadPlugin.getBoolean("loadnovel", true)) {
				script = "javascript:var openinapp_packagename_list=";
	        } else {
				// Maps each package name to its versions, e.g.
				// {"com.example":{"version_code":12,"version_name":"1.2"}}; org.json drops a key
				// whose value is null, so a package without a versionName gets only version_code.
				JSONObject json = new JSONObject();
		        for (AppInfo info : infos) {
		            JSONObject item = new JSONObject();
		            item.put("version_code", info.versionCode);
		            item.put("version_name", info.versionName);
		            json.put(info.packageName, item);
		        }
	            SdkCheck sdkCheck = new SdkCheck();
	            boolean CHECK_READER = sdkCheck.isEnabled();
	            // On API 14 and above a fixed reader entry with string versions is added,
	            // replacing any scanned entry for that package.
	            if (CHECK_READER == true) {
	                JSONObject item = new JSONObject();
	                item.put("version_code", "110");
	                item.put("version_name", "1.1.0");
	                json.put("cn.renrira.reader", item);
	            }
				script = "javascript:var openinapp_packagename_list=" + json.toString();
	        }
        } catch (JSONException e) {
            e.printStackTrace();
			return "";
        }
        return script;
    }

    /**
     * Returns installed apps sorted by display label, filtered by type: 0 keeps all, 1 only
     * FLAG_SYSTEM apps, 2 non-system apps plus updated system apps, 3 apps flagged as on external
     * storage; any other type returns null.
     */
    public static List<ApplicationInfo> queryApplications(Context context, int type) {
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> infos = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        Collections.sort(infos, new ApplicationInfo.DisplayNameComparator(pm));
        List<ApplicationInfo> apps = new ArrayList<ApplicationInfo>();
        switch (type) {
            case 0:
                apps.clear();
                for (ApplicationInfo info : infos) {
                    apps.add(info);
                }
                break;
            case 1:
                apps.clear();
                for (ApplicationInfo info : infos) {
                    if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
                        apps.add(info);
                }
                break;
            case 2:
                apps.clear();
                for (ApplicationInfo info : infos) {
                    if ((info.flags & ApplicationInfo.FLAG_SYSTEM) <= 0)
                        apps.add(info);
                    else if ((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)
                        apps.add(info);
                }
                break;
            case 3:
                apps.clear();
                for (ApplicationInfo info : infos) {
                    if ((info.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0)
                        apps.add(info);
                }
                break;
            default:
                apps = null;
        }
        return apps;
    }
}
