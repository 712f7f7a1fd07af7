/*
 * Shows the user's subscribed items in a grid, first filling it from the JSON saved under
 * "my_sub_json" and then requesting page 1 from the server with a page size of 10. Each response
 * that carries a data list is saved back as the new cache, appended to the adapter, and moves the
 * page counter forward; a page 1 response clears the adapter first. Scrolling to the last cell
 * while idle requests the next page unless the server has flagged the end. A HomeShownEvent from
 * the event bus sets a flag so that the next onResume reloads from page 1, and the activity
 * registers with the bus in onCreate and unregisters in onDestroy.
 */
package com.qihoo.gaia.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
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
import com.qihoo.gaia.adapter.SubscribeAdapter;
import com.qihoo.gaia.bean.MySubBean;
import com.qihoo.gaia.bean.MySubListBean;
import com.qihoo.gaia.config.AppSettings;
import com.qihoo.gaia.intent.GaiaUrls;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou._public.http.HttpManager;
import com.qihoo.haosou._public.http.MSearchJsonRequest;
import com.qihoo.haosou._public.http.MSearchRequestOption;
import com.qihoo.haosou.msearchpublic.util.ToastUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class MySubActivity extends BaseActivity implements AbsListView.OnScrollListener {
    private GridView gridView;
    private ArrayList<MySubBean> items;
    /**
     * Set by onScroll and read by onScrollStateChanged to tell the adapter which range of cells to
     * load images for.
     */
    protected int firstVisible;
    protected int visibleCount;
    private SubscribeAdapter adapter;
    private int scrollState;
    /**
     * Next page to request; after each non-empty response it becomes the requested page plus one.
     */
    protected int page = 1;
    private View progressBar;
    private RelativeLayout emptyView;
    private View errorPage;
    /**
     * Last cache string applied by loadCachedJson, kept so the same string is not parsed and
     * appended twice.
     */
    private String cachedJson;
    private TextView addTextView;
    /**
     * Set true only by the scroll handler before a load-more request, and cleared by both response
     * callbacks; while true, further scroll-triggered requests are skipped.
     */
    private boolean loading;
    private Button retryButton;
    /**
     * Copied from the end flag of the last parsed response; when true, reaching the bottom shows a
     * "load over" toast instead of requesting.
     */
    private boolean endState = false;
    /**
     * Set by onEventMainThread and cleared at the start of every loadPage call.
     */
    private boolean needRefresh = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mysub);
        QEventBus.getEventBus().register(this);
        gridView = (GridView) findViewById(R.id.label_listview);
        emptyView = (RelativeLayout) findViewById(R.id.empty);
        errorPage = findViewById(R.id.error_page);
        retryButton = (Button) errorPage.findViewById(R.id.retry_btn);
        addTextView = (TextView) findViewById(R.id.tv_add);
        addTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        progressBar = findViewById(R.id.progressbar);

        items = new ArrayList<MySubBean>();
        TextView my_sub = (TextView) findViewById(R.id.back);
        my_sub.setText("我的兴趣");
        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        adapter = new SubscribeAdapter(this, items);
        adapter.setEnabled(true);
        // The cache is applied before the network request so the grid shows the last saved list at
        // once; a usable cache also hides the progress bar.
        loadCachedJson(AppSettings.getString("my_sub_json"));
        gridView.setAdapter(adapter);
        initListeners();
        loadPage(page, 10);
    }

    private void initListeners() {
        gridView.setOnScrollListener(this);
        scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry shows the spinner, hides the error page and requests the current page
                // again.
                progressBar.setVisibility(View.VISIBLE);
                errorPage.setVisibility(View.GONE);
                loadPage(page, 10);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads only if a HomeShownEvent arrived since the last load; setting page to 1 makes
        // the response clear the adapter and replace the list.
        if (needRefresh) {
            page = 1;
            loadPage(page, 10);
        }
    }

    /**
     * The page parameter shadows the field, so the success branch decides clearing from the
     * requested page while the null, parse-failure and error branches read the field. For example,
     * after page 1 returns 10 items the field becomes 2, and a scroll request loadPage(2, 10)
     * appends and sets the field to 3.
     */
    private void loadPage(int page, int pagesize) {
        String mySubUrl = GaiaUrls.itemsPageUrl(page, pagesize);
        // Cleared before the request is sent, so an event that arrives while this request is in
        // flight causes another reload on the next resume.
        needRefresh = false;
        MSearchJsonRequest jsonObjectRequest = MSearchJsonRequest.GetInstance(MSearchRequestOption.HttpMethod.GET, mySubUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                String result = jsonObject.toString();
                try {
                    MySubListBean data = new Gson().fromJson(result, new TypeToken<MySubListBean>() {
                    }.getType());
                    if (data != null) {
                        if (data.getData() != null) {
                            // The adapter is cleared only when page 1 brings a data list, so null
                            // or unparsable responses keep the cached items on screen.
                            if (page == 1) {
                                adapter.clear();
                            }
                            // The raw response overwrites the cache for every page, so after a
                            // load-more the cache holds only the latest page.
                            AppSettings.putString("my_sub_json", result);
                            if (data.getData().size() == 0) {
                                if (page == 1) {
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                                // Returns before the shared reset below, so endState keeps its
                                // previous value when the list is empty.
                                loading = false;
                                progressBar.setVisibility(View.GONE);
                                return;
                            }
                            adapter.appendItems(data.getData());
                            // Derived from the requested page rather than by incrementing the
                            // field, so a repeated response for the same page sets the same next
                            // page.
                            MySubActivity.this.page = page + 1;
                            emptyView.setVisibility(View.GONE);
                        } else {
                            // The response parsed but carried no data list; the empty view appears
                            // only if page 1 has not been loaded.
                            if (MySubActivity.this.page == 1) {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        }
                        endState = data.isEndstate();
                    } else {
                        // A null parse result shows the empty view only when nothing has been
                        // loaded and nothing is displayed.
                        if (MySubActivity.this.page == 1 && items.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    if (MySubActivity.this.page == 1 && items.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
                // Reached by every path except the empty-list return, so the loading flag and
                // spinner are always reset.
                loading = false;
                progressBar.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                loading = false;
                // On a network failure the full error page appears only when nothing is shown yet;
                // otherwise a toast keeps the existing items visible. The spinner is hidden only
                // in the first branch.
                if (MySubActivity.this.page == 1 && items.size() == 0) {
                    errorPage.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                } else {
                    ToastUtils.showToastWithDuration(MySubActivity.this, MySubActivity.this.getString(R.string.network_wrong), Toast.LENGTH_SHORT);
                }

            }
        });
        HttpManager.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    public void onEventMainThread(ApplicationEvents.HomeShownEvent event) {
        // Subscriptions changed elsewhere; the list reloads on the next resume.
        needRefresh = true;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.slide_right_out);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int newState) {
        scrollState = newState;
        if (adapter != null) {
            adapter.setScrollState(scrollState);

            if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                // During a fling only the state is passed on; images for the visible range are
                // requested once scrolling slows or stops.
                adapter.loadPendingImages(firstVisible, firstVisible + visibleCount);
            }
        }

        // A request needs the gesture to be finished, no request in flight, the last cell visible
        // and at least 10 cells. A first page shorter than the page size, such as 7 items,
        // therefore never triggers another request.
        if (newState == SCROLL_STATE_IDLE && !loading && absListView.getLastVisiblePosition() == absListView.getCount() - 1 && absListView.getCount() >= 10) {
            if (endState) {
                ToastUtils.showToastWithDuration(this, getResources().getString(R.string.load_over), Toast.LENGTH_SHORT);
            } else {
                loading = true;
                loadPage(page, 10);
            }
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        firstVisible = firstVisibleItem;
        visibleCount = visibleItemCount;
    }

    private void loadCachedJson(String json) {
        // Skips empty strings and a string identical to the one already applied.
        if (!TextUtils.isEmpty(json) && !json.equals(cachedJson)) {
            cachedJson = json;
            MySubListBean datas = new Gson().fromJson(cachedJson, new TypeToken<MySubListBean>() {
            }.getType());
            if (datas != null && datas.getData() != null && datas.getData().size() != 0) {
                items = datas.getData();
                adapter.appendItems(items);
            }
            // Hidden whenever a new non-empty cache string is seen, even if it yields no items.
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.clearPending();
        }
        QEventBus.getEventBus().unregister(this);
    }
}
