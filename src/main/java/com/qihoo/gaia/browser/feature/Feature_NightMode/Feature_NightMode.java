/*
 * Covers the page with a mask view while the night theme (theme id 1) is active, injects the
 * configured day or night script, and uncovers the page once its pixels look dark. Load-url and
 * page-start hooks show the mask. Page-finished injects the night script and, 100 ms later, starts
 * a loop that samples the rendered WebView every 100 ms until the page looks dark or six checks
 * have failed. Theme-change events from the event bus re-inject scripts, restyle a visible error
 * page and repaint the mask and WebView backgrounds.
 */
package com.qihoo.gaia.browser.feature.Feature_NightMode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.qihoo.gaia.QihooApplication;
import com.qihoo.gaia.R;
import com.qihoo.gaia.bean.MsoConfig;
import com.qihoo.gaia.browser.extension.Extension_WebViewAction;
import com.qihoo.gaia.browser.extension.Extension_WebViewClient;
import com.qihoo.gaia.browser.feature.FeatureBase;
import com.qihoo.gaia.browser.feature.Feature_ErrorPage.ErrorPageWebViewClient;
import com.qihoo.gaia.browser.feature.Feature_ErrorPage.Feature_ErrorPage;
import com.qihoo.gaia.browser.feature.Feature_JsInject.JsInjectConfig;
import com.qihoo.gaia.browser.feature.Feature_JsInject.InjectRule;
import com.qihoo.gaia.browser.feature.Feature_JsInject.JsInjectUrlRules;
import com.qihoo.gaia.browser.feature.Feature_JsInject.JsInjectManager;
import com.qihoo.gaia.browser.foundation.WebViewController;
import com.qihoo.gaia.browser.foundation.WebViewEx;
import com.qihoo.gaia.browser.ui.WebViewBaseUI;
import com.qihoo.gaia.config.AppSettings;
import com.qihoo.haosou._public.event.Events;
import com.qihoo.haosou._public.eventbus.QEventBus;

import java.util.Map;

public class Feature_NightMode extends FeatureBase
{
	private WebViewController webViewController;
	private WebViewBaseUI webViewBaseUI;
	private View nightModeMask;
	/**
	 * Total luminance when the mask was last hidden. A new total equal to it is not taken as a
	 * sign that the page has repainted.
	 */
	private int lastTotalLuminance = 255;

	private static final int CHECK_POINT_NUM = 11;

	/**
	 * Looks up the mask in the WebView UI and registers on the event bus, so theme events reach
	 * the onEventMainThread overloads; unInit undoes the registration.
	 */
	@Override
	public void init()
	{
		setExtensionWebViewClient(extension_webViewClient);
		setExtensionWebViewAction(extension_webViewAction);
		webViewController = getWebViewController();
		webViewBaseUI = webViewController.getWebViewUI();
		nightModeMask = webViewBaseUI.findViewById(R.id.maskView);
		QEventBus.getEventBus().register(this);
		super.init();
	}

	@Override
	public void unInit()
	{
		QEventBus.getEventBus().unregister(this);
		super.unInit();
	}

	Extension_WebViewClient extension_webViewClient = new Extension_WebViewClient() {
		@Override
		public void onPageStarted(WebView webView, String url, Bitmap icon) {
			if (nightModeMask != null) {
				if (AppSettings.getThemeId() == 1) {
					nightModeMask.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		@SuppressLint("ResourceAsColor")
		public void onPageFinished(WebView webView, String url) {
			if (AppSettings.getThemeId() == 1) {
				MsoConfig config = (QihooApplication.getInstance()).getMsoConfig();
				if (config != null) {
					// Whitelisted URLs, the chromewebdata data URL and about:blank get no night
					// script, and the mask's visibility is left unchanged.
					if (config.isInWhiteListForNightMode(url) || "data:text/html,chromewebdata".equals(url) ||
							"about:blank".equals(url)) {
					} else {
						injectJs(config.getNight_mode());
						// Resetting the shared counter gives each finished page a fresh budget of
						// six checks.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								onEventMainThread(nightCheckCounter.reset());
							}
						}, 100);
					}
				}
			} else {
				nightModeMask.setVisibility(View.INVISIBLE);
			}
		}
	};
	
