/*
 * Turns a push payload's JSON into a delivery-status notification and posts it, all from the
 * constructor. The constructor stores the JSON and loads the model, which then runs the inherited
 * buildContent. That calls applyIntent here, which builds the base notification and swaps in a
 * custom layout filled from the model; buildContent then adds alerts and flags, and show posts it.
 * The model must be set before buildContent runs, because buildRemoteViews reads it.
 */
package com.qihoo.haosou.service.notification;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;
import com.qihoo.haosou.resource.ResourceIds;
import com.qihoo.haosou.service.notify.model.ExpressModel;
import com.qihoo.haosou.service.notify.model.NotificationContext;

public class ExpressNotification extends NotificationTemplate{
	
	private String json;
	private RemoteViews remoteViews;
	private ExpressModel model;

	public ExpressNotification(Context context, NotificationContext.NotifyPayload payload) {
		super(context, payload);
		this.json = payload.getJson();
		loadModel();
	}

	/**
	 * A parse problem still yields a model object: malformed JSON is logged and replaced by an
	 * empty model, and a null result from Gson, such as for null input, is replaced too.
	 */
	protected void loadModel(){
		Gson gson = new Gson();
		this.model = null;
		try{
			this.model = gson.fromJson(this.json, new TypeToken<ExpressModel>(){}.getType());
			if (this.model == null) {
				this.model = new ExpressModel();
			}
		} catch(JsonSyntaxException e) {
			LogUtil2.debug("Notification", e);
			this.model = new ExpressModel();
		}
		buildContent();
		show();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected void applyIntent(PendingIntent contentIntent) {
		// The title, text and tap intent set here back the standard view; buildRemoteViews then
		// overrides the content view, icon and ticker on the built object.
		notification = new NotificationCompat.Builder(context)
		.setContentTitle(payload.getTitle())
		.setContentText(payload.getContent())
		.setWhen(System.currentTimeMillis())
		.setContentIntent(contentIntent)
		.setPriority(NotificationCompat.PRIORITY_MAX)
		.setAutoCancel(true)
		.build();

		buildRemoteViews();
	}

	private void buildRemoteViews() {
		LogUtil2.info("mModel is" + model);
		remoteViews = new RemoteViews(context.getPackageName(),ResourceIds.LayoutIds.express_model_view);
		
		Bitmap bp = loadIcon();
		remoteViews.setImageViewBitmap(ResourceIds.ViewIds.model_express_icon, bp);

        remoteViews.setTextViewText(ResourceIds.ViewIds.model_express_title, "快递最新消息");

		// Stays empty when no delivery has status code 0 or that delivery has no traces; then the
		// snippet view is not set and the ticker shows only its fixed prefix.
		String tickerTxt="";
        // only the first trace of the first delivery with status code 0 is shown
        for (ExpressModel.Delivery delivery: model.getDeliveries()) {
        	if(delivery.getStatus().getCode()!=0)
        		continue;
            for (ExpressModel.Delivery.Status.Detail.Trace trace: delivery.getStatus().getDetail().getTraces()) {
            	tickerTxt=trace.getText();
                remoteViews.setTextViewText(ResourceIds.ViewIds.model_express_snippet, trace.getText());
                break;
            }
            break;
        }

        // The model picks either its own colors for the icon, icon area and title bar, or clear
        // backgrounds; in the transparent case the title text color is left as the layout sets it.
        if(!model.isTransparent()){
			remoteViews.setInt(ResourceIds.ViewIds.model_express_icon_layout, "setBackgroundColor", model.getIconColor());
			remoteViews.setInt(ResourceIds.ViewIds.model_express_icon, "setBackgroundColor", model.getIconColor());
			remoteViews.setInt(ResourceIds.ViewIds.model_express_title_layout, "setBackgroundColor", model.getTitleLayoutColor());
			remoteViews.setTextColor(ResourceIds.ViewIds.model_express_title, model.getTitleColor());
        }
        else {
			remoteViews.setInt(ResourceIds.ViewIds.model_express_icon_layout, "setBackgroundColor", Color.TRANSPARENT);
			remoteViews.setInt(ResourceIds.ViewIds.model_express_icon, "setBackgroundColor", Color.TRANSPARENT);
			remoteViews.setInt(ResourceIds.ViewIds.model_express_title_layout, "setBackgroundColor", Color.TRANSPARENT);
        }
		notification.tickerText="快递最新消息: " + tickerTxt;
		notification.icon = ResourceIds.DrawableIds.notification_small_icon;
		notification.contentView = remoteViews;

	}
	
	protected  Bitmap loadIcon(){
		Resources res = context.getResources();
		Bitmap bp = BitmapFactory.decodeResource(res, ResourceIds.DrawableIds.ic_launcher);
		return bp;
	}

}
