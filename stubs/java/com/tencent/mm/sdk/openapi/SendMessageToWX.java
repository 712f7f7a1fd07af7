// Stand-in for the WeChat open SDK (com.tencent.mm.sdk): no WeChat client exists here; only the
// members this project calls.
package com.tencent.mm.sdk.openapi;

/** Stand-in: a message sent to a chat (scene 0) or to the timeline (scene 1). */
public class SendMessageToWX {
    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;
        public WXMediaMessage message;
        public int scene;
    }

    public static class Resp extends BaseResp {
    }
}
