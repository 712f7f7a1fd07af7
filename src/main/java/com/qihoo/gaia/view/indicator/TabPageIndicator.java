/*
 * Horizontal scrolling tab strip kept in step with a ViewPager. setViewPager binds the pager,
 * makes this view its page-change listener and builds one TabView per adapter page through
 * populateTabs. Tab clicks and pager page changes both go through setCurrentItem, which records
 * selectedIndex, notifies the selection listener, moves the pager without animation and marks only
 * the matching tab selected. Other page events are passed on to an optional outer listener. While
 * attached, the view listens on the event bus to show or hide a badge on currentTab from the
 * download manager's running flag, and to swap tab backgrounds for the day or night theme.
 */
package com.qihoo.gaia.view.indicator;

import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gaia.QihooApplication;
import com.qihoo.gaia.R;
import com.qihoo.gaia._eventdefs.ApplicationEvents;
import com.qihoo.gaia.download.DownloadManager;
import com.qihoo.gaia.config.AppSettings;
import com.qihoo.haosou._public.event.Events.ThemeChangedEvent;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou.msearchpublic.util.DensityUtils;

public class TabPageIndicator extends HorizontalScrollView implements TabPageChangeListener{
    /**
     * Title given to tabs whose adapter returns null from getPageTitle.
     */
    private static final CharSequence emptyTitle = "";

    /**
     * Called when the user taps the tab that is already the pager's current page.
     */
    public interface OnTabReselectedListener {
        public void onTabReselected(int position);
    }

    /**
     * Notified on every setCurrentItem call, including programmatic selections and repeats of the
     * same page.
     */
    public interface OnTabSelectedListener {
        public void onTabSelected(int position);
    }

    private OnTabReselectedListener reselectedListener;
    private OnTabSelectedListener selectedListener;
    public int tabPadding = 0;

