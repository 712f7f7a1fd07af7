/*
 * Highlights search words inside pages opened from search results and shows up, down and close
 * controls for the matches. At page start the controls are hidden, the state is cleared, and
 * highlight words are read from the words parameter on search hosts. At page finish the url is
 * stored and checkInnerSearch is posted to run 100 ms later. That check rejects listed pages,
 * takes the query from the referer, applies length and content rules, and runs a find. Results
 * come either as a synchronous count below Jelly Bean or through the FindListener, which shows the
 * controls for several matches and retries once with the query when none are found.
 */
package com.qihoo.gaia.browser.feature.Feature_InnerSearch;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebView.FindListener;
import android.widget.ImageView;

import com.qihoo.gaia.R;
import com.qihoo.gaia.browser.extension.Extension_WebViewClient;
import com.qihoo.gaia.browser.feature.FeatureBase;
import com.qihoo.gaia.browser.ui.WebViewBaseUI;
import com.qihoo.gaia.config.UrlConfig;
import com.qihoo.gaia.view.searchview.SearchType;
import com.qihoo.haosou.msearchpublic.util.Log;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Feature_InnerSearch extends FeatureBase {
    private static final String TAG = "Feature_InnerSearch";
    /**
     * Container for the three match buttons; it is looked up in init, and every callback that
     * touches it relies on init having run first.
     */
    private View mInnerLayout = null;
    private ImageView mInnerUp = null;
    private ImageView mInnerDown = null;
    private ImageView mInnerDelete = null;
    /**
     * Created only on Jelly Bean and later; on older SDKs it stays null and checkInnerSearch reads
     * the count that findAll returns instead.
     */
    private FindListener mWebViewFindListener = null;

    /**
     * Decoded words parameter of the current page; empty when absent and cleared at every page
     * start.
     */
    private String mCurHighWords = "";
    /**
     * Query taken from the referer in checkInnerSearch; the listener searches it as the fallback.
     */
    private String mCurQuery = "";
    /**
     * Counts empty find results since the last search started, which limits the query fallback.
     */
    private int mFindRetryCount = 0;
    /**
     * Url of the last finished page, read when mInnerSearchCheck runs rather than when it is
     * posted.
     */
    private String mPageUrl = "";
    /**
     * Created without a Looper argument, so it binds to the thread that constructs this feature,
     * and the delayed check runs on that thread.
     */
    private Handler mHandler = new Handler();

    Extension_WebViewClient extensionWebViewClient = new Extension_WebViewClient(){
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.e(TAG, "InnerSearch onPageStarted");
            mInnerLayout.setVisibility(View.GONE);
            mPageUrl = "";
            mCurHighWords = "";
            mCurQuery = "";

            if(!UrlConfig.isAboutBlank(url)) {
                Log.e(TAG, String.format("onPageStarted - url=%s", url));
                try {
                    URI uri = new URI(url);
                    String host = uri.getHost();
                    // Hosts are matched by substring, so subdomains also qualify. A url with no
                    // host makes getHost return null; the exception that follows is logged and the
                    // highlight words stay empty.
                    if (host.contains("so.com") || host.contains("haosou.com")) {
                        String value = "";
                        Map<String, String> params = com.qihoo.haosou.msearchpublic.util.ShareUrlUtil.parseQueryParams(url);
                        if (params.containsKey("words")) {
                            value = params.get("words");
                            // A malformed escape makes the decode throw; the exception is caught
                            // below and the words stay empty.
                            mCurHighWords = URLDecoder.decode(value, "utf-8");
                        }
                    }
                } catch (Exception e) {
                    LogUtil2.logException(e);
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.e(TAG,String.format("InnerSearch onPageFinished, URL[%s]",url));
            mPageUrl = url;

            // The 100 ms delay runs the check after this callback returns; each finished load
            // posts one more run of the same Runnable.
            mHandler.postDelayed(mInnerSearchCheck, 100L);
        }
    };

    private View.OnClickListener
            mInnerSearchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // findNext(false) moves to the previous match and findNext(true) to the next.
                case R.id.inner_up: {
                    if (getWebView() != null) {
                        getWebView().findNext(false);
                    }
                    break;
                }
                case R.id.inner_down: {
                    if (getWebView() != null) {
                        getWebView().findNext(true);
                    }
                    break;
                }
                case R.id.inner_delete: {
                    // Closing resets the retry count and removes the highlights; the controls stay
                    // hidden until a later search finds several matches.
                    mFindRetryCount = 0;
                    mInnerLayout.setVisibility(View.GONE);
                    if (getWebView() != null) {
                        getWebView().findAll("");
                        getWebView().clearMatches();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public void init() {
        super.init();
        Log.e(TAG, "InnerSearch Init");

        setExtensionWebViewClient(extensionWebViewClient);

        WebViewBaseUI webViewUi = getWebViewController().getWebViewUI();
        LogUtil2.check(webViewUi != null);

        mInnerLayout = webViewUi.findViewById(R.id.inner_layout);

        mInnerLayout.setVisibility(View.GONE);
        mInnerDelete = (ImageView)webViewUi.findViewById(R.id.inner_delete);
        mInnerDelete.setOnClickListener(mInnerSearchClickListener);

        mInnerUp = (ImageView)webViewUi.findViewById(R.id.inner_up);
        mInnerUp.setOnClickListener(mInnerSearchClickListener);

        mInnerDown = (ImageView)webViewUi.findViewById(R.id.inner_down);
        mInnerDown.setOnClickListener(mInnerSearchClickListener);

		// FindListener and findAllAsync need API 16; older SDKs use the synchronous count in
		// checkInnerSearch instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            mWebViewFindListener = new FindListener(){
                @Override
                public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
                    Log.e(TAG, String.format("SearchBrowserEvents.InnerHtmlSearch: UPDATE, Ordinal[%d], Number[%d], DoneContinue[%d]",
                            activeMatchOrdinal, numberOfMatches, (isDoneCounting?1:0)));

                    // Two or more matches show the controls; exactly one match leaves them
                    // unchanged.
                    if (numberOfMatches > 1) {
                        if (mInnerLayout.getVisibility() != View.VISIBLE) {
                            showControls();
                        }
                    } else if (numberOfMatches == 1) {
                    } else {
                        // Nothing found for the highlight words: retry once with the query
                        mFindRetryCount++;
                        // checkInnerSearch resets mFindRetryCount to 0 before each search, so a
                        // page gets at most one retry. With empty highlight words the first search
                        // finds nothing, so the retry is what searches the query.
                        if(mFindRetryCount <= 1){
                            if(getWebView() != null) {
                                getWebView().findAllAsync(mCurQuery);
                            }
                        }
                        else {
                            // A second empty result, after the query fallback, hides the controls.
                            mInnerLayout.setVisibility(View.GONE);
                        }
                    }
                }
            };

            // If there is no WebView at init, the listener is never attached and async results are
            // not reported.
            if(getWebView() != null) {
                getWebView().setFindListener(mWebViewFindListener);
            }
        }
    }


    @Override
    public void unInit() {
        super.unInit();
        Log.e(TAG, "InnerSearch UnInit");

        mInnerLayout.setVisibility(View.GONE);
    }

    private void showControls() {
        mInnerLayout.setVisibility(View.VISIBLE);
        mInnerDelete.setVisibility(View.VISIBLE);
        mInnerDown.setVisibility(View.VISIBLE);
        mInnerUp.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the controls when the check declines the page; when a search runs, visibility is left
     * to the find results.
     */
    private Runnable mInnerSearchCheck = new Runnable() {
        @Override
        public void run() {
            if(!checkInnerSearch(mPageUrl)) {
                mInnerLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Returns false when the page or the words should not be searched, and true once a search has
     * started or when there is no WebView. An empty url skips both url lists and goes straight to
     * the word rules.
     */
    private boolean checkInnerSearch(final String url) {
        if (!TextUtils.isEmpty(url)) {
            String[] blackList = new String[]{
                    "http://m.qidian.com/book/bookreader.aspx?bookid=3124461&chapterid=51842993",
                    "http://www.qimingtong.com/",
                    "http://www.ci123.com/article.php/32615",
                    "http://news.163.com/15/0722/09/AV49O1I800014Q4P.html",
                    "http://huoying.7330.com/",
            };
            for (int i = 0; i < blackList.length; i++) {
                if (blackList[i].compareToIgnoreCase(url) == 0) {
                    return false;
                }
            }

            String[] regexList = new String[]{
                    "http(s)?://m.so.com/s\\?.*",
                    "http(s)?://m.haosou.com/s\\?.*",
                    "http(s)?://m.news.haosou.com/ns\\?.*",
                    "http(s)?://m.news.so.com/ns\\?.*",
                    "http(s)?://m.leidian.com/s\\?t=SoftwareAndGame.*",
                    "http(s)?://m.leidian.com/s\\?t=Nove.*",
                    "http(s)?://m.map.haosou.com/.*",
                    "http(s)?://m.wenda.haosou.com/search/\\?.*",
                    "http(s)?://m.wenda.so.com/search/\\?.*",
                    "http://www.iqiyi.com/.*",
                    "http://tieba.baidu.com/f?kw=.*",
                    "http://tv.sohu.com/.*",
                    "http://m.tv.sohu.com/.*",
                    "http://970097.com/.*",
                    "http://www.letv.com/.*",
                    "http://v.qq.com/.*",
                    "http://www.zhuishu.com/.*",
                    "http://m.video.haosou.com/.*",
                    "http://m.kankan.com/.*",
                    "http://vod.kankan.com/.*",
                    "http://www.hunantv.com/.*",
                    "http://g.pconline.com.cn/dl.*",
                    "http://m.xiazaiba.com/.*",
                    "http://www.bilibili.com/.*",
                    "http://www.acfun.tv/.*",
            };
            for (int i = 0; i < regexList.length; i++) {
                // Patterns are compiled on every call and must match the whole url.
                Pattern p = Pattern.compile(regexList[i]);
                Matcher m = p.matcher(url);
                if (m.matches()) {
                    return false;
                }
            }
        }

        if(getWebView() != null) {
            mCurQuery = SearchType.detectQuery(getWebView().getReferer());
            LogUtil2.logDebug(String.format("High Words: %s, Query: %s", mCurHighWords, mCurQuery));

            // Worked cases: both empty returns false, and words of length 3 return false. Words of
            // length 2 with a query of length 7 give 6 < 7, so the result is false. Words of
            // length 4 with a query of length 12 give 12, which is not below 12, so they pass.
            if ((TextUtils.isEmpty(mCurHighWords) && TextUtils.isEmpty(mCurQuery)) ||
                    (!TextUtils.isEmpty(mCurHighWords) && !TextUtils.isEmpty(mCurQuery) && mCurHighWords.length() * 3 < mCurQuery.length()) ||
                    (!TextUtils.isEmpty(mCurHighWords) && mCurHighWords.length() < 4)) {
                return false;
            } else if (!TextUtils.isEmpty(mCurQuery)) {
                // For example, a three-character query is rejected here, as is one that contains
                // any of the address fragments below or ends in one of the listed suffixes.
                if (mCurQuery.length() < 4) {
                    return false;
                }

                String[] blackListWords = new String[]{".com", "www.", ".net", ".cc", ".cn", "http",};
                for (int i = 0; i < blackListWords.length; i++) {
                    if (mCurQuery.indexOf(blackListWords[i]) >= 0) {
                        return false;
                    }
                }

                String[] blackList = new String[]{"网", "网站", "论坛", "首页", "网址大全", "邮箱", "贴吧",};
                for (int i = 0; i < blackList.length; i++) {
                    if (mCurQuery.endsWith(blackList[i])) {
                        return false;
                    }
                }

                ArrayList<String> inputdb = null;
                if (inputdb != null) {
                    for (int i = 0; i < inputdb.size(); i++) {
                        if (inputdb.get(i).compareToIgnoreCase(mCurQuery) == 0) {
                            return false;
                        }
                    }
                }
            }

            Log.e(TAG, String.format("InnerSearch: CurHighWords[%s], CurQuery[%s]", mCurHighWords, mCurQuery));
            // Each search starts from zero, so the listener's one-retry limit applies per check.
            mFindRetryCount = 0;
            getWebView().clearMatches();
            getWebView().findAll("");
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                // Synchronous path: findAll returns the match count. On zero matches it falls back
                // to the query once, without touching mFindRetryCount.
                int innerSearchRet = getWebView().findAll(mCurHighWords);
                if (innerSearchRet > 1) {
                    showControls();
                }
                else if(innerSearchRet == 1){
                }
                else {
                    // When the words match nothing, falls back to the query; a single query match
                    // still shows no controls.
                    if(getWebView().findAll(mCurQuery) > 1){
                        showControls();
                    }
                }
            } else {
                // The result goes to mWebViewFindListener, which tries the query if the words find
                // nothing.
                getWebView().findAllAsync(mCurHighWords);
            }
        }
        return true;
    }
}
