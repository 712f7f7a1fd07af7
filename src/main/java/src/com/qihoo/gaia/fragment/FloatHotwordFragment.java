/*
 * Fills the float search panel with hot words shown six at a time and with a row of guess-you-like
 * labels. On view creation the fragment registers with QEventBus, shows any cached guess data,
 * requests fresh data with Volley and shows hot words from the last sticky HotwordsEvent. Later
 * HotwordsEvents replace the list, and GuessULikeSwitchEvents show or hide the label row.
 * refresh() steps through the hot word list one page at a time, and a click on a hot word passes
 * its query tag to the ImageBridge controller. The bus registration is undone in onDestroyView.
 */
package com.qihoo.gaia.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.qihoo.gaia.QihooApplication;
import com.qihoo.gaia.R;
import com.qihoo.gaia._interface.ImageBridge;
import com.qihoo.gaia.config.AppSettings;
import com.qihoo.gaia.config.NetUtils;
import com.qihoo.gaia.json.GuessULikeJson;
import com.qihoo.gaia.view.sugess.SuggestLabelView;
import com.qihoo.haosou._public.event.model.GuessULikeSwitchEvent;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou._public.http.HttpManager;
import com.qihoo.haosou.core.data.model.HotwordItem;
import com.qihoo.haosou.core.hotwords.HotwordsManager;
import com.qihoo.haosou.msearchpublic.util.AppInfo;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

import java.util.List;

public class FloatHotwordFragment extends Fragment implements View.OnClickListener {

	/**
	 * pageSize also sizes hotwordViews, and exactly six views are bound below, so the two must
	 * change together.
	 */
	private int pageSize = 6;

	SuggestLabelView suggestLabel;

	private TextView[] hotwordViews = new TextView[pageSize];

	GuessULikeJson guessULike;

	View rootView;

	/**
	 * Read once from settings at view creation; later switches arrive as GuessULikeSwitchEvent.
	 */
	boolean suggestVisible;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		suggestVisible = AppSettings.isGuessULikeEnabled();
		LogUtil2.debug("yin", "FloatHotwordFragment   onCreateView");
		QEventBus.getEventBus().register(this);
		HotwordsManager.getInstance().prepare(QihooApplication.getInstance());
		rootView = inflater.inflate(R.layout.fragment_float_hotword, null);
		suggestLabel = (SuggestLabelView) rootView.findViewById(R.id.float_hotword_suglabel);
		suggestLabel.setMaxLine(2);
		// The label receives whatever controller holds at this moment; assigning it later only
		// affects onClick.
		suggestLabel.setSearchFloatFragmentController(controller);

		if (suggestVisible) {
			suggestLabel.setVisibility(View.VISIBLE);
		} else {
			suggestLabel.setVisibility(View.GONE);
		}

		Resources.Theme theme = getActivity().getTheme();
		TypedValue typedValue = new TypedValue();
		// resolveAttribute returns false when the theme lacks the attribute, which leaves the
		// label's defaults in place; one TypedValue is reused for both lookups.
		if (theme.resolveAttribute(R.attr.cardTextColor, typedValue, true)) {
			int textColor = typedValue.data;
			suggestLabel.setLabelTextColor(textColor);
		}
		if (theme.resolveAttribute(R.attr.sugLabelSelector, typedValue, true)) {
			int bgRes = typedValue.resourceId;
			suggestLabel.setLabelBackgroundResource(bgRes);
		}

		hotwordViews[0] = (TextView) rootView.findViewById(R.id.card_hotword_text1);
		hotwordViews[1] = (TextView) rootView.findViewById(R.id.card_hotword_text2);
		hotwordViews[2] = (TextView) rootView.findViewById(R.id.card_hotword_text3);
		hotwordViews[3] = (TextView) rootView.findViewById(R.id.card_hotword_text4);
		hotwordViews[4] = (TextView) rootView.findViewById(R.id.card_hotword_text5);
		hotwordViews[5] = (TextView) rootView.findViewById(R.id.card_hotword_text6);
		hotwordViews[0].setOnClickListener(this);
		hotwordViews[1].setOnClickListener(this);
		hotwordViews[2].setOnClickListener(this);
		hotwordViews[3].setOnClickListener(this);
		hotwordViews[4].setOnClickListener(this);
		hotwordViews[5].setOnClickListener(this);

		// Cached data is shown first so the label has content while the network request is
		// pending; a good response then overwrites it.
		loadCachedGuess();

		requestGuessULike();

		// The sticky event keeps the last hot word list posted before this view existed, so words
		// appear without waiting for a new post.
		loadStickyEvent();

