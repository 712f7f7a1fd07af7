/*
 * Shows the search history as a suggestion list and lets the user re-run a past search or one of
 * its guide words. The Filter supplies the data. An empty query reads history from
 * HistorySearchWordDBHelper and drops repeated word/guide pairs, while any other query yields an
 * empty list. publishResults then replaces or clears items and posts a CountEvent with the new
 * size. getView picks a layout by item class, and tapping a history row or a guide word ends in
 * openSearch, which starts BrowserActivity. Clearing history wipes the database and then filters
 * with an empty string so the list reloads.
 */
package com.qihoo.gaia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gaia.QihooApplication;
import com.qihoo.gaia.R;
import com.qihoo.gaia._eventdefs.ApplicationEvents;
import com.qihoo.gaia._eventdefs.CountEvents;
import com.qihoo.gaia.activity.BrowserActivity;
import com.qihoo.gaia.bean.HistorySearchWordsBean;
import com.qihoo.gaia.config.AppSettings;
import com.qihoo.gaia.db.HistorySearchWordDBHelper;
import com.qihoo.gaia.intent.IntentBuilder;
import com.qihoo.gaia.view.sugess.adapter.SuggestEmpty;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou.core.dialog.CustomDialog;
import com.qihoo.haosou.core.view.ListItemBase;
import com.qihoo.haosou.core.view.SuggestHeader;

import java.util.ArrayList;
import java.util.List;

public class SearchSuggestAdapter extends BaseAdapter implements Filterable {
	private String query = "";
	private Context context;
	/**
	 * Either replaced by the filter's result list or cleared in place, and getView and the
	 * view-type methods index into it by position.
	 */
	private List<ListItemBase> items = new ArrayList<ListItemBase>();
	/**
	 * A background resource id for empty rows. Only values above 0 are applied, so the initial -1
	 * keeps the layout's own background.
	 */
	private int emptyBackground = -1;

	public SearchSuggestAdapter(Context context) {
		this.context = context;
	}

	private Filter filter = new Filter() {

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence query, FilterResults results) {
			// Runs on the UI thread. With no results, the current list is emptied in place rather
			// than replaced. Otherwise the result list itself becomes items, so a later empty
			// result clears that same list object.
			if (results == null || results.count == 0) {
				if (null != SearchSuggestAdapter.this.items) {
					SearchSuggestAdapter.this.items.clear();
				}
			} else {
				if (null != SearchSuggestAdapter.this.items) {
					SearchSuggestAdapter.this.items = (List<ListItemBase>) results.values;
				}
			}
			// The count posted is the size after the update, so it is 0 after a clear.
			QEventBus.getEventBus().post(new CountEvents.CountEvent(SearchSuggestAdapter.this.items.size()));
			notifyDataSetChanged();
		}

