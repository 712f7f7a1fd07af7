/*
 * Lets feature objects plug handlers into a web view's client, chrome client, action, UI-event and
 * interceptor callbacks, and dispatches those callbacks to the features by reflection. Each
 * feature registers an extension object through a setter, which records that object's declared
 * methods in a map keyed by name and argument count. A static raise call walks a list of features
 * in order. For each one it finds the method map and extension object by field and getter name,
 * caches that pair on the feature and invokes the matching method. Optional static counters time
 * these calls per feature class and in total, and write the report to the log.
 */
package com.qihoo.gaia.browser.feature;

import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.qihoo.gaia.browser.extension.Extension_WebChromeClient;
import com.qihoo.gaia.browser.extension.Extension_WebViewAction;
import com.qihoo.gaia.browser.extension.Extension_WebViewBaseUIEvent;
import com.qihoo.gaia.browser.extension.Extension_WebViewClient;
import com.qihoo.gaia.browser.extension.Extension_WebViewInterceptor;
import com.qihoo.gaia.browser.foundation.WebViewEx;
import com.qihoo.gaia.browser.foundation.WebViewController;
import com.qihoo.gaia.browser.ui.WebViewBaseUI;
import com.qihoo.gaia.intent.BaseJsInterface;
import com.qihoo.haosou.msearchpublic.util.Assert;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Base for features: subclasses override init, unInit and onReceiveEvent as needed and call the
 * setters to register extension objects before events are raised.
 */
public class FeatureBase extends BaseJsInterface {

    /**
     * Bit flags for enablePerformanceTrace that can be combined, so 3 turns on both per-feature
     * and total timing.
     */
    public static final int ENABLE_FEATURE_PERFORMANCE_TRACE = 1;
    public static final int ENABLE_TOTAL_PERFORMANCE_TRACE = 2;

    private WebViewController webViewController;

    /**
     * Marker pair stored in cachedReceiver after a lookup finds no usable map and receiver, so
     * later raises skip the reflection search for that getter.
     */
    private static final Map<String, Method> nilMethodObj = new HashMap<String, Method>();
    private static final Object nilReceiverObj = new Object();

    /**
     * Per-kind tables from "name:argc" to the extension's declared Method. Raise calls find them
     * by these exact field names through reflection, so renaming a field silently stops dispatch
     * for that kind.
     */
    private Map<String, Method> webChromeClientMethodMap = new HashMap<String, Method>();
    private Map<String, Method> webViewClientMethodMap = new HashMap<String, Method>();
    private Map<String, Method> webViewActionMethodMap = new HashMap<String, Method>();
    private Map<String, Method> webViewBaseUIEventMethodMap = new HashMap<String, Method>();
    private Map<String, Method> webViewInterceptorMethodMap = new HashMap<String, Method>();

    /**
     * Per-instance cache from (runtime class, getter name) to the method map and extension object
     * found for it, or to the marker pair after a miss.
     */
    private ConcurrentHashMap<Pair<Class, String>, Pair<Map<String, Method>, Object>> cachedReceiver = new ConcurrentHashMap<Pair<Class, String>, Pair<Map<String, Method>, Object>>();

    /**
     * Bit set built from the ENABLE_* flags; zero turns all timing off.
     */
    private static int enablePerformanceTrace = 0;
    /**
     * Shared by every instance: for each feature class, the total milliseconds spent in each
     * extension method name.
     */
    private static PerformanceTraceData performanceTraceData = new PerformanceTraceData();

    /**
     * Maps each feature class to its method timings and renders them as a report sorted by
     * duration, longest first.
     */
    private static class PerformanceTraceData extends ConcurrentHashMap<Class<? extends FeatureBase>, ConcurrentHashMap<String, Long>> {
        private String shortenClassName(String className) {
            if (className == null) {
                return "";
            }
            // replace removes the package prefixes wherever they appear, not only at the start of
            // the name.
            className = className.replace("com.qihoo.gaia.", "");
            className = className.replace("browser.", "");
            className = className.replace("feature.", "");

            // Collapses a name made of two equal halves around one middle character: "Foo$Foo" has
            // length 7, the halves "Foo" and "Foo" skip index 3, so it becomes "Foo".
            if (className.length() > 0 && className.length() % 2 == 1) {
                String part1 = className.substring(0, className.length() / 2);
                String part2 = className.substring(className.length() / 2 + 1);

                if (!TextUtils.isEmpty(part1) && !TextUtils.isEmpty(part2) && part1.equals(part2)) {
                    className = part1;
                }
            }
            return className;
        }

