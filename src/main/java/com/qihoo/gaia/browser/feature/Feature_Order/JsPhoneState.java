/*
 * Lets page JavaScript save and read back a phone number, a name and an ID card number as app-wide
 * preferences. Each value sits under a fixed key, so every page and every later session reads the
 * last value saved, and each getter returns an empty string when nothing was stored.
 */
package com.qihoo.gaia.browser.feature.Feature_Order;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.qihoo.gaia.QihooApplication;
import com.qihoo.gaia.intent.BaseJsInterface;
import com.qihoo.haosou.core.util.PreferenceUtil;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

public class JsPhoneState extends BaseJsInterface {

    @JavascriptInterface
    public void setPhoneNumber(String phoneNumber) {
            LogUtil2.debug("order--------aaaaaaaaaaaaaaaaaaa setPhoneNumber");
            PreferenceUtil.putString(QihooApplication.getInstance(), "third_order_phone_number", phoneNumber);
    }

    @JavascriptInterface
    public String getPhoneNumber() {
        String phoneNumber = PreferenceUtil.getString(QihooApplication.getInstance(), "third_order_phone_number", "");
        LogUtil2.debug("order--------aaaaaaaaaaaaaaaaaaa getPhoneNumber");
        return phoneNumber;
    }

    @JavascriptInterface
    public void setPersonName(String name) {
        // An empty or null name is ignored, so the last non-empty name is kept.
        if (!TextUtils.isEmpty(name)) {
            PreferenceUtil.putString(QihooApplication.getInstance(), "third_order_name", name);
            LogUtil2.debug("order--------aaaaaaaaaaaaaaaaaaa setPersonName");
        }
    }

    @JavascriptInterface
    public String getPersonName() {
        String name = PreferenceUtil.getString(QihooApplication.getInstance(), "third_order_name", "");
        LogUtil2.debug("order--------aaaaaaaaaaaaaaaaaaa getPersonName");
        return name;
    }

    @JavascriptInterface
    public void setIdCard(String idCard) {
        // Same rule as setPersonName: an empty or null value leaves the stored ID card number
        // unchanged.
        if (!TextUtils.isEmpty(idCard)) {
            PreferenceUtil.putString(QihooApplication.getInstance(), "third_order_idcard", idCard);
            LogUtil2.debug("order--------aaaaaaaaaaaaaaaaaaa setIdCard");
        }
    }

    @JavascriptInterface
    public String getIdCard() {
        String idCard = PreferenceUtil.getString(QihooApplication.getInstance(), "third_order_idcard", "");
        LogUtil2.debug("order--------aaaaaaaaaaaaaaaaaaa getIdCard");
        return idCard;
    }

}
