/*
 * Shows a paged grid of second-level labels for one parent label id taken from the intent, with a
 * cached first page and load-on-scroll. onCreate styles the title bar from resources named after
 * the id, seeds the adapter from cached JSON, then requests page 1. loadPage sends the request,
 * and its listeners update the adapter, pageNumber, endReached and the error view. Scroll
 * callbacks record the visible range, pass it to the adapter, and ask for the next page when the
 * grid is idle at its last item. A home-shown event marks the list stale, so onResume reloads from
 * page 1.
 */
package com.qihoo.gaia.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.qihoo.gaia.R;
import com.qihoo.gaia._eventdefs.ApplicationEvents;
import com.qihoo.gaia.adapter.GuideListAdapter;
import com.qihoo.gaia.bean.GuideLabelBean;
import com.qihoo.gaia.bean.TwoLabelBean;
import com.qihoo.gaia.config.AppSettings;
import com.qihoo.gaia.intent.GaiaUrls;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou._public.http.HttpManager;
import com.qihoo.haosou._public.http.MSearchJsonRequest;
import com.qihoo.haosou._public.http.MSearchRequestOption;
import com.qihoo.haosou.msearchpublic.util.ToastUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class TwoLabelActivity extends BaseActivity implements AbsListView.OnScrollListener{
    private GridView labelGridView;
    private GuideListAdapter adapter;
    private ArrayList<TwoLabelBean> labelList;
    /**
     * Next page to request. It starts at 1 and advances only after a page with data is appended,
     * so a value of 1 also means "first load" inside the listeners.
     */
    protected int pageNumber = 1;
    private String labelId;
    private View errorView;
    private View progressBar;
    private Button retryButton;
    /**
     * True while a request is in flight and cleared in both listeners; it blocks duplicate loads
     * triggered by scrolling.
     */
    private boolean loading;
    /**
     * Copied from the end state of the last parsed response. When true, reaching the bottom shows
     * a toast instead of loading.
     */
    private boolean endReached = false;
    /**
     * Last cached JSON that was applied, so the same cache string is not parsed twice.
     */
    private String lastJson;
    /**
     * Set by the home-shown event and cleared by every loadPage call.
     */
    private boolean needRefresh = false;

    /**
     * The current scroll state.
     */
    private int scrollState;

    /**
     * The index of the first visible item
     */
    protected int firstVisibleItem;

    /**
     * The number of visible items
     */
    protected int visibleItemCount;
    private RelativeLayout titleBar;
    private String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_twolabel);
        QEventBus.getEventBus().register(this);
        labelGridView = (GridView) findViewById(R.id.label_listview);
        errorView = findViewById(R.id.error_page);
        retryButton = (Button) errorView.findViewById(R.id.retry_btn);
        progressBar = findViewById(R.id.progressbar);
        labelList = new ArrayList<TwoLabelBean>();
        title = getIntent().getStringExtra("title");
        labelId = getIntent().getStringExtra("id");
        titleBar = (RelativeLayout) findViewById(R.id.title);
        // Resource names are built from the label id; for example, id 3 looks for color
        // label_color_3. getIdentifier returns 0 when no such resource exists, and then the
        // default background is kept.
        int colorResId = getResources().getIdentifier("label_color_"+labelId, "color", "com.qihoo.gaia");
        if(colorResId != 0){
            titleBar.setBackgroundResource(colorResId);
        }

        ImageView twoLabelIconImg = (ImageView) findViewById(R.id.icon_img);
        int iconResId = getResources().getIdentifier("twolabel_icon_"+labelId, "drawable", "com.qihoo.gaia");
        if(iconResId != 0){
            twoLabelIconImg.setBackgroundResource(iconResId);
        }
        ((TextView) findViewById(R.id.back)).setText(title);
        findViewById(R.id.finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        adapter = new GuideListAdapter(this, labelList);
        adapter.setSecondLevel(true);
        adapter.setBigLabelId(labelId);
        // The cache key is label_json plus the id, the same key the page-1 response writes, so the
        // last page 1 shows before the network answers.
        String cachedJson = AppSettings.getString("label_json" + labelId);
        loadCachedLabels(cachedJson);
        adapter.setMode(2);
        labelGridView.setAdapter(adapter);
        setupListeners();
        // Every request uses a page size of 10.
        loadPage(pageNumber,10);

    }

    private void setupListeners() {
        labelGridView.setOnScrollListener(this);
        scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

        retryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retry asks for the current pageNumber again. That is still the failed page,
                // because pageNumber only advances on success.
                progressBar.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                loadPage(pageNumber, 10);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resetting to 1 makes the next response replace the list through resetLabels instead of
        // appending to it.
        if(needRefresh){
            pageNumber = 1;
            loadPage(pageNumber,10);
        }
    }

    private void loadPage(int page, int pageSize) {
        String labels = GaiaUrls.secondLevelItemsUrl(page, pageSize, labelId);
        // The stale flag is cleared as soon as any load begins, so onResume does not reload again
        // unless another home-shown event arrives.
        needRefresh = false;
        loading = true;
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                parseLabels(response);
            }

            private void parseLabels(JSONObject jsonObject) {
                final String resultJson = jsonObject.toString();
                try {
                    GuideLabelBean labelBean = new Gson().fromJson(resultJson,  new TypeToken<GuideLabelBean>(){}.getType());
                    if(labelBean != null){
                        if(labelBean.getData() != null && labelBean.getData().size() != 0){
                            // On page 1 the adapter is cleared and the raw JSON is cached; later
                            // pages only append. For example, after pages 1 and 2 arrive
                            // pageNumber is 3, and a refresh sets it to 1 so the next success
                            // replaces the list.
                            if(pageNumber == 1){
                                adapter.resetLabels();
                                AppSettings.putString("label_json" + labelId, resultJson);
                            }
                            adapter.appendLabels(labelBean.getData());
                            pageNumber++;
                        }else{
                            // An empty page 1 shows the error view. An empty later page leaves the
                            // list as it is, and pageNumber does not advance.
                            if(pageNumber == 1) {
                                errorView.setVisibility(View.VISIBLE);
                            }
                        }
                        // endReached is taken from every non-null response, including one with
                        // empty data.
                        endReached = labelBean.isEndstate();
                    }
                    else {
                        // An empty labelList here means nothing has been shown, neither cached nor
                        // loaded items.
                        if(pageNumber == 1 && labelList.size() == 0) {
                            errorView.setVisibility(View.VISIBLE);
                        }
                    }

                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    if(pageNumber == 1 && labelList.size() == 0) {
                        errorView.setVisibility(View.VISIBLE);
                    }
                }
                // Reached after success, empty data and syntax errors alike, so loading is always
                // released on the response path.
                loading = false;
                progressBar.setVisibility(View.GONE);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // With nothing on screen the error page replaces the grid. With content already
                // shown only a toast appears, so the list stays visible.
                if(pageNumber == 1 && labelList.size() == 0) {
                    errorView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                } else {
                    ToastUtils.showToastWithDuration(TwoLabelActivity.this, getString(R.string.network_wrong), Toast.LENGTH_SHORT);
                }
                loading = false;
            }
        };
        MSearchJsonRequest mRequest = MSearchJsonRequest.GetInstance(MSearchRequestOption.HttpMethod.GET, labels, null, listener, errorListener);
        HttpManager.getInstance().addToRequestQueue(mRequest);
    }



    /**
     * The event bus calls this on the main thread; the reload itself waits until onResume.
     */
    public void onEventMainThread(ApplicationEvents.HomeShownEvent evt){
        needRefresh = true;
    }


    @Override
    public void finish() {
        super.finish();
        // The slide-right exit replaces the default transition on every finish, including the one
        // from the finish button.
        overridePendingTransition(0, R.anim.slide_right_out);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        if (adapter != null) {
            adapter.setScrollState(this.scrollState);
            // During a fling the adapter gets the new state but is not asked to load items.
            // Otherwise it loads positions firstVisibleItem to firstVisibleItem +
            // visibleItemCount; for example, 6 and 8 give 6 to 14.
            if (this.scrollState != SCROLL_STATE_FLING)
                adapter.loadVisibleItems(firstVisibleItem, this.firstVisibleItem
                        + this.visibleItemCount);
        }

        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && !loading) {

            // The next page loads only when the grid is idle, no request is running and the last
            // item is visible; for example, with 20 items the last visible position must be 19.
            if (view.getLastVisiblePosition() == view.getCount() - 1) {
                if(endReached){
                    ToastUtils.showToastWithDuration(this, getResources().getString(R.string.load_over),
                            Toast.LENGTH_SHORT);
                } else {
                    loading = true;
                    loadPage(pageNumber, 10);
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
    }

    private void loadCachedLabels(String cachedJson) {
        // An empty cache string, or one equal to lastJson, is ignored.
        if (!TextUtils.isEmpty(cachedJson) && !cachedJson.equals(lastJson)) {
            lastJson = cachedJson;
            GuideLabelBean cachedLabelBean = new Gson().fromJson(cachedJson,
                    new TypeToken<GuideLabelBean>() {
                    }.getType());
            if (cachedLabelBean != null && cachedLabelBean.getData() != null && cachedLabelBean.getData().size() != 0) {
                // labelList now points to the cached data list, so the size checks in the loadPage
                // listeners count the cached items.
                labelList = cachedLabelBean.getData();
                adapter.appendLabels(labelList);
            }
           // The progress bar is hidden whenever a new cache string was read, even if its data
           // turned out empty.
           progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.release();
        }
        // Pairs with the register call in onCreate; the adapter is released first.
        QEventBus.getEventBus().unregister(this);
    }

}
