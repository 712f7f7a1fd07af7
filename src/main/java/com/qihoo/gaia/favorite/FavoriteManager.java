/*
 * Keeps the user's favourite pages in a local database and mirrors them to a server through
 * FavoriteApi, reporting results as event-bus posts rather than return values. checkFavorite and
 * addFavorite hand work to a FavoriteTask AsyncTask. Its runTask reads every row, decides whether
 * the URL is already saved and, for an add, toggles it: a saved URL is deleted remotely and an
 * unsaved one is added. Rows that could not be sent keep a pending localStatus, and syncFromCloud
 * or syncLocalToCloud later replay them on a plain thread. URLs go through normalizeUrl before
 * most storage and comparison, and the shared source field tags the position events posted from
 * callbacks.
 */
package com.qihoo.gaia.favorite;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.qihoo.gaia.QihooApplication;
import com.qihoo.gaia._eventdefs.PositionEvents;
import com.qihoo.gaia._eventdefs.ViewEvents;
import com.qihoo.gaia._interface.FavoriteApi;
import com.qihoo.gaia.bean.FavoriteBean;
import com.qihoo.gaia.config.AppSettings;
import com.qihoo.gaia.db.FavouriteDBHelper;
import com.qihoo.gaia.json.FavoriteListJson;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏功能
 */
public class FavoriteManager {

    /**
     * Lazily created by getInstance and then reused, so favouriteDb and source are shared by every
     * caller.
     */
    private static FavoriteManager instance;

    private FavoriteManager() {
    }

    public static FavoriteManager getInstance() {
        if (instance == null) {
            instance = new FavoriteManager();
        }
        return instance;
    }
    /**
     * Opened with the application context when the singleton is built; every query and write here
     * and in FavoriteTask goes through this one helper.
     */
    FavouriteDBHelper favouriteDb = new FavouriteDBHelper
            (QihooApplication.getInstance());


    /**
     * localStatus values: 1 means a local add still to be uploaded, -1 a local delete still to be
     * sent, and 0 matches the server.
     */
    public static int STATUS_PENDING_ADD = 1;
    public static int STATUS_PENDING_DELETE = -1;
    public static int STATUS_SYNCED = 0;

    /**
     * Holds the last source passed to checkFavorite or addFavorite. Callbacks read it when they
     * fire, so a later call changes the value reported by an earlier request's PositionEvent.
     */
    private int source = 0;

    public void checkFavorite(int source, String url, String title) {
        this.source = source;
        // Source 1 marks a search origin and any other value a recommendation. The lookup runs in
        // the background, and its answer arrives as LoadResult.success or LoadResult.failure on
        // the event bus.
        if (source == 1 /** from search*/) {

            new FavoriteTask().execute("init", url, title, "from_search");
        } else {
            new FavoriteTask().execute("init", url, title, "from_recommend");

        }
    }

