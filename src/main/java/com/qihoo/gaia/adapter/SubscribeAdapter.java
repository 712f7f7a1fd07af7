/*
 * Lists subscribable labels, each with a name, an image, a follower-count badge and an add/added
 * toggle. Tapping the toggle area or the image sends one request through RemoteApiClient that
 * either adds or cancels the label. On a successful reply the item's isSub flag flips, a
 * HomeShownEvent is posted and the rows redraw. Tapping elsewhere on the row opens
 * NewsListActivity for that label. While the list flings, an image is requested only if cached.
 */
package com.qihoo.gaia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo.gaia.R;
import com.qihoo.gaia._eventdefs.ApplicationEvents;
import com.qihoo.gaia.activity.NewsListActivity;
import com.qihoo.gaia.bean.BaseBean;
import com.qihoo.gaia.bean.MySubBean;
import com.qihoo.gaia.favorite.RemoteApiClient;
import com.qihoo.gaia.intent.ConfigLoader;
import com.qihoo.gaia.view.appcard.ImageViewLoader;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou._public.http.HttpManager;
import com.qihoo.haosou._public.http.MSearchImageRequest;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;
import com.qihoo.haosou.msearchpublic.util.ToastUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class SubscribeAdapter extends ImageListAdapter {
	/**
	 * Image loader taken from HttpManager and used here for every label image.
	 */
	private ImageLoader imageLoader3;
	private ArrayList<MySubBean> subscribes;

	public SubscribeAdapter(Context context, ArrayList<MySubBean> subscribes) {
		super(context);
		this.subscribes = subscribes;
		imageLoader3 = HttpManager.getInstance().getImageLoader();
	}

	@Override
	public int getCount() {
		return subscribes.size();
	}

	@Override
	public Object getItem(int position) {
		return subscribes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_my_sub,
					null);
			holder = new ViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.label_title);
			holder.iconView = (ImageView) convertView.findViewById(R.id.label_icon);
			holder.checkView = (TextView) convertView.findViewById(R.id.label_check);
			holder.addIconView = (ImageView) convertView.findViewById(R.id.add_icon);
			holder.addLayout = (RelativeLayout) convertView.findViewById(R.id.add_layout);
			holder.transparentIconView = (ImageView) convertView.findViewById(R.id.label_icon_transparent);
			holder.addNumView = (TextView) convertView.findViewById(R.id.add_num_textview);
			holder.addNumLayout = (RelativeLayout) convertView.findViewById(R.id.add_num_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final MySubBean sub = subscribes.get(position);
		holder.addNumLayout.setVisibility(View.VISIBLE);
		// 增加标签关注人数 是新标签时候的处理
		holder.addNumLayout.setVisibility(View.VISIBLE);
		// d_count must be a decimal integer when present, because parseInt is not guarded. Counts
		// below 100 show the new-label text and others show the count, so "250" gives "250人已添加".
		if(!TextUtils.isEmpty(sub.getD_count())){
			if(Integer.parseInt(sub.getD_count()) < 100){
				holder.addNumView.setText("新的标签");
			}else{
				holder.addNumView.setText(sub.getD_count()+"人已添加");
			}
		}
		holder.titleView.setText(sub.getName());
		// Each branch sets the text, overlay and background itself, so a row recycled from the
		// other state is reset. Subscribed rows show the added text with the transparent overlay,
		// and the others show the add icon on the transparent_60 background.
		if (sub.getIsSub()) {
			holder.addIconView.setVisibility(View.GONE);
			holder.checkView.setText("已添加");
			holder.addLayout.setBackgroundResource(R.color.transparent);
			holder.transparentIconView.setVisibility(View.VISIBLE);
			holder.addIconView.setVisibility(View.GONE);
		}else {
			holder.addIconView.setVisibility(View.VISIBLE);
			holder.checkView.setText("添加");
			holder.transparentIconView.setVisibility(View.GONE);
			holder.addIconView.setVisibility(View.VISIBLE);
			holder.addLayout.setBackgroundResource(R.color.transparent_60);
			holder.addIconView.setBackgroundResource(R.drawable.icon_add);
		}
		// Shared by both toggle targets of this row. On errno 0 the item's isSub is inverted,
		// based on its value when the reply arrives, and a matching toast is shown. Any other
		// errno, or any exception while parsing, is ignored without feedback.
		final Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					String data = response.toString();
					BaseBean baseBean = new Gson().fromJson(data,
							new TypeToken<BaseBean>() {
							}.getType());
					if (baseBean.getErrno() == 0) {
						if (!sub.getIsSub()) {
							ToastUtils.showToastWithDuration(context,
									context.getString(R.string.add_succ), Toast.LENGTH_SHORT);
							subscribes.get(position).setIsSub(true);
						}else {
							ToastUtils.showToastWithDuration(context,
									"取消关注成功", Toast.LENGTH_SHORT);
							subscribes.get(position).setIsSub(false);
						}
						// Redrawing the rows makes the toggle show the new state.
						QEventBus.getEventBus().post(new ApplicationEvents.HomeShownEvent());
						notifyDataSetChanged();
					}
				} catch (Exception e) {

				}
			}
		};

		// Any Volley failure shows the network-error toast and leaves the item's state unchanged.
		final Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtils.showToastWithDuration(context,
						context.getString(R.string.network_error), Toast.LENGTH_SHORT);
			}
		};

		holder.addLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When ConfigLoader.isRapidClick() returns true, the tap is dropped. Exactly one
				// of add and cancel carries the label id and the other stays empty: an
				// unsubscribed label with id "42" sends add "42" and cancel "".
				if (!ConfigLoader.isRapidClick()) {
					String cancel = "", add = "";
					if (!sub.getIsSub()) {
						add = sub.getId();
					} else {
						cancel = sub.getId();
					}
					RemoteApiClient.getInstance().sendRequest(add, cancel,
							listener, errorListener);
				}
			}
		});

		String largeImageUrl = sub.getImg();
		holder.iconView.setTag(largeImageUrl);
		if (!TextUtils.isEmpty(largeImageUrl)) {
			ImageViewLoader imageListener = new ImageViewLoader(holder.iconView,
					context, ImageView.ScaleType.CENTER_CROP, true,
					R.drawable.favorite_default, true);
			// Outside a fling the image is requested at full size. During a fling it is requested
			// only if cached, and an immediate result is also passed to addImage.
			if (this.isEnabled()) {
				if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					imageLoader3.get(largeImageUrl, imageListener, 0, 0);
				} else {
					if (imageLoader3.isCached(largeImageUrl, 0, 0)) imageLoader3.get(largeImageUrl, imageListener);
					if (imageListener.isImmediate()) {
						addImage(position, largeImageUrl, holder.iconView);
					}
				}

			} else {
				imageLoader3.get(largeImageUrl, imageListener, 0, 0);
			}
		} else {
			// With no URL, the placeholder is set as the image source.
			holder.iconView.setImageResource(R.drawable.favorite_default);
		}

		// The image is a second toggle target with the same request logic as addLayout.
		holder.iconView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ConfigLoader.isRapidClick()) {
					String cancel = "", add = "";
					if (!sub.getIsSub()) {
						add = sub.getId();
					}else {
						cancel = sub.getId();
					}
					RemoteApiClient.getInstance().sendRequest(add, cancel,
							listener, errorListener);
				}
			}
		});

		// Any exception from starting NewsListActivity or casting context to Activity is printed
		// and ignored.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try{
					Intent news_intent = new Intent(context, NewsListActivity.class);
					news_intent.putExtra("title", sub.getName());
					news_intent.putExtra("id", sub.getId());
					news_intent.putExtra("focus", true);
					news_intent.putExtra("big_label_id",sub.getP_item());
					LogUtil2.debug("sub_debug",sub.getP_item());
					LogUtil2.debug("sub_debug",sub.getId());
					context.startActivity(news_intent);
					((Activity)context).overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return convertView;
	}

	/**
	 * Appends into the list object given to the constructor. Nothing happens if the field is null.
	 */
	public void appendItems(ArrayList<MySubBean> _items) {
		if (subscribes != null) {
			subscribes.addAll(_items);
			notifyDataSetChanged();
		}
	}

	public void clear() {
		if (subscribes != null) {
			// Swaps in a new empty list, leaving the caller's list untouched.
			subscribes = new ArrayList<MySubBean>();
			notifyDataSetChanged();
		}
	}

	public class ViewHolder {
		public TextView titleView;
		public ImageView iconView;
		public ImageView addIconView;
		public RelativeLayout addLayout;
		public ImageView transparentIconView;
		public TextView checkView;
		public TextView addNumView;
		public RelativeLayout addNumLayout;
	}
}
