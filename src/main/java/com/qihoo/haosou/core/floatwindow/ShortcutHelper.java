/*
 * Static helpers for launcher shortcuts, the soft keyboard, the status bar, keyword highlighting
 * and one shared loading dialog. Shortcut detection queries a launcher's favorites content
 * provider by exact title. It finds that provider's authority in several ways: by API level, by
 * the default home package, by scanning installed providers, or by their permission. addShortcut
 * runs these checks in turn and only broadcasts an install request when none finds a match. The
 * loading dialog is held in a static field, so each show call should be paired with
 * dismissLoading, which discards the instance.
 */
package com.qihoo.haosou.core.floatwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.qihoo.haosou._public.c.AppContext;
import com.qihoo.haosou.core.ResourceIds;
import com.qihoo.haosou.core.dialog.LoadingDialog;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ShortcutHelper {

    /**
     * Hides the soft keyboard using the window token of the Activity's focused view. A
     * non-Activity context or no focused view makes the cast or the getCurrentFocus() chain throw,
     * which is caught and logged, so nothing is hidden.
     */
    public static void hideKeyboard(Context context) {
        try {
            if (context != null) {
                InputMethodManager inputMgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMgr.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            LogUtil2.logException(e);
        }
    }


    //该方法适用于Launcher2的桌面
    public static boolean hasShortcut(Context cx , String title) {

        boolean result = false;
        String uriStr = "";
        //2.2?
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            uriStr = "content://com.android.launcher.settings/favorites?notify=true";
        } else {
            uriStr = "content://com.android.launcher2.settings/favorites?notify=true";
        }
        // The authority depends on the API level: before FROYO it is the older launcher settings
        // provider, from FROYO on the launcher2 one. A query failure here is not caught and
        // reaches the caller.
        Uri CONTENT_URI = Uri.parse(uriStr);
        final Cursor c = cx.getContentResolver().query(CONTENT_URI, null, "title=?", new String[]{title}, null);
        // Any matching row counts as present; the cursor is closed whether or not it matched.
        if (null != c && c.getCount() > 0) {
            result = true;
        }
        if (c != null) {
            c.close();
        }
        return result;

    }

    /**
     * Resolves the activity that handles the HOME intent and returns its package. It returns null
     * when the answer is the framework package "android", which is what answers when no default
     * home app is chosen. Any Exception or Error, for example a null ResolveInfo, also yields
     * null.
     */
    private static String getLauncherPackage(final Context context) {
        String launcherPackageName = null;
        try {
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(homeIntent, 0);
            if (resolveInfo.activityInfo != null && !resolveInfo.activityInfo.packageName.equals("android")) {
                launcherPackageName = resolveInfo.activityInfo.packageName;
            }
        } catch (Exception | Error e) {
        }
        return launcherPackageName;
    }

    /**
     * Looks for a favorites row titled name in two passes. The first uses the authority from
     * findLauncherAuthority, or from getLauncherAuthority when that finds none. If nothing
     * matched, the second uses whichever provider is guarded by the launcher READ_SETTINGS
     * permission. Exceptions are swallowed and leave found as it was.
     */
    public static boolean hasFavoriteShortcut(Context context, String name) {
        Cursor c = null;
        boolean found = false;
        try {
            ContentResolver cr = context.getContentResolver();
            String authority = findLauncherAuthority(context);
            if (authority == null) {
                authority = getLauncherAuthority(context);
            }
            String uri = "content://" + authority + "/favorites?notify=true";
            c = cr.query(Uri.parse(uri), new String[]{
                    "title"}, "title=?", new String[]{name}, null);

            if (c != null && c.getCount() > 0) {
                found = true;
            }
            if (!found) {
                // The first cursor is closed before c is reused, so the finally block only has to
                // release the second one.
                if (c != null) {
                    c.close();
                    c = null;
                }
                uri = "content://" +
                        findAuthorityByPermission(context, "com.android.launcher.permission.READ_SETTINGS") +
                        "/favorites?notify=true";
                c = cr.query(Uri.parse(uri), new String[]{
                        "title"}, "title=?", new String[]{name}, null);
                if ((c != null) && (c.getCount() > 0)) {
                    found = true;
                }
            }
        } catch (Exception e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return found;
    }


    /**
     * Scans the providers of installed packages in the order PackageManager returns them and
     * returns the first authority containing a launcher, launcher2 or launcher3 settings marker,
     * or null if none does. Example: x.launcher2.settings listed before y.launcher3.settings gives
     * x.launcher2.settings, since list order decides here, not launcher version.
     */
    public static String findLauncherAuthority(final Context context) {
        String result = null;
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_PROVIDERS);
        for (PackageInfo pack : packages) {
            ProviderInfo[] providers = pack.providers;
            if (providers != null) {
                for (ProviderInfo provider : providers) {
                    if (TextUtils.isEmpty(provider.authority)) {
                        continue;
                    }
                    if (provider.authority.contains(".launcher.settings")
                            || provider.authority.contains(".launcher2.settings")
                            || provider.authority.contains(".launcher3.settings")) {
                        result = provider.authority;
                        break;
                    }
                }
            }
            // The inner break only leaves the provider loop; this check ends the package loop as
            // well.
            if (result != null) {
                break;
            }
        }
        return result;
    }

    /**
     * Returns the authority of the first provider whose read or write permission equals the given
     * string. It returns null when permission is null or no provider matches.
     */
    private static String findAuthorityByPermission(Context context, String permission) {
        if (permission == null) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_PROVIDERS);
        if (packages != null) {
            for (PackageInfo pack : packages) {
                ProviderInfo[] providers = pack.providers;
                if (providers != null) {
                    for (ProviderInfo provider : providers) {
                        if (permission.equals(provider.readPermission)) {
                            return provider.authority;
                        } else if (permission.equals(provider.writePermission)) {
                            return provider.authority;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Ranks candidates instead of taking the first. It collects every launcher settings authority,
     * then prefers the first launcher3 one, then launcher2, then plain launcher. With none of
     * those, it falls back to the first authority anywhere ending in .settings. Example:
     * [a.launcher.settings, b.launcher2.settings, c.launcher3.settings] yields
     * c.launcher3.settings. With only a.launcher.settings it yields that one. With no launcher
     * provider but a d.settings provider it yields d.settings, and otherwise null.
     */
    public static String getLauncherAuthority(Context context) {
        String authority = null;
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_PROVIDERS);
        List<String> settingsAuthorities = new ArrayList<String>();
        for (PackageInfo pack : packages) {
            ProviderInfo[] providers = pack.providers;
            if (providers != null) {
                for (ProviderInfo provider : providers) {
                    if (TextUtils.isEmpty(provider.authority)) {
                        continue;
                    }
                    if (provider.authority.contains(".launcher.settings")
                            || provider.authority.contains(".launcher2.settings")
                            || provider.authority.contains(".launcher3.settings")) {
                        settingsAuthorities.add(provider.authority);
                    }
                }
            }
        }

        String launcher2Settings = null;
        String launcherSettings = null;
        String launcher3Settings = null;
        // The isEmpty guards keep only the first authority of each kind, and the else-if chain
        // puts each authority into at most one slot.
        for (String settingsAuthority : settingsAuthorities) {
            if (settingsAuthority.contains(".launcher3.settings") && TextUtils.isEmpty(launcher3Settings)) {
                launcher3Settings = settingsAuthority;
            } else if (settingsAuthority.contains(".launcher2.settings") && TextUtils.isEmpty(launcher2Settings)) {
                launcher2Settings = settingsAuthority;
            } else if (settingsAuthority.contains(".launcher.settings") && TextUtils.isEmpty(launcherSettings)) {
                launcherSettings = settingsAuthority;
            }
        }
        // launcher3Settings doubles as the result slot, so after this block it holds the best
        // candidate of any kind.
        if (TextUtils.isEmpty(launcher3Settings)) {
            if (!TextUtils.isEmpty(launcher2Settings)) {
                launcher3Settings = launcher2Settings;
            } else if (!TextUtils.isEmpty(launcherSettings)) {
                launcher3Settings = launcherSettings;
            }
        }
        if (TextUtils.isEmpty(launcher3Settings)) {
            for (PackageInfo pack : packages) {
                ProviderInfo[] providers = pack.providers;
                if (providers != null) {
                    for (ProviderInfo provider : providers) {
                        if (TextUtils.isEmpty(provider.authority)) {
                            continue;
                        }
                        // This fallback accepts any provider named like a settings store, whether
                        // or not it belongs to a launcher.
                        if (provider.authority.endsWith(".settings")) {
                            authority = provider.authority;
                            break;
                        }
                    }
                }
                if ((authority != null) && (!authority.isEmpty())) {
                    break;
                }
            }
        } else {
            authority = launcher3Settings;
        }
        return authority;
    }

    public static boolean hasShortcutViaPackage(Context cx, String title) {

        boolean result = false;
        String packageName = getLauncherPackage(cx);

        if (!TextUtils.isEmpty(packageName)) {
            // The authority is the default home package plus .settings; for example, package
            // p.launcher gives p.launcher.settings. The result is false when no default launcher
            // resolves or the query throws.
            String uriStr = "content://" + packageName + ".settings/favorites?notify=true";
            Uri CONTENT_URI = Uri.parse(uriStr);

            Cursor c = null;
            try {
                c = cx.getContentResolver().query(CONTENT_URI, null, "title=?", new String[]{title}, null);
                if (null != c && c.getCount() > 0) {
                    result = true;
                }
            } catch (Exception e) {
                result = false;
            } finally {
                if (c != null) {
                    c.close();
                }
            }

        }

        return result;
    }

    /**
     * Installs a shortcut that starts className unless one is already found. Two titles are
     * checked, shortcutName and then a fixed alternative title, and each is checked by
     * hasShortcut, hasShortcutViaPackage and hasFavoriteShortcut; the method returns at the first
     * hit. The install is only a broadcast, so whether a shortcut appears depends on the launcher.
     * duplicate=false asks the launcher not to add a second copy.
     */
    public static void addShortcut(String shortcutName, int shortcutIconID, Class<?> className) {

        boolean hasInstalled = ShortcutHelper.hasShortcut(AppContext.getContext(), shortcutName);
        if (hasInstalled) {
            return;
        }
        boolean existed = hasShortcutViaPackage(AppContext.getContext(), shortcutName);
        hasInstalled = (existed || hasFavoriteShortcut(AppContext.getContext(), shortcutName));
        if (hasInstalled) {
            return;
        }
        // A shortcut under this fixed alternative title also counts as already installed, so
        // nothing is added.
        hasInstalled = ShortcutHelper.hasShortcut(AppContext.getContext(), "好搜探索");
        if (hasInstalled) {
            return;
        }
        existed = hasShortcutViaPackage(AppContext.getContext(), "好搜探索");
        hasInstalled = (existed || hasFavoriteShortcut(AppContext.getContext(), "好搜探索"));
        if (hasInstalled) {
            return;
        }

        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
//      shortcutName是快捷方式的名称
        shortcut.putExtra("duplicate", false);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
        Parcelable icon = Intent.ShortcutIconResource.fromContext(AppContext.getContext(), shortcutIconID);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        // The launch intent is a MAIN/LAUNCHER intent aimed at className within this app.
        Intent intent = new Intent(AppContext.getContext(), className);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        AppContext.getContext().sendBroadcast(shortcut);
    }

    /**
     * Broadcasts an uninstall request for a shortcut with this name. The launch intent attached
     * targets a fixed activity component, and together the name and intent describe the shortcut
     * to remove.
     */
    public static void removeShortcut(String shortcutName) {
        Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");

        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
        //快捷方式的启动Intent
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.qihoo.haosou", "com.qihoo.haosou.activity.SplashActivity"));
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        AppContext.getContext().sendBroadcast(shortcut);

    }

    /**
     * Broadcasts one uninstall request per listed pair, where each pair is a shortcut title and
     * the URL it opened. The intent in each request is MAIN aimed at a fixed external browser
     * component, with that URL as data. The list holds one entry; add pairs to remove more.
     */
    public static void removeSearchShortcuts(Context context) {
        List<Pair<String, String>> shortcuts = new ArrayList<Pair<String, String>>();
        shortcuts.add(new Pair<String, String>("快速搜索", "http://m.haosou.com/?srcg=mse"));
        for (Pair<String, String> shortcut : shortcuts) {
            Intent removeShortcutIntent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
            removeShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcut.first);
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setComponent(new ComponentName("com.qihoo.browser", "com.qihoo.browser.BrowserActivity"));
            intent.setData(Uri.parse(shortcut.second));

            removeShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            context.sendBroadcast(removeShortcutIntent);
        }
    }

    /**
     * 将keyword部分高亮. 如果内容中已有部分不需要高亮, 如unveriｆied, 不适合高亮keyword为verif的部分
     *
     * @param keyword 关键字
     * @param color   色值
     */
    @SuppressLint("DefaultLocale")
    public static void highlightText(TextView txView, String keyword, int color) {
        String str = txView.getText().toString();
        if (!TextUtils.isEmpty(keyword) && !TextUtils.isEmpty(str)) {
            SpannableString spn = new SpannableString(str);
            // Matching ignores case by upper-casing both strings, and only the first occurrence is
            // highlighted. With no match the text is left as it was.
            int index = str.toUpperCase().indexOf(keyword.toUpperCase());
            // Upper-casing can change length, so the index from the upper-cased copy is checked
            // against the original. Example: in "straße" (length 6), keyword "e" is found at index
            // 6 of "STRASSE", and 6+1=7 exceeds 6, so no span is set.
            if ((index) >= 0 && (keyword.length() + index) <= spn.length()) {
                spn.setSpan(new ForegroundColorSpan(color), index, index + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                txView.setText(spn);
            }
        }
    }

    /**
     * The one dialog shared by all show calls; null means none exists. It is created with the
     * first context passed and reused by later calls, even with another context, until
     * dismissLoading clears it.
     */
    private static LoadingDialog loadingDialog = null;

    /**
     * Shows the shared dialog with the default loading string; a failure resolving the string is
     * logged.
     */
    public static void showLoading(Context context) {
        try {
            String tips = context.getResources().getString(ResourceIds.string.loading);
            showLoadingDialog(context, tips);
        } catch (Exception e) {
            LogUtil2.logException(e);
        }
    }

    public static void showLoading(Context context, int resourceId) {
        try {
            String tips = context.getResources().getString(resourceId);
            showLoadingDialog(context, tips);
        } catch (Exception e) {
            LogUtil2.logException(e);
        }
    }

    public static void showLoadingDialog(Context context, String text) {
        try {
            if (null == loadingDialog) {
                loadingDialog = new LoadingDialog(context);
            }
            loadingDialog.setTipsText(text);
            loadingDialog.showLoading();
        } catch (Exception e) {
            // Dropping the instance after a failure makes the next call build a new dialog.
            loadingDialog = null;
            e.printStackTrace();
        }
    }

    public static void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismissLoading();
            // Clearing the field makes the next show create a fresh dialog for the context it is
            // given.
            loadingDialog = null;
        }
    }

    /**
     * 收起通知栏
     */
    public static void collapseStatusBar(Context context) {
        // JELLY_BEAN is API 16. Up to it, the StatusBarManager method is collapse(); from API 17
        // on it is collapsePanels(). Both are called by reflection, and any failure, such as a
        // missing class or method or a denied call, is only printed.
        int currentApiVersion = Build.VERSION.SDK_INT;
        try {
            Object statusBarManager = context.getSystemService("statusbar");
            Class<?> statusBarManagerClass = Class.forName("android.app.StatusBarManager");
            if (statusBarManager != null) {
                if (currentApiVersion <= Build.VERSION_CODES.JELLY_BEAN) {
                    Method collapse = statusBarManagerClass.getMethod("collapse");
                    collapse.setAccessible(true);
                    collapse.invoke(statusBarManager);
                } else {
                    Method collapse = statusBarManagerClass.getMethod("collapsePanels");
                    collapse.setAccessible(true);
                    collapse.invoke(statusBarManager);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
