/*
 * Shows the user's label categories in a list, first from a JSON copy cached in AppSettings and
 * then from a fresh server response. applyLabels is the one entry for both sources: it ignores
 * empty or unchanged JSON, rebuilds the adapter from the parsed data and writes the JSON back to
 * the cache. A home-shown event from the event bus sets needRefresh, and onResume reloads when it
 * is set. Scroll callbacks tell the adapter which rows to load images for.
 */
package com.qihoo.gaia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo.gaia.R;
import com.qihoo.gaia._eventdefs.ApplicationEvents;
import com.qihoo.gaia.adapter.LabelManagerAdapter;
import com.qihoo.gaia.bean.BigLabelBean;
import com.qihoo.gaia.bean.LabelManegerBean;
import com.qihoo.gaia.config.AppSettings;
import com.qihoo.gaia.intent.GaiaUrls;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou._public.http.HttpManager;
import com.qihoo.haosou._public.http.MSearchJsonRequest;
import com.qihoo.haosou._public.http.MSearchRequestOption;

import java.util.ArrayList;

import org.json.JSONObject;

public class LabelManegerActivity extends BaseActivity implements
		OnScrollListener {

	private ListView labelList;
	private View progressBar;
	private ArrayList<BigLabelBean> labels;
	private LabelManagerAdapter labelAdapter;
	protected int firstVisibleItem;
	protected int visibleItemCount;
	private int scrollState;
	private View errorView;
	private Button retryButton;
	/**
	 * Last JSON handed to applyLabels, stored before parsing; it lets an identical response be
	 * skipped, and while it is non-empty a failed load does not show the error view.
	 */
	private String lastJson;
	/**
	 * Set by HomeShownEvent and cleared at the start of each loadLabels, so one event causes at
	 * most one reload on resume.
	 */
	private boolean needRefresh = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_labelmaneger);
		// Registered here and unregistered in onDestroy; the bus delivers HomeShownEvent to
		// onEventMainThread.
		QEventBus.getEventBus().register(this);
		TextView textView = (TextView) findViewById(R.id.back);
		textView.setText("兴趣管理");
		findViewById(R.id.back_img).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.tv_my_sub).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LabelManegerActivity.this, MySubActivity.class);
				startActivity(intent);
			}
		});
		labelList = (ListView) findViewById(R.id.label_listview);
		errorView = findViewById(R.id.error_page);
		retryButton = (Button) errorView.findViewById(R.id.retry_btn);
		progressBar = findViewById(R.id.progressbar);
		labels = new ArrayList<>();
		labelAdapter = new LabelManagerAdapter(this, labels);
		labelList.setAdapter(labelAdapter);
		labelAdapter.setLoadImages(true);
		labelList.setOnScrollListener(this);
		scrollState = OnScrollListener.SCROLL_STATE_IDLE;
		retryButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				progressBar.setVisibility(View.VISIBLE);
				errorView.setVisibility(View.GONE);
				loadLabels();
			}
		});
		// Show the cached labels first, then fetch fresh ones
		applyLabels(AppSettings.getLabelsStr());
		loadLabels();
	}

	/**
	 * Requests the whole list in one call, passing 0 to listItemsUrl. On a network error, or if
	 * applyLabels throws, the error view appears only when no JSON was ever applied.
	 */
	private void loadLabels() {
		String url = GaiaUrls.listItemsUrl(0);
		needRefresh = false;
		MSearchJsonRequest listItemsRequest = MSearchJsonRequest.GetInstance(MSearchRequestOption.HttpMethod.GET, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						try {
							String sJson = jsonObject.toString();
							applyLabels(sJson);
						} catch (Exception e) {
							if (TextUtils.isEmpty(lastJson)) {
								errorView.setVisibility(View.VISIBLE);
							}
							progressBar.setVisibility(View.GONE);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						progressBar.setVisibility(View.GONE);
						if (TextUtils.isEmpty(lastJson)) {
							errorView.setVisibility(View.VISIBLE);
						}
					}
				});
		HttpManager.getInstance().addToRequestQueue(listItemsRequest);
	}

	private void applyLabels(String sJson) {
		// Skipping equal JSON avoids rebuilding the list when the server returns what the cache
		// already showed.
		if (TextUtils.isEmpty(sJson) || sJson.equals(lastJson)) {
			return;
		}
		lastJson = sJson;
		try {
			Gson gson = new Gson();
			LabelManegerBean dealList = gson.fromJson(sJson, new TypeToken<LabelManegerBean>() {
			}.getType());
			// Only non-empty data replaces the rows and the cache; an empty or unparsable response
			// leaves the previous rows, though lastJson already holds it.
			if (dealList != null && dealList.getData() != null
					&& dealList.getData().size() != 0) {
				labelAdapter.resetLabels();
				labelAdapter.appendLabels(dealList.getData());
				AppSettings.setLabelsStr(sJson);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Hidden after both parse outcomes; the early return above leaves the spinner as it was.
		progressBar.setVisibility(View.GONE);
	}

	public void onEventMainThread(ApplicationEvents.HomeShownEvent event) {
		needRefresh = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (needRefresh) {
			loadLabels();
		}
	}

	/**
	 * Every finish, including the back image, plays the slide-out animation.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.slide_right_out);
	}

	/**
	 * Hands the state to the adapter and, unless flinging, asks it to load the range saved by
	 * onScroll; the list arrives in one request, so there is no paging here.
	 */
	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {
		this.scrollState = scrollState;
		if (labelAdapter != null) {
			labelAdapter.setScrollState(this.scrollState);
			if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
				labelAdapter.loadVisibleItems(firstVisibleItem,
						firstVisibleItem + visibleItemCount);
			}
		}
	}

	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		this.visibleItemCount = visibleItemCount;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (labelAdapter != null) {
			labelAdapter.release();
		}
		QEventBus.getEventBus().unregister(this);
	}
}
