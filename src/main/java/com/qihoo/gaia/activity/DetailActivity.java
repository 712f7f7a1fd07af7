/*
 * Shows one page in a wrapped WebView under a title bar, with a bottom bar of close, refresh,
 * share and favorite buttons that fades in and out. The activity registers itself on QEventBus in
 * onCreate and unregisters in onDestroy, and much of its work goes through that bus: ValueEvent
 * and ResumeEvent drive the bar's fade, LoadResult and PositionEvent set the favorite icon, and
 * the share button posts a LoginEvent that this class's own handler turns into a share. A
 * FeatureBase added to the web controller hooks page start and finish to freeze the bar on the
 * feedback page and to check whether each finished page is a favorite.
 */
package com.qihoo.gaia.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gaia.QihooApplication;
import com.qihoo.gaia.R;
import com.qihoo.gaia._eventdefs.ApplicationEvents;
import com.qihoo.gaia._eventdefs.MiscEvents;
import com.qihoo.gaia._eventdefs.PositionEvents;
import com.qihoo.gaia._eventdefs.ViewEvents;
import com.qihoo.gaia.browser.extension.Extension_WebViewClient;
import com.qihoo.gaia.browser.feature.FeatureBase;
import com.qihoo.gaia.browser.feature.Feature_DownloadFile.Feature_DownloadFile_Simple;
import com.qihoo.gaia.browser.feature.Feature_ProgressBar.Feature_ProgressBar;
import com.qihoo.gaia.browser.foundation.WebViewController;
import com.qihoo.gaia.browser.wrapper.SimpleWebViewWrapper;
import com.qihoo.gaia.favorite.FavoriteManager;
import com.qihoo.gaia.intent.CheckUrlBuilder;
import com.qihoo.gaia.view.searchview.SearchType;
import com.qihoo.gaia.view.searchview.ShareHelper;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou._public.funccount.UrlCount;
import com.qihoo.haosou.msearchpublic.util.BitmapUtils;
import com.qihoo.haosou.msearchpublic.util.ShareUrlUtil;

public class DetailActivity extends BaseActivity {

