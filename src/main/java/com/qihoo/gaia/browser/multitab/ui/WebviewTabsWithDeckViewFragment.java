/*
 * Card-deck version of the tab switcher. A DeckView pulls the tab list from MultitabWebviewManager
 * through a callback and binds each card to a tab's snapshot, favicon and title. Taps and swipes
 * are reported back so the fragment can select or close tabs. The deck's selected index is set
 * from the manager's current tab on creation, on each reshow and after each dismissal. While
 * visible the fragment forces portrait. When hidden it may restore landscape for a fullscreen
 * browser, unless a new tab was just requested, which newTabPending tracks.
 */
package com.qihoo.gaia.browser.multitab.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.qihoo.gaia.R;
import com.qihoo.gaia._eventdefs.ApplicationEvents;
import com.qihoo.gaia._eventdefs.ViewEvents;
import com.qihoo.gaia.activity.BaseActivity;
import com.qihoo.gaia.browser.feature.Feature_Snapshot.Feature_Snapshot;
import com.qihoo.gaia.browser.multitab.MultitabWebview;
import com.qihoo.gaia.browser.multitab.MultitabWebviewManager;
import com.qihoo.gaia.fragment.BaseFragment;
import com.qihoo.gaia.intent.BitmapCache;
import com.qihoo.gaia.view.deckview.DeckChildView;
import com.qihoo.gaia.view.deckview.DeckView;
import com.qihoo.gaia.view.searchview.SearchParams;
import com.qihoo.gaia.view.searchview.SearchType;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou.msearchpublic.util.AssertUtil;
import com.qihoo.haosou.msearchpublic.util.DensityUtils;

import java.util.List;

public class WebviewTabsWithDeckViewFragment extends BaseFragment {
	private DeckView<MultitabWebview> deckView;
	private Button delAllButton;
	private ImageView newTabBigButton;

	/**
	 * Icon used on a card whose tab has no favicon.
	 */
	private Drawable defaultDrawable;
	private final int defaultState = 1, fallbackState = 0;
	
