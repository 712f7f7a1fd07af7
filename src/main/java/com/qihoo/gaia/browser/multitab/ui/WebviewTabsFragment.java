/*
 * Tab switcher screen that shows every open browser tab as a swipeable list row with a title and
 * thumbnail. The adapter keeps no copy of the tabs: count and items are read from the
 * MultitabWebviewManager singleton on each call. The list is therefore redrawn through
 * notifyDataSetChanged whenever a RefreshTabsEvent arrives on QEventBus, which the fragment
 * listens to from onCreateView until onDestroyView. Swiping a row or tapping its close icon
 * removes that tab, and tapping a row selects it. The buttons go back, request a new tab through a
 * search event, or close all tabs. Each row first shows a shared default picture, which is
 * replaced when BitmapCache delivers a captured bitmap.
 */
package com.qihoo.gaia.browser.multitab.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.gaia.R;
import com.qihoo.gaia._eventdefs.ApplicationEvents;
import com.qihoo.gaia._eventdefs.ViewEvents;
import com.qihoo.gaia.browser.multitab.MultitabWebview;
import com.qihoo.gaia.browser.multitab.MultitabWebviewManager;
import com.qihoo.gaia.fragment.BaseFragment;
import com.qihoo.gaia.intent.BitmapCache;
import com.qihoo.gaia.view.EnhancedListView;
import com.qihoo.gaia.view.searchview.SearchParams;
import com.qihoo.gaia.view.searchview.SearchType;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou.msearchpublic.util.BitmapUtils;
import com.qihoo.haosou.msearchpublic.util.DensityUtils;

import java.lang.ref.SoftReference;

public class WebviewTabsFragment extends BaseFragment {

	private View rootView;
	private Button backButton;
	private Button delAllButton;
	private EnhancedListView tabList;
	private TabAdapter tabAdapter;
	private ImageView newTabBigButton;
	private ImageButton newTabButton;

	/**
	 * Static and computed lazily: zero means not yet computed. Once set, a value is reused for the
	 * life of the process, so later screen size changes are not picked up.
	 */
	private static int thumbWidth = 0;
	private static int thumbHeight = 0;

	/**
	 * Width is 46 percent of the screen width minus 27 dp, rounded down by integer division.
	 * Example: a 1080 px screen where 27 dp converts to 81 px gives (1080 - 81) * 46 / 100 = 459
	 * px.
	 */
	public static int getThumbWidth(Context context) {
		if (thumbWidth == 0) {
			thumbWidth = (DensityUtils.getScreenWidth(context) - DensityUtils.dip2px(context, 27.0F)) * 46 / 100;
		}
		return thumbWidth;
	}
	
	public static int getThumbHeight(Context context) {
		if (thumbHeight == 0) {
			thumbHeight = (int) (context.getResources().getDimension(R.dimen.tabs_view_pic_height));
		}
		return thumbHeight;
	}

	/**
	 * One default thumbnail shared by all rows. The SoftReference lets the garbage collector
	 * reclaim it under memory pressure, after which applyDefaultThumb rebuilds it.
	 */
	private static SoftReference<Drawable> defaultThumb;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		QEventBus.getEventBus().register(this);
		rootView = inflater.inflate(R.layout.tabs_view, container, false);
		rootView.setBackgroundColor(Color.parseColor("#333333"));
		backButton = (Button) rootView.findViewById(R.id.btn_back);
		delAllButton = (Button) rootView.findViewById(R.id.btn_del_all);
		tabList = (EnhancedListView) rootView.findViewById(R.id.lst_tabs);
		tabList.setSwipingLayout(R.id.layout_tab_item);
		
		newTabBigButton = (ImageView) rootView.findViewById(R.id.img_new_tab_big);
		newTabButton = (ImageButton) rootView.findViewById(R.id.img_new_tab);

		tabAdapter = new TabAdapter(rootView.getContext());
		tabList.setAdapter(tabAdapter);
		backButton.setOnClickListener(clickListener);
		delAllButton.setOnClickListener(clickListener);
		newTabBigButton.setOnClickListener(clickListener);
		newTabButton.setOnClickListener(clickListener);

