/*
 * Gives page script a playVideo entry that wraps a URL and title in a one-shot VideoPlayTask and
 * submits it to the SmartVideoManager singleton. The task's overrides report the outcome to
 * PlayStats and, on failure, tell the user and hide the page's play button.
 */
package com.qihoo.gaia.video;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.qihoo.gaia.R;
import com.qihoo.gaia.browser.feature.Feature_JsInject.JsInjectManager;
import com.qihoo.gaia.intent.BaseJsInterface;

public class JsVideo extends BaseJsInterface {
    public static final String JS_OBJ_NAME = "qihoo_video_js_obj";

    private WebView mWebView;

    public JsVideo(WebView wv) {
        mWebView = wv;
    }

    @JavascriptInterface
    public void playVideo(String url, String title) {

        // 创建一个单次的播放任务，并启动播放
        VideoPlayTask task = new VideoPlayTask(url, title) {

            // 播放失败，显示提示框，隐藏播放按钮
            @Override
            public void onFailed(Throwable e, boolean dismmissRightnow) {
                // Posting onto the WebView keeps the toast and script injection on its UI thread
                // regardless of which thread reported the failure.
                if (mWebView != null) {
                    mWebView.post(new Runnable() {

                        @Override
                        public void run() {
                            // 显示提示框
                            Toast.makeText(mWebView.getContext(), R.string.video_try_to_plugin_failed, Toast.LENGTH_SHORT).show();
                            // 隐藏播放按钮
                            JsInjectManager.getInstance().injectScript(mWebView, "javascript:(function(){var e=document.getElementById('_qihoo_yingshi_play_btn');e&&(e.style.display='none')})();");
                        }
                    });
                }
                PlayStats.recordPlay(url,
                            false, false, null, PlayStats.DisplayMode.LOAD_PAGE
                           );
            }

            ;

            @Override
            public void onSuccess() {
                super.onSuccess();
                PlayStats.recordPlay(url,
                            true, false, null, PlayStats.DisplayMode.LOAD_PAGE
                           );
            }
        };
        // Attaching the WebView lets the manager's pre-crack failure path hide the same button;
        // startPlay drops the task without any callback if a play is already busy or the URL is
        // empty.
        task.setWebView(mWebView);
        SmartVideoManager.getInstance().startPlay(task);
    }
}
