/*
 * Provides numbered episode buttons for a list or grid, labelling each by position starting at 1
 * rather than by the item strings. setData must run before getView, because it supplies the
 * context and inflater that getView uses. The selected position is drawn in a different color, and
 * a tap on a button passes its position to the registered listener. Changing the selection only
 * affects views bound after the change.
 */
package com.qihoo.smart.videoplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qihoo.player.R;

import java.util.ArrayList;

public class SeriesAdapter2 extends BaseAdapter {
	private Context context = null;
	private LayoutInflater inflater = null;
	private ArrayList<String> items = new ArrayList<String>();
	/**
	 * -1 means no episode is highlighted.
	 */
	private int selectedPosition = -1;
	
	private OnSeriesClickListener listener = null;

	public void setData(Context context, ArrayList<String> items,
			int selectedPosition) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);

		this.items = items;
		this.selectedPosition = selectedPosition;
	}
	
	public void setOnSeriesClickListener(OnSeriesClickListener listener) {
		this.listener = listener;
	}

	public interface OnSeriesClickListener {
		void onSeriesClick(int position);
	}
	
	@Override
	public int getCount() {
		// A null list is treated as empty.
		return null != items ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null != items ?  items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
	}
	
	public int getSelectedPosition() {
		return this.selectedPosition;
	}

	class ViewHolder {
		private TextView seriesText;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		
		if (null == view) {
			view = inflater.inflate(R.layout.qh_series_block, null);
			holder = new ViewHolder();

			holder.seriesText = (TextView) view.findViewById(R.id.series_block);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// The label is the 1-based position, e.g. position 0 shows "1", regardless of the string
		// stored for that item.
		holder.seriesText.setText(String.format("%d", position + 1));
		
		// select item
		int color = (position == this.selectedPosition) 
				? context.getResources().getColor(R.color.series_select) 
				: context.getResources().getColor(R.color.series);
				
		holder.seriesText.setTextColor(color);
		
		// The listener field is read at click time, so a listener set after binding still receives
		// the click; position is the value captured when this view was bound.
		holder.seriesText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onSeriesClick(position);
				}
			}	
		});
		
		return view;
	}
}