    /**
     * Toggles the saved state of url. runTask deletes it when a live row already matches its
     * normalized form and adds it otherwise, and reports the result as a PositionEvent, 0 for
     * removed and 1 for added, tagged with source.
     */
    public void addFavorite(int source, String url, String title) {
        this.source = source;
        if (source == 1 /** from search */) {

            new FavoriteTask().execute("addFavorite", url, title, "from_search");
        } else {
            new FavoriteTask().execute("addFavorite", url, title, "from_recommend");
        }

    }
    //获取需要同步的数据
    public List<FavoriteBean> getLocalFavorites() {

        // Both sync methods walk these rows and pick out pending adds or deletes by localStatus
        // themselves; rows with other statuses are skipped.
        return favouriteDb.queryLocalList(0);
    }
  //同步数据
    public void syncLocalToCloud() {
        // The toast is shown on the calling thread before the work moves to a background thread,
        // so this method needs a thread with a Looper, normally the main thread.
        Toast.makeText(QihooApplication.getInstance(), "正在云同步老版本数据", Toast.LENGTH_SHORT).show();
        new Thread() {
            @Override
            public void run() {
                List<FavoriteBean> localFav = favouriteDb.queryLocalList(0);
                for (int i = 0; i < localFav.size(); i++) {
                    // Only pending adds are replayed here, and the row is left in place whatever
                    // the response, because the listener does nothing with it.
                    if (localFav.get(i).localStatus == STATUS_PENDING_ADD) {
                        FavoriteApi api = new FavoriteApi();
                        api.setListener(new FavoriteApi.ResultListener() {
                            @Override
                            public void onSuccess(Object result) {

                                LogUtil2.info("", "正在云同步老版本数据");


                            }

                            @Override
                            public void onFailure(Object error) {

                            }
                        });
                        // Unlike syncFromCloud, this path normalizes the URL before sending it.
                        api.sendSignedRequest(normalizeUrl(localFav.get(i).url), "", localFav.get(i).title);

                        try {
                            // Spaces the requests 300 ms apart. With 10 pending rows, for example,
                            // the loop takes about 3 seconds before the flag is set.
                            sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Set once the loop ends, whether or not any request succeeded.
                AppSettings.setSynOldVersionFavor(true);
            }
        }.start();
    }
    //同步数据到服务器
    public void syncFromCloud() {
        LogUtil2.info("fav_sync", "收藏检测是否有本地");
        // Sends pending adds (1) and pending deletes (-1), then waits 500 ms and fetches the
        // server list. Every successful push removes its own pending row.
        new Thread() {
            @Override
            public void run() {
                List<FavoriteBean> localFav = getLocalFavorites();
                // With no local rows the method returns before the server list is fetched, so no
                // ResetPositionEvent is posted.
                if (localFav == null || localFav.size() == 0) {
                    return;
                }
                for (int i = 0; i < localFav.size(); i++) {
                    // Copied into a final local so that each listener removes the row it was
                    // created for, not whatever row i points to when the response arrives.
                    final String syncUrl = localFav.get(i).url;
                    if (localFav.get(i).localStatus == STATUS_PENDING_ADD) {
                        LogUtil2.info("fav_sync", "检测到有需要同步的本地添加");
                        FavoriteApi api = new FavoriteApi();
                        api.setListener(new FavoriteApi.ResultListener() {
                            @Override
                            public void onSuccess(Object result) {
                                LogUtil2.info("fav_sync", "同步添加成功");
                                // Clearing the pending-add row stops the next sync from sending it
                                // again. On failure the row stays and is retried next time.
                                favouriteDb.removePendingFavourite(syncUrl);
                            }

                            @Override
                            public void onFailure(Object error) {


                            }
                        });
                        // The stored URL is sent as is, without normalizeUrl.
                        api.sendSignedRequest(localFav.get(i).url, "", localFav.get(i).title);

                    } else if (localFav.get(i).localStatus == STATUS_PENDING_DELETE) {
                        LogUtil2.info("fav_sync", "检测到有需要同步的本地删除");
                        FavoriteApi api = new FavoriteApi();
                        api.setListener(new FavoriteApi.ResultListener() {
                            @Override
                            public void onSuccess(Object result) {
                                LogUtil2.info("fav_sync", "删除成功");
                                // Removing the row completes the delete. A failed delete keeps the
                                // -1 row, which init and addFavorite skip when they look for
                                // matches.
                                favouriteDb.removeFavourite(syncUrl);
                            }

                            @Override
                            public void onFailure(Object error) {

                            }
                        });
                        api.sendSignedRequestByUrl(localFav.get(i).url);


                    }
                }
                try {
                    // The pause does not wait for the push callbacks; it only delays the fetch by
                    // 500 ms after the last request has been sent.
                    sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                LogUtil2.info("fav_sync", "获取收藏列表");
                FavoriteApi api = new FavoriteApi();
                api.setListener(new FavoriteApi.ResultListener() {
                    @Override
                    public void onSuccess(Object result) {
                        LogUtil2.info("fav_sync", "获取收藏列表成功");
                        // The fetched list is not stored here; success only posts
                        // ResetPositionEvent for listeners.
                        QEventBus.getEventBus().post(new PositionEvents.ResetPositionEvent());

                    }

                    @Override
                    public void onFailure(Object error) {

                    }
                });
                api.fetchFavoriteList();
            }
        }.start();


    }

    /**
     * Runs one favourite command off the main thread. The params are the command ("init" or
     * "addFavorite"), the URL and the title. Any other command does nothing, and the result is
     * always null, so outcomes are reported only through event-bus posts.
     */
    public class FavoriteTask extends AsyncTask<String, Integer, Object> {
        @Override
        protected Object doInBackground(String... params) {
            return this.runTask(params);
        }

        protected Object runTask(final String... params) {

            if (params[0].equals("init")) {
                Boolean isAdded = false;
                List<FavoriteBean> localFav = favouriteDb.queryAll();
                String url = params[1];
                for (FavoriteBean itemBean : localFav) {

                    // A row counts as saved when it is not pending delete and equals either the
                    // raw or the normalized URL. Each matching row posts its own success, because
                    // the loop does not stop at the first match.
                    if (itemBean.localStatus != STATUS_PENDING_DELETE && (itemBean.url.equals(url) || itemBean.url.equals(normalizeUrl(url)))) {
                        isAdded = true;

                        QEventBus.getEventBus().post(ViewEvents.LoadResult.success);

                    }


                }

                if (!isAdded) {

                    // Posted once when no row matched, including when the table is empty.
                    QEventBus.getEventBus().post(ViewEvents.LoadResult.failure);

                }


            }


            if (params[0].equals("addFavorite")) {
                Boolean isRecommendAdded = false;
                List<FavoriteBean> localFav = favouriteDb.queryAll();
                final String url = params[1];
                final String title = params[2];
                for (FavoriteBean itemBean : localFav) {
                    // Only the normalized URL is compared here, unlike init. A row stored under a
                    // raw URL that still carries the marker therefore does not count as saved.
                    if (itemBean.localStatus != STATUS_PENDING_DELETE && itemBean.url.equals(normalizeUrl(url))) {
                        FavoriteApi api = new FavoriteApi();
                        api.setListener(new FavoriteApi.ResultListener() {
                            @Override
                            public void onSuccess(Object result) {
                                favouriteDb.removeFavourite(normalizeUrl(url));
                                //删除了收藏
                                QEventBus.getEventBus().post(new PositionEvents.PositionEvent(0, source));
                            }

                            // Even when the server delete fails, the local row is removed through
                            // removeLocalFavourite and the same removal event is posted, so the UI
                            // treats the favourite as gone either way.
                            @Override
                            public void onFailure(Object error) {
                                //未成功在线上删除收藏
                                favouriteDb.removeLocalFavourite(normalizeUrl(url));
                                QEventBus.getEventBus().post(new PositionEvents.PositionEvent(0, source));
                            }
                        });
                        api.sendSignedRequestByUrl(normalizeUrl(url));
                        isRecommendAdded = true;

                        // Stops after the first match so that only one delete request is sent.
                        break;
                    }


                }

                if (!isRecommendAdded) {
                    FavoriteApi api = new FavoriteApi();
                    api.setListener(new FavoriteApi.ResultListener() {
                        @Override
                        public void onSuccess(Object result) {
                            //成功添加到收藏
                            FavoriteBean addBean = new FavoriteBean();
                            // An empty title falls back to the raw URL, before normalization, as
                            // the display title.
                            if (TextUtils.isEmpty(title)) {
                                addBean.title = url;
                            } else {
                                addBean.title = title;
                            }
                            addBean.url = normalizeUrl(url);
                            addBean.localStatus = STATUS_SYNCED;
                            // Removing any existing row first keeps one row per normalized URL,
                            // for example replacing a leftover pending-delete row for the same
                            // page.
                            favouriteDb.removeFavourite(normalizeUrl(url));
                            favouriteDb.addFavourite(addBean);
                            QEventBus.getEventBus().post(new PositionEvents.PositionEvent(1, source));

                        }

                        @Override
                        public void onFailure(Object error) {
                            //未成功添加到收藏
                            FavoriteBean addBean = new FavoriteBean();
                            if (TextUtils.isEmpty(title)) {
                                addBean.title = url;
                            } else {
                                addBean.title = title;
                            }
                            addBean.url = normalizeUrl(url);
                            // A failed upload is still saved locally, marked pending add, so
                            // syncFromCloud can retry it; the UI gets the same added event as on
                            // success.
                            addBean.localStatus = STATUS_PENDING_ADD;
                            favouriteDb.removeFavourite(normalizeUrl(url));
                            favouriteDb.addFavourite(addBean);
                            QEventBus.getEventBus().post(new PositionEvents.PositionEvent(1, source));
                        }
                    });
                    LogUtil2.info("url_with_&", url);
                    LogUtil2.info("url", normalizeUrl(url));
                    api.sendSignedRequest(normalizeUrl(url), "", title);
                }
            }

            return null;
        }


        @Override
        protected void onPostExecute(Object result) {


            super.onPostExecute(result);
        }

    }

    private String normalizeUrl(String url) {
        int index = 0;
        if (url.contains("?&srcg=gaia_app")) {
            index = url.lastIndexOf("?&srcg=gaia_app");
        } else if (url.contains("&srcg=gaia_app")) {
            index = url.lastIndexOf("&srcg=gaia_app");
        }

        if (index != -1 && index != 0) {
            url = url.substring(0, index);
        }

        return url;
    }

    /**
     * Rebuilds the synced rows from a server list. Every item becomes a row marked synced, with
     * title, url, summary, query and img copied across and URLs stored as received, without
     * normalizeUrl. An empty list just clears the rows; a null list throws after the clean has
     * already run.
     */
    public void replaceFavorites(ArrayList<FavoriteListJson.FavoriteItem> list) {
        //删除所有非本地收藏数据
        favouriteDb.cleanAllNormalFavourite();
        for (int i = 0; i < list.size(); i++) {
            FavoriteBean item = new FavoriteBean();
            item.title = list.get(i).title;
            item.url = list.get(i).url;
            item.summary = list.get(i).summary;
            item.query = list.get(i).query;
            item.localStatus = STATUS_SYNCED;
            item.img = list.get(i).img;
            favouriteDb.addFavourite(item);
        }

    }


}
