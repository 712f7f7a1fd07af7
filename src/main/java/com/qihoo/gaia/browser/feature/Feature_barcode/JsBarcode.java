/*
 * Exposes showBarcodePage to page JavaScript. It posts a scheme jump to the main thread, because
 * bridge methods are called off the UI thread, and returns "true" at once, before the jump runs.
 */
package com.qihoo.gaia.browser.feature.Feature_barcode;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.qihoo.gaia.QihooApplication;
import com.qihoo.gaia.intent.BaseJsInterface;
import com.qihoo.haosou.jump.SchemeJumper;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

public class JsBarcode extends BaseJsInterface {

    @JavascriptInterface
    public String showBarcodePage(){
        LogUtil2.log("showBarcodePage....");
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable() {
            @Override
            public void run() {
                SchemeJumper jump = new SchemeJumper();
                jump.jump(QihooApplication.getInstance(),"cn.renrira.msearch.safebarcode.preview");
            }
        });
        return "true";
    }

}