	/**
	 * Static lazy caches for card size; zero means not yet computed.
	 */
	private static int cachedWidth = 0;
	private static int cachedHeight = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_webview_tabs, container, false);

		deckView = (DeckView<MultitabWebview>) rootView.findViewById(R.id.deckview_tabs);

		Button backButton = (Button) rootView.findViewById(R.id.btn_back);
		delAllButton = (Button) rootView.findViewById(R.id.btn_del_all);
		ImageView newTabButton = (ImageView) rootView.findViewById(R.id.img_new_tab);
		newTabBigButton = (ImageView) rootView.findViewById(R.id.img_new_tab_big);

		defaultDrawable = getResources().getDrawable(R.drawable.search_color);
		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_back:
					getActivity().getSupportFragmentManager().popBackStackImmediate();
					break;
				case R.id.img_new_tab:
				case R.id.img_new_tab_big:
					addTab();
					break;
				case R.id.btn_del_all:
					clearAll();
					break;
				default:
					break;
				}
			}
		};
		
		backButton.setOnClickListener(clickListener);
		delAllButton.setOnClickListener(clickListener);
		newTabButton.setOnClickListener(clickListener);
		newTabBigButton.setOnClickListener(clickListener);

		DeckView.Callback<MultitabWebview> deckCallback = new DeckView.Callback<MultitabWebview>() {

			@Override
			public void loadViewData(final DeckChildView<MultitabWebview> cardView,
					final MultitabWebview tab) {
				bindTab(cardView, tab);
			}

			@Override
			public void unloadViewData(MultitabWebview tab) {
			}

			@Override
			public List<MultitabWebview> getData() {
				return MultitabWebviewManager.getInstance().getTabs();
			}

			@Override
			public void onViewDismissed(final MultitabWebview tab) {
				closeDismissedTab(tab);
			}

			@Override
			public void onNoViewsToDeck() {

			}

			@Override
			public void onItemClick(MultitabWebview tab) {
				// An index of -1 is treated as the manager not knowing the tapped tab, which trips
				// an assertion instead of selecting anything.
				int tabIndex = MultitabWebviewManager.getInstance().indexOfTab(tab);
				if (tabIndex != -1) {
					selectTab(tabIndex);

				} else {
					AssertUtil.assertTrue(false);
				}
			}
		};

		deckView.initialize(deckCallback);

		// Visibility is decided first. Then the deck's selected index is set from the manager
		// before syncSelection scrolls and the deck rebuilds its cards.
		updateEmptyView();
		deckView.setSelectedIndex(MultitabWebviewManager.getInstance().getCurrentTabIndex());
		syncSelection();
		deckView.notifyDataSetChanged();
		
		return rootView;
	}

	/**
	 * A thumbnail is captured again when the tab has no snapshot yet or is the current tab. A card
	 * gets its data only once BitmapCache returns a non-null bitmap; otherwise the card is left as
	 * it is.
	 */
	private void bindTab(final DeckChildView<MultitabWebview> cardView, final MultitabWebview tab) {
		if (cardView == null || tab == null) {
			return;
		}
		Drawable thumb = defaultDrawable;
		if (tab.getFavicon() != null) {
			thumb = new BitmapDrawable(getResources(), tab.getFavicon());
		}
		MultitabWebview activeTab = MultitabWebviewManager.getInstance().getCurrentTab();
		if (!(Boolean) tab.dispatchEvent(Feature_Snapshot.class, "isSnapshoted") || tab == activeTab) { 
			tab.dispatchEvent(Feature_Snapshot.class, "captureThumbnail", true, getCellWidth(cardView.getContext()), getCellHeight(cardView.getContext()));
		}
		final Drawable captured = thumb;
		BitmapCache.getInstance().queryBitmap(tab.getId(), new BitmapCache.BitmapCallback() {
			@Override
			public void onBitmapLoaded(String key, Bitmap b) {
				if (b != null) {
						cardView.onDataLoaded(tab, b, captured, tab.getTitle(), Color.DKGRAY);
				}
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// While visible, a switch to landscape is answered by requesting portrait; a hidden
		// fragment leaves orientation alone.
		if (!isHidden() && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Scrolls the deck to the manager's current tab when there is one; updateEmptyView runs in
	 * both branches.
	 */
	private void syncSelection() {
		int selIndex = MultitabWebviewManager.getInstance().getCurrentTabIndex();
		if (selIndex != -1) {
			deckView.scrollToChild(selIndex);
			updateEmptyView();
		} else {
			updateEmptyView();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		if (hidden) {
			// Posted, so the check runs after the current hide is handled. Landscape is restored
			// only if the browser fragment exists, is fullscreen, tabs remain and no new tab is
			// pending. newTabPending is cleared whatever the outcome.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					// restore landscape unless a new tab was just requested
					BrowserFragment browserFragment = (BrowserFragment) ((BaseActivity) getActivity()).getFragments().findFragment(BrowserFragment.class);
					if (browserFragment != null && MultitabWebviewManager.getInstance().getTabs().size() > 0 && browserFragment.isFullscreen()
							&& newTabPending != 1) {
						getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
					resetPending();
				}
			});
		}
		if (!hidden) {
			deckView.setSelectedIndex(MultitabWebviewManager.getInstance().getCurrentTabIndex());
			// All cards are removed before notifyDataSetChanged, so each card is rebuilt from the
			// current list when the deck is shown again.
			deckView.removeAllViews();
			deckView.notifyDataSetChanged();
			syncSelection();
			if (MultitabWebviewManager.getInstance().getTabs().size() == 0) {
				newTabBigButton.setVisibility(View.VISIBLE);
			} else {
				newTabBigButton.setVisibility(View.GONE);
			}
		}
		super.onHiddenChanged(hidden);
	}

	/**
	 * addTab sets this to 1 and the next hide resets it to 0; while it is 1, the landscape restore
	 * is skipped.
	 */
	private int newTabPending = 0;

	private void resetPending() {
		newTabPending = 0;
	}

	private void addTab() {
		QEventBus.getEventBus().post(new ApplicationEvents.SearchSuggestionEvent("", SearchType.WebPage.ordinal(),
				SearchParams.TabMode.newTab, SearchParams.OpenMode.current));
		newTabPending = 1;
	}

	private void clearAll() {
		// The deck's selection is set to -99 and the deck is notified before the manager closes
		// the tabs.
		deckView.setSelectedIndex(-99);
		deckView.notifyDataSetChanged();
		MultitabWebviewManager.getInstance().closeAllTabs();
		QEventBus.getEventBus().post(new ViewEvents.NightModeEvent());
	}

	/**
	 * Width and height both come from computeCardSize of the screen width, so cells are square.
	 * Each value is computed once per process.
	 */
	public static int getCellWidth(Context context) {
		if (cachedWidth == 0) {
			cachedWidth = DeckView.computeCardSize(DensityUtils.getScreenWidth(context));
		}
		return cachedWidth;
	}

	public static int getCellHeight(Context context) {
		if (cachedHeight == 0) {
			cachedHeight = DeckView.computeCardSize(DensityUtils.getScreenWidth(context));
		}
		return cachedHeight;
	}
	
    /**
     * Closes the swiped tab if the manager still holds it. If no tabs remain, the deck is hidden
     * and NightModeEvent is posted; otherwise the selection follows the manager's new current tab
     * and the deck is refreshed.
     */
    private void closeDismissedTab(MultitabWebview tab) {
		int tabIndex = MultitabWebviewManager.getInstance().indexOfTab(tab);
		if (tabIndex >= 0) {
			MultitabWebviewManager.getInstance().closeTabAt(tabIndex);
		}
		if (MultitabWebviewManager.getInstance().getTabs().size() == 0) {
			deckView.setVisibility(View.GONE);
			QEventBus.getEventBus().post(new ViewEvents.NightModeEvent());
			deckView.setSelectedIndex(-99);
		} else {
			deckView.setSelectedIndex(MultitabWebviewManager.getInstance().getCurrentTabIndex());
			deckView.notifyDataSetChanged();
		}
    }
    
	/**
	 * The manager switches its current tab to the tapped index, then BookmarkEvent is posted.
	 */
	private void selectTab(int position) {
		MultitabWebviewManager mwm = MultitabWebviewManager.getInstance();
		mwm.selectTabAt(position);
		QEventBus.getEventBus().post(new ApplicationEvents.BookmarkEvent());

		int cnt = MultitabWebviewManager.getInstance().getTabs().size() - position;
	}

	/**
	 * The empty state, with the big new-tab button shown, the deck hidden and delete-all disabled,
	 * applies exactly when the manager has no tabs.
	 */
	private void updateEmptyView() {
		if (MultitabWebviewManager.getInstance().getTabs().size() == 0) {
			newTabBigButton.setVisibility(View.VISIBLE);
			deckView.setVisibility(View.GONE);
			delAllButton.setEnabled(false);
		} else {
			newTabBigButton.setVisibility(View.GONE);
			delAllButton.setEnabled(true);
			deckView.setVisibility(View.VISIBLE);
		}
	}
}
