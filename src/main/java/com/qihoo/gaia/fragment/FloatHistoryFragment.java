/*
 * Shows the search-history list inside the search float, using a HistorySuggestAdapter that is
 * filled by running its filter with an empty query. The views, the adapter and the event-bus
 * registration are all set up in onCreateView, and the registration is dropped in onDestroyView,
 * so the event handlers run only while the views exist. Bus events show or hide the top row and
 * the delete icon, reload the list, or scroll it back to the top. Any touch or drag on the list
 * hides the soft keyboard.
 */
package com.qihoo.gaia.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.qihoo.gaia.QihooApplication;
import com.qihoo.gaia.R;
import com.qihoo.gaia._eventdefs.CountEvents;
import com.qihoo.gaia._interface.GaiaActionHandler;
import com.qihoo.gaia.activity.CollectionAndHistoryAndDownAcitivity;
import com.qihoo.gaia.view.sugess.adapter.HistorySuggestAdapter;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

/**
 * 收藏历史管理浮层 的 历史记录
 */
public class FloatHistoryFragment extends Fragment {

    /**
     * Handler for list item clicks. It is read only once, when onCreateView hands it to the
     * adapter, so setController must run before the view is created.
     */
    GaiaActionHandler controller;
    private HistorySuggestAdapter adapter;
    private RelativeLayout topLayout;
    private ImageView deleteIcon;

    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        LogUtil2.debug("yin", "FloatHistoryFragment   onCreateView");
        View view = inflater.inflate(R.layout.fragment_float_history, null);
        topLayout = (RelativeLayout) view.findViewById(R.id.lv_top);
        deleteIcon = (ImageView) view.findViewById(R.id.iv_delete);
        listView = (ListView) view.findViewById(R.id.suggestion_listview);
        adapter = new HistorySuggestAdapter(getActivity());
        // Passes the controller as it stands now, which is null if setController has not been
        // called yet.
        adapter.setClickListener(controller);
        listView.setAdapter(adapter);
        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The history manager opens only when the application reports a current activity.
                // The extras ask for the history view and mark the launch as coming from the
                // search float.
                if (QihooApplication.getInstance().getCurrentActivity() != null) {
                    Intent intent = new Intent(getActivity(), CollectionAndHistoryAndDownAcitivity.class);
                    intent.putExtra("type", "history");
                    intent.putExtra("isFromSearchFloat", true);
                    startActivity(intent);
                }
            }
        });
        // 滑动时建议列表隐藏软键盘
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // 滑动时隐藏软键盘
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    toggleInputMethod(view, false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

            }
        });

        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                toggleInputMethod(v, false);
                // Returning false leaves the touch unconsumed, so the list still scrolls and
                // handles item clicks.
                return false;
            }
        });


        // An empty query makes the adapter load its list right away; refreshSuggestions repeats
        // the same call later.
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
        // Mirrors the register call in onCreateView; otherwise the bus would keep calling handlers
        // that touch views of a destroyed layout.
        QEventBus.getEventBus().unregister(this);
        super.onDestroyView();
    }

    public void setController(GaiaActionHandler _controller) {
        this.controller = _controller;
    }

    /**
     * When shouldShow is true it toggles the keyboard with HIDE_NOT_ALWAYS; when false it hides it
     * for v's window, and this class only passes false. Does nothing when v is null or the
     * fragment has no activity.
     */
    private void toggleInputMethod(View v, boolean shouldShow) {

        // 隐藏软键盘
        if (v != null) {

            Context ctx = getActivity();
            if (ctx == null) {

                return;
            }

            InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imm != null) {
                if (shouldShow) {

                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                } else {

                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
    }

    /**
     * Has no effect until onCreateView has created the adapter.
     */
    public void refreshSuggestions() {
        if (adapter != null) {
            adapter.getFilter().filter("");
        }
    }

    /**
     * Hides the top row when the event reports a count of zero, and shows it for any other count.
     */
    public void onEventMainThread(CountEvents.CountEvent event) {
        if (event.getCount() == 0) {
            topLayout.setVisibility(View.GONE);
        } else {
            topLayout.setVisibility(View.VISIBLE);
        }
    }

    public void onEventMainThread(CountEvents.FlagEvent event) {

        if (event.flag) {
            deleteIcon.setVisibility(View.VISIBLE);
        } else {
            deleteIcon.setVisibility(View.GONE);
        }
    }

    public void onEventMainThread(CountEvents.ResetCountEvent event) {
        refreshSuggestions();
    }

    /**
     * Jumps the list back to its first row; ignored before the list exists.
     */
    public void onEventMainThread(CountEvents.TickEvent event) {
        if (listView != null)
            listView.setSelection(0);
    }
}
