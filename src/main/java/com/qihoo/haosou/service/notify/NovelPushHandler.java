/*
 * Turns reader-module push payloads into novel notifications. OnMessage filters by the push
 * switch, version, module and type, then parses the JSON with Gson. A valid response goes through
 * handleResponse to showNovelNotification, which builds a NovelNotification and calls show on it.
 * Unlike NotifyManager, there is no time window and no cache, so a message is either shown at once
 * or not at all.
 */
package com.qihoo.haosou.service.notify;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.qihoo.haosou._public.push.PushMessage;
import com.qihoo.haosou._public.push.PushResponseBase;
import com.qihoo.haosou.core.SearchSettings;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;
import com.qihoo.haosou.service.notify.model.NovelModelBean;
import com.qihoo.haosou.service.notify.model.NovelModelBean.NovelContent;
import com.qihoo.haosou.service.notify2.NovelNotification;

public class NovelPushHandler implements NotifyPushListener{

    private Context context = null;
    private static NovelPushHandler instance = null;
    private SearchSettings settings;

    /**
     * Lazily created singleton that keeps the first Context it is given.
     */
    public static NovelPushHandler getInstance(Context context){
        if(null == instance){
            instance = new NovelPushHandler(context);
        }
        return instance;
    }

    private NovelPushHandler(Context context){
        this.context = context;

        settings = SearchSettings.getInstance();
    }

    @Override
    public void OnMessage(PushResponseBase pushResponseBase, String dataString) {
        if(settings == null &&  context == null){
            return;
        }
        // With the push switch off, every message is ignored before it is parsed.
        if(!settings.isPushSwitchOn()){
            return;
        }

        PushMessage.version ver = PushMessage.version.GetVersion(pushResponseBase.getVer());
        if(ver == PushMessage.version.VER_ONE){
            PushMessage.module module = PushMessage.module.GetModule(pushResponseBase.getModule());
            if(module != PushMessage.module.MOD_READER)
                return;

            // Only TYPE_ONE is handled; other types pass through the switch with no effect.
            PushMessage.SEARCH_MSG_TYPE msgType = PushMessage.SEARCH_MSG_TYPE.GetMsgType(pushResponseBase.getType());
            switch (msgType) {
                case TYPE_ONE:
                    Gson gson = new Gson();
                    PushResponseBase.PushResponse<NovelModelBean> response = null;
                    try {
                        response = gson.fromJson(dataString, new TypeToken<PushResponseBase.PushResponse<NovelModelBean>>() {
                        }.getType());
                    } catch (JsonSyntaxException e) {
                        LogUtil2.logException("Notification", e);
                        break;
                    }
                    // A payload that parses but has no msg is logged together with the raw text
                    // and not shown.
                    if (response != null && response.getMsg() != null) {
                        handleResponse(response);
                    }else {
                        LogUtil2.info("Notification", "parse novel push data error: " + dataString);
                    }
                    break;
            }
        }

    }

    private void handleResponse(PushResponseBase.PushResponse<NovelModelBean> response) {

        showNovelNotification(response);
    }

    private void showNovelNotification(PushResponseBase.PushResponse<NovelModelBean> response) {

        NovelContent content = response.getMsg().getContent();
        // Builds the notification from the message content and shows it straight away.
        new NovelNotification(context, content).show();
    }
}
