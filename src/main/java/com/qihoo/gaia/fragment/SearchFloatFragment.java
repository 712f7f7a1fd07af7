/*
 * Drives a floating search screen with an edit box. While the box is empty a pager shows a history
 * page; otherwise a filtered suggestion list shows. Typing reaches onTextChanged, which debounces
 * through a Timer and runs filterSuggestions on the UI thread. The search button, the enter key
 * and the IME search action all end in startSearch and doSearch, which throttle repeats and post a
 * sticky search event for the result screen. A nested SearchQueryEvent can preset the text, search
 * type, tab mode and return target used by later searches. onDestroyView unregisters from the bus
 * and nulls the view fields, and the delayed callbacks check those fields.
 */
package com.qihoo.gaia.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qihoo.gaia.QihooApplication;
import com.qihoo.gaia.R;
import com.qihoo.gaia.SearchPerformanceTester;
import com.qihoo.gaia._eventdefs.ApplicationEvents;
import com.qihoo.gaia._eventdefs.CountEvents;
import com.qihoo.gaia._eventdefs.ViewEvents;
import com.qihoo.gaia._interface.GaiaActionHandler;
import com.qihoo.gaia.bean.SkinBean;
import com.qihoo.gaia.config.AppSettings;
import com.qihoo.gaia.config.UrlConfig;
import com.qihoo.gaia.db.SkinDBHelper;
import com.qihoo.gaia.intent.SearchPerfTracker;
import com.qihoo.gaia.view.searchview.BrowserSearchViewEdit;
import com.qihoo.gaia.view.searchview.SearchParams;
import com.qihoo.gaia.view.searchview.SearchType;
import com.qihoo.gaia.view.sugess.adapter.SuggestAdapter;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

import java.util.Timer;
import java.util.TimerTask;

public class SearchFloatFragment extends BaseFragment implements GaiaActionHandler {

    /**
     * One history page per instance. onCreateView hands it this fragment, and filterSuggestions
     * refreshes it whenever the trimmed text is empty.
     */
    private FloatHistoryFragment historyFragment = new FloatHistoryFragment();


    /**
     * The pager adapter indexes this array and fragments modulo their own lengths, so the two
     * arrays must stay in step.
     */
    private static final String[] historyTitles = new String[]{"历史"};
    Fragment fragments[] = new Fragment[]{historyFragment};

    ViewPager viewPager;
    FragmentPagerAdapter pagerAdapter;


    private ListView suggestionList;
    private BrowserSearchViewEdit searchView;
    private SuggestAdapter suggestionAdapter;

