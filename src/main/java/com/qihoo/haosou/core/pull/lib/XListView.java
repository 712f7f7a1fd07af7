/*
 * Extends ListView with a header whose height follows a downward pull and a footer that triggers
 * load-more. onTouchEvent tracks the raw finger position across events: moves resize the header or
 * start a load, and the release either starts a refresh or closes the header. refreshing and
 * loading stop either action from starting twice until the owner calls stopRefresh or
 * stopLoadMore. The view is its own scroll listener and forwards scroll states to the
 * XListViewListener.
 */
package com.qihoo.haosou.core.pull.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo.haosou.resource.ResourceIds.LayoutIds;
import com.qihoo.haosou.resource.ResourceIds.StringIds;
import com.qihoo.haosou.resource.ResourceIds.ViewIds;

/**
 * ListView with pull-down-to-refresh (header) and pull-up or tap-to-load-more (footer). The
 * listener hears onRefresh / onLoadMore and each change of scroll state; stopRefresh / stopLoadMore end them.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface XListViewListener {
        void onRefresh();

        void onLoadMore();

        void onListScroll(int scrollState, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    /**
     * The header grows by the finger distance divided by this, so pulling 180 px opens it by 100
     * px.
     */
    private static final float PULL_RATIO = 1.8f;
    /**
     * Upward movement, in raw pixels within one move event, needed to start load-more at the end
     * of the list.
     */
    private static final int LOAD_MORE_DISTANCE = 50;

    private XListViewListener listener;
    private View headerContent;
    private TextView headerHint;
    private ProgressBar headerProgress;
    private View footerView;
    private TextView footerHint;
    private ProgressBar footerProgress;
    private int headerHeight;
    /**
     * -1 marks that no gesture is being tracked; it is reset when the finger lifts.
     */
    private float lastY = -1;
    private boolean pullRefreshEnabled;
    private boolean pullLoadEnabled;
    private boolean refreshAllowed = true;
    private boolean refreshing;
    private boolean loading;
    private boolean footerAdded;
    /** false while the page around the list scrolls instead of the list itself. */
    public boolean listScrollEnabled = true;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Scroll states reach onListScroll through this listener, and a later setOnScrollListener
        // call would replace it.
        super.setOnScrollListener(this);
        // 60 dp in pixels, the open height of a refreshing header and the pull needed to refresh:
        // 120 px at density 2.
        headerHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        LayoutInflater inflater = LayoutInflater.from(context);
        View header = inflater.inflate(LayoutIds.xlistview_header, this, false);
        headerContent = header.findViewById(ViewIds.xlistview_header_text);
        headerHint = (TextView) header.findViewById(ViewIds.xlistview_header_hint_textview);
        headerProgress = (ProgressBar) header.findViewById(ViewIds.xlistview_header_progressbar);
        // The header is always a non-selectable list row; only its content view's height changes.
        addHeaderView(header, null, false);
        footerView = inflater.inflate(LayoutIds.xlistview_footer, this, false);
        footerHint = (TextView) footerView.findViewById(ViewIds.xlistview_footer_hint_textview);
        footerProgress = (ProgressBar) footerView.findViewById(ViewIds.xlistview_footer_progressbar);
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
    }

    public void setXListViewListener(XListViewListener l) {
        listener = l;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnabled = enable;
        if (!enable) {
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnabled = enable;
        // footerAdded keeps the footer from being added or removed twice.
        if (enable && !footerAdded) {
            addFooterView(footerView, null, false);
            footerAdded = true;
        } else if (!enable && footerAdded) {
            removeFooterView(footerView);
            footerAdded = false;
        }
    }

    /** Lets a pull start a refresh or not, without hiding anything. */
    public void setRefresh(boolean allowed) {
        refreshAllowed = allowed;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = headerContent.getLayoutParams();
        // Negative heights from an upward pull are clamped to 0.
        lp.height = Math.max(0, height);
        headerContent.setLayoutParams(lp);
    }

    private int getHeaderHeight() {
        return headerContent.getLayoutParams().height;
    }

    private void showHeaderState() {
        headerProgress.setVisibility(refreshing ? VISIBLE : GONE);
        // Refreshing shows the loading text; otherwise a header pulled past headerHeight shows the
        // ready text and a shorter one the normal text.
        int text = refreshing ? StringIds.xlistview_header_hint_loading
                : getHeaderHeight() > headerHeight ? StringIds.xlistview_header_hint_ready
                : StringIds.xlistview_header_hint_normal;
        headerHint.setText(text);
    }

    /** Shows the refreshing header without asking the listener. */
    public void startRefresh() {
        refreshing = true;
        setHeaderHeight(headerHeight);
        showHeaderState();
    }

    public void stopRefresh() {
        refreshing = false;
        setHeaderHeight(0);
        showHeaderState();
    }

    private void startLoadMore() {
        // Both the tap and the pull come here, and the guard blocks a second onLoadMore until
        // stopLoadMore clears loading.
        if (loading || !pullLoadEnabled) {
            return;
        }
        loading = true;
        footerProgress.setVisibility(VISIBLE);
        footerHint.setText(StringIds.xlistview_header_hint_loading);
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    public void stopLoadMore() {
        loading = false;
        footerProgress.setVisibility(GONE);
        footerHint.setText(StringIds.xlistview_footer_hint_normal);
    }

    public void scrollToItem(int position, int offset) {
        setSelectionFromTop(position, offset);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Takes up the position when this view missed the ACTION_DOWN.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // While the surrounding page scrolls, the move is consumed and the list stays
                // still.
                if (!listScrollEnabled) {
                    return true;
                }
                // The pull works only at the top and while the header is open or the finger moves
                // down, so an upward move first shrinks an open header.
                if (pullRefreshEnabled && refreshAllowed && !refreshing && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
                    setHeaderHeight(getHeaderHeight() + (int) (deltaY / PULL_RATIO));
                    showHeaderState();
                    // Keeping row 0 selected and returning before super stops the list itself from
                    // scrolling while the header resizes.
                    setSelection(0);
                    return true;
                }
                // A fast upward swipe with the last row visible starts load-more.
                if (pullLoadEnabled && footerAdded && !loading && deltaY < -LOAD_MORE_DISTANCE
                        && getLastVisiblePosition() == getCount() - 1) {
                    startLoadMore();
                }
                break;
            // Release, cancel and any other action end the gesture.
            default:
                lastY = -1;
                if (!refreshing && getHeaderHeight() > 0) {
                    // Pulled past headerHeight with refresh allowed, the header stays open and the
                    // listener refreshes; otherwise it closes.
                    if (pullRefreshEnabled && refreshAllowed && getHeaderHeight() > headerHeight) {
                        startRefresh();
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    } else {
                        setHeaderHeight(0);
                        showHeaderState();
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int state) {
        if (listener != null) {
            // getChildCount stands in for the visible item count.
            listener.onListScroll(state, getFirstVisiblePosition(), getChildCount(), getCount());
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
