/*
 * Shows a search history list under a clear button, with a fallback view while the list is empty.
 * onCreateView runs an empty filter to load the list and registers for bus events. A CountEvent
 * then shows or hides the clear button, and the registration ends in onDestroyView. Touching or
 * dragging the list hides the soft keyboard.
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
import android.widget.TextView;

import com.qihoo.gaia.R;
import com.qihoo.gaia._eventdefs.CountEvents;
import com.qihoo.gaia.adapter.SearchSuggestAdapter;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

public class SearchHistoryFragment extends Fragment {

    private SearchSuggestAdapter adapter;
    private ListView listView;
    private TextView clearButton;
    private View emptyView;
    private View gapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil2.info("dev", "FloatHistoryFragment" + "   onCreateView");
        // Inflated with no parent, so the layout root's own layout_ attributes are not applied
        // here.
        View view = inflater.inflate(R.layout.history_fragment, null);
        listView = (ListView) view.findViewById(R.id.suggestion_listview);
        clearButton = (TextView) view.findViewById(R.id.tv_clean);
        gapView = view.findViewById(R.id.gap_history);
        emptyView = view.findViewById(R.id.history_empty);
        // The list swaps to emptyView whenever the adapter reports no items.
        listView.setEmptyView(emptyView);

        adapter = new SearchSuggestAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    setKeyboardVisible(view, false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setKeyboardVisible(v, false);
                return false;
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The adapter itself clears the stored history.
                adapter.clearHistory();

            }
        });
        // An empty filter string loads the initial history. Registration comes after clearButton
        // is set, which the event handler needs.
        adapter.getFilter().filter("");
        QEventBus.getEventBus().register(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        QEventBus.getEventBus().unregister(this);
        super.onDestroyView();
    }


    /**
     * Returns silently without a view, an activity or an input manager. Hiding uses the view's
     * window token.
     */
    private void setKeyboardVisible(View containingView, boolean isShow) {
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

    /**
     * A count of zero hides the clear button; any other count shows it.
     */
    public void onEventMainThread(CountEvents.CountEvent event) {
        if (event.getCount() == 0) {
            clearButton.setVisibility(View.GONE);
            clearButton.setVisibility(View.GONE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
            clearButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
