/*
 * Top bar for a search result page in the multi-tab browser, whose buttons lead to click counting,
 * event-bus posts or tab changes through MultitabWebviewManager. The close button either requests
 * the home fragment, posts a NightModeEvent, or closes tabs from the current index downward until
 * a page whose URL holds both q and c query parameters. The favorite button sends the current
 * tab's URL and title to FavoriteManager, and bus handlers, active only while the view is
 * attached, then update its icon and show a toast. Other handlers start the next
 * SearchPerformanceTester run once a load reports completion, and Feature_SearchViewResult ties
 * WebView start, finish and progress callbacks to setRefrshView.
 */
package com.qihoo.gaia.view.searchview;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gaia.QihooApplication;
import com.qihoo.gaia.R;
import com.qihoo.gaia.SearchPerformanceTester;
import com.qihoo.gaia._eventdefs.ApplicationEvents;
import com.qihoo.gaia._eventdefs.PositionEvents;
import com.qihoo.gaia._eventdefs.ViewEvents;
import com.qihoo.gaia.browser.extension.Extension_WebChromeClient;
import com.qihoo.gaia.browser.extension.Extension_WebViewClient;
import com.qihoo.gaia.browser.feature.FeatureBase;
import com.qihoo.gaia.browser.foundation.WebViewEx;
import com.qihoo.gaia.browser.multitab.MultitabWebview;
import com.qihoo.gaia.browser.multitab.MultitabWebviewManager;
import com.qihoo.gaia.db.FavouriteDBHelper;
import com.qihoo.gaia.favorite.FavoriteManager;
import com.qihoo.gaia.fragment.BaseFragment;
import com.qihoo.gaia.fragment.TabHomePageFragment;
import com.qihoo.gaia.view.MyHorizontalScrollView;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou._public.funccount.UrlCount;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;
import com.qihoo.haosou.msearchpublic.util.ShareUrlUtil;

import java.util.Map;
import java.util.UUID;

public class BrowserSearchResultDetailTop extends RelativeLayout {
    
	private ImageView refreshButton;
    private ImageView searchButton;
    private ImageView closeButton;
    private ImageView shareButton;
    private ImageView favoriteButton;
    private MyHorizontalScrollView scrollView;
    private TextView titleView;
	private Context context;

	/**
	 * Created per view and handed out by getFeature_searchViewResult; its callbacks call back into
	 * this view's setRefrshView.
	 */
	private Feature_SearchViewResult searchViewFeature = new Feature_SearchViewResult();
    public UUID instanceId = UUID.randomUUID();

    FavouriteDBHelper favouriteDbHelper = new FavouriteDBHelper(QihooApplication.getInstance());

    public BrowserSearchResultDetailTop(Context context, AttributeSet attrs,int s) {
        super(context, attrs, s);
		this.context=context;
        initView(context);
    }

    public BrowserSearchResultDetailTop(Context context, AttributeSet attrs) {
        super(context, attrs);
		this.context=context;
        initView(context);
    }

    public BrowserSearchResultDetailTop(Context context) {
        super(context);
        this.context=context;
        initView(context);
    }

