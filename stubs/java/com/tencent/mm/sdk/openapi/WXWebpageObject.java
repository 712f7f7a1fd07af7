// Stand-in for the WeChat open SDK (com.tencent.mm.sdk): no WeChat client exists here; only the
// members this project calls.
package com.tencent.mm.sdk.openapi;

/** Stand-in: a web page link. */
public class WXWebpageObject {
    public String webpageUrl;
}
