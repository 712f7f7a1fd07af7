/*
 * Builds one injection rule from a fixed set of plugin scripts and adds it to a view's registered
 * config. Each constant carries either a literal script or a class name and static method name
 * whose return value would supply the script. injectPlugins collects the non-empty scripts into a
 * rule that fires on page finish and on progress for search-site URLs, then asks the manager to
 * reindex. The view must already be registered with JsInjectManager, since the rule is added to
 * the config found there.
 */
package com.qihoo.gaia.browser.feature.Feature_JsInject;

import android.text.TextUtils;
import android.webkit.WebView;

import com.qihoo.gaia.QihooApplication;
import com.qihoo.gaia.browser.foundation.WebViewEx;
import com.qihoo.haosou.jump.JsScripts;
import com.qihoo.haosou.jump.SdkCheck;
import com.qihoo.haosou.msearchpublic.util.LogUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 遵从原则：随页面加载完添加的js类的插件添加一条记录（js插件，即html中加载js文件的那类插件）：   <br/>
 * 函数名        |  标示符 |  Js脚本，若存在多条js语句，之间用分号分割否则出错不能执行  |  类名， 若有独立的类，在这里添加 |  静态方法，直接返回js脚本，对网址匹配性要在com.qihoo.gaia.browser.feature.Feature_JsInject.JsInjectUrlRules中相应加以描述
 */
public enum JsInjectPlugin {
    ValidToke("valiadToke",  JsScripts.getMseTokenScript(), null, null),
    NovelToke("novelToken",  JsScripts.getNovelTokenScript(QihooApplication.getInstance()), null, null),
    Location("locatoin", "javascript:navigator.geolocation.getCurrentPosition=function getPosition(success, failed, option){success({coords:{latitude:position.getLatitude(),longitude:position.getLongitude(),altitude:position.getAltitude(),accuracy:position.getAccuracy()}});}", null, null),
    /**
     * The script comes from getPluginScript while the enum is being initialised, so SdkCheck is
     * consulted once and the result stays fixed afterwards.
     */
    Bundle_Plugins("bundle_plugins", getPluginScript(), null, null);

    private String key;
    private String script;
    private String className;
    private String methodName;

    /**
     * 构造插件
     * @param k 键
     * @param sp js脚本
     * @param cn 相关类名
     * @param mn 相关静态方法名
     */
    private JsInjectPlugin(String k, String sp, String cn, String mn) {
        key = k;
        script = sp;
        className = cn;
        methodName = mn;
    }

    /**
     * 把当前已定义的所有插件塞入webView中
     */
    public static void injectPlugins(WebView webView) {
        if (webView == null || !(webView instanceof WebViewEx)) {
            return;
        }
        InjectRule rules = new InjectRule();
        rules.setTimings(InjectRule.TimingType.JI_TIMING_ON_PAGE_FINISHED,
                InjectRule.TimingType.JI_TIMING_ON_PROGRESS_CHANGED);
        rules.setUrlPatterns(JsInjectUrlRules.SEARCH_PATTERNS);
        List<String> Scripts = new ArrayList<String>();

        for (JsInjectPlugin jsInjectPlugin: values()) {
            // getClass on an enum constant never returns null, so only a null method name selects
            // this branch. All four constants pass null for it, so each one contributes its
            // literal script, and empty scripts are skipped.
            if (jsInjectPlugin.getClass() == null  || jsInjectPlugin.getMethodName() == null) {
                // just js script
                if (!TextUtils.isEmpty(jsInjectPlugin.script)) {
                    Scripts.add(jsInjectPlugin.script);
                }
            } else {
                try {
                    String cmd = jsInjectPlugin.getClassName();
                    // getMethod with no parameter types finds only a public no-argument method,
                    // and invoke(null) requires that method to be static; the result is cast to
                    // String.
                    Method method = Class.forName(cmd).getMethod(jsInjectPlugin.getMethodName());
                    if (method != null) {
                        String javascript = (String) method.invoke(null);
                        if (!TextUtils.isEmpty(javascript)) {
                            Scripts.add(javascript);
                        }
                    }
                } catch (NoSuchMethodException e) {
                    LogUtils.logException(e);
                } catch (InvocationTargetException e) {
                    LogUtils.logException(e);
                } catch (IllegalAccessException e) {
                    LogUtils.logException(e);
                } catch (ClassNotFoundException e) {
                    LogUtils.logException(e);
                }
            }
        }

        // A single rule holds every plugin script, so they are all injected together as one call,
        // in list order.
        rules.setScripts(Scripts.toArray(new String[Scripts.size()]));
        JsInjectConfig config = JsInjectManager.getInstance().getConfig(webView);
        config.addRule(rules);
        JsInjectManager.getInstance().refresh(config);
    }

    public static String getPluginScript() {
        String jsStr = "";
        // Returns an empty string unless SdkCheck reports enabled; injectPlugins drops empty
        // scripts, so in that case this plugin adds nothing.
        if (new SdkCheck().isEnabled()) {
            jsStr = "javascript:var openinapp_plugin_list={\"cn.renrira.reader\":{\"version_code\":110,\"version_name\":\"1.1.0\"}}";
        }
        return jsStr;
    }

    public String getMethodName() {
        return methodName;
    }

    public String getClassName() {
        return className;
    }
}
