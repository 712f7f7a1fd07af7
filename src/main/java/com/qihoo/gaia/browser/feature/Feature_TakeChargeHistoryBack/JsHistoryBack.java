package com.qihoo.gaia.browser.feature.Feature_TakeChargeHistoryBack;

import com.qihoo.gaia.intent.BaseJsInterface;

/**
 * The bridge through which a page takes over Back. It is only named by JsInjectManager's list of
 * callers allowed to inject scripts; no page reaches it yet.
 */
public class JsHistoryBack extends BaseJsInterface {
}