		// A swipe-dismissed row closes the tab at the same position; returning null offers no
		// undo.
		tabList.setDismissCallback(new EnhancedListView.OnDismissCallback() {
			@Override
			public EnhancedListView.Undoable onDismiss(EnhancedListView listView, final int position) {
				removeTab(position);
				return null;
			}
		});
		tabList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectTab(position);
			}
		});
		updateEmptyView();
		return rootView;
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				// Pops the fragment back stack right away instead of scheduling the pop.
				getActivity().getSupportFragmentManager().popBackStackImmediate();
				break;
			case R.id.img_new_tab_big:
			case R.id.img_new_tab:
				newTab();
				break;
			case R.id.btn_del_all:
				deleteAll();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onDestroyView() {
		QEventBus.getEventBus().unregister(this);
		super.onDestroyView();
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		// On becoming visible, the list is re-read and scrolled to the last row. For example, with
		// 3 tabs it selects position 2; with no tabs nothing is selected.
		if (!hidden) {
			tabAdapter.notifyDataSetChanged();
			tabList.requestFocusFromTouch();
			MultitabWebviewManager mgr = MultitabWebviewManager.getInstance();
			int count = mgr.getTabs().size();
			if (count > 0) {
				tabList.requestFocusFromTouch();
				tabList.setSelection(count - 1);
			}
		}
		super.onHiddenChanged(hidden);
	}

	/**
	 * Row positions equal manager indexes because the adapter reads the same list. The manager
	 * switches its current tab first, then BookmarkEvent is posted.
	 */
	private void selectTab(int position) {
		MultitabWebviewManager mwm = MultitabWebviewManager.getInstance();
		mwm.selectTabAt(position);
		QEventBus.getEventBus().post(new ApplicationEvents.BookmarkEvent());

		int cnt = tabList.getCount() - position;
	}

	/**
	 * A new tab is requested by posting a web-page search event with an empty query in newTab
	 * mode; this fragment creates nothing itself.
	 */
	private void newTab() {
		QEventBus.getEventBus().post(new ApplicationEvents.SearchSuggestionEvent("", SearchType.WebPage.ordinal(),
				SearchParams.TabMode.newTab, SearchParams.OpenMode.current));
	}

	/**
	 * After the close, the count is read back through the adapter from the manager. NightModeEvent
	 * is posted only when the last tab is gone, whereas deleteAll posts it every time.
	 */
	private void removeTab(int position) {
		MultitabWebviewManager.getInstance().closeTabAt(position);

		if (tabAdapter.getCount() == 0){
			QEventBus.getEventBus().post(new ViewEvents.NightModeEvent());
		}
	}

	private void deleteAll() {
		MultitabWebviewManager.getInstance().closeAllTabs();
		QEventBus.getEventBus().post(new ViewEvents.NightModeEvent());
	}

	/**
	 * The big new-tab button is shown and delete-all is disabled exactly when the manager has no
	 * tabs.
	 */
	private void updateEmptyView() {
		if (tabAdapter.getCount() == 0) {
			newTabBigButton.setVisibility(View.VISIBLE);
			delAllButton.setEnabled(false);
		} else {
			newTabBigButton.setVisibility(View.GONE);
			delAllButton.setEnabled(true);
		}
	}

	class TabAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		@Override
		public Object getItem(int position) {
			return getTab(position);
		}

		TabAdapter(Context ctx) {
			inflater = LayoutInflater.from(ctx);
		}

		@Override
		public int getCount() {
			return MultitabWebviewManager.getInstance().getTabs().size();
		}

		public MultitabWebview getTab(int position) {
			return MultitabWebviewManager.getInstance().getTab(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			TabViewHolder holder;
			// A recycled row keeps its TabViewHolder in its tag, so the child lookups run only
			// once per inflated row.
			if (convertView == null) {
					convertView = inflater.inflate(R.layout.tab_item, parent, false);
					holder = new TabViewHolder();
					holder.title = (TextView) convertView.findViewById(R.id.txt_title);
					holder.thumbnail = (ImageView) convertView.findViewById(R.id.img_pic);
					holder.closeButton = (ImageView) convertView.findViewById(R.id.img_close);
					convertView.setTag(holder);
			} else {
					holder = (TabViewHolder) convertView.getTag();
			}
			final MultitabWebview tab = getTab(position);
			holder.position = position;
			String title = tab.getTitle();
			if (TextUtils.isEmpty(title) || "about:blank".equals(title) || ("http://" + title).equals(tab.getUrl())) {
				holder.title.setText("\u65E0\u6807\u9898");
			} else {
				holder.title.setText(title);
			}
			// The default picture is applied before loading starts, so a recycled row shows it
			// instead of the previous tab's image until the new bitmap arrives.
			applyDefaultThumb(convertView);
			loadThumbnail(convertView, tab);
			// The listener captures the position from this bind and passes the row to the list's
			// delete, instead of closing the tab here.
			holder.closeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					tabList.delete(position);
				}
			});
			return convertView;
		}

		/**
		 * Draws default_download at thumbnail size into one RGB_565 bitmap, built once and shared
		 * by all rows. Any exception while building leaves the row without a default background.
		 */
		private void applyDefaultThumb(View convertView) {
			if (convertView != null && convertView.getTag() != null) {
				if (defaultThumb == null || defaultThumb.get() == null) {
					try {
						Drawable bg = convertView.getResources().getDrawable(R.drawable.default_download);
						int width = getThumbWidth(convertView.getContext());
						int height = getThumbHeight(convertView.getContext());
						Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
						Canvas canvas = new Canvas(b);
						bg.setBounds(0, 0, width, height);
						bg.draw(canvas);
						defaultThumb = new SoftReference<Drawable>(new BitmapDrawable(b));
					} catch (Exception e) {
					}
				}
				if (defaultThumb != null && defaultThumb.get() != null) {
					TabViewHolder holder = (TabViewHolder) convertView.getTag();
					holder.thumbnail.setBackgroundDrawable(defaultThumb.get());
				}
			}
		}

		private void loadThumbnail(View convertView, final MultitabWebview tab) {
			if (convertView != null && convertView.getTag() != null) {
				final TabViewHolder holder = (TabViewHolder) convertView.getTag();

				// The thumbnail is tagged with the tab id so the asynchronous callback can tell
				// whether the row still shows this tab.
				holder.thumbnail.setTag(tab.getId());
				// Registers a processor that captures the tab's WebView at thumbnail size into the
				// bitmap it is given; queryBitmap then asks the cache for the result under the
				// same id.
				BitmapCache.getInstance().loadBitmap(tab.getId(), new BitmapCache.BitmapProcessor() {
					@Override
					public Bitmap process(Bitmap b) {
						return BitmapUtils.captureWebView(tab.getWebView(), getThumbWidth(tab.getContext()),
								getThumbHeight(tab.getContext()), b);
					}
				});
				BitmapCache.getInstance().queryBitmap(tab.getId(), new BitmapCache.BitmapCallback() {
					@Override
					public void onBitmapLoaded(String key, Bitmap b) {
						// only apply if the view has not been recycled for another tab
						if (key == holder.thumbnail.getTag()) {
							// A loaded bitmap replaces the default background with the image. A
							// null bitmap clears only the image, so the default background stays
							// visible.
							if (b != null) {
								try {
									holder.thumbnail.setBackgroundDrawable(null);
									holder.thumbnail.setImageBitmap(b);
								} catch (Exception e) {
								}
							} else {
								holder.thumbnail.setImageBitmap(null);
							}
						}
					}
				});
			}
		}
	}

	public void onEventMainThread(ViewEvents.RefreshTabsEvent e) {
		// tabAdapter is null until onCreateView creates it, and the fragment registers on the bus
		// just before that.
		if (tabAdapter != null) {
			tabAdapter.notifyDataSetChanged();
			updateEmptyView();
		}
	}

	private static class TabViewHolder {
		int position;
		ImageView thumbnail;
		ImageView closeButton;
		TextView title;
	}

}