	Extension_WebViewAction extension_webViewAction = new Extension_WebViewAction() {
		@Override
		@SuppressLint("ResourceAsColor")
		public void preAction_LoadUrl(String url, Map<String, String> extraHeaders) {
			if (nightModeMask != null && !URLUtil.isJavaScriptUrl(url)) {
				if (AppSettings.getThemeId() == 1) {
					nightModeMask.setVisibility(View.VISIBLE);
					if (getWebView() != null) {
						JsInjectManager.getInstance().injectScript(getWebView(), "javascript:document.body.innerHTML=" + "\" \";");
					}
				} else {
					nightModeMask.setVisibility(View.INVISIBLE);
				}
			}
		}

		@Override
		public void postAction_clearContent() {
			if (nightModeMask != null) {
				nightModeMask.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Theme 0 injects the day script. Theme 1 injects the night script unless the current URL is
	 * whitelisted. Any other id injects nothing but still restyles the error page and the
	 * backgrounds.
	 */
	public void onEventMainThread(Events.ThemeChangedEvent event) {
		if (null == event || webViewController == null) {
			return;
		}
		
		MsoConfig msoConfig = (QihooApplication.getInstance()).getMsoConfig();
		if (msoConfig != null) {
			if (event.themeId == 0) {
				if (!TextUtils.isEmpty(msoConfig.getDay_mode())) {
					JsInjectManager.getInstance().injectScript(webViewController.getWebView(), msoConfig.getDay_mode());
				}
			} else if (event.themeId == 1) {
				if (!TextUtils.isEmpty(msoConfig.getNight_mode())
					&& !msoConfig.isInWhiteListForNightMode(webViewController.getUrl())) {
					JsInjectManager.getInstance().injectScript(webViewController.getWebView(), msoConfig.getNight_mode());
				}
			}
			
			// Asks Feature_ErrorPage, through the controller, whether its page is showing. If so,
			// the raw error page JS is re-run with every empty string literal replaced by "day" or
			// "night", following the stored theme.
			Boolean isError = (Boolean) webViewController.dispatchEvent(Feature_ErrorPage.class, "isErrorPageVisible");
			if (isError) {
				String errorJs = ErrorPageWebViewClient.getRawErrorPageJS(webViewBaseUI.getContext());
				if (AppSettings.getThemeId() == 0) {
					errorJs = errorJs.replace("\"\"", "\"day\"");
				} else {
					errorJs = errorJs.replace("\"\"", "\"night\"");
				}
				JsInjectManager.getInstance().injectScript(webViewController.getWebView(), "javascript:" + errorJs);
			}

			changeToNightModeBackground();
		}
	}

	/**
	 * Resolves the qihooDialogBg2 attribute against the context theme to a color resource and
	 * paints both the mask and the WebView with it. Nothing changes if the attribute does not
	 * resolve.
	 */
	private void changeToNightModeBackground() {
		WebViewBaseUI webViewUI = webViewController.getWebViewUI();
		if (null != webViewUI) {
			Context context = webViewUI.getContext();
			if (null != context) {
				Resources.Theme theme = context.getTheme();
				TypedValue typedValue = new TypedValue();
				boolean isOK = theme.resolveAttribute(R.attr.qihooDialogBg2, typedValue, true);
				if (isOK) {
					nightModeMask.setBackgroundColor(context.getResources().getColor(typedValue.resourceId));
					if (null != getWebView()) {
						getWebView().setBackgroundColor(context.getResources().getColor(typedValue.resourceId));
					}
				}
			}
		}
	}

	/**
	 * Each call builds a new rule that runs the script on every URL at page-finished, activates it
	 * in this WebView's config and refreshes the manager. It does nothing without a WebView.
	 */
	private void injectJs(String script) {
		if (getWebView() != null) {
			JsInjectConfig config = JsInjectManager.getInstance().getConfig(getWebView());

			InjectRule rule = new InjectRule(
					JsInjectUrlRules.MATCH_ALL,
					new String[] { script },
					new InjectRule.TimingType[] { InjectRule.TimingType.JI_TIMING_ON_PAGE_FINISHED });
			config.activateRule(rule);
			JsInjectManager.getInstance().refresh(config);
		}
	}

	private CheckCounter nightCheckCounter = new CheckCounter();
	/**
	 * Serves both as the retry count and as the event object for the polling overload.
	 */
	private class CheckCounter {
		private int count = 0;
		public CheckCounter reset(){
			count = 0;
			return this;
		}
		public int increment(){
			return ++count;
		}
	}

	// Hides the mask once the page looks dark, or gives up after a few retries.
	public void onEventMainThread(final CheckCounter event) {
		if (null == event || webViewBaseUI == null || nightModeMask == null) {
			return;
		}
		
		if (event != nightCheckCounter) {
			return;
		}
		
		int totalLum = getTotalLuminance();
		// This groups as (dark && not single-colored && changed) || more than five failed checks.
		// Dark means total/11 < 128, i.e. a total below 1408: eleven points of 127 sum to 1397 and
		// pass. increment runs only when the first part fails, so after a reset the sixth failing
		// check returns 6 and hides the mask, about 600 ms after page-finished.
		if (totalLum/CHECK_POINT_NUM < 128 && !isSingleColor() && lastTotalLuminance != totalLum || nightCheckCounter.increment() > 5) {
			lastTotalLuminance = totalLum;
			nightModeMask.setVisibility(View.INVISIBLE);
		} else {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					onEventMainThread(nightCheckCounter);
				}
			}, 100);
		}
	}

