/*
 * Shows the result-page bar: a title view, refresh and stop buttons, and a horizontally scrolling
 * row of removable label chips built from a list of query terms. Refresh and stop taps are
 * throttled to one per 500 ms, and each posts an event on QEventBus. Removing a chip either
 * reissues a search from the remaining terms or, when none remain, posts events that return to
 * SearchFloatFragment. While attached to a window, the view is registered on the bus with priority
 * 100 and receives IndexEvent and WebViewEvent on the main thread. Feature_SearchViewResult hooks
 * web-view page and progress callbacks that call setRefrshView.
 */
package com.qihoo.gaia.view.searchview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gaia.R;
import com.qihoo.gaia.SearchPerformanceTester;
import com.qihoo.gaia._eventdefs.ApplicationEvents;
import com.qihoo.gaia._eventdefs.ViewEvents;
import com.qihoo.gaia.browser.extension.Extension_WebChromeClient;
import com.qihoo.gaia.browser.extension.Extension_WebViewClient;
import com.qihoo.gaia.browser.feature.FeatureBase;
import com.qihoo.gaia.browser.foundation.WebViewEx;
import com.qihoo.gaia.browser.multitab.MultitabWebviewManager;
import com.qihoo.gaia.fragment.SearchFloatFragment;
import com.qihoo.gaia.view.MyHorizontalScrollView;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou._public.funccount.UrlCount;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

import java.util.ArrayList;
import java.util.UUID;

public class BrowserSearchViewResult extends RelativeLayout {
    private RelativeLayout searchBgLayout;
    private TextView titleView;
    private ImageView voiceButton;
    private ImageView refreshButton;

    private ImageView cancelButton;
    private OnClickListener voiceClickListener;
    private LinearLayout container;
    private MyHorizontalScrollView scrollView;
    public UUID instanceId = UUID.randomUUID();
    /**
     * 标签列表
     */
    private ArrayList<String> labelList;

    /**
     * Kept for inflating chip layouts in setLabels.
     */
    private Context context;

    //发布Feature
    private Feature_SearchViewResult feature = new Feature_SearchViewResult();


    /**
     * 构造函数
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    public BrowserSearchViewResult(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        initView(context);
    }

    /**
     * 构造函数
     *
     * @param context
     * @param attrs
     */
    public BrowserSearchViewResult(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        initView(context);
    }

    /**
     * 构造函数
     *
     * @param context
     */
    public BrowserSearchViewResult(Context context) {
        super(context);
        this.context = context;

        initView(context);
    }

