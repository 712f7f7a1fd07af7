/*
 * Builds the search float's hot-word panel: six text slots that show one page of hot words at a
 * time, plus a SuggestLabelView of suggestion labels. Hot-word lists arrive as
 * CoreSdk.HotwordListEvent, either read from the sticky copy when the view is created or delivered
 * later through the bus, and each list is paged through showNextPage. Suggestion labels come first
 * from a JSON string cached in AppSettings, then from a network request whose parsed response
 * replaces both the labels and the cache. Tapping a slot starts a search through the controller,
 * using the slot's tag as the query.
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.qihoo.gaia.QihooApplication;
import com.qihoo.gaia.R;
import com.qihoo.gaia._interface.GaiaActionHandler;
import com.qihoo.gaia.config.AppSettings;
import com.qihoo.gaia.config.UrlConfig;
import com.qihoo.gaia.json.GuessULikeJson;
import com.qihoo.gaia.view.sugess.SuggestLabelView;
import com.qihoo.haosou._public.events.ui.LabelVisibilityEvent;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou._public.http.HttpManager;
import com.qihoo.haosou.core.sdk.CoreSdk;
import com.qihoo.haosou.core.data.bean.HotwordItem;
import com.qihoo.haosou.msearchpublic.util.DeviceUtils;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

import java.util.List;

public class FloatHotwordFragment extends Fragment implements View.OnClickListener {

    /**
     * Number of hot words per page. It is also the length of hotwordViews, so it must match the
     * six slots looked up in onCreateView.
     */
    private int pageSize = 6;

    private TextView[] hotwordViews = new TextView[pageSize];

    /**
     * Page that the next showNextPage call will display. It is kept when a new list arrives, so a
     * new list starts at the old page unless the wrap check resets it.
     */
    int pageIndex = 0;

    /**
     * How many slots each page writes: the smaller of the list size and pageSize.
     */
    int visibleCount = 0;

    View rootView;

    SuggestLabelView suggestLabelView;

    GuessULikeJson guessULikeData;

    // 热词数据集合
    List<HotwordItem> hotwordList;

    GaiaActionHandler controller;

    boolean suggestEnabled;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // This setting only picks the label view's starting visibility; a LabelVisibilityEvent can
        // change it later.
        suggestEnabled = AppSettings.isShowSeekingWord();
        LogUtil2.debug("yin", "FloatHotwordFragment   onCreateView");
        QEventBus.getEventBus().register(this);
        CoreSdk.getInstance().init(QihooApplication.getInstance());
        rootView = inflater.inflate(R.layout.fragment_float_hotword, null);
        suggestLabelView = (SuggestLabelView) rootView.findViewById(R.id.float_hotword_suglabel);
        suggestLabelView.setMaxLine(2);
        suggestLabelView.setSearchFloatFragmentController(controller);
        if (suggestEnabled)
            suggestLabelView.setVisibility(View.VISIBLE);
        else
            suggestLabelView.setVisibility(View.GONE);
        Resources.Theme theme = getActivity().getTheme();
        TypedValue typedValue = new TypedValue();
        // One TypedValue serves both lookups. The text color comes from data and the background
        // from resourceId, and each is applied only if the theme defines that attribute.
        if (theme.resolveAttribute(R.attr.cardTextColor, typedValue, true)) {
            int color = typedValue.data;
            suggestLabelView.setLabelTextColor(color);
        }
        if (theme.resolveAttribute(R.attr.sugLabelSelector, typedValue, true)) {
            int bgRes = typedValue.resourceId;
            suggestLabelView.setLabelBackgroundResource(bgRes);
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
        // Cached labels are shown before the network response arrives. The sticky read picks up a
        // hot-word list that was posted before this fragment registered.
        loadCachedGuessData();
        fetchGuessData();
        loadStickyHotwords();
        return rootView;
    }

    private void loadStickyHotwords() {
        CoreSdk.HotwordListEvent stick = QEventBus.getEventBus().getStickyEvent(CoreSdk.HotwordListEvent.class);
        if(stick != null){
            setHotwords(stick.items);
        }
    }

    private void setHotwords(List<HotwordItem> items) {
        // For example, 14 items give a visibleCount of 6, and 4 items give 4.
        visibleCount = (items.size() < pageSize) ? items.size() : pageSize;
        this.hotwordList = items;
        showNextPage();
    }

    /**
     * 显示下一页 热词
     */
    public void showNextPage() {
        if (hotwordList == null)
            return;
        if (hotwordList.size() > 0)
            setHotwordVisibility(View.VISIBLE);
        // Wraps to page 0 when the next page would run past the end of the list. With 14 items,
        // page 0 shows items 0–5 and page 1 shows 6–11; then 3*6=18 > 14 resets to page 0. With 4
        // items the check resets on every call, so the same four are shown each time.
        if ((pageIndex + 1) * pageSize > hotwordList.size()) {
            pageIndex = 0;
        }
        for (int i = 0; i < visibleCount; i++) {
            // Any failure while filling a slot is swallowed and the loop moves on to the next
            // slot. Slots beyond visibleCount keep whatever text they showed before.
            try {
                HotwordItem hotwordItem = hotwordList.get(pageIndex * pageSize + i);
                hotwordViews[i].setText(hotwordItem.text);
                // The tag is what onClick passes as the search query.
                hotwordViews[i].setTag(hotwordItem.tag);
                // Rising items get the up-arrow icon on the right. Other items have their
                // drawables cleared, because a reused slot may still hold the icon from an earlier
                // page.
                if (hotwordItem.rising) {
                    hotwordViews[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up, 0);
                } else {
                    hotwordViews[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            } catch (Exception e) {
            }
        }
        pageIndex++;
    }

    private void setHotwordVisibility(int visibility){
        rootView.findViewById(R.id.float_hotword1).setVisibility(visibility);
        rootView.findViewById(R.id.float_hotword2).setVisibility(visibility);
        rootView.findViewById(R.id.float_hotword3).setVisibility(visibility);
        
        rootView.findViewById(R.id.divider1).setVisibility(visibility);
        rootView.findViewById(R.id.divider2).setVisibility(visibility);
        rootView.findViewById(R.id.divider3).setVisibility(visibility);
    }

    /**
     * Each new list goes through setHotwords, which shows a page straight away.
     */
    public void onEventMainThread(CoreSdk.HotwordListEvent event) {
        if (event != null) {
            setHotwords(event.items);
        }
    }

    public void onEventMainThread(LabelVisibilityEvent event) {
        if (event != null) {
            if (event.visible) {
                suggestLabelView.setVisibility(View.VISIBLE);
            } else {
                suggestLabelView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Errors from parsing or from missing nested fields are swallowed, which leaves the label view
     * without data.
     */
    private void loadCachedGuessData(){
        String jsonStr = AppSettings.getSearchSugLabelGuessulike();
        if(!TextUtils.isEmpty(jsonStr)){
            try {
                Gson gson = new Gson();
                guessULikeData = gson.fromJson(jsonStr, GuessULikeJson.class);
                suggestLabelView.setGuessULikeData(guessULikeData.getGuessulike().getQuery());
            } catch (Exception e){

            }

        }
    }

    /**
     * 获取 搜索建议标签
     */
    private void fetchGuessData() {

        // The device's verify id is substituted into the format string from UrlConfig.
        String url = String.format(UrlConfig.guessUrlFormat, DeviceUtils.getVerifyId(getActivity()));


        StringRequest label_policy_request = new StringRequest(com.android.volley.Request.Method.GET, url,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {

                        String responseStr = (String) response;

                        try {


                            Gson gson = new Gson();
                            guessULikeData = gson.fromJson(responseStr, GuessULikeJson.class);
                            suggestLabelView.setGuessULikeData(guessULikeData.getGuessulike().getQuery());
                            // The raw response is cached only after it has parsed and reached the
                            // label view, so a response that fails to parse never overwrites the
                            // cache.
                            AppSettings.setSearchSugLabelGuessulike(responseStr);

                        } catch (Exception e) {
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only a log line is written, and the labels keep any cached data
                // already shown.
                LogUtil2.debug("yin", "FloatHotwordFragment=            onErrorResponse" + error);
            }
        });

        HttpManager.getInstance().addToRequestQueue(label_policy_request);

    }

    @Override
    public void onDestroyView() {
        // Matches the register call at the start of onCreateView.
        QEventBus.getEventBus().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        if (controller != null) {
            // Does nothing until a controller is assigned. The tag set in showNextPage is sent as
            // the query, together with a fixed source label and an empty third argument.
            controller.startSearch((String) v.getTag(), "gaia_app_index_redian","");
        }

    }
}
