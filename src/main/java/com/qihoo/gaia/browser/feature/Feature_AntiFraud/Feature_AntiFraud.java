/*
 * Redirects a WebView's requests for the two search hosts to the AntiFraudDetector's base URL
 * while keeping the portal host in a Host header, but only while the detector singleton reports
 * itself enabled. The interceptor edits the LoadRequest in place and returns true only when it
 * replaced the URL; intercept_GetUrl passes URLs read back through restoreUrl. init exposes a
 * JavaScript bridge named _AF_ and installs a custom WebView client, and both need getWebView to
 * be non-null.
 */
package com.qihoo.gaia.browser.feature.Feature_AntiFraud;

import android.webkit.WebView;

import com.qihoo.gaia.browser.extension.Extension_WebViewAction;
import com.qihoo.gaia.browser.extension.Extension_WebViewInterceptor;
import com.qihoo.gaia.browser.feature.FeatureBase;
import com.qihoo.haosou._public.antifraud.AntiFraudDetector;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class Feature_AntiFraud extends FeatureBase {


    /**
     * The detector is fetched on every call from the WebView's context, so getWebView must return
     * a WebView whenever the interceptor runs.
     */
    Extension_WebViewInterceptor webViewIntercept = new Extension_WebViewInterceptor() {

        @Override
        public boolean intercept_LoadUrl(LoadRequest urlInfo) {

            WebView webView = getWebView();
            boolean ret = false;

            AntiFraudDetector helper = AntiFraudDetector.getInstance(webView.getContext());
            if(helper.isEnabled()){
                if(LogUtil2.isDebug()) helper.injectTestScripts(webView);//调试模式下注入测试脚本
                String url = urlInfo.url;
                if(url.startsWith("http://m.search-portal.example") || url.startsWith("http://m.search-mirror.example")){
                    try {
                        URL _url = new URL(url);
                        url = helper.getBaseUrl() + _url.getFile();
                        urlInfo.url = url;
                        ret = true;
                    } catch (MalformedURLException e) {
                        // On a malformed URL the request is left as it was and ret stays false.
                        LogUtil2.log("MalformedURL",url);
                    }
                }
                // This test runs on the possibly rewritten url, so requests that were just
                // redirected and requests already aimed at the base URL both get the Host header;
                // a request without headers gets a new map.
                if(url.startsWith(helper.getBaseUrl())) {
                    Map<String,String> extraHeaders = urlInfo.headers;
                    if(null == extraHeaders) extraHeaders = new HashMap<String,String>();
                    extraHeaders.put("Host", "m.search-portal.example");
                    urlInfo.headers = extraHeaders;
                }
            }
            return ret;
        }

        @Override
        public String intercept_GetUrl(String url) {
            WebView webView = getWebView();
            AntiFraudDetector helper = AntiFraudDetector.getInstance(webView.getContext());
            String ret;
            // When the detector is disabled the URL is returned unchanged.
            if(helper.isEnabled()){
                ret = helper.restoreUrl(url);
            }else{
                ret = url;
            }
            return ret;
        }
    };

    /**
     * Applies the interceptor's rewrite rules to a direct loadUrl call, working on the call's own
     * parameters instead of a LoadRequest; unlike the interceptor it tolerates a null WebView.
     */
    Extension_WebViewAction extensionWebViewAction = new Extension_WebViewAction()
    {
        @Override
        public void preAction_LoadUrl(String url, Map<String, String> extraHeaders) {
            WebView webView = getWebView();
            if(webView != null){
                AntiFraudDetector helper = AntiFraudDetector.getInstance(webView.getContext());
                if(helper.isEnabled()){
                    if(LogUtil2.isDebug()) helper.injectTestScripts(webView);//调试模式下注入测试脚本
                    if(url.startsWith("http://m.search-portal.example") || url.startsWith("http://m.search-mirror.example")){
                        try {
                            URL _url = new URL(url);
                            url = helper.getBaseUrl() + _url.getFile();
                        } catch (MalformedURLException e) {
                            LogUtil2.log("MalformedURL",url);
                        }
                    }
                    if(url.startsWith(helper.getBaseUrl())) {
                        Map<String,String> extraHeadersIn = extraHeaders;
                        if(null == extraHeadersIn) extraHeadersIn = new HashMap<String,String>();
                        extraHeadersIn.put("Host", "m.search-portal.example");
                    }
                }
            }

        }
    };

    @Override
    public void init() {
        super.init();

        WebView webView = getWebView();
        // Without a WebView neither the bridge nor the client can be attached, so a debug
        // assertion fails instead.
        if(webView == null) {
            LogUtil2.assertTrue(false);
        }else{
            // Page scripts reach AntiFraudJsInterface through the global object _AF_.
            webView.addJavascriptInterface(new AntiFraudJsInterface(getWebViewController()), "_AF_");
            setExtensionWebViewClient(new AntiFraudWebViewClient());
        }
    }
}