    /**
     * Filled from the launch intent; url is loaded once, while title, newsId and focus are also
     * handed on to NewsListActivity by the "more" link.
     */
    private String url, title, newsId, jumpMore;
    private WebViewController webController;
    private RelativeLayout contentLayout;
    private TextView titleView;
    private TextView moreView;
    private ImageView closeButton;
    private ImageView refreshButton;
    private ImageView shareButton;
    private ImageView favoriteButton;
    private RelativeLayout recommendBar;
    private RelativeLayout searchViewEditBg;
    /**
     * Cleared while the feedback page is showing; the ValueEvent handler ignores every show or
     * hide request while it is false.
     */
    private boolean barEnabled = true;
    ObjectAnimator alphaAnimator;
    private boolean focus;
    /**
     * Set and cleared by the animator listener so that animateBar refuses to start a fade while
     * another is running.
     */
    private boolean animating = false;
    private ShareHelper searchViewHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);
        
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        newsId = intent.getStringExtra("id");
        url = intent.getStringExtra("url");
        focus = intent.getBooleanExtra("focus", false);
        jumpMore = intent.getStringExtra("jump_more");
        // Must happen before any of the onEventMainThread handlers below can run; onDestroy undoes
        // it.
        QEventBus.getEventBus().register(this);
        
        SimpleWebViewWrapper wrapper = (SimpleWebViewWrapper) findViewById(R.id.search_web);
        webController = wrapper.getWebViewController();
        contentLayout = (RelativeLayout) findViewById(R.id.rl_content);

        webController.addFeature(new Feature_ProgressBar());
        webController.addFeature(new Feature_DownloadFile_Simple());
        
        webController.loadUrl(url);

        recommendBar = (RelativeLayout) findViewById(R.id.recommend_detail_bar_ll);
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        shareButton = (ImageView) findViewById(R.id.iv_recommend_share);
        favoriteButton = (ImageView) findViewById(R.id.iv_recommend_favorite);
        refreshButton = (ImageView) findViewById(R.id.iv_recommend_refresh);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        titleView = (TextView)findViewById(R.id.title);
        moreView = (TextView)findViewById(R.id.tv_more);
        searchViewEditBg = (RelativeLayout) findViewById(R.id.search_view_edit_bg);
        String bigLabelId = getIntent().getStringExtra("big_label_id");
        // Looks the color up by name, e.g. big_label_id "3" looks up label_color_3; getIdentifier
        // returns 0 when no such resource exists, and the layout's own background is then kept.
        int id = getResources().getIdentifier("label_color_" + bigLabelId, "color",
                "com.qihoo.gaia");
        if (id != 0) {
            searchViewEditBg.setBackgroundResource(id);
        }
        // Only hidden; the click listener below is still attached.
        if (TextUtils.isEmpty(jumpMore)) {
            moreView.setVisibility(View.GONE);
        }
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    UrlCount.functionCount(UrlCount.FunctionCount.ClickDetailPageMore);
                    // The focus passed on here may have been changed since launch by a
                    // ToggleEvent.
                    Intent newsIntent = new Intent(DetailActivity.this, NewsListActivity.class);
                    newsIntent.putExtra("title", title);
                    newsIntent.putExtra("id", newsId);
                    newsIntent.putExtra("focus", focus);
                    newsIntent.putExtra("big_label_id", bigLabelId);
                    startActivity(newsIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Alpha 0 means the bar has faded out but may still be VISIBLE, so taps on the
                // invisible bar are ignored; the refresh, share and favorite buttons use the same
                // test.
                if (recommendBar.getAlpha() == 0f) {
                    return;
                } else {
                    UrlCount.functionCount(UrlCount.FunctionCount.ClickDetailPageClose);
                    finish();
                }
            }
        });
        refreshButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (recommendBar.getAlpha() == 0f) {
                    return;
                } else {
                    UrlCount.functionCount(UrlCount.FunctionCount.ClickDetailPageRefresh);
                    webController.getWebView().reload();
                }
            }
        });
        refreshButton = (ImageView) findViewById(R.id.iv_recommend_refresh);
        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(recommendBar.getAlpha() == 0f){
                    return;
                }else{
                    UrlCount.functionCount(UrlCount.FunctionCount.ClickDetailPageShare);
                    // The share is not built here: the posted LoginEvent is received by this
                    // activity's onEventMainThread(LoginEvent) below.
                    QEventBus.getEventBus().post(new MiscEvents.LoginEvent());
                }
            }
        });
        favoriteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (recommendBar.getAlpha() == 0f) {
                    return;
                } else {
                    UrlCount.functionCount(UrlCount.FunctionCount.ClickDetailPageFavorite);
                    // Saves the page currently shown by the controller, which may differ from the
                    // launch url after in-page navigation.
                    FavoriteManager.getInstance().addFavorite(2, webController.getUrl(), webController.getTitle());
                }
            }
        });

        // This feature's only job is to install the WebViewClient extension when the controller
        // calls init().
        webController.addFeature(new FeatureBase() {
            
            Extension_WebViewClient extension_webViewClient = new Extension_WebViewClient(){
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {

                    // The hide request is posted before barEnabled is cleared; after that the bar
                    // stays as it is until a page other than the feedback page starts and
                    // re-enables it.
                    if (url != null && url.contains("http://info.search.example/feedback.html")) {// 如果展现的反馈页面，直接展现bar
                        QEventBus.getEventBus().post(new ViewEvents.ValueEvent(true));
                        barEnabled = false;
                    } else {
                        barEnabled = true;
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Skips only "about:blank"; any real url, and also an empty one, triggers a
                    // favorite check for the icon.
                    if (TextUtils.isEmpty(url) || !url.equals("about:blank")) {
                        FavoriteManager.getInstance().checkFavorite(2,
                                url, view.getTitle());

                    }
                }
            };
            
            @Override
            public void init() {
                this.setExtensionWebViewClient(extension_webViewClient);
            }
        });

        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        UrlCount.functionCount(UrlCount.FunctionCount.ClickDetailPageEnter);
    }

    @Override
    public void onBackPressed() {
        // Back steps through the web history first and closes the activity only when there is
        // none.
        if (webController.canGoBack()) {
            webController.goBack();
        } else {
            super.onBackPressed();
        }
    }
    @Override
    protected void onDestroy() {
        QEventBus.getEventBus().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(ViewEvents.ResumeEvent event){
        // Re-announces the bar's settled state; while a fade is mid-way the alpha is neither 0 nor
        // 1 and nothing is posted.
        if(recommendBar.getAlpha() == 0)
            QEventBus.getEventBus().post(new ViewEvents.ValueEvent(false));
        else if(recommendBar.getAlpha() == 1f)
            QEventBus.getEventBus().post(new ViewEvents.ValueEvent(true));
    }

    public void onEventMainThread(ViewEvents.ValueEvent event){
        // A true value hides the bar and a false value shows it.
        if ( barEnabled ) {
            if (event.value) {
                animateBar(true);
            } else {
                animateBar(false);
                recommendBar.setVisibility(View.VISIBLE);
            }
        }
    }
    
    private void animateBar(final Boolean hide){
        
        // Starts a fade only from a fully settled alpha and when none is running; requests
        // arriving during a fade are dropped, not queued.
        if ((recommendBar.getAlpha() == 0f || recommendBar.getAlpha() == 1f) && !animating) {

            // 向下滑动
            if(hide){

                if(recommendBar.getAlpha() == 0f){
                    return;
                }else{
                    // Hide fades 1 to 0 over 200 ms, leaving the view VISIBLE at alpha 0 when it
                    // ends normally.
                    alphaAnimator = ObjectAnimator.ofFloat(recommendBar, "alpha", 1f, 0f);
                }
            // 向上滑动
            }else{

                if(recommendBar.getAlpha() == 1f){
                    return;
                }else{
                    recommendBar.setVisibility(View.VISIBLE);
                    alphaAnimator = ObjectAnimator.ofFloat(recommendBar, "alpha", 0f, 1f);
                }

            }
            // A fresh animator is created on each call, so each needs its own listener.
            alphaAnimator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    animating = true;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // Only a cancelled hide sets the bar to GONE; after a normal hide it stays
                    // VISIBLE and transparent.
                    animating = false;
                    if(hide){
                        recommendBar.setVisibility(View.GONE);
                    }
                }
            });
            alphaAnimator.setDuration(200);
            alphaAnimator.start();
        }
        
    }

    public void onEventMainThread(ViewEvents.LoadResult event) {
        // A failed check shows ic_favorite and any other result ic_favor_add, the same two icons
        // the PositionEvent handler uses for removed and added.
        if (event.equals(ViewEvents.LoadResult.failure)) {
            favoriteButton.setImageResource(R.drawable.ic_favorite);
        } else {
            favoriteButton.setImageResource(R.drawable.ic_favor_add);
        }
    }


    public void onEventMainThread(PositionEvents.PositionEvent event){

        // An x of 0 is treated as the favorite being removed; any other value as it being added.
        if( event.x == 0) {
            Toast.makeText(QihooApplication.getInstance(), "取消收藏", Toast.LENGTH_SHORT).show();
            favoriteButton.setImageResource(R.drawable.ic_favorite);
        } else {
            Toast.makeText(QihooApplication.getInstance(), "收藏成功", Toast.LENGTH_SHORT).show();
            favoriteButton.setImageResource(R.drawable.ic_favor_add);
        }

    }

    /**
     * 分享*/
    public void onEventMainThread(MiscEvents.LoginEvent event) {
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_url_share);
        WebView webView = webController.getWebView();
        // Without a web view there is nothing to capture, so no share is made.
        if(webView==null) return;
        Bitmap screenshot = BitmapUtils.captureWebViewArgb(webView, webView.getWidth(), webView.getHeight(), null);
        String siteTitle = webView.getTitle();
        String url = webView.getUrl();
        String title, content, shareUrl;
        // Falls back to the fixed name when the page has no title or its title looks like a host,
        // e.g. "m.example.com/page" matches the pattern.
        if (TextUtils.isEmpty(siteTitle)) {
            siteTitle = "示例搜索探索";
        } else if (siteTitle.matches("\\S*\\.(cn|com)\\S*")) {
            siteTitle = "示例搜索探索";
        }

        SearchType searchType = SearchType.detectType(url);
        // For a recognised search page the shared title names the search type and query, and the
        // url is rebuilt by the helper from that query; other pages keep their own url and a
        // generic title.
        if (searchType != SearchType.Others) {
            String query = SearchType.detectQuery(url);
            title = QihooApplication.getInstance().getString(R.string.i_discover_nice)
                    + searchType.getDisplayName() + "\"" + query + "\"";
            url = getSearchViewHelper().buildSearchUrl(query, searchType);
            content = QihooApplication.getInstance().getString(R.string.url_share_content_common);
        } else {
            title = QihooApplication.getInstance().getString(R.string.publish_a_good_discover);
            content = QihooApplication.getInstance().getString(R.string.url_share_content_common);
        }

        // Guards against a null url from the web view or from the rebuilt search url; no share
        // happens then.
        if (null != url) {
            // The "src" parameter is added first and the result is then passed through
            // CheckUrlBuilder together with the site title.
            shareUrl = ShareUrlUtil.appendParam(url, "src",
                    "m_so_share_others");
            shareUrl = CheckUrlBuilder.buildCheckUrl(shareUrl, siteTitle);
            getSearchViewHelper().share(siteTitle, title, shareUrl, content, icon, screenshot);
        }
    }

    public ShareHelper getSearchViewHelper() {
        // Created on first use and kept for the activity's lifetime.
        if (searchViewHelper == null) {
            searchViewHelper = new ShareHelper(this);
        }
        return searchViewHelper;
    }

    public void onEventMainThread(ApplicationEvents.ToggleEvent event){
        // Only stored; it takes effect the next time the "more" link opens NewsListActivity.
        this.focus = event.enabled;
    }

	@Override
	public void finish() {
		super.finish();
		 // The slide-right exit applies to every finish, including the close button and a back
		 // press with no web history left.
		 overridePendingTransition(0, R.anim.slide_right_out);
	}
}
