/*
 * Two registries, one global and one per view, feed a bridge that works through prompt().
 * getInjectScript builds the script for a view's registered objects, and appendInjectScript writes
 * one stub for each JavascriptInterface method. handleJsPrompt parses the JSON a stub sends and
 * looks up the object, trying the view's own names first. It picks the annotated method with the
 * same name and argument count, converts each argument to its parameter type, and returns
 * String.valueOf the result as the prompt's value. The registries are guarded by this object's
 * lock, while reflection and the call itself run outside the lock.
 */
package com.qihoo.gaia.browser.feature.Feature_JsInterface;

import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.qihoo.haosou.msearchpublic.util.LogUtil2;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Java objects reached from page script through prompt(), for views without a working native
 * bridge. appendInjectScript writes the script that defines window[name]; each of its functions
 * sends "gaia_jsbridge:{obj,func,args}" through prompt, and handleJsPrompt calls the object's
 * JavascriptInterface method with that name and argument count and answers with its result.
 */
public class JsInterfaceManager {
    private static final String PROMPT_PREFIX = "gaia_jsbridge:";
    private static JsInterfaceManager sInstance;

    /**
     * Keyed by bridge name. Adding an object under a name that is already used replaces the
     * earlier object.
     */
    private final Map<String, Object> globalInterfaces = new HashMap<String, Object>();
    /**
     * Weak keys let a discarded WebView and its map of bridges be garbage-collected without a call
     * to remove.
     */
    private final Map<WebView, Map<String, Object>> viewInterfaces = new WeakHashMap<WebView, Map<String, Object>>();

    public static synchronized JsInterfaceManager getInstance() {
        if (sInstance == null) {
            sInstance = new JsInterfaceManager();
        }
        return sInstance;
    }

    /**
     * Available to every view; the page gets it through the script of appendInjectScript.
     */
    public synchronized void addJavascriptInterface(String name, Object object) {
        globalInterfaces.put(name, object);
    }

    /**
     * Available to this view; Feature_JsInterface injects its script when a page finishes.
     */
    public synchronized void addJavascriptInterface(WebView view, Object object, String name) {
        // The inner map is created on a view's first add, so views without bridges keep no entry.
        Map<String, Object> map = viewInterfaces.get(view);
        if (map == null) {
            map = new HashMap<String, Object>();
            viewInterfaces.put(view, map);
        }
        map.put(name, object);
    }

    public synchronized void removeJavascriptInterface(WebView view, String name) {
        // Removing never touches the global map. A global object with the same name becomes
        // visible to that view again, because lookup falls back to it.
        Map<String, Object> map = viewInterfaces.get(view);
        if (map != null) {
            map.remove(name);
        }
    }

    /**
     * The script defining the bridges added to this view, or "" when it has none.
     */
    public synchronized String getInjectScript(WebView view) {
        StringBuilder sb = new StringBuilder();
        // Only the view's own bridges are written here; global bridges are not part of this
        // script.
        Map<String, Object> map = viewInterfaces.get(view);
        if (map != null) {
            for (Map.Entry<String, Object> e : map.entrySet()) {
                appendInjectScript(e.getKey(), e.getValue(), sb);
            }
        }
        return sb.toString();
    }

    public void appendInjectScript(String name, Object object, StringBuilder sb) {
        // The name goes inside single quotes exactly as given, so it must not contain quotes or
        // other characters that would break the script.
        sb.append("window['").append(name).append("']={");
        boolean first = true;
        // getMethods includes inherited public methods, so annotated methods of a superclass are
        // exposed too. For example, name demo with one method ping writes
        // window['demo']={ping:function(){return
        // prompt('gaia_jsbridge:'+JSON.stringify({obj:'demo',func:'ping',args:Array.prototype.slice.call(arguments)}));}};
        for (Method m : object.getClass().getMethods()) {
            if (!m.isAnnotationPresent(JavascriptInterface.class)) {
                continue;
            }
            // Overloaded methods each write a key with the same name, and the last one wins in the
            // object literal. This does no harm, because every stub sends the same call and the
            // Java side chooses the method by argument count.
            if (!first) {
                sb.append(',');
            }
            first = false;
            sb.append(m.getName()).append(":function(){return prompt('").append(PROMPT_PREFIX)
                    .append("'+JSON.stringify({obj:'").append(name).append("',func:'").append(m.getName())
                    .append("',args:Array.prototype.slice.call(arguments)}));}");
        }
        // An object with no annotated methods still gets an empty object, so window[name] exists
        // in the page.
        sb.append("};");
    }

