/*
 * Binds a list of RecommdNewsBean items to news rows that show a title, a label and an image, and
 * opens DetailActivity for the tapped item. The constructor and appendItems write the list to
 * HomeRecommdNewsDBHelper unless mode is 2, and mode also decides whether the detail screen gets
 * the jump_more extra. Images load through the inherited imageLoader. While the list is flinging,
 * an image is requested only when the loader reports it as cached.
 */
package com.qihoo.gaia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.gaia.R;
import com.qihoo.gaia.activity.DetailActivity;
import com.qihoo.gaia.bean.RecommdNewsBean;
import com.qihoo.gaia.db.HomeRecommdNewsDBHelper;
import com.qihoo.gaia.view.RoundAngleImageView;
import com.qihoo.gaia.view.appcard.ImageViewLoader;
import com.qihoo.haosou._public.funccount.UrlCount;
import com.qihoo.haosou._public.http.MSearchImageRequest;
import com.qihoo.haosou.msearchpublic.util.DensityUtils;

import java.util.ArrayList;

public class NewsListAdapter extends ImageListAdapter {
	private ArrayList<RecommdNewsBean> newsItems;
	private int itemWidth;
	/**
	 * Only compared against 2: the value 2 turns off the database write in appendItems and the
	 * jump_more extra on click, and any other value leaves both on.
	 */
	private int mode;

	public void setMode(int mode) {
		this.mode = mode;
	}

	public NewsListAdapter(Context context, ArrayList<RecommdNewsBean> items) {
		super(context);
		newsItems = items;
		// mode still holds its default 0 here, because setMode can only be called after
		// construction, so this database write runs for every new adapter.
		if(mode != 2){
			HomeRecommdNewsDBHelper.getInstance(context).creatOrUpdateNewsListBean(newsItems);
		}
		// Screen width in pixels minus 45dp, and half of it goes to each ImageViewLoader. For
		// example, a 1080px-wide screen at density 3 gives 1080 - 135 = 945, so images are sized
		// for 472px.
		this.itemWidth = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getWidth()
				- DensityUtils.dip2px(context, 45.0F);
	}

	@Override
	public int getCount() {
		return newsItems.size();
	}

	@Override
	public Object getItem(int position) {
		return newsItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are inflated once and then recycled, and the ViewHolder kept as the tag avoids
		// repeated findViewById calls.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_news,
					null);
			holder = new ViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.news_title);
			holder.labelView = (TextView) convertView.findViewById(R.id.news_label);
			holder.iconView = (RoundAngleImageView) convertView.findViewById(R.id.news_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final RecommdNewsBean news = newsItems.get(position);
		holder.titleView.setText(news.getTitle());
		holder.labelView.setText(news.getItemtitle());
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any exception, including a failed cast of context to Activity for the slide-in
				// animation, is printed and otherwise ignored.
				try{
					UrlCount.sendLabelNameFun(news.getItemtitle());
					Intent detail_intent = new Intent(context, DetailActivity.class);
					detail_intent.putExtra("title", news.getItemtitle());
					detail_intent.putExtra("id", news.getItem());
					detail_intent.putExtra("url", news.getUrl());
					detail_intent.putExtra("focus", true);
					detail_intent.putExtra("big_label_id",news.getP_item());
					if(mode != 2){
						detail_intent.putExtra("jump_more","jump_more");
					}
					context.startActivity(detail_intent);
					((Activity)context).overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		String largeImageUrl = news.getImg();
		// Each bind stores the current URL as the image view's tag, replacing the one left by a
		// recycled row.
		holder.iconView.setTag(largeImageUrl);
		if (!TextUtils.isEmpty(largeImageUrl)) {
			ImageViewLoader imageListener = new ImageViewLoader(holder.iconView,
					context, ImageView.ScaleType.CENTER_CROP, true,
					R.drawable.favorite_default, true, true,
					itemWidth / 2);
			// When enabled and not flinging, the image is requested at full size (0, 0). During a
			// fling it is fetched only if already cached, and then, if
			// imageListener.isImmediate(), the position, URL and view are passed to addImage. When
			// not enabled, every image is requested.
			if (this.isEnabled()) {
				if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					imageLoader.get(largeImageUrl, imageListener, 0, 0);
				} else {
					if (imageLoader.isCached(largeImageUrl, 0, 0)) imageLoader.get(largeImageUrl, imageListener);
					if (imageListener.isImmediate()) {
						addImage(position, largeImageUrl, holder.iconView);
					}
				}
			} else {
				imageLoader.get(largeImageUrl, imageListener, 0, 0);
			}
		} else {
			// With no URL, the placeholder is set as the background rather than as the image.
			holder.iconView.setBackgroundResource(R.drawable.favorite_default);
		}

		return convertView;
	}

	public void appendItems(ArrayList<RecommdNewsBean> _items) {
		if (newsItems != null) {
			// The new items go into the same list object the adapter was given.
			newsItems.addAll(_items);
			notifyDataSetChanged();
			if(mode != 2){
				// A copy goes to the background thread, so later appends on the UI thread do not
				// change the list while it is being written.
				final ArrayList<RecommdNewsBean> snapshot = new ArrayList<RecommdNewsBean>(newsItems);
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						HomeRecommdNewsDBHelper.getInstance(context).creatOrUpdateNewsListBean(snapshot);
					}
				}).start();
			}
		}
	}

	public void clear() {
		if (newsItems != null) {
			// A fresh empty list replaces the reference, so the list passed to the constructor
			// keeps its contents. Nothing happens when the field is null.
			newsItems = new ArrayList<RecommdNewsBean>();
			notifyDataSetChanged();
		}
	}

	public class ViewHolder {
		public TextView titleView;
		public TextView labelView;
		public RoundAngleImageView iconView;
	}
}
