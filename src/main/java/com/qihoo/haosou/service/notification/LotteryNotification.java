/*
 * Builds and posts a lottery-result notification from a push payload's JSON, all from the
 * constructor. The JSON is parsed into a model, then the inherited buildContent calls applyIntent
 * here. applyIntent creates the base notification and replaces its content view with a layout
 * showing the first prize found: its name, period, pool amount and colored number balls.
 * buildContent then adds alerts and flags, and show posts it under the shared notification id.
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
import com.qihoo.haosou.service.notify.model.LotteryModel;
import com.qihoo.haosou.service.notify.model.NotificationContext;

import java.util.ArrayList;

public class LotteryNotification extends NotificationTemplate {
	private String json;
	private RemoteViews remoteViews;
	private LotteryModel model;
	
	public LotteryNotification(Context context, NotificationContext.NotifyPayload payload) {
		super(context, payload);
		if(payload != null )
			this.json = payload.getJson();
		loadModel();
	}
	
	protected void loadModel(){
		try {
			Gson gson = new Gson();
			this.model = null;
			try{
				this.model = gson.fromJson(this.json, new TypeToken<LotteryModel>(){}.getType());
			} catch(JsonSyntaxException e) {
				LogUtil2.debug("Notification", e);
				this.model = new LotteryModel();
			}
			buildContent();
			show();
		}
		catch(Exception e){
			// The outer catch covers parsing, building and posting, so an exception from any of
			// them stays inside the constructor; it is only printed, and no notification is posted
			// when it happens before show.
			e.printStackTrace();
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected void applyIntent(PendingIntent contentIntent) {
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
		remoteViews = new RemoteViews(context.getPackageName(),ResourceIds.LayoutIds.lottery_model_view);
		
		Bitmap bp = loadIcon();
		remoteViews.setImageViewBitmap(ResourceIds.ViewIds.model_lottery_icon, bp);

        // use the first prize found in any draw
        LotteryModel.Draw.Entry.Result.Prize prize = null;
        // The search stops at the first entry whose result has a non-null prize; getResult() is
        // dereferenced directly, so each entry is expected to carry a result.
        for(LotteryModel.Draw draw:model.getDraws()){
        	for(LotteryModel.Draw.Entry entry:draw.getEntries()){
        		prize = entry.getResult().getPrize();
        		if(prize != null)
        			break;
        	}
        	if(prize != null)
    			break;
        }
        
        // Without a prize, the name, period, amount and balls keep their layout defaults and this
        // method sets no ticker, though the background colors below are still applied.
        if(prize != null){
        	remoteViews.setTextViewText(ResourceIds.ViewIds.model_lottery_name,prize.getName());
        	remoteViews.setTextViewText(ResourceIds.ViewIds.model_lottery_peroid, "第"+prize.getPeriod()+"期");
        	remoteViews.setTextViewText(ResourceIds.ViewIds.model_lottery_amount, "当前奖池奖金:"+prize.getAmount()+"元");
        	// Text colors come from the model only when it is not transparent; otherwise the
        	// layout's colors stay.
        	if(!model.isTransparent()){
        		remoteViews.setTextColor(ResourceIds.ViewIds.model_lottery_peroid, model.getTextColor());
        		remoteViews.setTextColor(ResourceIds.ViewIds.model_lottery_name, model.getNameColor());
        		remoteViews.setTextColor(ResourceIds.ViewIds.model_lottery_amount, model.getTextColor());
        	}
        	// The container is emptied first, so the generated ball views never mix with the
        	// layout's own children.
        	remoteViews.removeAllViews(ResourceIds.ViewIds.model_lottery_title_layout);
		    for(ArrayList<String> n : prize.getNumbers()){
		    	   // Each number is a two-element list of number then color code; null entries or
		    	   // lists of any other size are skipped. Code A gives a red ball and any other
		    	   // code a blue one, e.g. ["07","A"] renders 07 on red.
		    	   if(n!=null && n.size() == 2){
		    	    	String color = n.get(1).trim();
		    	    	String number = n.get(0).trim();
		    	    	RemoteViews items = new RemoteViews(context.getPackageName(), ResourceIds.LayoutIds.model_lottery_item);
		    	    	if(color.equals("A")){
		    	    		items.setInt( ResourceIds.ViewIds.item_model_lottery_icon, "setBackgroundResource", ResourceIds.DrawableIds.lottery_notify_red);
		    	    	}
		    	    	else{
		    	    		items.setInt( ResourceIds.ViewIds.item_model_lottery_icon, "setBackgroundResource", ResourceIds.DrawableIds.lottery_notify_blue);
		    	    	}
		    	    	items.setTextViewText(ResourceIds.ViewIds.item_model_lottery_number, number);
		    	    	remoteViews.addView(ResourceIds.ViewIds.model_lottery_title_layout, items);
		    	   }
		    }
		    notification.tickerText=prize.getName()+"第"+prize.getPeriod()+"期开奖了！";
        }
        
        
        

        // The transparent flag picks model colors or clear backgrounds for the icon and content
        // areas.
        if(!model.isTransparent()){
			remoteViews.setInt(ResourceIds.ViewIds.model_lottery_icon_layout, "setBackgroundColor", model.getIconColor());
			remoteViews.setInt(ResourceIds.ViewIds.model_lottery_icon, "setBackgroundColor", model.getIconColor());
			remoteViews.setInt(ResourceIds.ViewIds.model_lottery_content_layout, "setBackgroundColor", model.getContentColor());
	
        }
        else {
			remoteViews.setInt(ResourceIds.ViewIds.model_lottery_icon_layout, "setBackgroundColor", Color.TRANSPARENT);
			remoteViews.setInt(ResourceIds.ViewIds.model_lottery_icon, "setBackgroundColor", Color.TRANSPARENT);
			remoteViews.setInt(ResourceIds.ViewIds.model_lottery_content_layout, "setBackgroundColor", Color.TRANSPARENT);
        }
		notification.icon = ResourceIds.DrawableIds.notification_small_icon;
		notification.contentView = remoteViews;

	}
	
	protected  Bitmap loadIcon(){
		Resources res = context.getResources();
		Bitmap bp = BitmapFactory.decodeResource(res, ResourceIds.DrawableIds.lottery_notify_icon);
		return bp;
	}
}
