/*
 * Shows a paged list of news articles for one label, whose id, title, subscription flag and parent
 * label id come from the launching intent. JSON cached under "news_json" plus the id fills the
 * list first. loadNews then requests 30 articles at a time, sending the last article id seen and
 * half the computed item width. Its mode argument decides which list indicator to stop and how an
 * empty or failed response is shown. Pull to refresh, the load-more footer and reaching the bottom
 * while idle all go through loadNews, and the loading flag keeps one request in flight. The
 * subscribe text and the add icon both send a subscribe or unsubscribe request, chosen by the text
 * shown, and on success post bus events.
 */
package com.qihoo.gaia.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo.gaia.R;
import com.qihoo.gaia._eventdefs.ApplicationEvents;
import com.qihoo.gaia.adapter.NewsListAdapter;
import com.qihoo.gaia.bean.BaseBean;
import com.qihoo.gaia.bean.NewsListBean;
import com.qihoo.gaia.bean.RecommdNewsBean;
import com.qihoo.gaia.bean.TwoLabelBean;
import com.qihoo.gaia.config.AppSettings;
import com.qihoo.gaia.favorite.RemoteApiClient;
import com.qihoo.gaia.intent.GaiaUrls;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou._public.http.HttpManager;
import com.qihoo.haosou._public.http.MSearchJsonRequest;
import com.qihoo.haosou._public.http.MSearchRequestOption;
import com.qihoo.haosou.core.pull.lib.XListView;
import com.qihoo.haosou.msearchpublic.util.DensityUtils;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;
import com.qihoo.haosou.msearchpublic.util.NetworkUtil2;
import com.qihoo.haosou.msearchpublic.util.ToastUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class NewsListActivity extends BaseActivity implements XListView.XListViewListener {
    private XListView listView;
    private NewsListAdapter newsAdapter;
    private ArrayList<RecommdNewsBean> newsList;
    private RelativeLayout titleBar;
    private ImageView backButton;
    private TextView subscribeText;
    private ImageView topButton;
    /**
     * Next page to request; a refresh response resets it to 1, and it is incremented after each
     * non-empty response.
     */
    protected int page = 1;
    /**
     * True from the moment loadNews queues a request until either callback runs; loadNews drops
     * calls made while it is set.
     */
    private boolean loading = false;
    private boolean endState = false;
    /**
     * Id of the last article received; "-1" is sent for the first page and for refreshes.
     */
    private String lastId = "-1";
    private String title;
    private String id;
    private boolean focus;
    private TwoLabelBean label;
    private ImageView addIcon;
    private View errorPage;
    /**
     * Screen width in pixels minus 45dp; half of it is sent in the request URL.
     */
    private int itemWidth;
    private View progressBar;
    private Button retryButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newslist);
        title = getIntent().getStringExtra("title");
        id = getIntent().getStringExtra("id");
        focus = getIntent().getBooleanExtra("focus", false);
        titleBar = (RelativeLayout) findViewById(R.id.title);
        addIcon = (ImageView) findViewById(R.id.icon_add);
        backButton = (ImageView) findViewById(R.id.news_back);
        TextView labelTitle = (TextView) findViewById(R.id.back);
        labelTitle.setText(title);
        subscribeText = (TextView) findViewById(R.id.back_rightText);
        progressBar = findViewById(R.id.progressbar);
        subscribeText.setVisibility(View.VISIBLE);
        topButton = (ImageView) findViewById(R.id.news_top);
        String big_label_id = getIntent().getStringExtra("big_label_id");
        // Looks up a colour resource by name built from the parent label id; getIdentifier returns
        // 0 when no such resource exists, and the title bar then keeps its layout colour.
        int color = getResources().getIdentifier("label_color_" + big_label_id, "color", "com.qihoo.gaia");
        if (color != 0)
            titleBar.setBackgroundResource(color);

        // The subscribe text doubles as state: the click handlers and the response listener
        // compare it with "已订阅" to decide between subscribing and unsubscribing.
        if (focus) {
            subscribeText.setText("已订阅");
            addIcon.setVisibility(View.GONE);
        } else {
            subscribeText.setText("订阅");
            addIcon.setVisibility(View.VISIBLE);
        }
        label = new TwoLabelBean();
        label.setId(id);
        label.setFocus(focus);
        label.setName(title);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // For example, if dip2px turns 45dp into 135 pixels on a 1080-pixel-wide screen, itemWidth
        // is 945 and the URL gets 472 after integer division.
        itemWidth = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() - DensityUtils.dip2px(this, 45.0F);
        listView = (XListView) findViewById(R.id.news_list);
        errorPage = findViewById(R.id.error_page);
        retryButton = (Button) errorPage.findViewById(R.id.retry_btn);
        newsList = new ArrayList<RecommdNewsBean>();
        newsAdapter = new NewsListAdapter(this, newsList);
        newsAdapter.setMode(2);
        listView.setAdapter(newsAdapter);
        newsAdapter.setEnabled(true);
        // The cache for this label id is applied before the first request so saved articles show
        // at once.
        loadCachedNews(AppSettings.getString("news_json" + id));
        initListeners();
        loadNews(30, page, lastId, 2);
    }

    private void initListeners() {
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressBar.setVisibility(View.VISIBLE);
                errorPage.setVisibility(View.GONE);
                // The list is made visible again because the initial-load error branches hide it.
                listView.setVisibility(View.VISIBLE);
                loadNews(30, page, lastId, 2);
            }
        });
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        // Shared by both subscribe controls. It flips the shown state based on the text at
        // response time, not on which request was sent. It first posts HomeShownEvent, which makes
        // MySubActivity reload on its next resume, then a ToggleEvent carrying the new state:
        // false after unsubscribing, true after subscribing.
        final Response.Listener listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    String result = jsonObject.toString();
                    BaseBean data = new Gson().fromJson(result, new TypeToken<BaseBean>() {
                    }.getType());
                    // Only errno 0 flips the state. Any other value shows the network error toast,
                    // as does a null parse result, whose NullPointerException lands in the catch
                    // below.
                    if (data.getErrno() == 0) {
                        QEventBus.getEventBus().post(new ApplicationEvents.HomeShownEvent());
                        if ("已订阅".equals((String) subscribeText.getText())) {
                            subscribeText.setText("订阅");
                            addIcon.setVisibility(View.VISIBLE);
                            QEventBus.getEventBus().post(new ApplicationEvents.ToggleEvent(false));
                        } else {
                            subscribeText.setText("已订阅");
                            addIcon.setVisibility(View.GONE);
                            ToastUtils.showToastWithDuration(NewsListActivity.this, getString(R.string.add_succ), Toast.LENGTH_SHORT);
                            QEventBus.getEventBus().post(new ApplicationEvents.ToggleEvent(true));
                        }
                    } else {
                        ToastUtils.showToastWithDuration(NewsListActivity.this, NewsListActivity.this.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showToastWithDuration(NewsListActivity.this, NewsListActivity.this.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT);
                }

            }
        };
        final Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtils.showToastWithDuration(NewsListActivity.this, NewsListActivity.this.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT);
            }
        };
        subscribeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("已订阅".equals((String) subscribeText.getText())) {
                    // When shown as subscribed, the id goes in the second argument with the first
                    // left empty; otherwise the id goes in the first argument.
                    RemoteApiClient.getInstance().sendRequest("", id, listener, errorListener);
                } else {
                    RemoteApiClient.getInstance().sendRequest(id, "", listener, errorListener);
                }
            }
        });
        topButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                topButton.setVisibility(View.GONE);
                // Jumps back to the first item; the button was already hidden, and onListScroll
                // shows it again when a later idle scroll ends far enough down.
                listView.scrollToItem(0, 0);
            }
        });

        addIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("已订阅".equals((String) subscribeText.getText())) {
                    RemoteApiClient.getInstance().sendRequest("", id, listener, errorListener);
                } else {
                    RemoteApiClient.getInstance().sendRequest(id, "", listener, errorListener);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // mode: 0 = pull to refresh, 1 = load more, 2 = initial load
    private void loadNews(int limit, int page, String lastNewsId, final int mode) {
        // A call made during a request is dropped, but it still stops its own refresh header or
        // load-more footer so the indicator does not spin forever.
        if (loading) {
            if (mode == 0) {
                listView.stopRefresh();
            } else if (mode == 1) {
                listView.stopLoadMore();
            }
            return;
        }
        // Set before the request is built so that scroll events during the request cannot start a
        // second one.
        loading = true;
        String newsUrl = GaiaUrls.articlesByItemsUrl(limit, page, lastNewsId, itemWidth / 2, id);
        LogUtil2.d("gaia_lgl", "getNewsUrl url:" + newsUrl);
        MSearchJsonRequest jsonObjectRequest = MSearchJsonRequest.GetInstance(MSearchRequestOption.HttpMethod.GET, newsUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // The flag and the indicator are reset before parsing, so an exception while
                // parsing cannot leave them set.
                loading = false;
                if (mode == 0) {
                    listView.stopRefresh();
                } else if (mode == 1) {
                    listView.stopLoadMore();
                }
                try {
                    String result = jsonObject.toString();
                    NewsListBean data = new Gson().fromJson(result, new TypeToken<NewsListBean>() {
                    }.getType());
                    if (data == null) {
                        if (mode == 2 && newsList.size() == 0) {
                            errorPage.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        }
                    } else {
                        // Refresh responses leave endState alone; onRefresh already set it to
                        // false before the request.
                        if (mode != 0) {
                            endState = data.isEndstate();
                        }
                        if (data.getData() != null && data.getData().size() != 0) {
                            // A refresh response forces page 1, so the adapter is cleared and the
                            // cache replaced. For example, with page at 3, a refresh returning 30
                            // items clears the list, appends them, sets page to 2 and records the
                            // 30th item's id as lastId.
                            if (mode == 0) {
                                NewsListActivity.this.page = 1;
                            }
                            if (NewsListActivity.this.page == 1) {
                                newsAdapter.clear();
                                AppSettings.putString("news_json" + id, result);
                            }
                            newsAdapter.appendItems(data.getData());
                            NewsListActivity.this.page++;
                            // The next load-more request continues after this article.
                            lastId = data.getData().get(data.getData().size() - 1).getId();
                        } else {
                            // An empty list on the initial load swaps the list for the error page
                            // without checking whether cached items are showing; for refresh and
                            // load-more it changes nothing.
                            if (mode == 2) {
                                errorPage.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Exceptions are only printed; the spinner and the loading flag below are
                    // still reset.
                    e.printStackTrace();
                }
                progressBar.setVisibility(View.GONE);
                loading = false;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Refresh and load-more failures stop their indicator and show a toast; an
                // initial-load failure shows the error page only when the list is empty.
                loading = false;
                progressBar.setVisibility(View.GONE);
                if (mode == 0) {
                    listView.stopRefresh();
                    ToastUtils.showToastWithDuration(NewsListActivity.this, NewsListActivity.this.getString(R.string.network_wrong), Toast.LENGTH_SHORT);
                } else if (mode == 1) {
                    listView.stopLoadMore();
                    ToastUtils.showToastWithDuration(NewsListActivity.this, NewsListActivity.this.getString(R.string.network_wrong), Toast.LENGTH_SHORT);
                } else if (mode == 2 && newsList.size() == 0) {
                    errorPage.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
            }
        });
        HttpManager.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    @Override
    public void onRefresh() {
        // With no network the pull header is stopped at once. Otherwise endState is cleared so
        // load-more works again after the refresh.
        if (NetworkUtil2.isNetworkAvailable(this)) {
            endState = false;
            // Page 1 and "-1" are passed directly; the page and lastId fields change only when the
            // response arrives.
            loadNews(30, 1, "-1", 0);
        } else {
            listView.stopRefresh();
            ToastUtils.showToastWithDuration(this, getString(R.string.network_wrong), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onLoadMore() {
        // Also called from onListScroll when an idle scroll ends at the bottom; once the server
        // has flagged the end, only a toast is shown.
        if (endState) {
            listView.stopLoadMore();
            ToastUtils.showToastWithDuration(this, getResources().getString(R.string.load_over), Toast.LENGTH_SHORT);
        } else {
            loadNews(30, page, lastId, 1);
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.slide_right_out);
    }

    @Override
    public void onListScroll(int scrollState, int currentFirstItemIndex, int visibleItemCount, int totalItemCount) {
        if (newsAdapter != null) {
            newsAdapter.setScrollState(scrollState);

            if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                newsAdapter.loadPendingImages(currentFirstItemIndex, currentFirstItemIndex + visibleItemCount);
            }
        }

        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            backButton.setVisibility(View.VISIBLE);

            if (currentFirstItemIndex + visibleItemCount >= 10) {
                topButton.setVisibility(View.VISIBLE);
            } else {
                topButton.setVisibility(View.GONE);
            }
        } else {
            topButton.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
        }

        // The visible range ending at the total count means the bottom was reached; if a request
        // is in flight, loadNews drops this call.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && (currentFirstItemIndex + visibleItemCount == totalItemCount)) {
            onLoadMore();
        }
    }

    /**
     * Appends the parsed cache and points newsList at the parsed list, so the empty-list checks in
     * loadNews see the cached items. The progress bar is hidden whenever the cache string is
     * non-empty, even if it yields no articles.
     */
    private void loadCachedNews(String cachedJson) {
        if (!TextUtils.isEmpty(cachedJson)) {
            NewsListBean data = new Gson().fromJson(cachedJson, new TypeToken<NewsListBean>() {
            }.getType());
            if (data != null && data.getData() != null && data.getData().size() != 0) {
                newsAdapter.appendItems(data.getData());
                newsList = data.getData();
            }
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (newsAdapter != null) {
            newsAdapter.clearPending();
        }
        QEventBus.getEventBus().unregister(this);
    }
}
