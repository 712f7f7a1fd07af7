/*
 * Owns one WebView through its WebViewBaseUI, plus a priority-ordered list of pluggable features.
 * Construction settles a process-wide debug mode, builds the UI, wires FeatureWebViewClient and
 * FeatureWebChromeClient with featureList, and inserts the JS-inject and JS-interface features.
 * Features are kept sorted by FeaturePriority, highest level first, with each class's level
 * recorded in featureLevels. Navigation and page queries wrap getWebView, log failures through
 * LogUtil2 and return defaults. destroy tears the view down and un-initializes the features.
 */
package com.qihoo.gaia.browser.foundation;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;

import com.qihoo.gaia.QihooApplication;
import com.qihoo.gaia.browser.feature.FeatureBase;
import com.qihoo.gaia.browser.feature.Feature_JsInject.Feature_JsInject;
import com.qihoo.gaia.browser.feature.Feature_JsInterface.Feature_JsInterface;
import com.qihoo.gaia.browser.ui.WebViewBaseUI;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;
import com.qihoo.haosou.msearchpublic.util.NetworkUtils;

import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 浏览器中每个WebView对应一个WebViewController，内部含有一个WebViewBaseUI
 */
public class WebViewController {
	/**
	 * Static, so it is shared by all controllers; once it leaves DEBUG_OFF, detectDebugMode does
	 * nothing for later instances.
	 */
	private static DebugMode debugMode = DebugMode.DEBUG_OFF;
	private WebViewBaseUI webViewUI;
	protected Context context;
	
	/**
	 * Copy-on-write, so loops over it, such as those here, see a stable snapshot while features
	 * are inserted or removed.
	 */
	List<FeatureBase> featureList = new CopyOnWriteArrayList<FeatureBase>();
	
	ConcurrentHashMap<Class<? extends FeatureBase>, FeaturePriority> featureLevels =
			new ConcurrentHashMap<Class<? extends FeatureBase>, FeaturePriority>();
	
	private FeatureBase jsInjectFeature;
	private FeatureBase jsInterfaceFeature;
	
	public WebViewController(Context con) {
		context = con;
		detectDebugMode();
		// Order matters: the UI must exist before the two JS features are inserted, because
		// insertFeature only calls init on a feature when webViewUI is set.
		initWebViewUI();
		
		setJsInjectEnabled(true);
		setJsInterfaceEnabled(true);
	}
	
	private void initWebViewUI(){
		LogUtil2.assertTrue(webViewUI == null);
		
		webViewUI = new WebViewBaseUI(context);
		
		// Without a WebView, setup stops here: no clients are set and no listed feature is bound
		// or initialized.
		if (webViewUI.getWebView() == null) {
			LogUtil2.assertTrue(false);
			return;
		}
		
		webViewUI.setFeatureList(featureList);
		webViewUI.setWebViewController(this);
		
		FeatureWebViewClient webviewClient = new FeatureWebViewClient(featureList);
		FeatureWebChromeClient webChromeClient = new FeatureWebChromeClient(featureList);
		
		webViewUI.getWebView().setWebChromeClient(webChromeClient);
		webViewUI.getWebView().setWebViewClient(webviewClient);
		
		// Binds and initializes features already in the list; features added later are initialized
		// by insertFeature.
		for (FeatureBase featureBase : featureList) {
			if (featureBase == null){
				LogUtil2.assertTrue(false);
				continue;
			}
			
			featureBase.setWebViewController(this);
			featureBase.init();
		}
	}
	
	private void detectDebugMode(){
		if (debugMode == DebugMode.DEBUG_ON ||
				debugMode == DebugMode.RELEASE_PACK ||
				debugMode == DebugMode.UNSUPPORT_OS) {
			return ;
		}
		
		if (NetworkUtils.isReleaseBuild(QihooApplication.getInstance().getApplicationContext())) {
			debugMode = DebugMode.RELEASE_PACK;
			return ;
		}
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			debugMode = DebugMode.UNSUPPORT_OS;
			return ;
		}
		