        @Override
        public String toString() {
            // Keys are durations compared in reverse, so iterating the values yields the longest
            // call first.
            Map<Long, String> sortedMap = new TreeMap<Long, String>(new Comparator<Long>() {
                @Override
                public int compare(Long lhs, Long rhs) {
                    return rhs.compareTo(lhs); //降序
                }
            });

            Set<Class<? extends FeatureBase>> classes = this.keySet();

            for (Class<? extends FeatureBase> cls : classes) {
                ConcurrentHashMap<String, Long> methodDuration = this.get(cls);
                Set<String> methods = methodDuration.keySet();

                for (String methodName : methods) {
                    Long duration = methodDuration.get(methodName);
                    sortedMap.put(duration, shortenClassName(cls.getName()) + ":" + methodName + ": " + duration + "ms" + "\n");
                }
            }

            StringBuilder sb = new StringBuilder();
            sb.append("->\n");

            for (String detail : sortedMap.values()) {
                sb.append(detail);
            }

            // The total is kept in nanoseconds and shown in milliseconds; the line is left out
            // while nothing has been summed.
            if (featureTotalDuration != 0) {
                sb.append("Σ=").append(TimeUnit.NANOSECONDS.toMillis(featureTotalDuration)).append("ms\n");
            }

            return sb.toString();
        }
    }

    /**
     * Nanoseconds summed across raise calls while ENABLE_TOTAL_PERFORMANCE_TRACE is set; cleared
     * by resetPerformanceData.
     */
    private static long featureTotalDuration = 0;


    /**
     * Replaces the whole flag set. Passing 0 stops timing but keeps collected data until
     * resetPerformanceData.
     */
    public static void enablePerformanceTrace(int flag) {
        enablePerformanceTrace = flag;
    }

    public static void resetPerformanceData() {
        performanceTraceData.clear();
        featureTotalDuration = 0;
    }

    /**
     * Writes the report under tag FeaturePerfLog whenever any trace bit is set.
     */
    public static void logPerformanceTrace() {
        if (enablePerformanceTrace != 0) {
            Log.i("FeaturePerfLog", performanceTraceData.toString());
        }
    }


    /**
     * Lifecycle hooks with empty bodies, for subclasses to override.
     */
    public void init() {

    }


    public void unInit() {

    }

    public void setWebViewController(WebViewController ctrl) {
        webViewController = ctrl;
    }

    public WebViewController getWebViewController() {
        return webViewController;
    }

    /**
     * Any failure, such as a missing controller, is swallowed and yields null.
     */
    public WebViewBaseUI getWebViewBaseUI() {
        WebViewBaseUI webViewBaseUI = null;
        try {
            webViewBaseUI = getWebViewController().getWebViewUI();
        } catch (Throwable e) {
        }
        return webViewBaseUI;
    }

    /**
     * Yields null when the UI or its web view is unavailable, because getWebViewBaseUI may itself
     * return null.
     */
    public WebViewEx getWebView() {
        WebViewEx webView = null;
        try {
            webView = getWebViewBaseUI().getWebView();
        } catch (Throwable e) {
        }
        return webView;
    }


    /**
     * Default handler returns null for every event.
     */
    public Object onReceiveEvent(String funcName, Object... params) {
        return null;
    }


    private Extension_WebChromeClient extensionWebChromeClient;
    private Extension_WebViewClient extensionWebViewClient;
    private Extension_WebViewAction extensionWebViewAction;
    private Extension_WebViewBaseUIEvent extensionWebViewBaseUIEvent;
    private Extension_WebViewInterceptor extensionWebViewInterceptor;


    /**
     * Lookup key: "onPageStarted" with 3 arguments gives "onPageStarted:3". Parameter types are
     * not part of the key.
     */
    private String getMethodIdentify(String name, int argc) {
        return name + ":" + argc;
    }


    /**
     * Fills the map once from the extension's runtime class. A non-empty map returns at once, so a
     * later setter call with another object keeps the first object's table. Only methods declared
     * by that class itself are listed, not inherited ones. A null extension throws inside the try
     * and leaves the map empty.
     */
    private void enumExtensionMethod(Object extension, Map<String, Method> extensionMethodMap) {
        if (extensionMethodMap.size() != 0) {
            return;
        }

        try {
            Method[] methods = extension.getClass().getDeclaredMethods();

            for (Method m : methods) {
                Class<?>[] params = m.getParameterTypes();
                String identify = getMethodIdentify(m.getName(), params.length);
                m.setAccessible(true);

                // Two methods with the same name and argument count would share one key. The
                // assertion flags this; if it returns, the later method replaces the earlier one.
                if (extensionMethodMap.get(identify) != null) {
                    Assert.assertTrue(false); //不能存在Overload
                }

                extensionMethodMap.put(identify, m);
            }
        } catch (Throwable e) {

        }
    }