    /**
     * Returns false for prompts that are not bridge calls. A failed call answers null to the page.
     */
    public boolean handleJsPrompt(WebView view, String message, JsPromptResult result) {
        // Returning false leaves every other prompt text to normal handling.
        if (message == null || !message.startsWith(PROMPT_PREFIX)) {
            return false;
        }
        try {
            JSONObject call = new JSONObject(message.substring(PROMPT_PREFIX.length()));
            // getString throws when obj is missing, and the catch then cancels the prompt.
            String name = call.getString("obj");
            Object target;
            synchronized (this) {
                Map<String, Object> map = viewInterfaces.get(view);
                // A view's own bridge hides a global bridge that has the same name.
                target = (map != null && map.containsKey(name)) ? map.get(name) : globalInterfaces.get(name);
            }
            // A missing args array counts as zero arguments.
            JSONArray args = call.optJSONArray("args");
            if (args == null) {
                args = new JSONArray();
            }
            Method method = null;
            if (target != null) {
                for (Method m : target.getClass().getMethods()) {
                    // A method matches only on name, annotation and exact argument count. When two
                    // overloads take the same number of arguments, the first one getMethods
                    // returns is used, and that order is not specified.
                    if (m.getName().equals(call.getString("func")) && m.isAnnotationPresent(JavascriptInterface.class)
                            && m.getParameterTypes().length == args.length()) {
                        method = m;
                        break;
                    }
                }
            }
            if (method == null) {
                // An unknown object or method cancels the prompt, so prompt() returns null in the
                // page. Returning true keeps the WebView from showing a dialog.
                result.cancel();
                return true;
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] params = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                params[i] = convert(args, i, types[i]);
            }
            Object ret = method.invoke(target, params);
            // Any non-null result becomes text through String.valueOf, so returning int 5 gives
            // the page the string "5".
            result.confirm(ret == null ? null : String.valueOf(ret));
        } catch (Exception e) {
            LogUtil2.logException(e);
            result.cancel();
        }
        return true;
    }

    private static Object convert(JSONArray args, int i, Class<?> type) throws Exception {
        // A JSON null gives null for an object parameter. For a primitive parameter, which cannot
        // hold null, the value 0 is converted instead.
        if (args.isNull(i)) {
            return type.isPrimitive() ? convert(new JSONArray("[0]"), 0, type) : null;
        }
        if (type == int.class || type == Integer.class) {
            return args.getInt(i);
        } else if (type == long.class || type == Long.class) {
            return args.getLong(i);
        } else if (type == double.class || type == Double.class) {
            return args.getDouble(i);
        } else if (type == float.class || type == Float.class) {
            // Read as a double and narrowed, because JSONArray has no float getter.
            return (float) args.getDouble(i);
        } else if (type == boolean.class || type == Boolean.class) {
            return args.getBoolean(i);
        } else if (type == String.class) {
            // A value that is not a string becomes its JSON text, so the number 3 becomes "3" and
            // a nested object becomes its JSON string.
            return String.valueOf(args.get(i));
        }
        // Any other parameter type receives the raw JSON value, such as a JSONObject or JSONArray.
        // If that value does not fit the parameter, invoke throws IllegalArgumentException and the
        // call is cancelled.
        return args.get(i);
    }
}
