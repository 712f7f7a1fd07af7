/*
 * Feeds a list of labels into an adapter-backed list and highlights the entry that matches the
 * selected string. setData must run before any view is requested, because getView uses the context
 * and inflater it supplies. setSelected only changes the highlight the next time rows are drawn.
 */
package com.qihoo.smart.videoplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qihoo.media.R;

import java.util.ArrayList;

public class SeriesAdapter extends BaseAdapter {
	private String selected = "";
	private Context context = null;
	private LayoutInflater inflater = null;
	private ArrayList<String> items = new ArrayList<String>();

	public SeriesAdapter() {
		super();
	}

	public void setData(Context context, ArrayList<String> data) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		items = data;
	}

	@Override
	public int getCount() {
		// A null list from setData counts as empty.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setSelected(String string) {
		selected = string;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		int textColorId = R.color.series;

		// Rows are recycled: a new view is inflated only when none is passed in. Its label is kept
		// in a ViewHolder tag so later calls skip the lookup.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.qh_airplay_block, null, false);
			holder = new ViewHolder();
			holder.label = (TextView) convertView.findViewById(R.id.airplay_block);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Matching ignores case, and an empty selection highlights nothing.
		if (!TextUtils.isEmpty(selected)
		        && items.get(position).compareToIgnoreCase(selected) == 0) {
			textColorId = R.color.series_select;
		}
		holder.label
		        .setTextColor(context.getResources().getColor(textColorId));
		holder.label.setText(items.get(position));

		return convertView;
	}

	class ViewHolder {
		private TextView label;
	}
}