    /**
     * 初始化布局文件
     *
     * @param context
     */
    private void initView(Context context) {
        inflate(context, R.layout.browser_search_view_result, this);

        if (!isInEditMode()) {
            searchBgLayout = (RelativeLayout) findViewById(R.id.search_view_edit_bg);
            titleView = (TextView) findViewById(R.id.search_view_title);

            voiceButton = (ImageView) findViewById(R.id.search_voice_btn);

            refreshButton = (ImageView) findViewById(R.id.search_refresh_btn);

            cancelButton = (ImageView) findViewById(R.id.search_cancel_btn);
            container = (LinearLayout) findViewById(R.id.container);
            scrollView = (MyHorizontalScrollView) findViewById(R.id.horizontal_sv);

            // Each listener keeps its own lastClickTime, so refresh and stop are throttled
            // separately. Starting at -1 lets the first tap through. Example: taps at 1000, 1300
            // and 1500 ms fire at 1000 and 1500 only.
            refreshButton.setOnClickListener(new OnClickListener() {
                long lastClickTime = -1;

                @Override
                public void onClick(View v) {
                    if (System.currentTimeMillis() - lastClickTime >= 500) {
                        setRefrshView(false);
                        UrlCount.functionCount(UrlCount.FunctionCount.ClickRefrsh);
                        // The event carries this bar, so subscribers can tell which bar sent it.
                        QEventBus.getEventBus().post(new ViewEvents.PayloadEvent(BrowserSearchViewResult.this));
                        lastClickTime = System.currentTimeMillis();
                    }
                }
            });

            cancelButton.setOnClickListener(new OnClickListener() {
                long lastClickTime = -1;

                @Override
                public void onClick(View v) {
                    if (System.currentTimeMillis() - lastClickTime >= 500) {
                        //点击停止按钮时候，停止加载
                        QEventBus.getEventBus().post(new ViewEvents.ReloadEvent());
                        // Stop posts ReloadEvent first and then calls setRefrshView(true), whose
                        // body is empty.
                        setRefrshView(true);
                        lastClickTime = System.currentTimeMillis();
                    }
                }
            });

            // Right after inflation, an empty title means the refresh button shows and the stop
            // button hides.
            if (TextUtils.isEmpty(getText())) { // edit textview 为空
                refreshButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Keeps the caller's list itself, not a copy. Chip deletions remove entries from that same
     * list, so the caller sees them. The row is rebuilt from scratch on each call.
     */
    public void setLabels(final ArrayList<String> labels) {
        if (labels != null)
            LogUtil2.logWithTag("lxh", "mNewList" + " size =" + labels.size());
        if (labelList != null)
            LogUtil2.logWithTag("lxh", "mTempList" + " size =" + labelList.size());
        labelList = labels;
        // A null list, or one whose first entry is empty, leaves the row with no chips.
        if (labels == null || TextUtils.isEmpty(labels.get(0))) {
            container.removeAllViews();
        } else {
            if (container != null) {
                container.removeAllViews();
            }
            for (int i = 0; i < labels.size(); i++) {
                final LinearLayout labelLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_label, null);
                ImageView deleteImageView = (ImageView) labelLayout.findViewById(R.id.iv_delete);
                // The tag holds the chip's position in labels at build time; delete uses the
                // chip's current place in the row.
                deleteImageView.setTag(i);
                TextView labelTextView = (TextView) labelLayout.findViewById(R.id.tv_label_name);
                deleteImageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The chip's live index in the row is used because earlier deletions shift
                        // positions. List and row shrink together, so they stay aligned. Example:
                        // with chips a, b, c, deleting a puts b at index 0, and deleting b then
                        // removes labels[0], which is b.
                        int position = container.indexOfChild(labelLayout);
                        labels.remove(position);
                        container.removeView(labelLayout);
                        labelList = labels;
                        // When the last chip goes, the bar posts a sticky empty home query, asks
                        // for SearchFloatFragment, and posts a sticky SaveEvent.
                        if (labels.size() == 0) {
                            QEventBus.getEventBus().postSticky(
                                    new SearchFloatFragment.SearchQueryEvent("", SearchType.WebPage, SearchParams.TabMode.currTab, SearchParams.OpenMode.home));
                            QEventBus.getEventBus().post(new ApplicationEvents.FragmentRequest(SearchFloatFragment.class, false));
                            QEventBus.getEventBus().postSticky(new ViewEvents.SaveEvent());
                            container.removeAllViews();
                        } else {
                            // The remaining terms are joined with trailing spaces. For example,
                            // ["a", "b"] becomes "a b ".
                            String searchStr = "";
                            for (int i = 0; i < labels.size(); i++) {
                                searchStr = searchStr + labels.get(i) + " ";
                            }
                            LogUtil2.logWithTag("lxh", searchStr);
                            // The current tab's tag is sent with the new search as its request
                            // time.
                            Long requestTime = MultitabWebviewManager.getInstance().getCurrentTab().getTag();
                            QEventBus.getEventBus().postSticky(new ViewEvents.SearchInputEvent(searchStr, "", SearchType.Others.ordinal(), SearchParams.TabMode.currTab, SearchParams.OpenMode.keep, requestTime, false, ""));
                        }
                    }
                });
                labelTextView.setText(labels.get(i));
                container.addView(labelLayout);
            }

            // The scroll waits 10 ms so the newly added chips are laid out first. Scrolling to the
            // right end then brings the last label into view.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(View.FOCUS_RIGHT);
                }
            }, 10);
        }


    }



    /**
     * 当视图连接在窗口时
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is what delivers the onEventMainThread methods below. Unregistering on
        // detach stops a detached bar from receiving them.
        QEventBus.getEventBus().register(this, 100);
    }

    /**
     * 当视图脱离窗口时
     */
    @Override
    protected void onDetachedFromWindow() {
        QEventBus.getEventBus().unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * 声音按钮点击事件
     *
     * @param listener 按钮点击事件监听器
     */
    public void setVoickButtonOnClickListener(OnClickListener listener) {
        voiceClickListener = listener;
    }

    /**
     * 设置文本
     *
     * @param text 要设置的字符串
     */
    public void setText(String text) {
        titleView.setText(text);
    }

    /**
     * 获取文本
     *
     * @return 字符串
     */
    public String getText() {
        CharSequence editable = titleView.getText();
        if (editable != null && editable.length() > 0) {
            return titleView.getText().toString();
        }

        return "";
    }

    /**
     * 获取TitleView
     *
     * @return 获取TitleView
     */
    public TextView getTitleView() {
        return titleView;
    }

    /**
     * 设置刷新按钮状态
     *
     * @param isRefrsh true为刷新
     */
    public void setRefrshView(boolean isRefrsh) {
    }

    /**
     * 设置提示语Id
     *
     * @param hintid 提示语Id
     */
    public void setHint(int hintid) {
        titleView.setHint(hintid);
    }

    /**
     * 设置提示语
     *
     * @param hint 提示语
     */
    public void setHint(String hint) {
        titleView.setHint(hint);
    }

    /**
     * 当index事件发生时
     *
     * @param event index事件
     */
    public void onEventMainThread(ViewEvents.IndexEvent event) {
        // Only an index above 99 acts. It may also advance SearchPerformanceTester when that
        // tester is registered.
        if (event != null) {
            if (event.index > 99) {
                setRefrshView(true);
                if (SearchPerformanceTester.getInstance().isRegistered()) {
                    SearchPerformanceTester.getInstance().runNextTest();
                }
            }
        }
    }

    /**
     * 当WebView事件发生时回调此方法
     *
     * @param event WebView事件
     */
    public void onEventMainThread(ViewEvents.WebViewEvent event) {
        setRefrshView(true);
        if (SearchPerformanceTester.getInstance().isRegistered()) {
            SearchPerformanceTester.getInstance().runNextTest();
        }
    }

    /**
     * 设置横向滑动视图监听器
     *
     * @param listener
     */
    public void setScrollViewListener(OnTouchListener listener) {
        // scrollView is null when the bar was built in edit mode.
        if (scrollView != null) {
            scrollView.setOnTouchListener(listener);
        }
    }

    /**
     * 获取Feature_SearchViewResult
     *
     * @return 搜索结果页面视图feature
     */
    public Feature_SearchViewResult getFeature_searchViewResult() {
        return feature;
    }

    /**
     * 搜索结果页面视图feature
     */
    public class Feature_SearchViewResult extends FeatureBase {
        /**
         * webViewClient扩展
         */
        Extension_WebViewClient extension_webViewClient = new Extension_WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                // Ignoring about:blank keeps blank page loads from changing the refresh state.
                if (!"about:blank".equals(url)) {
                    setRefrshView(true);
                }
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                if (!"about:blank".equals(url)) {
                    setRefrshView(false);
                }
            }
        };
        /**
         * WebViewChromeClient扩展
         */
        Extension_WebChromeClient extension_webChromeClient = new Extension_WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int i) {
                // Any other view type goes to LogUtil2.assertTrue(false) and is otherwise ignored.
                if (webView != null && webView instanceof WebViewEx) {
                    WebViewEx webViewEx = (WebViewEx) webView;
                    if (i > 99) {
                        // Past 99, the URL that WebViewEx reports is compared with about:blank
                        // before setRefrshView(true) is called.
                        if (!"about:blank".equals(webViewEx.getUrlWithIntercept(false))) {
                            setRefrshView(true);
                        }
                    }
                } else {
                    LogUtil2.assertTrue(false);
                }
            }
        };

        /**
         * A non-static inner class, so setRefrshView calls reach the enclosing bar. The field
         * initializer creates one feature per bar, and this constructor hands both extensions to
         * FeatureBase.
         */
        public Feature_SearchViewResult() {
            super();

            setExtensionWebViewClient(extension_webViewClient);
            setExtensionWebChromeClient(extension_webChromeClient);
        }
    }
}
