/*
 * Runs a first-launch screen where the user picks interest labels from a paged grid before moving
 * on to the browser screen. onCreate wires the views and requests page 1. loadLabels appends each
 * page to the adapter and advances page, and onScrollStateChanged asks for the next page when the
 * grid rests on its last item. The adapter reports selection changes through onCheckChanged, which
 * enables the confirm button once three labels are focused. Confirming sends the added and removed
 * label ids, then refreshData records whether the server holds any labels before openBrowser runs;
 * skipping calls openBrowser directly.
 */
package com.qihoo.gaia.activity;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo.gaia.QihooApplication;
import com.qihoo.gaia.R;
import com.qihoo.gaia.adapter.GuideListAdapter;
import com.qihoo.gaia.bean.AddLabelsBean;
import com.qihoo.gaia.bean.BaseBean;
import com.qihoo.gaia.bean.GuideLabelBean;
import com.qihoo.gaia.bean.TwoLabelBean;
import com.qihoo.gaia.config.AppSettings;
import com.qihoo.gaia.favorite.RemoteApiClient;
import com.qihoo.gaia.intent.GaiaUrls;
import com.qihoo.haosou._public.funccount.UrlCount;
import com.qihoo.haosou._public.http.HttpManager;
import com.qihoo.haosou._public.http.MSearchJsonRequest;
import com.qihoo.haosou._public.http.MSearchRequestOption;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;
import com.qihoo.haosou.msearchpublic.util.ToastUtils;
import com.qihoo.plugin.core.PluginManager;
import com.qihoo.gaia.view.dialog.GuideLabelTipDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GuideActivity extends BaseActivity implements AbsListView.OnScrollListener,
		GuideListAdapter.OnCheckChangedListener {

	private GridView labelGridView;
	private View progressBar;
	private ArrayList<TwoLabelBean> labels;
	private GuideListAdapter labelAdapter;
	/**
	 * Set before a scroll-triggered page request and cleared when its response or error arrives,
	 * so scrolling starts no second request while one is pending.
	 */
	private boolean loading;
	/**
	 * Last window reported by onScroll, kept so onScrollStateChanged can pass the adapter a range,
	 * e.g. first 4 and count 6 give 4 and 10.
	 */
	protected int firstVisibleItem;
	protected int visibleItemCount;
	/**
	 * Next page to request, starting at 1; it advances only after a page with data arrives, so a
	 * failed or empty page is asked for again. Checks of page == 1 mean nothing is on screen yet.
	 */
	protected int page = 1;
	private int scrollState;
	private View errorView;
	private Button retryButton;
	private Button selectButton;
	private TextView skipTextView;
	/**
	 * Copied from each parsed response; when true, reaching the bottom shows a toast instead of
	 * requesting another page.
	 */
	private boolean endState = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		skipTextView = (TextView) findViewById(R.id.skip_textview);
		selectButton = (Button) findViewById(R.id.select_btn);
		// Stays disabled until onCheckChanged sees at least three focused labels.
		selectButton.setEnabled(false);
		selectButton.setText("已选择0个标签");
		labelGridView = (GridView) findViewById(R.id.label_listview);
		errorView = findViewById(R.id.error_page);
		retryButton = (Button) errorView.findViewById(R.id.retry_btn);
		progressBar = findViewById(R.id.progressbar);
		labels = new ArrayList<>();
		labelAdapter = new GuideListAdapter(this, labels);
		labelAdapter.setOnCheckChangedListener(this);
		labelAdapter.setLoadImages(true);
		labelGridView.setAdapter(labelAdapter);
		initListeners();
		// First request uses 10 per page, the same size the scroll check requires before it loads
		// more.
		loadLabels(page, 10);
		UrlCount.functionCount(UrlCount.FunctionCount.ClickColdPageEnter);
	}

	private void initListeners() {
		selectButton.setOnClickListener(new OnClickListener() {


			@Override
			public void onClick(View v) {

				// At least three labels have to be chosen before going on
				if (labelAdapter.countFocused() < 3) {
					// The dialog's confirm button only dismisses it; nothing is sent and the user
					// stays on this screen.
					final GuideLabelTipDialog tipDialog = new GuideLabelTipDialog(GuideActivity.this);
					tipDialog.setSureClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							tipDialog.dismissTip();
						}
					});
					tipDialog.showTip();
					return;
				}
				UrlCount.functionCount(UrlCount.FunctionCount.ClickColdPageIn);
				// Joins the ids of labels the adapter reports as added into a comma list, e.g. ids
				// a, b, c give "a,b,c"; with no added labels the string stays empty.
				String addedItems = "";
				for (int i = 0; i < labelAdapter.getAddedLabels().size(); i++) {
					if (TextUtils.isEmpty(addedItems)) {
						addedItems = labelAdapter.getAddedLabels().get(i).getId();
					} else {
						addedItems += "," + labelAdapter.getAddedLabels().get(i).getId();
					}
				}
				// Same join for removed labels; both strings go to sendRequest in one call.
				String removeItems = "";
				for (int i = 0; i < labelAdapter.getRemovedLabels().size(); i++) {
					if (TextUtils.isEmpty(removeItems)) {
						removeItems = labelAdapter.getRemovedLabels().get(i).getId();
					} else {
						removeItems += "," + labelAdapter.getRemovedLabels().get(i).getId();
					}
				}
				RemoteApiClient.getInstance().sendRequest(addedItems, removeItems, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonObject) {
						String sJson = jsonObject.toString();
						Gson gson = new Gson();
						BaseBean baseBean = gson.fromJson(sJson, new TypeToken<BaseBean>() {
						}.getType());
						// Errno 0 and 302 are both treated as success and lead to refreshData; any
						// other code only shows the network error toast and keeps the user here.
						if (baseBean.getErrno() == 0 || baseBean.getErrno() == 302) {
							refreshData();
						} else {
							ToastUtils.showToastWithDuration(QihooApplication.getInstance(), QihooApplication.getInstance().getString(R.string.network_error), Toast.LENGTH_SHORT);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						ToastUtils.showToastWithDuration(QihooApplication.getInstance(), QihooApplication.getInstance().getString(R.string.network_error), Toast.LENGTH_SHORT);
					}
				});
				// Runs right after the request is queued, before any response, so the guide flag
				// is cleared whatever the outcome.
				AppSettings.setFirstGuide(false);
			}
		});

		skipTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UrlCount.functionCount(UrlCount.FunctionCount.ClickColdPageSkip);
				// Clears the guide flag before leaving, as the confirm path does.
				AppSettings.setFirstGuide(false);
				openBrowser();
			}
		});

		labelGridView.setOnScrollListener(this);
		// Starts idle to match the grid before any scroll event has arrived.
		scrollState = OnScrollListener.SCROLL_STATE_IDLE;

		retryButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retries the same page number, since page does not advance after a failure.
				progressBar.setVisibility(View.VISIBLE);
				errorView.setVisibility(View.GONE);
				loadLabels(page, 10);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	/**
	 * Fetches the user's labels after the selection was sent and stores in AppSettings whether any
	 * came back; both branches then open the browser. A parse failure or network error shows a
	 * toast and stays here, so confirm can be pressed again.
	 */
	private void refreshData() {
		RemoteApiClient.getInstance().fetchLabels(new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonObject) {
				try {
					String json = jsonObject.toString();
					Gson gson = new Gson();
					AddLabelsBean addLabelsBean = gson.fromJson(json, new TypeToken<AddLabelsBean>() {
					}.getType());
					if (addLabelsBean != null && addLabelsBean.getData() != null && addLabelsBean.getData().size() > 0) {
						AppSettings.setAddLabelIds(true);
						openBrowser();
					} else {
						AppSettings.setAddLabelIds(false);
						openBrowser();
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtils.showToastWithDuration(QihooApplication.getInstance(), QihooApplication.getInstance().getString(R.string.network_error), Toast.LENGTH_SHORT);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				ToastUtils.showToastWithDuration(QihooApplication.getInstance(), QihooApplication.getInstance().getString(R.string.network_error), Toast.LENGTH_SHORT);
			}
		});
	}

	/**
	 * Requests one page (pn the page, rn the size) and appends parsed labels to the adapter. The
	 * callbacks read and advance the page field, not pn, so callers pass page. The error view is
	 * shown only while page is still 1; a failure on a later page leaves loaded labels visible.
	 */
	private void loadLabels(final int pn, int rn) {
		String url = GaiaUrls.secondLevelItemsUrl(pn, rn, "");
		LogUtil2.log("gaia_lgl", "url:" + url);
		MSearchJsonRequest secondlevefItemsRequest = MSearchJsonRequest.GetInstance(MSearchRequestOption.HttpMethod.GET, url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				try {
					String sJson = jsonObject.toString();
					LogUtil2.log("gaia_lgl", "guide sJson:" + sJson);
					Gson gson = new Gson();
					GuideLabelBean guideLabelBean = gson.fromJson(sJson, new TypeToken<GuideLabelBean>() {
					}.getType());
					if (guideLabelBean != null) {
						LogUtil2.log("gaia_lgl", "endstate :" + guideLabelBean.isEndstate());
						if (guideLabelBean.getData() != null && guideLabelBean.getData().size() != 0) {
							labelAdapter.appendLabels(guideLabelBean.getData());
							page++;
						} else {
							if (page == 1) {
								errorView.setVisibility(View.VISIBLE);
							}
						}
						// Recorded even when the page had no data, so a final empty page can still
						// stop further scroll loads.
						endState = guideLabelBean.isEndstate();
					} else {
						if (page == 1) {
							errorView.setVisibility(View.VISIBLE);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (page == 1) {
						errorView.setVisibility(View.VISIBLE);
					}
				}
				// Reached after every success path, parse failures included, so the next scroll
				// can load again.
				loading = false;
				progressBar.setVisibility(View.GONE);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				loading = false;
				if (page == 1) {
					errorView.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
				}
			}
		});
		HttpManager.getInstance().addToRequestQueue(secondlevefItemsRequest);
	}

	/**
	 * Finishing after the start keeps back presses in the browser from returning to the guide.
	 */
	public void openBrowser() {
		Intent intent = new Intent();
		intent.setClass(this, BrowserActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {
		// Hands the state to the adapter and, unless flinging, asks it to load the range saved by
		// onScroll.
		this.scrollState = scrollState;
		if (labelAdapter != null) {
			labelAdapter.setScrollState(this.scrollState);
			if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
				labelAdapter.loadVisibleItems(firstVisibleItem,
						firstVisibleItem + visibleItemCount);
			}
		}
		// Load the next page once the last item is reached
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& !loading
				&& absListView.getLastVisiblePosition() == absListView
						.getCount() - 1
				&& absListView.getCount() >= 10) {
			// The count >= 10 check means a first page shorter than 10 items never triggers
			// paging.
			if (endState) {
				ToastUtils.showToastWithDuration(this, getResources().getString(R.string.load_over), Toast.LENGTH_SHORT);
			} else {
				loading = true;
				loadLabels(page, 10);
			}
		}
	}

	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Only records the window; all loading work happens in onScrollStateChanged.
		this.firstVisibleItem = firstVisibleItem;
		this.visibleItemCount = visibleItemCount;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// release and clear let the adapter drop its resources and its label data when the screen
		// goes away.
		if (labelAdapter != null) {
			labelAdapter.release();
			labelAdapter.clear();
		}
	}

	@Override
	public void onBackPressed() {
		// Stop the plugin process before leaving
		try {
			// Looks up the app's plugin process by name, stops it through PluginManager, then
			// kills it by pid; only the first match is handled. Any Throwable is swallowed so the
			// back press still goes on.
			ActivityManager mAm = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> procList = mAm.getRunningAppProcesses();
			for (RunningAppProcessInfo info : procList) {
				if ("com.qihoo.gaia:plugin".equals(info.processName)) {
					PluginManager.getInstance().stopPluginProcess();
					Process.killProcess(info.pid);
					break;
				}
			}
			finish();
		} catch (Throwable e) {
		}
		super.onBackPressed();
	}

	@Override
	public void onCheckChanged(GuideListAdapter guideListAdapter) {
		// Keeps the button in step with the adapter: below three focused labels the text embeds
		// the count, e.g. 2, and the button stays disabled; at three or more it shows the done
		// text and is enabled.
		if (guideListAdapter == null) {
			return;
		}
		if (guideListAdapter.countFocused() < 3) {
			selectButton.setText("已选择" + guideListAdapter.countFocused() + "个标签");
			selectButton.setEnabled(false);
		} else {
			selectButton.setText("选好了");
			selectButton.setEnabled(true);
		}
	}
}