		try {
			// Set before the reflective call, so a failed call still counts as detected and is not
			// retried by later controllers.
			debugMode = DebugMode.DEBUG_ON;
			Method method = WebView.class.getDeclaredMethod("setWebContentsDebuggingEnabled", boolean.class);
			//静态方法，通过反射以WebView.class调用
			method.invoke(WebView.class, true);
		} catch (Throwable e) {
		}
	}

	public Context getContext(){
		return context;
	}
	
	public void setWebViewUI(WebViewBaseUI webViewUI){
		this.webViewUI = webViewUI;
	}
	
	public WebViewBaseUI getWebViewUI(){
		return webViewUI;
	}
	
	/**
	 * Called by WebViewBaseUI when it is attached to or detached from a window; hooks for
	 * subclasses.
	 */
	public void onAttached() {
	}
	
	public void onDetached() {
	}
	
	/**
	 * Lays the page out again, e.g. after its text zoom changed.
	 */
	public void refreshLayout() {
		if (webViewUI != null) {
			webViewUI.requestLayout();
		}
	}
	
	/**
	 * Returns null instead of throwing when webViewUI is null, as it is after destroy.
	 */
	public WebViewEx getWebView(){
		try {
			return getWebViewUI().getWebView();
		} catch (Throwable e) {
			return null;
		}
	}
	
	public void addFeature(FeatureBase feature){
		insertFeature(feature, FeaturePriority.normalLevel());
	}
	
	public void addFeature(FeatureBase feature, FeaturePriority.FeatureKey subordinatedFeature){
		// Places the new feature one level below the named one, so it sorts after it; a feature at
		// 256 gives 255. At level 0 there is no lower level, so both share 0. An unregistered key
		// falls back to the normal level.
		FeaturePriority pri = featureLevels.get(subordinatedFeature.featureClass);
		if (pri == null){
			LogUtil2.assertTrue(false);
			addFeature(feature);
		}else{
			int priLevel = pri.getLevel() - 1;
			if (FeaturePriority.isValidLevel(priLevel)){
				insertFeature(feature, new FeaturePriority(priLevel));
			}else{
				LogUtil2.assertTrue(false);
				insertFeature(feature, new FeaturePriority(pri.getLevel()));
			}
		}
	}
	
	public void insertFeature(FeatureBase feature, FeaturePriority pri){
		// One feature per class: a second instance of a listed class is ignored silently, and its
		// recorded priority is not changed.
		for (FeatureBase existFeature : featureList) {
			if (existFeature.getClass().equals(feature.getClass())) {
				return;
			}
		}
		
		featureLevels.put(feature.getClass(), pri);
		
		int idx = -1;
		FeatureComparator feComp = new FeatureComparator();
		// Walks from the front, skipping features with a strictly higher level, and inserts before
		// the first equal or lower one, or at the end. For levels [512, 256, 0], a new 256 lands
		// at index 1, ahead of the existing 256.
		for (FeatureBase existFeature : featureList) {
			if (feComp.compareFeatures(existFeature, feature) > 0){
				continue;
			}else{
				idx = featureList.indexOf(existFeature);
				break;
			}
		}
		
		if (idx == -1) {
			featureList.add(feature);
		}else{
			featureList.add(idx, feature);
		}
		
		feature.setWebViewController(this);
		if (webViewUI != null) {
			feature.init();
		}
	}
	
	private class FeatureComparator implements Comparator<FeatureBase>{
		public int compare(FeatureBase lhs, FeatureBase rhs) {
			return compareFeatures(lhs, rhs);
		}
		
		public int compareFeatures(FeatureBase lhs, FeatureBase rhs){
			FeaturePriority pri1 = featureLevels.get(lhs.getClass());
			FeaturePriority pri2 = featureLevels.get(rhs.getClass());
			
			if (pri1 == null || pri2 == null){
				return 0;
			}
			
			return pri1.getLevel() - pri2.getLevel();
		}
	}
	
	/**
	 * 优先级取值0~512，值越大在Feature列表中越靠前
	 */
	public static class FeaturePriority {
		
		public static class FeatureKey {
			private Class<? extends FeatureBase> featureClass;
			private FeatureKey(Class<? extends FeatureBase> feature) {
				featureClass = feature;
			}
			public static FeatureKey of(Class<? extends FeatureBase> feature) {
				return new FeatureKey(feature);
			}
		}
		
		private final int level;
		/**
		 * An out-of-range value is reported and replaced by 256, so an offset that overshoots,
		 * such as highLevel(200) giving 584, ends up at 256.
		 */
		private FeaturePriority(int val){
			if (isValidLevel(val)) {
				level = val;
			}else{
				LogUtil2.assertTrue(false);
				level = 256;
			}
		}

		
		public static FeaturePriority topLevel() {
			return topLevel(0);
		}
		
		public static FeaturePriority topLevel(int subordinate) {
			if (subordinate > 0) {
				LogUtil2.assertTrue(false);
				subordinate = 0;
			}
			
			return new FeaturePriority(512 + subordinate);
		}
		
		public static FeaturePriority highLevel() {
			return highLevel(0);
		}
		
		public static FeaturePriority highLevel(int subordinate) {
			return new FeaturePriority(384 + subordinate);
		}
		
		public static FeaturePriority normalLevel() {
			return normalLevel(0);
		}
		
		public static FeaturePriority normalLevel(int subordinate) {
			return new FeaturePriority(256 + subordinate);
		}
		
		public static FeaturePriority lowLevel(int subordinate) {
			return new FeaturePriority(128 + subordinate);
		}
		
		/**
		 * Resolves to level 0 through baseLevel(0). setJsInjectEnabled uses it, while lowLevel(-1)
		 * in setJsInterfaceEnabled gives 127, so the JS-interface feature sits ahead of JS-inject.
		 */
		public static FeaturePriority lowLevel() {
			return baseLevel(0);
		}
		
		public static FeaturePriority baseLevel(int subordinate) {
			if (subordinate < 0) {
				LogUtil2.assertTrue(false);
				subordinate = 0;
			}
			return new FeaturePriority(0 + subordinate);
		}
		
		public static FeatureKey keyOf(Class<? extends FeatureBase> feature) {
			return FeatureKey.of(feature);
		}
		
		public static boolean isValidLevel(int val) {
			return (val >= 0 && val <= 512);
		}
		
		public int getLevel() {
			return level;
		}
		
	}
	
	public void loadUrl(String url) {
		loadUrl(url, null);
	}
	
	public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
		if (TextUtils.isEmpty(url)) {
			LogUtil2.assertTrue(false);
			return;
		}
		
		// A null WebView, as after destroy, throws inside the try and is only logged; an empty
		// header map is treated like no headers.
		try {
			if (additionalHttpHeaders == null || additionalHttpHeaders.size() == 0) {
				getWebView().loadUrl(url);
			}else {
				getWebView().loadUrl(url, additionalHttpHeaders);
			}
		} catch (Throwable e) {
			LogUtil2.assertTrue(false, e.toString());
		}
	}
	
	public void reload() {
		try {
			getWebView().reload();
		} catch (Throwable e) {
			LogUtil2.assertTrue(false, e.toString());
		}
	}
	
	public void goBack() {
		try {
			getWebView().goBack();
		} catch (Throwable e) {
			LogUtil2.assertTrue(false, e.toString());
		}
	}
	
	public void goForward() {
		try {
			getWebView().goForward();
		} catch (Throwable e) {
			LogUtil2.assertTrue(false, e.toString());
		}
	}
	
	public boolean canGoBack() {
		boolean ret = false;
		if (getWebView() == null) {
			LogUtil2.assertTrue(false);
			return ret;
		}
		
		// Inspects a copy of the history so that an about:blank entry directly behind the current
		// page blocks going back; without a copy it defers to canGoBack. History [about:blank,
		// page] at index 1 returns false.
		WebBackForwardList backForwardList = getWebView().copyBackForwardList();
		if (backForwardList == null) {
			ret = getWebView().canGoBack();
			return ret;
		}
		
		int currentIdx = backForwardList.getCurrentIndex();
		if (currentIdx > 0) {
			WebHistoryItem lastItem = backForwardList.getItemAtIndex(currentIdx - 1);
			if (lastItem.getUrl().equals("about:blank")) {
				return ret;
			}
		}
		
		ret = getWebView().canGoBack();
		
		return ret;
	}
	
	public boolean canGoForward() {
		boolean ret = false;
		if (getWebView() == null) {
			LogUtil2.assertTrue(false);
			return ret;
		}
		
		ret = getWebView().canGoForward();
		
		return ret;
	}
	
	public void destroy(){
		if (getWebViewUI() != null && getWebView() != null) {
					// Features are notified while still attached. The view is destroyed before the
					// features are un-initialized and the UI reference is cleared; after that,
					// getWebView returns null.
					FeatureBase.raiseWebViewActionExtension(featureList, "preAction_destroy");
					stopLoading();
					clearHistory();
					getWebView().destroy();
					getWebViewUI().removeAllViews();
					setWebViewUI(null);
					removeAllFeatures();
					FeatureBase.raiseWebViewActionExtension(featureList, "postAction_destroy");
		} else {
			LogUtil2.assertTrue(false);
		}
	}
	
	public void clearHistory() {
		try {
			getWebView().clearHistory();
		} catch (Throwable e) {
			LogUtil2.assertTrue(false, e.toString());
		}
	}
	
	public void stopLoading() {
		try {
			getWebView().clearContent();
		} catch (Throwable e) {
			LogUtil2.assertTrue(false, e.toString());
		}
	}
	
	public String getUrl() {
		// The empty default is returned only when the call throws; a null URL from the WebView is
		// passed through.
		String v = "";
		try {
			v = getWebView().getUrl();
		} catch (Throwable e) {
			LogUtil2.assertTrue(false, e.toString());
		}
		
		return v;
	}
	
	public String getTitle() {
		String v = "";
		try {
			v = getWebView().getTitle();
		} catch (Throwable e) {
			LogUtil2.assertTrue(false, e.toString());
		}
		
		return v;
	}
	
	public String getReferer() {
		String v = "";
		try {
			v = getWebView().getReferer();
		} catch (Throwable e) {
			LogUtil2.assertTrue(false, e.toString());
		}
		
		return v;
	}
	
	public void setReferer(String referer) {
		try {
			getWebView().setReferer(referer);
		} catch (Throwable e) {
			LogUtil2.assertTrue(false, e.toString());
		}
		
	}
	
	public Bitmap getFavicon() {
		Bitmap bmp = null;
		try {
			bmp = getWebView().getFavicon();
		} catch (Exception e) {
			LogUtil2.assertTrue(false, e.toString());
		}
		return bmp;
	}
	
	public void pauseWebView(){
		try {
			// onPause and onResume are looked up reflectively on the runtime class; any failure,
			// including a null WebView, is ignored without logging.
			getWebView().getClass().getMethod("onPause").invoke(getWebView(), (Object[]) null);
		} catch (Throwable e) {
		}
	}
	
	public void resumeWebView(){
		try {
			getWebView().getClass().getMethod("onResume").invoke(getWebView(), (Object[]) null);
		} catch (Throwable e) {
		}
	}
	
	public void removeFeature(FeatureBase feature){
		if (featureList.indexOf(feature) == -1) {
			LogUtil2.assertTrue(false);
			return;
		}
		
		// Un-initialized while still bound to this controller, then detached. Its level is dropped
		// too, so a later insert must supply a new priority.
		feature.unInit();
		feature.setWebViewController(null);
		featureList.remove(feature);
		featureLevels.remove(feature.getClass());
	}
	
	public void removeAllFeatures(){
		for (FeatureBase feature : featureList) {
			feature.unInit();
			feature.setWebViewController(null);
		}
		featureList.clear();
		featureLevels.clear();
	}
	
	public Object dispatchEvent(Class<? extends FeatureBase> receiver, String action, Object... params){
		Object obj = null;
		for (FeatureBase feature : featureList) {
			// Exact class match only: a subclass of receiver gets nothing, and null comes back
			// when no feature matches.
			if (feature.getClass().equals(receiver)) {
				obj = feature.onReceiveEvent(action, params);
				break;
			}
		}
		return obj;
	}
	
	public void setJsInjectEnabled(boolean enable) {
		if (enable) {
			// The JS-inject instance is created once per controller and reused when re-enabled;
			// re-enabling while it is still listed does nothing in insertFeature.
			if(jsInjectFeature == null){
				jsInjectFeature = new Feature_JsInject(this);
			}
			insertFeature(jsInjectFeature, FeaturePriority.lowLevel());
		} else {
			removeFeature(jsInjectFeature);
		}
	}

	public void setJsInterfaceEnabled(boolean enable) {
		if (enable) {
			if (jsInterfaceFeature == null) {
				jsInterfaceFeature = Feature_JsInterface.getInstance();
			}
			insertFeature(jsInterfaceFeature, FeaturePriority.lowLevel(-1));
		} else {
			removeFeature(jsInterfaceFeature);
		}
	}

	private enum DebugMode {
		DEBUG_ON,DEBUG_OFF, RELEASE_PACK, UNSUPPORT_OS
	}
}