		@Override
		protected FilterResults performFiltering(CharSequence query) {
			FilterResults filterResults = new FilterResults();
			List<ListItemBase> list = new ArrayList<ListItemBase>();
			// Runs on the filter's worker thread. Trimming affects only the stored field: the
			// emptiness test below uses the untrimmed argument, so a query of only spaces produces
			// no history rows.
			SearchSuggestAdapter.this.query = query.toString();
			SearchSuggestAdapter.this.query = SearchSuggestAdapter.this.query.trim();
			if (TextUtils.isEmpty(query)) {
				HistorySearchWordDBHelper helper = HistorySearchWordDBHelper.getInstance(context);
				List<HistorySearchWordsBean> datas = helper.getQueryVisitHistory();
				// 去除相同历史并保留引导搜索的关系
				List<HistorySearchWordsBean> data1 = removeDuplicates(datas);
				if (data1.size() > 0) {
					for (HistorySearchWordsBean item : data1) {
						list.add(item);
					}
				}
			}
			filterResults.count = list.size();
			filterResults.values = list;
			return filterResults;
		}
	};

	@Override
	public Filter getFilter() {
		return filter;
	}

	@Override
	public int getItemViewType(int position) {
		// These numbers must stay below getViewTypeCount, because the list uses them to choose
		// recycled views: 1 is a header, 2 a history word, 3 the empty placeholder and 0 anything
		// else.
		if (items.get(position) instanceof SuggestHeader) {
			return 1;
		} else if (items.get(position) instanceof HistorySearchWordsBean) {
			return 2;
		} else if (items.get(position) instanceof SuggestEmpty) {
			return 3;
		} else {
			return 0;
		}
	}

	@Override
	public int getViewTypeCount() {
		// Four types, 0 through 3, matching getItemViewType.
		return 4;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int itemViewType = getItemViewType(position);
		HistoryHolder historyHolder = null;
		FooterHolder footerHolder = null;
		EmptyHolder emptyHolder = null;
		// Fresh rows are inflated and tagged here for types 2 and 3. A recycled row already
		// carries the holder for its type, because the list recycles views per type.
		if (convertView == null) {
			switch (itemViewType) {
			case 2: {
				convertView = LayoutInflater.from(context).inflate(R.layout.search_history_item,
						null);
				historyHolder = new HistoryHolder();
				historyHolder.view = convertView;
				historyHolder.titleView = (TextView) convertView.findViewById(R.id.sug_history_title);
				historyHolder.guideContainer = (LinearLayout) convertView.findViewById(R.id.guid_search_rl);
				historyHolder.gapView = convertView.findViewById(R.id.gap);
				convertView.setTag(historyHolder);
				break;
			}
			case 3: {
				convertView = LayoutInflater.from(context).inflate(R.layout.sug_history_empty,
						null);
				emptyHolder = new EmptyHolder();
				emptyHolder.view = convertView;
				convertView.setTag(emptyHolder);
				break;
			}
			default:
				break;
			}
		} else {
			switch (itemViewType) {
			case 1:
				footerHolder = (FooterHolder) convertView.getTag();
				break;
			case 2:
				historyHolder = (HistoryHolder) convertView.getTag();
				break;
			case 3:
				emptyHolder = (EmptyHolder) convertView.getTag();
				break;
			default:
				break;
			}
		}

		switch (itemViewType) {
		case 1: {
			/*
			 * 清除全部 历史纪录
			 */
			footerHolder.clearText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is built on whatever activity the application reports as current,
					// and without one the tap does nothing.
					Activity dialogActivity = QihooApplication.getInstance().getCurrentActivity();
					if (dialogActivity != null) {
						View dialogView = LayoutInflater.from(v.getContext()).inflate(
								R.layout.dialog_checkbox_content, null);
						final CheckBox checkbox = (CheckBox) dialogView.findViewById(R.id.dialog_content_checkbox);
						checkbox.setChecked(false);
						TextView textView = (TextView) dialogView.findViewById(R.id.dialog_content_text);
						textView.setText(v.getContext().getText(R.string.sug_clean_his));

						TextView textView2 = (TextView) dialogView.findViewById(R.id.dialog_content_checkbox_text);
						textView2.setText(v.getContext().getText(R.string.setting_clean_search_web_too));

						// Tapping the label text also toggles the checkbox, so the whole line acts
						// as one control.
						textView2.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								checkbox.setChecked(!checkbox.isChecked());
							}
						});

						CustomDialog.Builder builder = new CustomDialog.Builder(dialogActivity);
						builder.setTitle(R.string.alert);
						builder.setCustomView(dialogView);
						builder.setNegativeButton(R.string.cancel, null);
						builder.setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								HistorySearchWordDBHelper helper = HistorySearchWordDBHelper.getInstance(context);
								// After the database is wiped, filtering with an empty string
								// reloads the now empty history through performFiltering and
								// publishResults.
								helper.cleanAllHistory();
								getFilter().filter("");
								Toast.makeText(QihooApplication.getInstance(), R.string.claer_search_history_success,
										Toast.LENGTH_SHORT).show();
							}
						});
						builder.show();
					}
				}
			});
			footerHolder.clearIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Activity dialogActivity = QihooApplication.getInstance().getCurrentActivity();
					if (dialogActivity != null) {
						// The clear icon only posts a LogoutEvent, and only when a current
						// activity exists. It does not touch history.
						QEventBus.getEventBus().post(new ApplicationEvents.LogoutEvent());
					}
				}
			});
		}
			break;
		case 2: {
			if (items.get(position) instanceof HistorySearchWordsBean) {
				final HistorySearchWordsBean datas = (HistorySearchWordsBean) items.get(position);
				final String word = datas.searchWord;// 主词
				final String guidSearch = datas.guidSearch;// 引导词
				historyHolder.titleView.setText(word);
				if (!TextUtils.isEmpty(guidSearch)) {
					historyHolder.guideContainer.setVisibility(View.VISIBLE);
					// Guide words are split on any run of whitespace and at most the first three
					// are shown, so "a b c d" shows a, b and c. Inside this block the local array
					// shadows the items field.
					final String[] items = guidSearch.split("\\s+");
					final ArrayList<String> guidesFixed = new ArrayList<String>();
					for (int i = 0; i < items.length && i < 3; i++) {
						guidesFixed.add(items[i]);
					}
					// The container may come from a recycled row, so its old guide views are
					// removed before the new ones are added.
					historyHolder.guideContainer.removeAllViews();
					for (int i = 0; i < guidesFixed.size(); i++) {
						LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(QihooApplication.getInstance().getCurrentActivity())
								.inflate(R.layout.item_history_guide_search, null);
						TextView tv = (TextView) linearLayout.findViewById(R.id.tv_guid_search);
						tv.setText(guidesFixed.get(i));
						// The index is kept as the tag so the shared click code knows which guide
						// was tapped.
						tv.setTag(i);
						historyHolder.guideContainer.addView(linearLayout);
						tv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The other guides are joined, each followed by a space, and saved
								// as the word's new guide string unless privacy mode is on. Then
								// the tapped guide is searched. For guides a, b, c and a tap on b
								// (index 1), gs becomes "a c ".
								Integer pos = (Integer) v.getTag();
								String gs = "";
								for (int j = 0; j < guidesFixed.size(); j++) {
									if (j != pos.intValue()) {
										gs += guidesFixed.get(j) + " ";
									}
								}
								if (!AppSettings.isPrivacyMode()) {
									HistorySearchWordDBHelper dbHelper = HistorySearchWordDBHelper.getInstance(context);// 把新的引导搜索覆盖到主词
									dbHelper.updateSearchHistory(word, gs, System.currentTimeMillis());
								}

								openSearch(word, "gaia_app_result_history_gs", guidesFixed.get(pos));
							}
						});
					}
				} else {
					historyHolder.guideContainer.setVisibility(View.GONE);
				}
				// Tapping elsewhere on the row repeats the main word with no guide and the
				// drawer-history src.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openSearch(word, "gaia_app_drawer_history", "");
					}
				});
			}
		}
			break;
		// After the optional background, this case falls through into default, which only breaks.
		case 3: {
			if (emptyBackground > 0) {
				emptyHolder.view.setBackgroundResource(emptyBackground);
			}
		}
		default:
			break;
		}

		return convertView;
	}

	class HistoryHolder {
		View view;
		TextView titleView;
		LinearLayout guideContainer;
		View gapView;
	}

	class FooterHolder {
		TextView clearText, clearIcon;
	}

	class EmptyHolder {
		View view;
	}

	/**
	 * Builds the same confirm dialog as the header link, but on the adapter's own context. On
	 * confirm it also posts ResetCountEvent after clearing history and reloading the list.
	 */
	public void clearHistory() {
		View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_checkbox_content, null);
		final CheckBox checkbox = (CheckBox) dialogView.findViewById(R.id.dialog_content_checkbox);
		checkbox.setChecked(false);
		TextView textView = (TextView) dialogView.findViewById(R.id.dialog_content_text);
		textView.setText(context.getText(R.string.sug_clean_his));

		TextView textView2 = (TextView) dialogView.findViewById(R.id.dialog_content_checkbox_text);
		textView2.setText(context.getText(R.string.setting_clean_search_web_too));

		textView2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkbox.setChecked(!checkbox.isChecked());
			}
		});

		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitle(R.string.alert);
		builder.setCustomView(dialogView);
		builder.setNegativeButton(R.string.cancel, null);
		builder.setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				HistorySearchWordDBHelper helper = HistorySearchWordDBHelper.getInstance(context);
				helper.cleanAllHistory();
				getFilter().filter("");
				Toast.makeText(QihooApplication.getInstance(), R.string.claer_search_history_success, Toast.LENGTH_SHORT)
						.show();
				QEventBus.getEventBus().post(new CountEvents.ResetCountEvent());
			}
		});
		builder.show();
	}

	/**
	 * src records which path started the search, a guide-word tap or a row tap, and guide_search
	 * is empty for a row tap.
	 */
	private void openSearch(String keyword, String src, String guide_search) {
		IntentBuilder builder = new IntentBuilder(context);
		builder.putExtra("query", keyword);
		builder.putExtra("src", src);
		builder.putExtra("intent_from_where", "intent_from_self");
		builder.putExtra("from", "history");
		builder.putExtra("guide_search", guide_search);
		builder.setTargetClass(BrowserActivity.class).start();
	}

	/**
	 * 去除相同历史并保留引导搜索的关系
	 */
	public List<HistorySearchWordsBean> removeDuplicates(List<HistorySearchWordsBean> testData) {
		// Keeps the first entry for each (searchWord, guidSearch) pair in input order, checking
		// each item against every kept one, so the work grows with the square of the list size.
		// For example (x, ""), (x, "g"), (x, "") becomes (x, ""), (x, "g"). The kept entries'
		// fields are the receivers of equals, so they must not be null.
		List<HistorySearchWordsBean> data = new ArrayList<HistorySearchWordsBean>();
		for (HistorySearchWordsBean t : testData) {
			Boolean isFound = false;
			for (int i = 0; i < data.size(); i++) {
				if (data.get(i).searchWord.equals(t.searchWord) && data.get(i).guidSearch.equals(t.guidSearch)) {
					isFound = true;
				}
			}
			if (!isFound) {
				data.add(t);
			}
		}
		return data;
	}
}