	/**
	 * Weights each point 0.299/0.587/0.114 and truncates to int per point, so 11 points sum to at
	 * most about 2805. Points that sampling failed to set stay 0 and count as black.
	 */
	private int getTotalLuminance() {
		int total = 0;
		int pointVal[] = new int[CHECK_POINT_NUM];
		
		getWebPageColorVals(pointVal);
		int r = 0;
		int g = 0;
		int b = 0;
		for (int i = 0; i < pointVal.length; ++i) {
			r = Color.red(pointVal[i]);
			g = Color.green(pointVal[i]);
			b = Color.blue(pointVal[i]);
			total += (int)(0.299*r + 0.587*g + 0.114*b);
		}
		return total;
	}

	// Samples 3 rows of 3 points plus the top and bottom center of the page.
	private void getWebPageColorVals(int[] array) {
		if (getWebView() != null && array.length == CHECK_POINT_NUM) {
			WebViewEx webView = (getWebView());
			
			int width = webView.getWidth();
			int height = webView.getHeight();

			// Rows lie at one, two and three quarters of the height. For example, a height of 800
			// gives y = 200, 400 and 600, each sampled at the left edge, center and right edge
			// into indices row*3 to row*3+2.
			int step = height/4;
			// A zero width or height makes createBitmap throw. The exception is swallowed and the
			// array is left as it was passed in.
			try {
				webView.setDrawingCacheEnabled(true);
				Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
				Canvas canvas = new Canvas(bitmap);
				webView.draw(canvas);
				for (int i = 0; i < 3; ++i) {
					array[i * 3] = bitmap.getPixel(0, (i + 1) * step);
					array[i * 3 + 1] = bitmap.getPixel(width / 2, (i + 1) * step);
					array[i * 3 + 2] = bitmap.getPixel(width - 1, (i + 1) * step);
				}
				array[9] = bitmap.getPixel(width / 2, 0);
				array[10] = bitmap.getPixel(width / 2, height - 1);
				bitmap.recycle();
				webView.setDrawingCacheEnabled(false);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns true when the center column of the downscaled snapshot is one color from top to
	 * bottom. It also returns true when there is no WebView or the view has no size, so an
	 * unrendered page never passes the darkness check.
	 */
	private boolean isSingleColor() {
		boolean isSingleColor = true; 
		WebViewEx webView = getWebView();
		if (null != webView && webView.getWidth() > 0 && webView.getHeight() > 0) {
			 Bitmap bitmap = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.RGB_565);
			webView.setDrawingCacheEnabled(true);
			 Canvas canvas = new Canvas(bitmap);
			webView.draw(canvas);
			webView.setDrawingCacheEnabled(false);
			// Scaling to 20% with filtering shortens the column walk; for example, 1080x1920
			// becomes 216x384.
			bitmap = scaleDown(bitmap);
			int h = bitmap.getHeight();
			int center_w = bitmap.getWidth()/2;
			int lastPixel = bitmap.getPixel(center_w, 0);
			try {
				for (int i = 0; i < h; ++i) {
					int pixel = bitmap.getPixel(center_w, i);
					if (pixel != lastPixel) {
						isSingleColor = false;
						break;
					}

					lastPixel = pixel;
				}
			} finally {
				bitmap.recycle();
			}
		}
		return isSingleColor;
	}

	private Bitmap scaleDown(Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postScale(0.2f, 0.2f);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
		
	}
}