    /**
     * Set only when a SearchQueryEvent writes the text, so that change is filtered at once instead
     * of after the 500 ms delay.
     */
    private boolean skipSuggest = false;
    /**
     * searchType, openType and backTo keep these defaults until a SearchQueryEvent replaces them,
     * and doSearch copies them into every event it posts.
     */
    private SearchType searchType = SearchType.Others;
    private SearchParams.TabMode openType = SearchParams.TabMode.newTab;
    private SearchParams.OpenMode backTo = SearchParams.OpenMode.home;
    /**
     * Click throttle for performSearch; each ignored click also moves this stamp forward.
     */
    private long lastSearchClickTime = 0;
    /**
     * Set by a SaveEvent and consumed by the next shouldIntercept call.
     */
    private boolean backPending = false;
    private View rootView;
    /**
     * Throttle for doSearch. The IME search action calls startSearch directly, so only this stamp
     * guards that path.
     */
    private long lastSearchTime = 0;
    private ImageView blurBackground;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_float_search, container, false);

        blurBackground = (ImageView) rootView.findViewById(R.id.bg_blur);
        loadSkinBackground();
        pagerAdapter = new FloatPagerAdapter(getChildFragmentManager());
        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager_tab_searchfloat);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(2);

        searchView = (BrowserSearchViewEdit) rootView
                .findViewById(R.id.searchView);
        suggestionList = (ListView) rootView.findViewById(R.id.suggestion_listview);
        // Passes this fragment, a GaiaActionHandler, to the history page.
        historyFragment.setController(this);

        searchView.setSearchButtonVisiable(true);
        searchView.setEditStateVoiceVisible(false);
        View rightBtn = searchView.findViewById(R.id.search_btn);
        SearchPerformanceTester.getInstance().setInputViews(searchView.getEditText(), rightBtn);
        searchView.setCancelButtonOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // Returns true only if a keyboard was actually hidden. In that case the home
                // request waits 100 ms so the keyboard is gone before the fragment switch;
                // otherwise it is posted at once.
                final boolean hasHiddenInput = imm.hideSoftInputFromWindow(
                        searchView.getEditText().getWindowToken(), 0);
                if (hasHiddenInput) {
                    toggleKeyboard(v, false);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            QEventBus.getEventBus().post(
                                    new ApplicationEvents.FragmentRequest(TabHomePageFragment.class, false, 0, R.anim.fade_out, 0, 0));
                        }
                    }, 100);
                } else
                    QEventBus.getEventBus().post(
                            new ApplicationEvents.FragmentRequest(TabHomePageFragment.class, false, 0, R.anim.fade_out, 0, 0));
            }
        });

        // Every editor action hides the keyboard, but only IME_ACTION_SEARCH searches, and it
        // skips performSearch's click throttle and query log. Returning false leaves the editor's
        // own handling in place.
        searchView.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                toggleKeyboard(v, false);
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    startSearch(searchView.getText(), "gaia_app_result_input", "");
                }
                return false;
            }
        });
        searchView.setSearchButtonOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                performSearch();
            }
        });

        searchView.setEditTextWatcher(new TextWatcher() {
            // The timer thread is a daemon, and its tasks run off the UI thread. That is why run()
            // hands filtering back through searchView.post.
            private Timer timer = new Timer(true);
            private SuggestTimerTask suggestTask = null;

            class SuggestTimerTask extends TimerTask {
                CharSequence query;

                public SuggestTimerTask(CharSequence q, long time) {
                    query = q;
                }

                @Override
                public void run() {
                    // searchView is nulled in onDestroyView, so a task that fires after the view
                    // is gone does nothing.
                    if (null != searchView) {
                        searchView.post(new Runnable() {
                            @Override
                            public void run() {
                                filterSuggestions(query);
                            }
                        });
                    }
                }
            }

            // Each change cancels the pending task. Non-empty text is filtered 500 ms after the
            // last change unless skipSuggest is set, so typing "a", "ab", "abc" within 500 ms
            // filters only "abc". Empty text, or text set through SearchQueryEvent, is filtered at
            // once. Any non-empty text clears skipSuggest, so it covers a single change.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // An OutOfMemoryError while scheduling or filtering is printed and swallowed, so
                // the text change itself still completes.
                try {
                    if (null != suggestTask) {
                        suggestTask.cancel();
                    }
                    if (null != s && (null == s || s.length() != 0) && !SearchFloatFragment.this.skipSuggest) {
                        suggestTask = new SuggestTimerTask(s, System.currentTimeMillis());
                        timer.schedule(suggestTask, 500);
                    } else {
                        filterSuggestions(s);
                    }
                    if (null != s && s.length() != 0) {
                        SearchFloatFragment.this.skipSuggest = false;
                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchView.setEnterKeyListener(new BrowserSearchViewEdit.EnterKeyListener() {
            public void onEnterPressed() {
                performSearch();
            }
        });

        // The adapter gets this fragment as its listener, and suggestion filtering runs through
        // the adapter's Filter.
        suggestionAdapter = new SuggestAdapter(getActivity());
        suggestionAdapter.setListener(this);
        suggestionList.setAdapter(suggestionAdapter);
        suggestionList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a finger-driven scroll hides the keyboard; fling and idle states leave it
                // alone.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    toggleKeyboard(view, false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        suggestionList.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Any touch on the list hides the keyboard. Returning false lets the list still
                // scroll and handle clicks.
                toggleKeyboard(v, false);
                return false;
            }
        });

        // Sticky registration delivers a SearchQueryEvent posted before this view existed.
        QEventBus.getEventBus().registerSticky(this);
        // Focus must land on the edit text before the keyboard toggle, so the shown keyboard
        // targets it.
        searchView.getEditText().requestFocus();

        toggleKeyboard(searchView.getEditText(), true);
        return rootView;
    }

    /**
     * Trims the text first, so "  ab " filters "ab" and whitespace-only text counts as empty.
     * Empty text shows and refreshes the history page. Other text shows the suggestion list,
     * anchors it below the label and filters the adapter. Any exception is logged, not thrown.
     */
    private void filterSuggestions(CharSequence s) {
        String text = s.toString().trim();
        if (TextUtils.isEmpty(text)) {
            historyFragment.refreshSuggestions();
            setHistoryVisible(true);
        } else {
            setHistoryVisible(false);
            try {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) suggestionList.getLayoutParams();
                layoutParams.addRule(RelativeLayout.BELOW, R.id.float_search_suglabel);
                if (null != suggestionAdapter)
                    suggestionAdapter.getFilter().filter(text);
            } catch (Exception e) {
                LogUtil2.error(e);
            }
        }
    }

    /**
     * Keeps exactly one of the pager and the suggestion list visible.
     */
    private void setHistoryVisible(boolean status) {
        if (status) {
            viewPager.setVisibility(View.VISIBLE);
            suggestionList.setVisibility(View.GONE);
        } else {
            viewPager.setVisibility(View.GONE);
            suggestionList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A click within 500 ms of the last stamp is dropped and still resets the stamp. With taps at
     * 0, 300, 700 and 1300 ms, the search runs at 0, 300 and 700 are dropped (each is under 500 ms
     * after the previous stamp), and 1300 runs.
     */
    public void performSearch() {
        if (System.currentTimeMillis() - lastSearchClickTime < 500) {
            lastSearchClickTime = System.currentTimeMillis();
            return;
        }
        if (searchView!=null && searchView.getText() != null) {
            LogUtil2.logQuery(searchView.getText());
        }
        toggleKeyboard(searchView, false);
        startSearch(searchView.getText(), "gaia_app_result_input", "");
        lastSearchClickTime = System.currentTimeMillis();
    }

    @Override
    public void onDestroyView() {
        // Unregistering comes before nulling the fields, so no bus event reaches a half-torn-down
        // view.
        QEventBus.getEventBus().unregister(this);
        suggestionList = null;
        searchView = null;
        suggestionAdapter = null;
        super.onDestroyView();
    }

    /**
     * Silently does nothing without a view, an attached activity or an input manager. Showing uses
     * toggleSoftInput, which flips the current state rather than forcing the keyboard up. Hiding
     * needs the given view's window token.
     */
    private void toggleKeyboard(View containingView, boolean isShow) {
        if (containingView == null) return;
        Context context = getActivity();
        if (context == null) return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;
        if (isShow) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            imm.hideSoftInputFromWindow(containingView.getWindowToken(), 0);
        }
    }

    @Override
    public void startSearch(String url, String inputType, String from) {

        Long inputTime = System.currentTimeMillis();
        if (TextUtils.isEmpty(url.trim())) {
            Toast.makeText(getActivity(), "请输入文字", Toast.LENGTH_SHORT).show();
        } else {
            doSearch(url, inputType, inputTime, from);
        }

    }

    /**
     * Accepts a call only if 500 ms have passed since the last accepted one; unlike performSearch,
     * a rejected call leaves the stamp alone. If getValidatedUrl returns empty, the query is
     * treated as text and posted as a SearchInputEvent; otherwise the URL goes out as a
     * ViewEvents.SearchQueryEvent. Both are sticky, so a subscriber that registers later still
     * receives them.
     */
    private void doSearch(final String query, final String inputType, final Long inputTime, String from) {
        if (System.currentTimeMillis() - lastSearchTime >= 500) {
            lastSearchTime = System.currentTimeMillis();
            SearchPerfTracker.getInstance().beginTracking(query);
            // Queued on the calling thread's looper, so the keyboard hide and the BookmarkEvent
            // run after the search event below is posted. Any failure there is ignored.
            new Handler().post(new Runnable() {

                @Override
                public void run() {

                    try {
                        if (null != searchView) {
                            toggleKeyboard(searchView.getEditText(), false);
                        }
                        QEventBus.getEventBus().post(new ApplicationEvents.BookmarkEvent());
                    } catch (Throwable exp) {
                    }
                }
            });


            String url = UrlConfig.getValidatedUrl(query);
            LogUtil2.debug("doSearchStr, this = " + SearchFloatFragment.this.hashCode() + " openType = " + openType + " backTo = " + backTo);
            if (TextUtils.isEmpty(url)) {
                QEventBus.getEventBus().postSticky(new ViewEvents.SearchInputEvent(query, inputType, searchType.ordinal(), openType, backTo, inputTime, true, from));
            } else {
                QEventBus.getEventBus().postSticky(new ViewEvents.SearchQueryEvent(url, openType, backTo));
            }

        }
    }

    /**
     * The sticky copy is removed first, so a later registerSticky, for example on a recreated
     * view, does not apply it again. The type and modes are stored even when query is null. When
     * there is a query, skipSuggest makes the resulting text change filter at once. An empty query
     * leaves skipSuggest set until the next non-empty change. The keyboard is shown 50 ms after
     * focus is requested.
     */
    public void onEventMainThread(SearchQueryEvent event) {
        LogUtil2.debug("onEventMainThread::SetQuery");
        QEventBus.getEventBus().removeStickyEvent(SearchQueryEvent.class);
        if (event == null) {
            return;
        }
        searchType = event.searchType;
        openType = event.openType;
        backTo = event.backTo;
        LogUtil2.debug("onEventMainThread::SetQuery", " this = " + SearchFloatFragment.this.hashCode() + " openType = " + openType + " backToWhere = " + backTo);
        if (event.query != null && searchView != null) {
            skipSuggest = true;
            searchView.setText(event.query);
            searchView.requestEditFocus();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        toggleKeyboard(searchView.getEditText(), true);
                    } catch (Throwable e) {

                    }
                }
            }, 50);
        }
    }

    /**
     * Removing the sticky copy makes each SaveEvent arm backPending only once.
     */
    public void onEventMainThread(ViewEvents.SaveEvent event) {
        backPending = true;
        QEventBus.getEventBus().removeStickyEvent(ViewEvents.SaveEvent.class);
    }

    @Override
    public String getQueryText() {
        // Returns an empty string after the view is destroyed.
        return searchView != null ? searchView.getText() : "";
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void cancel() {
        try {
            if (null != searchView) {
                toggleKeyboard(searchView.getEditText(), false);
            }
        } catch (Throwable exp) {
            exp.printStackTrace();
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Posts a TickEvent on both hide and show.
        QEventBus.getEventBus().post(new CountEvents.TickEvent());
        super.onHiddenChanged(hidden);
    }

    @Override
    public boolean shouldIntercept() {
        boolean retVal = false;
        if (backPending) {
            QEventBus.getEventBus().post(
                    new ApplicationEvents.FragmentRequest(TabHomePageFragment.class, false, 0, R.anim.fade_out, 0, 0));
            backPending = false;
            retVal = true;
        }
        return retVal;
    }

    /**
     * Posted sticky by other code and read by onEventMainThread, which copies the three modes and,
     * if query is not null, writes it into the edit box.
     */
    public static class SearchQueryEvent {
        public String query;
        public SearchType searchType;
        public SearchParams.TabMode openType;
        public SearchParams.OpenMode backTo;

        public SearchQueryEvent(String query, SearchType searchType, SearchParams.TabMode openType, SearchParams.OpenMode backTo) {
            this.query = query;
            this.searchType = searchType;
            this.openType = openType;
            this.backTo = backTo;
        }
    }


    /**
     * Serves pages through the child fragment manager. getItem and getPageTitle wrap the position
     * with modulo, and getCount ties the page count to fragments.
     */
    class FloatPagerAdapter extends FragmentPagerAdapter {

        FragmentManager fragmentManager;

        public FloatPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            this.fragmentManager = fragmentManager;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position % fragments.length];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return historyTitles[position % historyTitles.length].toUpperCase();
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container,
                    position);
            String tag = fragment.getTag();
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and re-add every page on notifyDataSetChanged
            // instead of keeping existing ones.
            return PagerAdapter.POSITION_NONE;
        }
    }

    /**
     * Reloads the skin background whenever the cache is cleared.
     */
    public void onEventMainThread(ApplicationEvents.ClearCacheEvent event) {
        loadSkinBackground();
    }

    private void loadSkinBackground() {
        // A non-empty date skin id takes priority over the current skin id.
        String skinId = !TextUtils.isEmpty(AppSettings.getCurrentDateSkinId()) ? AppSettings.getCurrentDateSkinId()
                : AppSettings.getCurrentSkinId();
        SkinBean bean = SkinDBHelper.getInstance(getActivity()).queryById(skinId);
        // A skin with a blur image URL loads that image into the view. Otherwise the default
        // drawable is set as the background, not as the image.
        if (bean != null && !TextUtils.isEmpty(bean.skin_blur_bg_url)) {
            ImageLoader
                    .getInstance()
                    .displayImage(bean.skin_blur_bg_url,
                            blurBackground,
                            QihooApplication.getInstance().getDefaultImageOptions());
        } else {
            blurBackground.setBackgroundResource(R.drawable.bg_blur_defult);
        }

    }

    public void onEventMainThread(ApplicationEvents.TitleUrlEvent event) {
        // A non-empty URL loads that image. An empty one clears the bitmap, so the default
        // background shows through.
        if (!TextUtils.isEmpty(event.url)) {
            ImageLoader.getInstance().displayImage(event.url, blurBackground, QihooApplication.getInstance().getDefaultImageOptions());
        } else {
            blurBackground.setImageBitmap(null);
            blurBackground.setBackgroundResource(R.drawable.bg_blur_defult);
        }
    }

}
