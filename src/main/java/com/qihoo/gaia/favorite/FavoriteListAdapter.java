/*
 * Backs a list of FavoriteBean rows, inflating one of two layouts depending on compactMode. Each
 * row shows the title (and the URL in the full layout). A delete icon asks for confirmation and
 * then removes the favorite by favoriteType and URL through DBFrontendManager. A row click opens
 * the URL, either by a local broadcast in compact mode or by starting BrowserActivity. applyStyle
 * reads theme values into fields that getView applies only when itemBackgroundRes is positive.
 * setFavorites keeps the caller's list reference itself.
 */
package com.qihoo.gaia.favorite;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.gaia.QihooApplication;
import com.qihoo.gaia.R;
import com.qihoo.gaia._eventdefs.ApplicationEvents;
import com.qihoo.gaia.activity.BrowserActivity;
import com.qihoo.gaia.bean.FavoriteBean;
import com.qihoo.gaia.db.DBFrontendManager;
import com.qihoo.gaia.intent.IntentBuilder;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou.core.dialog.DialogUtil;
import com.qihoo.haosou.core.floatwindow.ShortcutHelper;

import java.util.ArrayList;
import java.util.List;

public class FavoriteListAdapter extends BaseAdapter {
	private List<FavoriteBean> favorites;
	private Context context;
	private int favoriteType;
	private FavoriteBean selectedFavorite;
	/**
	 * -1 marks "no style loaded"; getView styles rows only when this is above 0.
	 */
	private int itemBackgroundRes = -1;
	private int titleColor = -1;
	private int urlColor = -1;
	private int deleteBackgroundRes = -1;
	private int deleteIconBackgroundRes = -1;
	private int iconRes = -1;
	/**
	 * convertView is reused without checking the mode, so a row keeps the layout of the mode in
	 * force when it was first inflated.
	 */
	private boolean compactMode = false;
	
	public FavoriteListAdapter(Context context) {
		this.context = context;
		favorites = new ArrayList<FavoriteBean>();
	}

	public void setFavorites(List<FavoriteBean> favorites) {
		this.favorites = favorites;
	}
	
	public void setFavoriteType(int type){
		this.favoriteType = type;
	}
	
	@Override
	public int getCount() {
		return favorites.size();
	}

	@Override
	public Object getItem(int position) {
		return favorites.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The bean's own id serves as the row id.
		return favorites.get(position).id;
	}
	
	public void setCompactMode(boolean enable){
		this.compactMode = enable;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView==null) {
			if(compactMode){
				convertView = LayoutInflater.from(context).inflate(R.layout.favourite_list_item2, null);
			}else{
				convertView = LayoutInflater.from(context).inflate(R.layout.favourite_list_item, null);
			}
		}
		// The URL view is looked up and filled only for the full layout.
		if(!compactMode){ 
			TextView urlTv =(TextView) convertView.findViewById(R.id.favorite_list_url);
			urlTv.setText(favorites.get(position).url);
			// The URL color is gated on the background resource, like the rest of the styling.
			if(itemBackgroundRes>0){
				urlTv.setTextColor(urlColor);
			}
		}	
		TextView titleTv = (TextView) convertView.findViewById(R.id.favorite_list_title);
		titleTv.setText(favorites.get(position).title);
		ImageView ibtnDelete = (ImageView) convertView.findViewById(R.id.favorite_list_delete);
		// The position is stored as a tag so the click handler reads the index from the clicked
		// view.
		ibtnDelete.setTag(position);
		ibtnDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					int postion =(Integer) v.getTag();
					// The chosen favorite is kept in a field that the dialog's positive button
					// reads later. That button removes the favorite from the database only, not
					// from this adapter's list, and in compact mode it also posts a PageFinished
					// event.
					selectedFavorite = favorites.get(postion);
					DialogUtil.DialogBuilder builder = new DialogUtil.DialogBuilder(context);
					builder.setTitle(R.string.alert).setMessage(R.string.ensure_delete_favorite).setPositiveButton(R.string.delete,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,	int which) {
									DBFrontendManager.getInstance().removeFavorite(favoriteType, selectedFavorite.url);
									if(compactMode){
										QEventBus.getEventBus().post(new ApplicationEvents.PageFinished());
									}
								}
							}).setNegativeButton(R.string.cancel, null).show();
				}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = favorites.get(position).url;
				// Empty URLs are ignored on click.
				if(!url.isEmpty()){
					if(compactMode){
						ShortcutHelper.hideKeyboard(context);//隐藏输入法
						// In compact mode the URL goes out in "extra_load_url" as a broadcast
						// inside the app process. Otherwise BrowserActivity starts with extras
						// that mark the request as coming from the collection.
						Intent intent = new Intent("msearch_action_start_url");
						intent.putExtra("extra_load_url", url);
						LocalBroadcastManager.getInstance(QihooApplication.getInstance()).sendBroadcast(intent);
					}else{
						IntentBuilder builder = new IntentBuilder(context);
						builder.putExtra("url", url);
						builder.putExtra("intent_from_where", "intent_from_self");
						builder.putExtra("from", "collection");
						builder.setTargetClass(BrowserActivity.class).start();
					}
				}	
			}
		});
		// Styling is reapplied on every bind, so recycled rows pick up values loaded later by
		// applyStyle.
		if(itemBackgroundRes>0){
			convertView.setBackgroundResource(itemBackgroundRes);
			ibtnDelete.setBackgroundResource(deleteIconBackgroundRes);
			titleTv.setTextColor(titleColor);
			((ImageView)convertView.findViewById(R.id.favorite_list_icon)).setImageResource(iconRes);
		}
		return convertView;
	}
	/**
	 * Resources missing from the typed array give -1, and missing colors give 0.
	 */
	public void applyStyle(int itemBackground,TypedArray typedArray){
		// indices of the theme's list style attributes
		itemBackgroundRes = typedArray.getResourceId(66, -1);
		titleColor = typedArray.getColor(1, 0);
		urlColor = typedArray.getColor(6, 0);
		deleteBackgroundRes = typedArray.getResourceId(82, -1);
		deleteIconBackgroundRes = typedArray.getResourceId(14, -1);
		iconRes = typedArray.getResourceId(33, -1);
		// This rebinds the visible rows so the newly read style values take effect.
		notifyDataSetChanged();
	}
}