    /**
     * When true, onInterceptTouchEvent takes every touch away from the child buttons, so this view
     * receives them instead.
     */
    public Boolean interceptTouches = false;
    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent){
        return interceptTouches;
    }
    private void initView(Context context) {
        inflate(context, R.layout.browser_search_view_result_detail, this);
        // In the layout editor only the inflated layout is shown; view lookups and listeners are
        // skipped.
        if (isInEditMode()) {
            return;
        }
        refreshButton = (ImageView) findViewById(R.id.search_refresh_btn);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        favoriteButton = (ImageView) findViewById(R.id.iv_favorite);
        searchButton = (ImageView) findViewById(R.id.iv_search);
        shareButton = (ImageView) findViewById(R.id.iv_share);

        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search button only posts a ClearEvent on the event bus.
                QEventBus.getEventBus().post(new ViewEvents.ClearEvent());
            }
        });
        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts the click, then posts a HideEvent.
                UrlCount.functionCount(UrlCount.FunctionCount.ClickDetailShare);
                QEventBus.getEventBus().post(new ViewEvents.HideEvent());
            }
        });
        favoriteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                    UrlCount.functionCount(UrlCount.FunctionCount.ClickDetailFavorite);
                    // removeFavorite passes the current tab's URL and title to
                    // FavoriteManager.addFavorite with type 1.
                    removeFavorite();

            }
        });
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlCount.functionCount(UrlCount.FunctionCount.ClickDetailClose);
                int tabIndex = MultitabWebviewManager.getInstance().getCurrentTabIndex();
                // Hides the soft keyboard, if the input method is active, using this button's
                // window token.
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);  
                if(imm!=null && imm.isActive()){
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }

                // When the last reported value is "collection", only a NightModeEvent is posted
                // and no tab is touched.
                if ("collection".equals(BaseFragment.lastReportedValue)) {
                    QEventBus.getEventBus().post(new ViewEvents.NightModeEvent());
                } else {
                    // On the first tab, the home page fragment is requested instead of closing
                    // tabs.
                    if (tabIndex == 0){
                        QEventBus.getEventBus().post(new ApplicationEvents.FragmentRequest(TabHomePageFragment.class, false));
                    } else {
                        // Close tabs back to the last search result page.
                        for (int i = tabIndex; i > 0; i--) {
                            // The current tab is fetched again on each pass, while the tab closed
                            // is the one at index i. Starting at index 3, the loop closes 3, then
                            // 2, then 1, unless a null tab or web view, an about:blank URL or a
                            // URL with both q and c stops it first.
                            MultitabWebview multitabWebview = MultitabWebviewManager.getInstance().getCurrentTab();
                            if (multitabWebview == null) break;
                            WebView webView = multitabWebview.getWebView();
                            if (webView == null) break;

                            String url = webView.getUrl();
                            if (!TextUtils.isEmpty(url) && url.equals("about:blank")) {
                                break;
                            }

                            // A page whose query string holds both q and c is kept, and the loop
                            // ends there.
                            Map<String, String> map = ShareUrlUtil.parseQueryParams(url);
                            if (map.containsKey("q") && map.containsKey("c")) {
                                break;
                            } else {
                                MultitabWebviewManager.getInstance().closeTabAt(i);
                            }
                        }
                    }
                }

            }
        });
        refreshButton.setOnClickListener(new OnClickListener() {

            // Shared by every click on this listener; -1 lets the first click through.
            private long lastClickTime = -1;
            @Override
            public void onClick(View v) {
                long currentTime = System.currentTimeMillis();
                // Clicks under 500 ms after the last accepted one are ignored. Taps at 1000 and
                // 1300 ms count once, and a third at 1600 ms counts again. An accepted click is
                // counted, calls setRefrshView(false) and posts a PayloadEvent carrying this view.
                if ((currentTime - lastClickTime) >= 500) {
                    UrlCount.functionCount(UrlCount.FunctionCount.ClickDetailRefresh);
                    setRefrshView(false);
                    QEventBus.getEventBus().post(new ViewEvents.PayloadEvent(BrowserSearchResultDetailTop.this));
                    lastClickTime = currentTime;
                }
            }
        });
        refreshButton.setVisibility(VISIBLE);
    }
    /**
     * Passes the current tab's URL and title to FavoriteManager.checkFavorite with type 1. Does
     * nothing without a current tab or web view.
     */
    public void addFavorite() {
        MultitabWebview multitabWebview = MultitabWebviewManager.getInstance().getCurrentTab();
        WebView webView = multitabWebview != null ? multitabWebview.getWebView() : null;
        if (multitabWebview != null && webView != null) {
            String url = webView.getUrl();
            String title = webView.getTitle();
            FavoriteManager.getInstance().checkFavorite(1, url, title);
        }
    }

    /**
     * Same null guards as addFavorite, but calls FavoriteManager.addFavorite; the favorite button
     * runs this method.
     */
    public void removeFavorite() {
        MultitabWebview multitabWebview =MultitabWebviewManager.getInstance().getCurrentTab();
        WebView webView = multitabWebview != null ? multitabWebview.getWebView() : null;
        if (multitabWebview != null && webView != null) {
            String url = webView.getUrl();
            String title = webView.getTitle();
            FavoriteManager.getInstance().addFavorite(1, url, title);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Priority 100 subscription, so the onEventMainThread handlers below run only while the
        // view is attached.
        QEventBus.getEventBus().register(this,100);
    }

    @Override
    protected void onDetachedFromWindow() {
        QEventBus.getEventBus().unregister(this);
        super.onDetachedFromWindow();
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void setRefrshView( boolean isOver) {
       
    }

    public void setHint(int id) {
        // Does nothing while titleView is null; the same holds for the String overload.
        if (titleView != null) {
            titleView.setHint(id);
        }
    }

    public void setHint(String string) {
        if (titleView != null) {
            titleView.setHint(string);
        }
    }

    /**
     * An index above 99 marks the load as complete; the performance tester, if registered, then
     * moves to its next test.
     */
    public void onEventMainThread(ViewEvents.IndexEvent event){
        if (event != null && event.index > 99) {

            setRefrshView(true);
            if (SearchPerformanceTester.getInstance().isRegistered()) {
                SearchPerformanceTester.getInstance().runNextTest();
            }
        }
    }

    /**
     * Any WebViewEvent counts as completion, with no progress check.
     */
    public void onEventMainThread(ViewEvents.WebViewEvent event){
        setRefrshView(true);
        if (SearchPerformanceTester.getInstance().isRegistered()) {
            SearchPerformanceTester.getInstance().runNextTest();
        }
    }

	public void setScrollViewListener(OnTouchListener onTouchListener) {
        if (scrollView != null){
            scrollView.setOnTouchListener(onTouchListener);
        }
	}
    
	/**
	 * WebView callbacks that report loads as started or finished through setRefrshView, skipping
	 * about:blank.
	 */
	public class Feature_SearchViewResult extends FeatureBase {
		Extension_WebViewClient extension_webViewClient = new Extension_WebViewClient() {
			@Override
		    public void onPageStarted(WebView view, String url, Bitmap favicon) {
		    	if (!"about:blank".equals(url)) {
		    		setRefrshView(false);
		    	}
		    }
		    
		    @Override
		    public void onPageFinished(WebView view, String url) {
		    	if (!"about:blank".equals(url)) {
		    		setRefrshView(true);
		    	}
		    }
		};
		
		Extension_WebChromeClient extension_webChromeClient = new Extension_WebChromeClient(){
			
			 @Override
		     public void onProgressChanged(WebView webview, int progress){
		    	 // Only a WebViewEx can supply its URL here; any other web view, or null, goes to
		    	 // LogUtil2.assertTrue(false).
		    	 if(webview != null && webview instanceof WebViewEx) {
		    		 WebViewEx webViewEx = (WebViewEx)webview;
		    		 int currentProgress = progress;
	                 // Progress above 99, meaning 100, counts as finished unless the URL from
	                 // getUrlWithIntercept(false) is about:blank.
	                 if (currentProgress > 99 && !"about:blank".equals(webViewEx.getUrlWithIntercept(false))) {
	                	 setRefrshView(true);
	                 }
		    	 } else  {
		    		 LogUtil2.assertTrue(false);
		    	 }
		     }
		     
		};


		/**
		 * Registers both extensions on the FeatureBase as soon as the feature is constructed.
		 */
		public Feature_SearchViewResult() {
			setExtensionWebViewClient(extension_webViewClient);
			setExtensionWebChromeClient(extension_webChromeClient);
		}
	}

    public Feature_SearchViewResult getFeature_searchViewResult() {
        return searchViewFeature;
    }

    public void onEventMainThread(ViewEvents.LoadResult result) {
        // A failure result sets the ic_favorite icon; any other result sets ic_favor_add.
        if (result.equals(ViewEvents.LoadResult.failure)){
            favoriteButton.setImageResource(R.drawable.ic_favorite);

        } else {
            favoriteButton.setImageResource(R.drawable.ic_favor_add);
        }
    }
    public void onEventMainThread(PositionEvents.PositionEvent result){
        // Events with y equal to 2 are ignored. Otherwise an x of 0 shows one toast and the
        // ic_favorite icon, and any other x shows a different toast and the ic_favor_add icon.
        if (result.y !=2) {
            if (result.x == 0) {
                Toast.makeText(QihooApplication.getInstance(),"取消收藏",Toast.LENGTH_SHORT).show();
                favoriteButton.setImageResource(R.drawable.ic_favorite);
            } else {
                Toast.makeText(QihooApplication.getInstance(),"收藏成功",Toast.LENGTH_SHORT).show();
                favoriteButton.setImageResource(R.drawable.ic_favor_add);
            }
        }
    }
}