    /**
     * Invokes the method matching funcName and the argument count on the receiver and returns its
     * result. Returns null when nothing matches, when the receiver is null or when the call
     * throws.
     */
    private Object callExtensionMethod(Map<String, Method> extensionMethodMap, Object receiver, String funcName, Object... params) {
        String identify = getMethodIdentify(funcName, params.length);

        Method inter = extensionMethodMap.get(identify);

        if (inter != null && receiver != null) {
            try {
                // Per-feature timing uses wall-clock milliseconds, so calls shorter than 1 ms are
                // not recorded.
                if ((enablePerformanceTrace & ENABLE_FEATURE_PERFORMANCE_TRACE) != 0) { //打开性能测试
                    long timestamp = System.currentTimeMillis();
                    Object result = inter.invoke(receiver, params);
                    long duration = System.currentTimeMillis() - timestamp;

                    if (duration > 0) {
                        // Finds the feature that owns the extension object by climbing enclosing
                        // classes until one directly extends FeatureBase. An anonymous handler
                        // Feature_Foo$1 has another superclass, so the walk moves to Feature_Foo,
                        // whose superclass is FeatureBase, and the time is filed there. If no such
                        // class is found, the time is dropped.
                        Class<? extends FeatureBase> clazz = (Class<? extends FeatureBase>) receiver.getClass();

                        while (clazz != null) {
                            Class<? extends FeatureBase> parentClazz = (Class<? extends FeatureBase>) clazz.getSuperclass();

                            if (parentClazz != null && parentClazz.equals(FeatureBase.class)) {
                                break;
                            }

                            clazz = (Class<? extends FeatureBase>) clazz.getEnclosingClass();
                        }


                        if (clazz != null) {
                            ConcurrentHashMap<String, Long> timeMap = performanceTraceData.get(clazz);
                            // A new per-class map is stored by the put below, together with the
                            // updated sum.
                            if (timeMap == null) {
                                timeMap = new ConcurrentHashMap<String, Long>();
                            }

                            Long oldDuration = timeMap.get(funcName);
                            if (oldDuration == null) {
                                oldDuration = 0l;
                            }

                            timeMap.put(funcName, duration + oldDuration);
                            performanceTraceData.put(clazz, timeMap);
                        }

                    }
                    return result;
                } else { //没有打开性能测试
                    return inter.invoke(receiver, params);
                }
            } catch (InvocationTargetException e) {
                // An AssertionError thrown by the handler is rethrown from a task posted to the
                // web view, so it surfaces later on the UI thread rather than here. Other handler
                // exceptions are only printed, and nothing is printed while no web view exists. In
                // every case the call returns null.
                if (e != null && e.getTargetException() != null && getWebView() != null) {
                    if (e.getTargetException().getClass().equals(AssertionError.class)) {
                        getWebView().post(new Runnable() {
                            @Override
                            public void run() {
                                throw (AssertionError) e.getTargetException();
                            }
                        });
                    } else {
                        e.getTargetException().printStackTrace();
                    }
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * Returns this feature's method map and extension object for a getter only if that map handles
     * funcName with this argument count; otherwise returns null. The result of the first lookup,
     * hit or miss, is kept for this instance's lifetime. The setter must therefore run before the
     * first raise of that kind: a null extension at that point caches the marker, and the feature
     * is skipped from then on.
     */
    private Pair<Map<String, Method>, Object> getReceiverAndMethodMap(String extensionMethodMapName, String extensionMethodGetterName, String funcName, Object... params) {
        Pair<Class, String> cacheIndex = new Pair<Class, String>(getClass(), extensionMethodGetterName);
        Pair<Map<String, Method>, Object> cachedObj = cachedReceiver.get(cacheIndex);
        if (cachedObj == null) { //缓存不存在
            Class clazz = getClass();
            Field f = null;
            Method m = null;

            // The field and the getter must be declared in the same class, normally FeatureBase.
            // The getter is invoked virtually, so subclass overrides are used. If both are found
            // but the map or extension is null, the loop exits and the marker is cached below.
            while ((f == null || m == null) && clazz != null) {
                try {
                    f = clazz.getDeclaredField(extensionMethodMapName);
                    m = clazz.getDeclaredMethod(extensionMethodGetterName, (Class<?>[]) null);

                    f.setAccessible(true);
                    m.setAccessible(true);

                    Map<String, Method> methodMap = (Map<String, Method>) f.get(this);
                    Object receiver = m.invoke(this, (Object[]) null);

                    if (methodMap != null && receiver != null) {
                        cachedObj = new Pair<Map<String, Method>, Object>(methodMap, receiver);
                        cachedReceiver.put(cacheIndex, cachedObj);
                        break;
                    }
                } catch (NoSuchFieldException e) {

                } catch (NoSuchMethodException e) {

                } catch (InvocationTargetException e) {

                } catch (IllegalAccessException e) {

                }
                clazz = clazz.getSuperclass();
            }
        }

        // Map equality compares contents, so a found pair with an empty method map is treated like
        // the marker; no method could match in it anyway.
        if (cachedObj != null && !nilMethodObj.equals(cachedObj.first) && !nilReceiverObj.equals(cachedObj.second)) { //缓存存在
            if (cachedObj.first.get(getMethodIdentify(funcName, params.length)) != null) { //判断该receiver能否处理该函数调用
                return cachedObj;
            }
        } else {
            if (cachedObj == null) {
                cachedReceiver.put(cacheIndex, new Pair(nilMethodObj, nilReceiverObj));
            }
        }
        return null;
    }


    /**
     * Calls funcName on each feature in list order that handles it, ignoring results. A null list
     * or element trips an assertion and is skipped.
     */
    private static void raiseExtension(List<FeatureBase> receiverStack, String extensionMethodFieldName, String extensionReceiverGetter, String funcName, Object... params) {

        if (receiverStack == null) {
            Assert.assertTrue(false);
            return;
        }

        // The time is added in finally, so exceptions are still counted.
        long timestamp = System.nanoTime();

        try {
            for (FeatureBase receiver : receiverStack) {
                if (receiver == null) {
                    Assert.assertTrue(false);
                    continue;
                }

                Pair<Map<String, Method>, Object> receiverAndMethodMap = receiver.getReceiverAndMethodMap(extensionMethodFieldName, extensionReceiverGetter, funcName, params);

                if (receiverAndMethodMap != null) {
                    // Argument types are not checked before invoke. A mismatch makes invoke throw
                    // IllegalArgumentException, which callExtensionMethod does not catch, so it
                    // leaves this loop.
                    receiver.callExtensionMethod(receiverAndMethodMap.first, receiverAndMethodMap.second, funcName, params);
                }
            }
        } finally {
            if ((enablePerformanceTrace & ENABLE_TOTAL_PERFORMANCE_TRACE) != 0) {
                featureTotalDuration += (System.nanoTime() - timestamp);
            }
        }
    }

    /**
     * Same walk, but the first feature whose handler returns true ends it and true is returned. A
     * null or false result lets the next feature run; false means no feature claimed the event.
     */
    private static boolean raiseExtensionWithBooleanResult(List<FeatureBase> receiverStack, String extensionMethodFieldName, String extensionReceiverGetter, String funcName, Object... params) {
        if (receiverStack == null) {
            Assert.assertTrue(false);
            return false;
        }

        // Early returns also pass through finally, so the time spent up to the claiming feature is
        // still summed.
        long timestamp = System.nanoTime();

        try {
            for (FeatureBase receiver : receiverStack) {
                if (receiver == null) {
                    Assert.assertTrue(false);
                    continue;
                }

                Pair<Map<String, Method>, Object> receiverAndMethodMap = receiver.getReceiverAndMethodMap(extensionMethodFieldName, extensionReceiverGetter, funcName, params);

                if (receiverAndMethodMap != null) {
                    Boolean result = (Boolean) receiver.callExtensionMethod(receiverAndMethodMap.first, receiverAndMethodMap.second, funcName, params);

                    if (result != null && result) { //终断其他Feature的处理
                        return true;
                    }
                }
            }
        } finally {
            if ((enablePerformanceTrace & ENABLE_TOTAL_PERFORMANCE_TRACE) != 0) {
                featureTotalDuration += (System.nanoTime() - timestamp);
            }
        }
        return false;
    }

    /**
     * Returns the first non-null handler result in list order. Features later in the list are not
     * called once one answers, and null means none did.
     */
    private static Object raiseExtensionWithObjectResult(List<FeatureBase> receiverStack, String extensionMethodFieldName, String extensionReceiverGetter, String funcName, Object... params) {
        if (receiverStack == null) {
            Assert.assertTrue(false);
            return null;
        }

        long timestamp = System.nanoTime();
        try {
            for (FeatureBase receiver : receiverStack) {
                if (receiver == null) {
                    Assert.assertTrue(false);
                    continue;
                }

                Pair<Map<String, Method>, Object> receiverAndMethodMap = receiver.getReceiverAndMethodMap(extensionMethodFieldName, extensionReceiverGetter, funcName, params);

                if (receiverAndMethodMap != null) {
                    Object result = receiver.callExtensionMethod(receiverAndMethodMap.first, receiverAndMethodMap.second, funcName, params);
                    if (result != null) { //终断其他Feature的处理
                        return result;
                    }
                }
            }
        } finally {
            if ((enablePerformanceTrace & ENABLE_TOTAL_PERFORMANCE_TRACE) != 0) {
                featureTotalDuration += (System.nanoTime() - timestamp);
            }
        }
        return null;
    }


    /**
     * This getter's name is passed as a string to the raise calls below, so renaming it breaks
     * lookup for this kind.
     */
    public Extension_WebChromeClient getExtensionWebChromeClient() {
        return extensionWebChromeClient;
    }

    /**
     * Stores the handler and builds its method table. Must run before the first chrome-client
     * raise on this feature, or the cached miss hides it.
     */
    public void setExtensionWebChromeClient(Extension_WebChromeClient extensionClient) {
        extensionWebChromeClient = extensionClient;

        enumWebChromeClientMethod();
    }

    private void enumWebChromeClientMethod() {
        Extension_WebChromeClient extension = getExtensionWebChromeClient();

        enumExtensionMethod(extension, webChromeClientMethodMap);
    }


    /**
     * Dispatches a chrome-client callback to every feature in receiverStack that declares it.
     */
    public static void raiseWebChromeClientExtension(List<FeatureBase> receiverStack, String funcName, Object... params) {

        raiseExtension(receiverStack, "webChromeClientMethodMap", "getExtensionWebChromeClient", funcName, params);
    }

    /**
     * Stops at the first feature whose handler returns true.
     */
    public static boolean raiseWebChromeClientExtensionWithBooleanResult(List<FeatureBase> receiverStack, String funcName, Object... params) {

        return raiseExtensionWithBooleanResult(receiverStack, "webChromeClientMethodMap", "getExtensionWebChromeClient", funcName, params);
    }

    /**
     * Returns the first non-null handler result.
     */
    public static Object raiseWebChromeClientExtensionWithObjectResult(List<FeatureBase> receiverStack, String funcName, Object... params) {
        return raiseExtensionWithObjectResult(receiverStack, "webChromeClientMethodMap", "getExtensionWebChromeClient", funcName, params);
    }



    public Extension_WebViewClient getExtensionWebViewClient() {
        return extensionWebViewClient;
    }

    /**
     * Stores the handler and builds its table; same ordering rule as the chrome-client setter.
     */
    public void setExtensionWebViewClient(Extension_WebViewClient extensionClient) {
        extensionWebViewClient = extensionClient;

        enumWebViewClientMethod();
    }

    private void enumWebViewClientMethod() {
        Extension_WebViewClient extension = getExtensionWebViewClient();

        enumExtensionMethod(extension, webViewClientMethodMap);
    }


    /**
     * Dispatches a web-view-client callback to every feature that declares it.
     */
    public static void raiseWebViewClientExtension(List<FeatureBase> receiverStack, String funcName, Object... params) {
        raiseExtension(receiverStack, "webViewClientMethodMap", "getExtensionWebViewClient", funcName, params);
    }


    /**
     * name is the callback name, matched together with the argument count.
     */
    public static boolean raiseWebViewClientExtensionWithBooleanResult(List<FeatureBase> receiverStack, String name, Object... params) {
        return raiseExtensionWithBooleanResult(receiverStack, "webViewClientMethodMap", "getExtensionWebViewClient", name, params);
    }

    public static Object raiseWebViewClientExtensionWithObjectResult(List<FeatureBase> receiverStack, String funcName, Object... params) {
        return raiseExtensionWithObjectResult(receiverStack, "webViewClientMethodMap", "getExtensionWebViewClient", funcName, params);
    }







    public Extension_WebViewAction getExtensionWebViewAction() {
        return extensionWebViewAction;
    }

    /**
     * Stores the action handler and builds its table before any action raise reaches this feature.
     */
    public void setExtensionWebViewAction(Extension_WebViewAction extensionClient) {
        extensionWebViewAction = extensionClient;

        enumWebViewActionMethod();
    }

    private void enumWebViewActionMethod() {
        Extension_WebViewAction extension = getExtensionWebViewAction();

        enumExtensionMethod(extension, webViewActionMethodMap);
    }


    /**
     * Dispatches an action call to every feature that declares it.
     */
    public static void raiseWebViewActionExtension(List<FeatureBase> receiverStack, String funcName, Object... params) {
        raiseExtension(receiverStack, "webViewActionMethodMap", "getExtensionWebViewAction", funcName, params);
    }


    public static boolean raiseWebViewActionExtensionWithBooleanResult(List<FeatureBase> receiverStack, String name, Object... params) {
        return raiseExtensionWithBooleanResult(receiverStack, "webViewActionMethodMap", "getExtensionWebViewAction", name, params);
    }

    public static Object raiseWebViewActionExtensionWithObjectResult(List<FeatureBase> receiverStack, String funcName, Object... params) {
        return raiseExtensionWithObjectResult(receiverStack, "webViewActionMethodMap", "getExtensionWebViewAction", funcName, params);
    }





    public Extension_WebViewBaseUIEvent getExtensionWebViewBaseUIEvent() {
        return extensionWebViewBaseUIEvent;
    }

    /**
     * Stores the UI-event handler and builds its table before any UI-event raise reaches this
     * feature.
     */
    public void setExtensionWebViewBaseUIEvent(Extension_WebViewBaseUIEvent extensionClient) {
        extensionWebViewBaseUIEvent = extensionClient;

        enumWebViewBaseUIEventMethod();
    }

    private void enumWebViewBaseUIEventMethod() {
        Extension_WebViewBaseUIEvent extension = getExtensionWebViewBaseUIEvent();

        enumExtensionMethod(extension, webViewBaseUIEventMethodMap);
    }


    /**
     * Uses the UI-event map and getter, although the method name omits "Event".
     */
    public static void raiseWebViewBaseUIExtension(List<FeatureBase> receiverStack, String funcName, Object... params) {
        raiseExtension(receiverStack, "webViewBaseUIEventMethodMap", "getExtensionWebViewBaseUIEvent", funcName, params);
    }


    public static boolean raiseWebViewBaseUIExtensionWithBooleanResult(List<FeatureBase> receiverStack, String name, Object... params) {
        return raiseExtensionWithBooleanResult(receiverStack, "webViewBaseUIEventMethodMap", "getExtensionWebViewBaseUIEvent", name, params);
    }

    public static Object raiseWebViewBaseUIExtensionWithObjectResult(List<FeatureBase> receiverStack, String funcName, Object... params) {
        return raiseExtensionWithObjectResult(receiverStack, "webViewBaseUIEventMethodMap", "getExtensionWebViewBaseUIEvent", funcName, params);
    }




    public Extension_WebViewInterceptor getExtensionWebViewInterceptor() {
        return extensionWebViewInterceptor;
    }

    /**
     * Stores the interceptor and builds its table before any interceptor raise reaches this
     * feature.
     */
    public void setExtensionWebViewInterceptor(Extension_WebViewInterceptor extensionClient) {
        extensionWebViewInterceptor = extensionClient;

        enumWebViewInterceptorMethod();
    }

    private void enumWebViewInterceptorMethod() {
        Extension_WebViewInterceptor extension = getExtensionWebViewInterceptor();

        enumExtensionMethod(extension, webViewInterceptorMethodMap);
    }

    /**
     * Dispatches an interceptor call to every feature in order; the boolean and object variants
     * below stop at the first claim.
     */
    public static void raiseWebViewInterceptorExtension(List<FeatureBase> receiverStack, String funcName, Object... params) {
        raiseExtension(receiverStack, "webViewInterceptorMethodMap", "getExtensionWebViewInterceptor", funcName, params);
    }

    public static boolean raiseWebViewInterceptorExtensionWithBooleanResult(List<FeatureBase> receiverStack, String name, Object... params) {
        return raiseExtensionWithBooleanResult(receiverStack, "webViewInterceptorMethodMap", "getExtensionWebViewInterceptor", name, params);
    }

    public static Object raiseWebViewInterceptorExtensionWithObjectResult(List<FeatureBase> receiverStack, String funcName, Object... params) {
        return raiseExtensionWithObjectResult(receiverStack, "webViewInterceptorMethodMap", "getExtensionWebViewInterceptor", funcName, params);
    }


}
