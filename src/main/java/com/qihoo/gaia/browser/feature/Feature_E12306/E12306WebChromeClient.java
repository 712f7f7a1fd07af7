/*
 * Reads messages that page script writes to the console and acts on those that start with one of
 * four prefixes. Ticket notices whose session token matches show a toast. Proxy requests run
 * through TicketHttp off the page, and their results go back as a javascript: call. Picture-check
 * values are hashed with a fixed key and returned the same way. Results reach the page only as a
 * ViewEvents.TextInputEvent posted on QEventBus, which Feature_E12306 injects as script, and each
 * title change also passes the page URL to TicketPageHelper.
 */
package com.qihoo.gaia.browser.feature.Feature_E12306;

import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import com.qihoo.gaia.QihooApplication;
import com.qihoo.gaia.R;
import com.qihoo.gaia._eventdefs.ViewEvents;
import com.qihoo.gaia.browser.extension.Extension_WebChromeClient;
import com.qihoo.gaia.browser.foundation.WebViewEx;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou.core.BackgroundTask;
import com.qihoo.haosou.jump.SessionToken;
import com.qihoo.haosou.msearchpublic.util.HashUtil;
import com.qihoo.haosou.msearchpublic.util.Log;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;


public class E12306WebChromeClient extends Extension_WebChromeClient {

    public static final String TAG = "WebConsoleHandler";

    private static final String LISTENER_E12306_GET_TICKET = "$e12306#get_ticket:";
    private static final String LISTENER_360TICKET_GET_TICKET = "$360ticket#get_ticket:";

    private static final String LISTENER_E12306_PROXY = "$e12306#proxy:";

    private static final String LISTENER_E12306_MD5 = "$e12306#code:";

    /**
     * Appended to the picture-check value before hashing in handleTicketConsolePicInfo, so
     * changing it changes every digest returned to the page.
     */
    private static final String TICKET_KEY = "TICKET_KEY_PLACEHOLDER";

    /**
     * Marks where the decimal tab id begins inside a get_ticket message; both get_ticket formats
     * use it.
     */
    private static final String LISTENER_E12306_GET_TICKET_TAB_ID = "$tab_id:";

