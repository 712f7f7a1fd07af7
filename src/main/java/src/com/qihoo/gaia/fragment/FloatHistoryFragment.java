/*
 * Lists search history suggestions for the float search panel and hides the soft keyboard as soon
 * as the user touches or drags the list. Suggestions come from SuggestionAdapter's filter, which
 * runs with an empty query when the view is built and again on each refresh() call. The
 * ImageBridge from setController is handed to the adapter only during onCreateView, so it must be
 * set before then to reach the adapter.
 */
package com.qihoo.gaia.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ListView;

import com.qihoo.gaia.R;
import com.qihoo.gaia._interface.ImageBridge;
import com.qihoo.gaia.view.sugess.adapter.SuggestionAdapter;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

public class FloatHistoryFragment extends Fragment {

	private ListView listView;
	private SuggestionAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil2.debug("yin", "FloatHistoryFragment   onCreateView");
		View rootView = inflater.inflate(R.layout.fragment_float_history, null);
		listView = (ListView) rootView.findViewById(R.id.suggestion_listview);
		adapter = new SuggestionAdapter(getActivity());
		adapter.setController(controller);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only a finger-driven scroll hides the keyboard; fling and idle states are
				// ignored.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					toggleKeyboard(view, false);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				toggleKeyboard(v, false);
				// Returning false leaves the touch unconsumed, so scrolling and item clicks still
				// reach the list.
				return false;
			}
		});

		adapter.getFilter().filter("");
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	ImageBridge controller;

	public void setController(ImageBridge controller) {
		this.controller = controller;
	}

	/**
	 * Each null check returns quietly, for example when the fragment is detached and getActivity()
	 * gives null; show true toggles input, false hides it for the view's window.
	 */
	private void toggleKeyboard(View v, boolean show) {
		if (v == null)
			return;
		Context ctx = getActivity();
		if (ctx == null)
			return;
		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null)
			return;
		if (show) {
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		} else {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	public void refresh() {
		// adapter is null until onCreateView has run, so a refresh before then does nothing.
		if (adapter != null) {
			adapter.getFilter().filter("");
		}
	}
}
