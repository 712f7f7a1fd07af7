/*
 * Receives push payloads from the notify and float modules, parses them with Gson into a
 * NotificationBarContent, and then shows, caches or drops each one according to checkSendWindow.
 * Showing picks a renderer class by templateId, after checking the user's push switches in
 * SearchSettings. A cached message waits in a static list until a ClearEvent arrives, which shows
 * it and empties the list. The same singleton also starts and stops the NotificationScheduler and
 * stores that choice as the quick-search setting.
 */
package com.qihoo.haosou.service.notify;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo.haosou._public.push.PushMessage;
import com.qihoo.haosou._public.push.PushResponseBase;
import com.qihoo.haosou.core.SearchSettings;
import com.qihoo.haosou.msearchpublic.config.AppConstants;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;
import com.qihoo.haosou.service.eventdefs.NotificationEvents;
import com.qihoo.haosou.service.notify.model.PushNotificationMessage;
import com.qihoo.haosou.service.notify.model.PushNotificationMessage.NotificationBarContent;
import com.qihoo.haosou.service.notify2.CarNotification;
import com.qihoo.haosou.service.notify2.ModelNotification;
import com.qihoo.haosou.service.notify2.NotificationScheduler;
import com.qihoo.haosou.service.notify2.Template11Notification;
import com.qihoo.haosou.service.notify2.Template1Notification;
import com.qihoo.haosou.service.notify2.Template2Notification;
import com.qihoo.haosou.service.notify2.Template3Notification;
import com.qihoo.haosou.service.notify2.Template4Notification;
import com.qihoo.haosou.service.notify2.Template5Notification;
import com.qihoo.haosou.service.notify2.Template6Notification;
import com.qihoo.haosou.service.notify2.Template7Notification;
import com.qihoo.haosou.service.notify2.Template8Notification;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NotifyManager implements NotifyPushListener {
    private static NotifyManager instance = null;
    private Context context;
    private NotificationScheduler scheduler = null;
    private final int version = 1;
    /**
     * Holds at most one message, because cacheMessage clears the list before adding to it. The
     * field is static and is reset to an empty list when the singleton is built.
     */
    private static List<NotificationBarContent> cachedMessages = null;
    private SearchSettings settings = null;

    /**
     * Lazily created singleton: the Context passed on the first call is kept for every later
     * caller, and later arguments are ignored.
     */
    public static NotifyManager getInstance(Context context) {

        if (instance == null) {
            instance = new NotifyManager(context);
        }
        return instance;
    }

    private NotifyManager(Context context) {
        // An exception at any step is caught and ignored, so any field not yet assigned stays
        // null.
        try {
            this.context = context;
            settings = SearchSettings.getInstance();
            scheduler = new NotificationScheduler(context);
            cachedMessages = new ArrayList<>();
        } catch (Exception e) {
        }
    }

    /**
     * Starts the scheduler when enabled and stops it otherwise, then saves the flag as the
     * quick-search setting if settings exist. An exception from start is ignored, so the setting
     * is still saved.
     */
    public void setEnabled(boolean enabled) {

        if (enabled) {
            try {
                scheduler.start();
            } catch (Exception e) {
            }
        } else {
            scheduler.stop();
        }

        if (settings != null) {
            settings.setQuickSearch(enabled);
        }
    }

    public void refreshEnabled() {
        // A missing SearchSettings counts as enabled. Only setEnabled(true) is ever called, so a
        // stored false neither stops the scheduler nor rewrites the setting.
        boolean enabled = true;//默认开启
        if (settings != null) {
            enabled = settings.isQuickSearch();
        }

        if (enabled) {
            setEnabled(enabled);
        }
    }

      // 显示缓存的push通知并清空缓存
      public void onEventMainThread(NotificationEvents.ClearEvent event){
          if(event != null){
              LogUtil2.debug("Notification", "NotifyBarAPI:event bus ShowCacheNotification ---->");
              // Because cacheMessage keeps a single entry, num is 0 or 1 here. Each cached entry
              // still goes through the permission checks in showNotification, and the list is
              // cleared only after every entry has been passed to it.
              int num = getCacheCount();
              LogUtil2.debug("Notification", "cache num is :" + num);
              if(num > 0){
                  for(int i=0; i<num; i++){
                      NotificationBarContent content = getCachedMessage(i);
                      LogUtil2.debug("Notification", "cache content show :" +content);
                      showNotification(content);
                  }
                  clearCache();
              }
          }
      }




    @Override
    public void OnMessage(PushResponseBase pushResponseBase, String dataString) {
        // Only version-one payloads from the notify or float module with message type TYPE_ONE are
        // handled. Anything else returns without effect.
        PushMessage.version ver = PushMessage.version.GetVersion(pushResponseBase.getVer());
        LogUtil2.info("Notification", "Get Notification ver = " + ver + ";Json = " + dataString);
        if (ver == PushMessage.version.VER_ONE) {
            PushMessage.module module = PushMessage.module.GetModule(pushResponseBase.getModule());
            if (module != PushMessage.module.MOD_MNOTIFY&&module!=PushMessage.module.MOD_MFLOAT)
                return;
            PushMessage.SEARCH_MSG_TYPE msgType = PushMessage.SEARCH_MSG_TYPE.GetMsgType(pushResponseBase.getType());
            switch (msgType) {
                case TYPE_ONE:
                    Gson gson = new Gson();
                    // The rename below is a plain text replace over the whole payload, so every
                    // occurrence of that name changes, including any inside values. This lets one
                    // Gson type serve both modules.
                    String jsonStr = dataString;
                    if (module == PushMessage.module.MOD_MFLOAT) // mfloat 消息的内容字段名为 FloatFrame
                        jsonStr = dataString.replace("FloatFrame", "NotificationBarContent");
                    PushResponseBase.PushResponse<PushNotificationMessage> response = null;
                    // A Gson failure is only logged. The response stays null and the message is
                    // dropped.
                    try {
                        response = gson.fromJson(jsonStr, new TypeToken<PushResponseBase.PushResponse<PushNotificationMessage>>() {
                        }.getType());
                    } catch (Exception e) {
                        LogUtil2.logException("Notification", e);
                    }
                    if (response != null) {
                        PushNotificationMessage msg = response.getMsg();
                        if (msg != null) {
                            LogUtil2.debug("Notification", "msg = " + msg.toString());
                            NotificationBarContent content = msg.getContent();
                            if (module == PushMessage.module.MOD_MFLOAT && content != null) {// mfloat 消息按模板1显示
                                LogUtil2.debug("Notification", "MOD_MFLOAT -->> MOD_MNOTIFY");
                                content.setTemplateId(1);
                            }
                            LogUtil2.debug("Notification", "send Push Notification!" + content);
                            // 1 shows the message now, 0 caches it for the next ClearEvent, and -1
                            // drops it. For example, a message arriving at 22:10 local time gets
                            // -1 and is neither shown nor cached.
                            int decision = checkSendWindow(pushResponseBase.getTime());
                            if (decision > 0) {
                                showNotification(content);
                            } else if (decision == 0) {
                                cacheMessage(content);
                            }
                            // This log is written for a null content or a template from 1 to 6
                            // whatever the decision was, so it does not mean that a notification
                            // appeared.
                            if (content == null || content.getTemplateId() <= 6) {
                                LogUtil2.info("Notification", "OnMessage Success!");
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * @param timeStamp input time
     * @return 1 直接显示，0 缓存 ， -1 不显示
     */
    private int checkSendWindow(String timeStamp) {

        int result = -1;
        try {
            // The checks run in order: the local clock window, then the age of the server
            // timestamp, then the time since AppConstants.startTimeSeconds. Calendar.getInstance
            // uses the device's default time zone.
            Calendar calendar = Calendar.getInstance();
            final int hour = calendar.get(Calendar.HOUR_OF_DAY);
            final int minute = calendar.get(Calendar.MINUTE);
            // 只在 8:00 到 21:50 之间发送
            if (hour < 8 || hour > 21 || (hour == 21 && minute > 50)) {
                // 21:50 still passes and 21:51 does not.
                return result;
            }

            // timeStamp must be epoch seconds. For example, a sent time 10801 s away is rejected.
            long nowSeconds = System.currentTimeMillis() / 1000;
            // A null or non-numeric timeStamp throws NumberFormatException, which the catch below
            // turns into 0, so such a message is cached rather than dropped.
            long sentTime = Long.parseLong(timeStamp);
            // The difference is taken as an absolute value, so a sent time more than three hours
            // in the future is dropped too.
            if (Math.abs(nowSeconds - sentTime) > 60 * 60 * 3) {
                //不允许超过三小时的消息
                return result;
            } else {
                // A start time of zero or less, or a gap under 180 s, caches the message. For
                // example, a start 120 s ago gives a gap of 120 and returns 0, while a start 200 s
                // ago returns 1. A start time in the future makes the gap negative, which also
                // caches.
                if (AppConstants.startTimeSeconds <= 0) {
                    return 0;
                } else {
                    long gap = nowSeconds - AppConstants.startTimeSeconds;
                    if (gap < 3 * 60) {
                        return 0;
                    } else {
                        return 1;
                    }
                }

            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 显示push通知栏内容
     * @param content content
     */
    private void showNotification(NotificationBarContent content) {
        // A null content shows nothing. Templates above 6 need the interest-notification
        // permission and the rest need the push switch, and with settings null nothing is shown.
        // For example, templateId 8 with interest notifications off is dropped even when the push
        // switch is on.
        if (content != null) {
            int templateId = content.getTemplateId();
            LogUtil2.info("Notification", "template ID:" + templateId);
            boolean canShowNotify = false;
            if (settings != null) {
                if (templateId > 6) {
                    if (settings.isInterestNotificationAllowed()) {
                        canShowNotify = true;
                    }
                } else {
                    if (settings.isPushSwitchOn()) {
                        canShowNotify = true;
                    }
                }
            }

            if (canShowNotify) {
                // Each case only constructs the renderer with the context and content; no further
                // call is made on it here. Ids outside 1 to 11, such as 0 or 12, fall to default
                // and show nothing.
                switch (templateId) {
                    case 1:
                        new Template1Notification(context, content);
                        break;
                    case 2:
                        new Template2Notification(context, content);
                        break;
                    case 3:
                        new Template3Notification(context, content);
                        break;
                    case 4:
                        new Template4Notification(context, content);
                        break;
                    case 5:
                        new Template5Notification(context, content);
                        break;
                    case 6:
                        new Template6Notification(context, content);
                        break;
                    case 7:
                        // 模板7及以上不使用链接和图片
                        content.setLink("");
                        content.setPicUrl("");
                        new Template7Notification(context, content);
                        break;
                    case 8:
                        content.setLink("");
                        content.setPicUrl("");
                        new Template8Notification(context, content);
                        break;
                    case 9:
                        content.setLink("");
                        content.setPicUrl("");
                        new CarNotification(context, content);
                        break;
                    case 10:
                        content.setLink("");
                        content.setPicUrl("");
                        new ModelNotification(context, content);
                        break;
                    case 11:
                        content.setLink("");
                        content.setPicUrl("");
                        new Template11Notification(context, content);
                        break;
                    default:
                        break;
                }
            }
        }

    }

    /**
     * Replaces any earlier cached message, so only the newest one survives. A null content leaves
     * the cache as it was.
     */
    private void cacheMessage(NotificationBarContent content) {
        if (content != null) {
            if (!cachedMessages.isEmpty()) {
                cachedMessages.clear();
            }
            cachedMessages.add(content);
            LogUtil2.debug("Notification", "cache pushmsg :" + cachedMessages.toString());
        }
    }

    private void clearCache() {
        if (cachedMessages != null) {
            cachedMessages.clear();
        }
    }

    private int getCacheCount() {
        return cachedMessages.size();
    }

    /**
     * Returns null for an index past the end instead of throwing.
     */
    private NotificationBarContent getCachedMessage(int index) {
        if (index >= cachedMessages.size()) {
            return null;
        }
        return cachedMessages.get(index);
    }
}
