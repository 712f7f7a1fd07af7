/*
 * Bottom navigation bar that inflates menu_bar into a horizontal LinearLayout and wires its
 * buttons to one click handler. Each click becomes an event posted on QEventBus; the bar does not
 * act on tabs itself. It listens on the same bus only while attached to a window. On
 * RefreshTabsEvent it waits 50 ms, then reads the tab count and current tab from
 * MultitabWebviewManager. The inner Feature_MenuBar hooks WebView history updates and page
 * finishes so the bar also refreshes as pages load.
 */
package com.qihoo.gaia.browser.multitab.ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qihoo.gaia.QihooApplication;
import com.qihoo.gaia.R;
import com.qihoo.gaia._eventdefs.ApplicationEvents;
import com.qihoo.gaia._eventdefs.ViewEvents;
import com.qihoo.gaia.browser.extension.Extension_WebViewClient;
import com.qihoo.gaia.browser.feature.FeatureBase;
import com.qihoo.gaia.browser.multitab.MultitabWebview;
import com.qihoo.gaia.browser.multitab.MultitabWebviewManager;
import com.qihoo.gaia.view.ImageTextview;
import com.qihoo.gaia.view.RedTipsImageView;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou.core.util.PreferenceUtil;

public class MenuBar extends LinearLayout implements View.OnClickListener{
	/**
	 * These button fields stay null when the view is built in edit mode, because init skips the
	 * lookups there.
	 */
	private RedTipsImageView moreButton;
	private ImageView prevButton;
	private ImageView closeButton;
	private ImageView nextButton;
	private ImageView homeButton;
	private ImageTextview tabsButton;
	
	public MenuBar(Context context) {
		super(context);
		init(context);
	}

	public MenuBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	 //side-effect: enable the Views in MenuBar to receive QEvent
    @Override
    protected void onAttachedToWindow() {
    	super.onAttachedToWindow();
    	QEventBus.getEventBus().register(this);
    }
    
    //side-effect: disable the Views in MenuBar to receive QEvent
    @Override
    protected void onDetachedFromWindow() {
    	QEventBus.getEventBus().unregister(this);
    	super.onDetachedFromWindow();
    }

	@Override
	public void onClick(View v) {
		// Each button id maps to fixed events. nav_pre and nav_close both post HistoryClearEvent.
		// nav_home posts NightModeEvent and then SettingsOpenEvent, in that order. Any other id
		// does nothing.
		switch (v.getId()) {
		case R.id.nav_pre:
		case R.id.nav_close:
			QEventBus.getEventBus().post(new ApplicationEvents.HistoryClearEvent());
			break;
		case R.id.nav_next:
			QEventBus.getEventBus().post(new ViewEvents.BackEvent());
			break;
		case R.id.nav_home:
			QEventBus.getEventBus().post(new ViewEvents.NightModeEvent());
			QEventBus.getEventBus().post(new ApplicationEvents.SettingsOpenEvent());
			break;
		case R.id.tabs_img:
			QEventBus.getEventBus().post(new ViewEvents.CloseEvent());
			break;
		case R.id.nav_more:
			QEventBus.getEventBus().post(new ApplicationEvents.ActiveEvent(false));
			break;
		default:
			break;
		}
	}

	public void setTabsNum(int num) {
		tabsButton.setText(num);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		// Inflating with this bar as the root adds the layout's children to the bar, so the
		// findViewById calls below find the just-inflated buttons.
		inflate(context, R.layout.menu_bar, this);
		
		// In a layout editor preview only the inflated layout is shown: no buttons are looked up,
		// given listeners, checked against preferences or themed.
		if (!isInEditMode()) {
			homeButton = (ImageView) findViewById(R.id.nav_home);
			nextButton = (ImageView) findViewById(R.id.nav_next);
			moreButton = (RedTipsImageView) findViewById(R.id.nav_more);
			prevButton = (ImageView) findViewById(R.id.nav_pre);
			tabsButton = (ImageTextview) findViewById(R.id.tabs_img);
			closeButton = (ImageView) findViewById(R.id.nav_close);

			// The red tip on the more button appears only when the stored flag
			// third_order_has_come is true; a missing key counts as false.
			if(PreferenceUtil.getBoolean(QihooApplication.getInstance(), "third_order_has_come", false)){
				moreButton.setTipsVisibility(true);	
			}
			
			homeButton.setOnClickListener(this);
			nextButton.setOnClickListener(this);
			prevButton.setOnClickListener(this);
			moreButton.setOnClickListener(this);
			tabsButton.setOnClickListener(this);
			closeButton.setOnClickListener(this);
			
			// applyTheme must run after the lookups because it sets backgrounds on the button
			// fields.
			moreButton.setImageResource(R.drawable.menubar_more_n);
			applyTheme();
		}
	}

	/**
	 * Posts ScrollEvent, shows the manager's tab count, and enables the next button only while the
	 * current tab reports idle. With no current tab, the next button's enabled state is left as it
	 * was.
	 */
	public void refresh() {
		QEventBus.getEventBus().post(new ViewEvents.ScrollEvent());
		MultitabWebviewManager manager = MultitabWebviewManager.getInstance();
		setTabsNum(manager.getTabs().size());
		MultitabWebview mwebview = manager.getCurrentTab();
		if(nextButton!=null && mwebview != null)
			nextButton.setEnabled(mwebview.isIdle());
	}
	
    public void setNavNextEnable(boolean sts){
    	nextButton.setEnabled(sts);
    }
    
    /**
     * The bus calls this on the main thread. The refresh runs 50 ms later through a Handler bound
     * to that thread's looper.
     */
    public void onEventMainThread(ViewEvents.RefreshTabsEvent e) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				refresh();
			}
		}, 50);
	}

	/**
	 * Each theme attribute is applied only if it resolves. The single TypedValue is reused, so the
	 * second lookup overwrites the first. The more button gets no selector background.
	 */
	private void applyTheme(){
		Resources.Theme theme = getContext().getTheme();
	    TypedValue value = new TypedValue();
	    if(theme.resolveAttribute(R.attr.menuBarBg, value, true)){
	    	 setBackgroundResource(value.resourceId);
	    }
	    if(theme.resolveAttribute(R.attr.menuBarSelector, value, true)){
	    	prevButton.setBackgroundResource(value.resourceId);
	    	closeButton.setBackgroundResource(value.resourceId);
	    	nextButton.setBackgroundResource(value.resourceId);
	    	homeButton.setBackgroundResource(value.resourceId);
	    	tabsButton.setBackgroundResource(value.resourceId);
	    }
	}

	Feature_MenuBar feature = new Feature_MenuBar();
	public Feature_MenuBar getMenuBarFeature(){return feature;}
	private class Feature_MenuBar extends FeatureBase{
		/**
		 * Field initializers run before the constructor body, so extension_webViewClient is
		 * already built when it is registered here.
		 */
		public Feature_MenuBar(){
			setExtensionWebViewClient(extension_webViewClient);
		}
		
		Extension_WebViewClient extension_webViewClient = new Extension_WebViewClient(){
			@Override
			public void doUpdateVisitedHistory(WebView view, String url,
					boolean isReload) {
				// A history update refreshes after 50 ms through the bar's own post queue, while a
				// page finish refreshes at once.
				MenuBar.this.postDelayed(new Runnable() {
					@Override
					public void run() {
						MenuBar.this.refresh();
					}
				}, 50);
			}
			@Override
			public void onPageFinished(WebView view, String url){
				MenuBar.this.refresh();
			}
		};
	}
}