		return rootView;
	}

	private void loadStickyEvent() {
		HotwordsManager.HotwordsEvent event = QEventBus.getEventBus().getStickyEvent(HotwordsManager.HotwordsEvent.class);
		if (event != null) {
			showItems(event.items);
		}
	}

	private void showItems(List<HotwordItem> items) {
		// visibleCount is capped at pageSize: a list of 4 gives 4, a list of 20 gives 6.
		visibleCount = items.size() < pageSize ? items.size() : pageSize;
		this.items = items;
		refresh();
	}

	List<HotwordItem> items;
	int page = 0;
	int visibleCount = 0;

	// Shows the next page of hot words, starting over when no full page is left
	public void refresh() {
		if (items != null) {
			if (items.size() > 0) {
				setGroupVisibility(View.VISIBLE);
			}
			// With 14 items, page 0 shows items 0 to 5 and page 1 shows items 6 to 11; at page 2,
			// (2+1)*6 = 18 > 14, so it goes back to page 0 and items 12 and 13 are not shown.
			if (((page + 1) * pageSize) > items.size()) {
				page = 0;
			}
			for (int i = 0; i < visibleCount; i++) {
				try {
					// Any exception on one slot, such as an index past the end of the list, skips
					// that slot and leaves its earlier text.
					HotwordItem item = items.get(page * pageSize + i);
					hotwordViews[i].setText(item.title);
					hotwordViews[i].setTag(item.query);
					// Views are reused across pages, so the arrow is cleared for items that are
					// not rising.
					if (item.rising) {
						hotwordViews[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up, 0);
					} else {
						hotwordViews[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					}
				} catch (Exception e) {
				}
			}
			// The page advances after each pass, so the next refresh shows the following page.
			page++;
		}
	}

	/**
	 * Shows or hides the three hot word rows and their dividers together; here it is called only
	 * with VISIBLE.
	 */
	private void setGroupVisibility(int visibility) {
		rootView.findViewById(R.id.float_hotword1).setVisibility(visibility);
		rootView.findViewById(R.id.float_hotword2).setVisibility(visibility);
		rootView.findViewById(R.id.float_hotword3).setVisibility(visibility);
		rootView.findViewById(R.id.divider1).setVisibility(visibility);
		rootView.findViewById(R.id.divider2).setVisibility(visibility);
		rootView.findViewById(R.id.divider3).setVisibility(visibility);
	}

	/**
	 * page is not reset here, so a new list starts from the current page and falls back to 0 if
	 * that page is not full.
	 */
	public void onEventMainThread(HotwordsManager.HotwordsEvent event) {
		if (event != null) {
			showItems(event.items);
		}
	}

	public void onEventMainThread(GuessULikeSwitchEvent event) {
		if (event != null) {
			if (event.value) {
				suggestLabel.setVisibility(View.VISIBLE);
			} else {
				suggestLabel.setVisibility(View.GONE);
			}
		}
	}

	private void loadCachedGuess() {
		String jsonString = AppSettings.getGuessULikeCache();
		// A missing or empty cache is skipped; a parse failure or a missing field leaves the label
		// unchanged.
		if (!TextUtils.isEmpty(jsonString)) {
			try {
				Gson gson = new Gson();
				guessULike = gson.fromJson(jsonString, GuessULikeJson.class);
				suggestLabel.setGuessULikeData(guessULike.getGuessulike().getQuery());
			} catch (Exception e) {
			}
		}
	}

	private void requestGuessULike() {
		// The common parameters are formatted into the URL template; the reply is cached only
		// after it parses and reaches the label, so an unreadable reply never replaces the cache.
		StringRequest stringRequest = new StringRequest(Request.Method.GET, String.format(NetUtils.GUESS_U_LIKE_URL, AppInfo.getCommonParams(getActivity())),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						try {
							Gson gson = new Gson();
							guessULike = gson.fromJson(s, GuessULikeJson.class);
							suggestLabel.setGuessULikeData(guessULike.getGuessulike().getQuery());
							AppSettings.setGuessULikeCache(s);
						} catch (Exception e) {
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// Errors are only logged, and the cached data stays shown.
				LogUtil2.debug("yin", "FloatHotwordFragment=            onErrorResponse" + volleyError);
			}
		});

		HttpManager.getInstance().addToRequestQueue(stringRequest);
	}

	@Override
	public void onDestroyView() {
		QEventBus.getEventBus().unregister(this);
		super.onDestroyView();
	}

	ImageBridge controller;

	@Override
	public void onClick(View v) {
		if (controller != null) {
			controller.setImageData((String) v.getTag(), "gaia_app_index_redian");
		}
	}
}