    @Override
    public void onReceivedTitle(WebView webView, String title) {
        super.onReceivedTitle(webView, title);
        // Only WebViewEx provides getUrlWithIntercept, so any other view is reported through the
        // assertion and then ignored.
        if (!(webView instanceof WebViewEx)) {
            LogUtil2.assertTrue(false);
            return;
        }
        final WebViewEx view = (WebViewEx) webView;
        // handle the page after the title callback has returned
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    TicketPageHelper.handlePage(view.getContext(), view.getUrlWithIntercept(false), view);
                }
            }
        });
    }

    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        super.onConsoleMessage(message, lineNumber, sourceID);
        if (!TextUtils.isEmpty(message)) {
            if (message.startsWith(LISTENER_E12306_GET_TICKET)) {
                try {
                    if(validateToken(message,LISTENER_E12306_GET_TICKET) ) {
                        // The tab id lies between "$tab_id:" and the first "${": for
                        // "$e12306#get_ticket:" + token + "$tab_id:5${...}" it parses to 5. A
                        // missing "${" makes indexOf return -1 and substring throw, and the catch
                        // below absorbs that.
                        int tab_id_start = message.indexOf(LISTENER_E12306_GET_TICKET_TAB_ID) + LISTENER_E12306_GET_TICKET_TAB_ID.length();
                        int tab_id_end = message.indexOf("${");
                        int tabId = Integer.valueOf(message.substring(tab_id_start, tab_id_end)).intValue();
                        // A tab id of 0 shows no toast.
                        if(tabId != 0) {
                            Toast.makeText(QihooApplication.getInstance(), R.string.ticket_12306_availabe_toast,Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (message.startsWith(LISTENER_360TICKET_GET_TICKET)) {
                try {
                    if(validateToken(message,LISTENER_360TICKET_GET_TICKET) ){
                        int tab_id_start = message.indexOf(LISTENER_E12306_GET_TICKET_TAB_ID) + LISTENER_E12306_GET_TICKET_TAB_ID.length();
                        // Unlike the e12306 form, the tab id runs to the end of the message, so
                        // any trailing text makes Integer.valueOf throw and the message is
                        // dropped.
                        int tabId = Integer.valueOf(message.substring(tab_id_start)).intValue();
                        if(tabId != 0) {
                            Toast.makeText(QihooApplication.getInstance(), R.string.ticket_12306_availabe_toast,Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (message.startsWith(LISTENER_E12306_PROXY)) {
                try {
                    // The rest of the message is the JSON request. parseRequest returns null when
                    // a required field is absent, and the request is then ignored.
                    String proxyStr = message.substring(LISTENER_E12306_PROXY.length());
                    TicketRequest ticketReq = TicketHttp.parseRequest(proxyStr);
                    if (ticketReq != null) {
                        handleTicketConsoleMsg(ticketReq);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (message.startsWith(LISTENER_E12306_MD5)) {
                // This branch has no token check; parsePicInfo catches its own parse errors and
                // returns null.
                String picInfoStr = message.substring(LISTENER_E12306_MD5.length());
                TicketPicInfo picInfo = TicketHttp.parsePicInfo(picInfoStr);
                if (picInfo != null) {
                    handleTicketConsolePicInfo(picInfo);
                }
            }
        }
    }


    /**
     * Compares the characters right after the prefix, taking as many as the current token has,
     * against that token. A message too short for this makes substring throw, which both callers
     * catch.
     */
    private static boolean validateToken(String message, String defaultHead) {
        int headLength = defaultHead.length();
        int tokenLength = getMseToken().length();
        String mseTokenStr = message.substring(headLength,headLength+tokenLength);
        return getMseToken().equals(mseTokenStr);

    }

    public static String getMseToken(){
        // The page gets this token from JsScripts.getMseTokenScript().
        return SessionToken.getToken();
    }

    /**
     * Runs TicketHttp.sendRequest on a BackgroundTask, then builds a call to the page's callback
     * with the header JSON and the Base64 body as its two string arguments.
     */
    public static void handleTicketConsoleMsg(final TicketRequest ticketRequest) {
        new BackgroundTask<Void, Void, TicketResult>() {
            @Override
            protected TicketResult doInBackground(Void... params) {
                return TicketHttp.sendRequest(ticketRequest);
            }

            @Override
            protected void onPostExecute(TicketResult result) {
                if (result != null) {
                    // escape the header JSON for the single-quoted JS literal
                    String headerJs = result.headerJson.replace("\\", "\\\\").replace("'", "\\'");
                    // The body needs no escaping because sendRequest returns it as Base64 with
                    // line breaks removed, and that holds no quotes or backslashes.
                    String jsStr = "javascript: " + result.callback + "('" + headerJs + "','" + result.body + "')";
                    QEventBus.getEventBus().post(new ViewEvents.TextInputEvent(jsStr));
                } else {
                    Log.w("w.w", "resule is null");
                }
            }
        }.execute();
    }

    private static void handleTicketConsolePicInfo(TicketPicInfo picInfo) {
        // Replaces picCheck with the MD5 of picCheck followed by TICKET_KEY before it goes back to
        // the page's callback.
        picInfo.picCheck = HashUtil.md5(picInfo.picCheck+TICKET_KEY);
        String jsStr = makeJsMethodStr(picInfo.callback, picInfo.picCheck);
        QEventBus.getEventBus().post(new ViewEvents.TextInputEvent(jsStr));
    }

    /**
     * Builds "javascript: name('p1','p2')" with each value inserted verbatim in single quotes, so
     * ("cb", "x") gives "javascript: cb('x')". With no values it gives "javascript: name()".
     */
    private static String makeJsMethodStr(String methodName, String... methodParams) {
        StringBuilder mS = new StringBuilder().append("javascript: ").append(methodName);
        if (methodParams == null || methodParams.length == 0) {
            mS.append("(").append(")");
        } else {
            mS.append("(").append("'");
            for (int i = 0; i < methodParams.length; i++) {
                mS.append(methodParams[i]);
                if (i != methodParams.length - 1) {
                    mS.append("','");
                }
            }
            mS.append("')");
            LogUtil2.d(TAG, "makeJsMethodStr-->" + mS.toString());
        }
        return mS.toString();
    }
}
