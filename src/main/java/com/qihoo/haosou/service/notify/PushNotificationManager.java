/*
 * Receives push messages, decides whether each is shown now, held for later or dropped, and builds
 * the matching notification template. OnMessage parses the JSON into a NotificationContext, and
 * checkSendWindow picks the action from the clock and the push time. showTemplate then checks the
 * user's settings and constructs the template, whose constructor posts the notification. A held
 * message waits in a one-slot cache until a boot check event replays it.
 */
package com.qihoo.haosou.service.notify;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo.haosou._public.push.PushMessage;
import com.qihoo.haosou._public.push.PushResponseBase;
import com.qihoo.haosou.core.PushSettings;
import com.qihoo.haosou.msearchpublic.endpoint.SearchConfig;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;
import com.qihoo.haosou.service.eventdefs.ServiceEvents;
import com.qihoo.haosou.service.notify.model.NotificationContext;
import com.qihoo.haosou.service.notification.CarModelNotification;
import com.qihoo.haosou.service.notification.ExpressNotification;
import com.qihoo.haosou.service.notification.LotteryNotification;
import com.qihoo.haosou.service.notification.Model1Notification;
import com.qihoo.haosou.service.notification.Model1Notification2;
import com.qihoo.haosou.service.notification.Model2Notification;
import com.qihoo.haosou.service.notification.Model3Notification;
import com.qihoo.haosou.service.notification.Model4Notification;
import com.qihoo.haosou.service.notification.MsearchNotification;
import com.qihoo.haosou.service.notification.RemoteViewNotification;
import com.qihoo.haosou.service.notification.SimpleNotification;
import com.qihoo.haosou.service.notification.ViolationNotification;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PushNotificationManager implements NotifyPushListener {
	@SuppressWarnings("unused")
	private final int version = 1;
	private static PushNotificationManager instance = null;
	private MsearchNotification scheduler = null;
	private PushSettings settings = null;
	/**
	 * Static, but recreated in the constructor; cacheMessage keeps at most one payload in it, the
	 * newest.
	 */
	private static List<NotificationContext.NotifyPayload>  pendingCache;
	private Context context;



	private PushNotificationManager(Context context){
		try{

			this.context = context;
			settings = PushSettings.getInstance();
			scheduler = new MsearchNotification(context);

			pendingCache = new ArrayList<NotificationContext.NotifyPayload>();
		}catch(Exception ignore){}
	}

	/**
	 * Later calls return the first instance and ignore their context argument.
	 */
	public static PushNotificationManager getInstance(Context context){
		if(instance == null){
			instance = new PushNotificationManager(context);
		}
		return instance;
	}

	/**
	 * Turning on asks the scheduler to show its own notification, ignoring any failure; turning
	 * off cancels it. The choice is then stored in the settings when they loaded.
	 */
	public void setEnabled(boolean enable){

		if(enable){
			try{
				scheduler.showNotification();
			}catch (Exception ignore){

			}
		}
		else{
			scheduler.cancelNotification();
		}
		if(settings != null)
			settings.setEnabled(enable);
	}

	/**
	 * Re-applies only an enabled state, treating missing settings as enabled; it never turns
	 * notifications off.
	 */
	public void refresh(){
		boolean enable = true;
		if(settings != null){
			enable = settings.isEnabled();
		}
		if(enable)
			setEnabled(enable);
	}

    /**
     * Replays the cached payload through the same settings check as live pushes, then empties the
     * cache; the send window is not checked again.
     */
    public void onEventMainThread(ServiceEvents.BootCheckEvent event) {
        if(event!=null){
            LogUtil2.info("Notification","NotifyBarAPI:event bus ShowCacheNotification ---->");
            int cacheSize = this.cacheSize();
            LogUtil2.info("Notification","cache num is :"+cacheSize);
            if(cacheSize > 0){
                for(int i = 0;i < cacheSize;i++){
                    NotificationContext.NotifyPayload cachePayload = this.getCached(i);
                    LogUtil2.info("Notification","cache content show :"+cachePayload);
                    showTemplate(cachePayload);
                }
                this.clearCache();
            }
        }
    }

	@Override
	public void OnMessage(PushResponseBase pushResponse, String message) {
		PushMessage.version version = PushMessage.version.GetVersion(pushResponse.getVer());
		LogUtil2.debug("Notification", "Get Notification ver = "+version+";Json = "+message);
		if (version == PushMessage.version.VER_ONE) {
			//全网搜索通知消息
            PushMessage.module module = PushMessage.module.GetModule(pushResponse.getModule());
			// For float-frame messages, every FloatFrame in the raw JSON becomes
			// NotificationBarContent before parsing, so one model type parses both, and the
			// payload is then forced to template 1.
			if(module == PushMessage.module.MOD_MNOTIFY || module == PushMessage.module.MOD_MFLOAT){
                switch (PushMessage.SEARCH_MSG_TYPE.GetMsgType(pushResponse.getType())){
                    case TYPE_ONE:
						Gson gson = new Gson();
						if(module == PushMessage.module.MOD_MFLOAT){
							message = message.replace("FloatFrame", "NotificationBarContent");
						}
						PushResponseBase.PushResponse<NotificationContext> contextResp;
						try {
							contextResp = gson.fromJson(message, new TypeToken<PushResponseBase.PushResponse<NotificationContext>>() {
							}.getType());

							// A null parse result or any parse exception ends handling of this
							// message with nothing shown.
							if(contextResp==null){
								break;
							}
						}
						catch (Exception e) {
							LogUtil2.debug("Notification", e);
							break;
						}
						NotificationContext msg = contextResp.getMsg();
						if(msg != null){
							LogUtil2.info("Notification", "msg = " + msg.toString());
							NotificationContext.NotifyPayload payload = msg.getPayload();
                            if(module == PushMessage.module.MOD_MFLOAT && payload != null) {
                                LogUtil2.info("Notification", "MOD_MFLOAT -->> MOD_MNOTIFY");
                                payload.setTemplateId(1);
                            }
                            LogUtil2.info("Notification","send Push Notification!"+payload);
							// A positive status shows the payload now, zero caches it and -1 drops
							// it; a null payload is ignored by both paths.
							int status = this.checkSendWindow(pushResponse.getTime());

							if(status > 0){
								this.showTemplate(payload);
							}
							else if(status == 0) {
                                this.cacheMessage(payload);
							}
                            if(payload==null || payload.getTemplateId()<=6){
                                LogUtil2.debug("Notification", "OnMessage Success!");
                            }

						}
					break;
				}

			}
		}
	}

	// -1: drop the message, 0: cache it for later, 1: show it now
	private int checkSendWindow(String timeStamp){
		int status = -1;
		try{
		Calendar now = Calendar.getInstance();
		int hour = now.get(Calendar.HOUR_OF_DAY);
		int min = now.get(Calendar.MINUTE);
		// Accepts local times from 08:00 through 21:50: 21:50 passes, while 21:51, 22:00 and 07:59
		// return -1.
		if(hour >= 8 && hour <= 21){
			if(hour == 21 && min > 50)
				return -1;
		}
		else{
			 return -1;
		}
		// Both values are epoch seconds; a push stamped more than 10800 seconds away in either
		// direction is dropped. For example, one sent two hours ago differs by 7200 and goes on.
		long difftime = 3*60*60;
		long currentTime = System.currentTimeMillis()/1000;
		long jsonTime = Long.parseLong(timeStamp);
		if(Math.abs(currentTime - jsonTime) > difftime )
			return status;
		// SearchConfig.serviceStartSeconds is compared as epoch seconds. When it is zero or negative, or less
		// than 180 seconds before now, the payload is cached instead of shown.
		if(SearchConfig.serviceStartSeconds <= 0){
			status =  0;
		}
		else if((currentTime - SearchConfig.serviceStartSeconds) < 3*60 ){
			status = 0;
		}
		else{
			status = 1;
		}
		}
		catch (NumberFormatException e){
			// A missing or unparseable timestamp caches the payload instead of dropping it,
			// skipping the age check.
			e.printStackTrace();
			return 0;
		}
		return status;
	}

	private void showTemplate(NotificationContext.NotifyPayload payload){
		if(payload != null){
			int templateId = payload.getTemplateId();
			LogUtil2.debug("Notification","template ID:" + templateId);
			// Templates 1 to 6 need the basic switch and higher ids need the extended one: id 7
			// passes only if extended is on, id 3 only if basic is on. With no settings nothing is
			// shown, and ids outside 1 to 11 match no case.
			if(settings != null && ((templateId > 6 || settings.isBasicEnabled()) && (templateId <= 6 || settings.isExtendedEnabled()))){
				switch (templateId){
				case 1:
					new Model1Notification(context,payload);
					break;
				case 2:
					new Model2Notification(context,payload);
					break;
				case 3:
					new Model3Notification(context,payload);
					break;
				case 4:
					new Model4Notification(context,payload);
					break;
				case 5:
					new RemoteViewNotification(context,payload);
					break;
				case 6:
					new SimpleNotification(context,payload);
					break;
				// For 7 to 11 the payload's title and URL are blanked first; in the express and
				// lottery templates this leaves the standard title empty and gives the tap intent
				// no URL extras.
				case 7:
					payload.setTitle("");
					payload.setUrl("");
					new ExpressNotification(context, payload);
					break;
				case 8:
					payload.setTitle("");
					payload.setUrl("");
					new LotteryNotification(context, payload);
					break;
				case 9:
					payload.setTitle("");
					payload.setUrl("");
					new CarModelNotification(context, payload);
					break;
				case 10:
					payload.setTitle("");
					payload.setUrl("");
					new Model1Notification2(context, payload);
					break;
				case 11:
					payload.setTitle("");
					payload.setUrl("");
					new ViolationNotification(context,payload);

				}
			}
		}
	}

    /**
     * Any earlier payload is discarded, so several pushes that arrive before the service has run
     * for three minutes leave only the last one.
     */
    private void cacheMessage(NotificationContext.NotifyPayload message){

        if(message != null){
            if(!pendingCache.isEmpty())
                pendingCache.clear();
            pendingCache.add(message);
            LogUtil2.info("Notification", "cache pushmsg :" + pendingCache.toString());
        }
    }

    private void  clearCache(){

        if(pendingCache != null)
            pendingCache.clear();
    }

    private int cacheSize(){
        return pendingCache.size();
    }

    /**
     * Returns null for an index past the end, and showTemplate ignores null.
     */
    private NotificationContext.NotifyPayload getCached(int index){
        if( index < pendingCache.size())
            return pendingCache.get(index);
        else
            return null;
    }

}