    private final View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            TabView tabView = (TabView) view;
            // Read before the pager is moved below, since afterwards it would already equal the
            // tapped index and every click would look like a reselect.
            int oldSelected = viewPager.getCurrentItem();
            int newSelected = tabView.getTabIndex();
            viewPager.setCurrentItem(newSelected,false);
            // Set directly as well, so selectedIndex matches the tapped tab even when the pager
            // reports no page change, as on a reselect.
            selectedIndex = newSelected;
            if (oldSelected == newSelected && reselectedListener != null) {
                reselectedListener.onTabReselected(newSelected);
            }
        }
    };

    /**
     * Only child of the scroll view; holds the TabView instances in page order, so child i has
     * tabIndex i.
     */
    private final TabStrip tabStrip;

    /**
     * Width cap read by TabView.onMeasure; -1 turns the cap off.
     */
    private int maxTabWidth;
    /**
     * Last selected page, reapplied after repopulation and after size changes.
     */
    private int selectedIndex;

    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Most recently created tab, which after populateTabs is the last page's tab; the badge
     * handlers and setCurrentItem(3) act on this one.
     */
    private TabView currentTab;

    private ViewPager viewPager;
    /**
     * Posted when the view attaches and removed when it detaches, if non-null.
     */
    private Runnable pendingPost;
    private Context context;

    /**
     * Hides the scrollbar and adds the tab strip, wrap-content wide so it can grow past the
     * viewport and scroll.
     */
    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        setHorizontalScrollBarEnabled(false);
        tabStrip = new TabStrip(context, R.attr.vpiTabPageIndicatorStyle);
        addView(tabStrip, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setOnTabReselectedListener(OnTabReselectedListener listener) {
        reselectedListener = listener;
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        selectedListener = listener;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // An exact width stretches the strip to fill the viewport through setFillViewport.
        final boolean lockedExpanded = widthMode == MeasureSpec.EXACTLY;
        setFillViewport(lockedExpanded);
        final int childCount = tabStrip.getChildCount();
        // Cap example: with an exact 1000 px width and 6 tabs, each tab may be at most 400 px
        // (40%), while with 3 tabs the cap is the full 1000 px. Zero or one tab, or an UNSPECIFIED
        // width, turns the cap off.
        if (childCount > 1 && (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST)) {
            if (childCount > 4) {
                maxTabWidth = (int) (MeasureSpec.getSize(widthMeasureSpec) * 0.4f);
            } else {
                maxTabWidth = MeasureSpec.getSize(widthMeasureSpec);
            }
        } else {
            maxTabWidth = -1;
        }

        // Width before measuring, compared with the new width to detect a resize.
        final int oldWidth = getMeasuredWidth();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int newWidth = getMeasuredWidth();

        // The bound pager is required here because setCurrentItem throws without one.
        if (lockedExpanded && oldWidth != newWidth && viewPager!=null) {
            // Re-apply the current selection after a size change.
            setCurrentItem(selectedIndex);
        }
    }

    @Override
    public void onAttachedToWindow(){
        super.onAttachedToWindow();
        // Balanced by unregister in onDetachedFromWindow; the bus then delivers to the
        // onEventMainThread overloads.
        QEventBus.getEventBus().register(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("gaia_brocast_download");

        // Applies the last sticky drawer-close event right away, so the badge matches the download
        // state on attach. The handler never reads its argument, so a null sticky event still
        // works.
        ApplicationEvents.DrawerCloseEvent drawerCloseEvent = QEventBus.getEventBus().getStickyEvent(ApplicationEvents.DrawerCloseEvent.class);

        onEventMainThread(drawerCloseEvent);

        if (pendingPost != null) {
            post(pendingPost);
        }

    }
    @Override
    public void onDetachedFromWindow(){
        super.onDetachedFromWindow();
        QEventBus.getEventBus().unregister(this);
        if (pendingPost != null) {
            removeCallbacks(pendingPost);
        }
    }
    /**
     * Clears the download running flag and hides the badge on currentTab.
     */
    public void onEventMainThread(ApplicationEvents.SearchClearEvent event){

        DownloadManager.getInstance().setRunning(false);
        if (currentTab != null) {
            currentTab.redIcon.setVisibility(View.GONE);
        }
    }
    /**
     * Shows the badge on currentTab when the download manager reports running and hides it
     * otherwise. Nothing happens before any tab exists.
     */
    public void onEventMainThread(ApplicationEvents.DrawerCloseEvent event){
       boolean running = DownloadManager.getInstance().getRunning();
        if (currentTab!=null) {
            if (running) {
                DownloadManager.getInstance().setRunning(true);
                currentTab.redIcon.setVisibility(View.VISIBLE);
            } else {
                DownloadManager.getInstance().setRunning(false);
                currentTab.redIcon.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Theme id 0 picks the day background and 1 the night one. Any other id leaves each tab's
     * background unchanged.
     */
    public void onEventMainThread(ThemeChangedEvent event){
        //===========根据白天黑夜显示不同的同在界面==================
        final int count = tabStrip.getChildCount();
        for ( int i = 0; i < count; i++ ) {
            TabView view = (TabView)tabStrip.getChildAt(i);
            int id = AppSettings.getThemeId();
            if (id == 0) {
                view.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.vpi__tab_indicator));
            } else if (id == 1) {
                view.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.vpi__tab_night_indicator));
            }
        }
    }

    /**
     * Creates the tab for page index and wires it to the shared click listener. Width 0 with
     * weight 1 makes tabs share the strip width equally when it fills the viewport. The new tab
     * also becomes currentTab.
     */
    private void addTab(int index, CharSequence text, int iconResId, int tabPadding, boolean redShowen,int count) {
        currentTab = new TabView(getContext());
        currentTab.tabIndex = index;

        currentTab.setFocusable(true);
        currentTab.setOnClickListener(tabClickListener);
        currentTab.setTitle(text);

        tabStrip.addView(currentTab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    /**
     * Pager page changes, including those caused by tab clicks, update the tab selection before
     * the outer listener is told.
     */
    @Override
    public void onPageSelected(int position) {
        setCurrentItem(position);
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    /**
     * Unhooks a previously bound pager and requires an adapter, throwing IllegalStateException
     * otherwise. It then keeps up to 4 offscreen pages on each side and rebuilds the tabs.
     */
    public void setViewPager(ViewPager view){
        if (this.viewPager!=null){
            this.viewPager.setOnPageChangeListener(null);
        }
        PagerAdapter adapter = view.getAdapter();
        if (adapter == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        this.viewPager = view;
        this.viewPager.setOffscreenPageLimit(4);
        view.setOnPageChangeListener(this);
        populateTabs();
    }
    /**
     * Rebuilds every tab from the adapter, so it must run again after page count or titles change.
     * With no bound pager it leaves the strip empty.
     */
    public void populateTabs() {
        tabStrip.removeAllViews();
        if ( viewPager == null) {
            return;
        }
        boolean show;
        TabIconProvider pagerAdapter;
        final PagerAdapter adapter = viewPager.getAdapter();
        // Icon data is read only when the adapter implements TabIconProvider; otherwise every icon
        // id stays 0.
        if (adapter instanceof TabIconProvider) {
            pagerAdapter =(TabIconProvider) adapter;
            show = pagerAdapter.hasIcons();
        } else {
            pagerAdapter = null;
            show = false;
        }
        int count = adapter.getCount();
        // 4 dp when there are more than 4 pages, 12 dp otherwise, converted to pixels.
        int tabPadding = (count > 4) ? DensityUtils.dip2px(QihooApplication.getInstance(), 4.0f) : DensityUtils.dip2px(QihooApplication.getInstance(), 12.0f);
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            if (title == null) {
                title = emptyTitle;
            }
            int iconResId = 0;
            if (pagerAdapter != null) {
                iconResId = pagerAdapter.getTabIcon(i);
            }
            addTab(i, title, iconResId, tabPadding,show,count);
        }
        // Clamps the remembered selection to the new page count; for example, selectedIndex 5 with
        // 3 pages becomes 2.
        if (selectedIndex >= count) {
            selectedIndex = count - 1;
        }
        setCurrentItem(selectedIndex);
        requestLayout();
    }

    /**
     * Throws IllegalStateException without a bound pager. It calls the selection listener, moves
     * the pager without animation, then marks only the tab at item selected; an item outside the
     * tab range leaves every tab deselected.
     */
    public void setCurrentItem(int item) {
        // Selecting the fourth tab clears the download badge.
        if (item==3){
            DownloadManager.getInstance().setRunning(false);
            currentTab.redIcon.setVisibility(View.GONE);
        }
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        selectedIndex = item;
        if (selectedListener!=null) {
            selectedListener.onTabSelected(selectedIndex);
        }
        // When the page really changes, the pager calls onPageSelected, which re-enters this
        // method with the same item; that nested call finds the pager already there, so the
        // recursion stops.
        viewPager.setCurrentItem(item,false);

        final int tabCount = tabStrip.getChildCount();
        for (int i=0; i<tabCount; i++) {
            TabView tabView = (TabView) tabStrip.getChildAt(i);
            final boolean isSelected = (i == item);
            tabView.setSelected(isSelected);
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    /**
     * Tab cell inflated from a layout holding a title text and a badge image; its background
     * follows the theme id at creation time.
     */
    private class TabView extends RelativeLayout {
        private TextView titleText;
        private ImageView redIcon;
        /**
         * Page position set by addTab and read by the click listener.
         */
        private int tabIndex;

        public TabView(Context context) {
            super(context, null, R.attr.vpiTabPageIndicatorStyle);
            inflate(context, R.layout.fragment_my_info_tab_view, this);
            int id = AppSettings.getThemeId();
            if (id == 0) {
                setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.vpi__tab_indicator));
            } else if (id == 1) {
                setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.vpi__tab_night_indicator));
            }
            redIcon = (ImageView) findViewById(R.id.red_icon);
            titleText = (TextView) findViewById(R.id.tab_text);

        }

        /**
         * Measures normally, then measures again against the cap if one is set and the tab came
         * out wider. For example, a cap of 400 px and a natural width of 520 px give a second pass
         * with a 400 px UNSPECIFIED width spec.
         */
        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            if (maxTabWidth > 0 && getMeasuredWidth() > maxTabWidth) {
                super.onMeasure(MeasureSpec.makeMeasureSpec(maxTabWidth, MeasureSpec.UNSPECIFIED), heightMeasureSpec);
            }

        }

        public void setTitle(CharSequence text) {
            titleText.setText(text);
        }

        public int getTabIndex(){
            return this.tabIndex;
        }

    }

}
