/*
 * Filters URLs that UrlConfig lists as illegal websites. Loads through the interceptor get
 * SearchConfig.imUrl prepended, and URL reads strip that prefix again so callers see the address
 * without it. Titles of such pages are replaced with SearchConfig.blockedMessage. None of this
 * takes effect until init registers the interceptor.
 */
package com.qihoo.gaia.browser.feature.Feature_BawdryFilter;

import android.text.TextUtils;

import com.qihoo.gaia.browser.extension.Extension_WebViewInterceptor;
import com.qihoo.gaia.browser.feature.FeatureBase;
import com.qihoo.gaia.config.UrlConfig;
import com.qihoo.haosou.msearchpublic.endpoint.SearchConfig;

public class Feature_BawdryFilter extends FeatureBase {

    Extension_WebViewInterceptor extensionWebViewUrlInterceptor = new Extension_WebViewInterceptor() {
        @Override
        public boolean intercept_LoadUrl(LoadRequest lr) {
            boolean result = false;
            // 命中域名列表的地址加上imUrl前缀后再加载
            if (UrlConfig.isIllegalWebsite(lr.url)) {
                String url = SearchConfig.imUrl + lr.url;
                lr.url = url;
                result = true;
            }
            return result;
        }

        @Override
        public String intercept_GetUrl(String url) {
            if (!TextUtils.isEmpty(url) && url.startsWith(SearchConfig.imUrl)) {
                // String.replace removes every occurrence of imUrl, not only the leading one.
                url = url.replace(SearchConfig.imUrl, "");
            }
            return url;
        }

        @Override
        public String intercept_GetOriginalUrl(String url) {
            if (!TextUtils.isEmpty(url) && url.startsWith(SearchConfig.imUrl)) {
                url = url.replace(SearchConfig.imUrl, "");
            }
            return url;
        }

        @Override
        public String intercept_GetTitle(String title) {
            // 当前地址命中域名列表时，标题替换为blockedMessage
            String url = getWebViewController().getUrl();
            if (!TextUtils.isEmpty(url) && UrlConfig.isIllegalWebsite(url)) {
                title = SearchConfig.blockedMessage;
            }
            return title;
        }
    };

    @Override
    public void init() {
        super.init();
        setExtensionWebViewInterceptor(extensionWebViewUrlInterceptor);
    }
}
