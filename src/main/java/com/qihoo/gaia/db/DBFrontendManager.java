/*
 * Runs favorite and download database work on a worker thread and returns results through observer
 * callbacks. Request methods pack the work into a Message for the worker handler: the caller's
 * token goes in what, the task code in arg1 and any payload in obj. WorkerHandler runs the task on
 * its HandlerThread, copies what, arg1 and obj into a reply aimed at this manager, sets arg2 to 1
 * for success, and may replace obj with a result. The reply arrives in handleMessage on the looper
 * this Handler was bound to when it was built, and is passed on to every registered observer.
 */
package com.qihoo.gaia.db;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.qihoo.gaia.QihooApplication;
import com.qihoo.gaia.bean.FavoriteBean;
import com.qihoo.gaia.download.DownloadBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class DBFrontendManager extends Handler {

    private static DBFrontendManager _INSTANCE;

    /**
     * Creates the single instance lazily under the class lock. The no-argument Handler constructor
     * binds to the current thread's Looper, so the thread of the first call decides where
     * callbacks run, and that thread must have a Looper.
     */
    public static DBFrontendManager getInstance() {
        synchronized (DBFrontendManager.class) {
            if (_INSTANCE == null) {
                _INSTANCE = new DBFrontendManager();
            }
        }
        return _INSTANCE;
    }

    /**
     * Task codes travel in Message.arg1 in both directions, so both handleMessage switches must
     * agree on them. Replies for codes 5, 6, 7, 9 and 10 match no case in handleMessage below, so
     * no observer is called for them.
     */
    private final int TASK_GET_ALL_FAVORITES = 1;
    private final int TASK_CLEAR_ALL_FAVORITES = 2;
    private final int TASK_REMOVE_FAVORITE = 3;
    private final int TASK_ADD_FAVORITE = 4;
    private final int TASK_DOWNLOAD_CREATE_OR_UPDATE = 5;
    private final int TASK_DOWNLOAD_DELETE_ALL = 6;
    private final int TASK_DOWNLOAD_DELETE_ITEM = 7;
    private final int TASK_DOWNLOAD_GET_ALL = 8;
    private final int TASK_REMOVE_ALL_LOCAL_FAVOR = 9;
    private final int TASK_REMOVE_LOCAL_FAVOR = 10;
    private HandlerThread mWorkerThread = null;
    private Handler mWorker = null;
    /**
     * Counter behind requestToken; it starts at 0, so the first token handed out is 1.
     */
    private int mTokenId = 0;
    private ArrayList<DBFrontendObserver> mObservers = null;
    private FavouriteDBHelper mFavoriteDBHelper = null;
    private DownloadDBHelper mDownloadDBHelper = null;


    public DBFrontendManager() {
        mWorkerThread = new HandlerThread("DBWorkThread");
        // The thread is started first because HandlerThread.getLooper waits for a running thread
        // to prepare its looper.
        mWorkerThread.start();
        mWorker = new WorkerHandler(mWorkerThread.getLooper());
        mTokenId = 0;
        mObservers = new ArrayList();
        // The favorite helper is built here, while the download helper waits for
        // initDownloadDBHelper.
        mFavoriteDBHelper = new FavouriteDBHelper(QihooApplication.getInstance());
    }

    /**
     * Every observer hears every reply, so the token, sent later as Message.what, is how an
     * observer picks out the callbacks for its own requests.
     */
    public int requestToken() {
        return ++mTokenId;
    }

    public void addObserver(DBFrontendObserver observer) {
        mObservers.add(observer);
    }

    public void removeObserver(DBFrontendObserver observer) {
        mObservers.remove(observer);
    }


    public void clearAllFavorites(int token) {
        Message m = mWorker.obtainMessage(token);
        m.arg1 = TASK_CLEAR_ALL_FAVORITES;
        m.sendToTarget();
    }

    /**
     * Queues TASK_REMOVE_ALL_LOCAL_FAVOR. That task deletes no rows; it sets localStatus on every
     * favorite to FavoriteManager.STATUS_PENDING_DELETE, and no observer is called.
     */
    public void clearAllLocalFavorites(int token) {
        Message m = mWorker.obtainMessage(token);
        m.arg1 = TASK_REMOVE_ALL_LOCAL_FAVOR;
        m.sendToTarget();
    }

    /**
     * Queues TASK_REMOVE_LOCAL_FAVOR, which deletes every favorite row whose localStatus is not 0;
     * no observer is called.
     */
    public void clearLocalFavorites(int token) {
        Message m = mWorker.obtainMessage(token);
        m.arg1 = TASK_REMOVE_LOCAL_FAVOR;
        m.sendToTarget();
    }

    public void getAllFavorites(int token) {
        Message m = mWorker.obtainMessage(token);
        m.arg1 = TASK_GET_ALL_FAVORITES;
        m.sendToTarget();
    }

    public void removeFavorite(int token, String url) {
        Message m = mWorker.obtainMessage(token);
        m.arg1 = TASK_REMOVE_FAVORITE;
        m.obj = url;
        m.sendToTarget();
    }

    public void addFavorite(int token, String url,
                            String title, String fav) {
        // A null or empty url returns at once, so nothing is queued and no onAddFavorite arrives
        // for this token.
        if (TextUtils.isEmpty(url)) return;

        FavoriteBean bean = new FavoriteBean();
        // An empty title falls back to the url; for example addFavorite(t, "u", null, x) stores
        // title "u".
        if (TextUtils.isEmpty(title)) {
            bean.title = url;
        } else {
            bean.title = title;
        }
        bean.url = url;
        // The timestamp is taken on the calling thread at request time, not when the worker runs.
        bean.time = new Date();

        Message m = mWorker.obtainMessage(token);
        m.arg1 = TASK_ADD_FAVORITE;
        m.obj = bean;
        m.sendToTarget();
    }

    /**
     * These onXxx methods run on this handler's thread, called from handleMessage, and they pass
     * the token through unchanged.
     */
    public void onClearAllFavorites(int token, boolean succeeded) {
        for (DBFrontendObserver observer : mObservers) {
            observer.onClearAllFavorites(token, succeeded);
        }
    }

    public void onGetAllFavorites(int token, List<FavoriteBean> favorites) {
        for (DBFrontendObserver observer : mObservers) {
            observer.onGetAllFavorites(token, favorites);
        }
    }

    public void onRemoveFavorite(int token, String url,
                                 boolean succeeded) {
        for (DBFrontendObserver observer : mObservers) {
            observer.onRemoveFavorite(token, url, succeeded);
        }
    }

    public void onAddFavorite(int token, FavoriteBean bean, boolean succeeded) {
        for (DBFrontendObserver observer : mObservers) {
            observer.onAddFavorite(token, bean, succeeded);
        }
    }

    public void onGetAllDownloads(int token, List<DownloadBean> downloads) {
        for (DBFrontendObserver observer : mObservers) {
            observer.onGetAllDownloads(token, downloads);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        // Dispatches on the task code in arg1. arg2 == 1 becomes succeeded, and obj carries the
        // url, bean or list that the worker left there.
        switch (msg.arg1) {
            case TASK_GET_ALL_FAVORITES:
                onGetAllFavorites(msg.what,
                        (List<FavoriteBean>) msg.obj);
                break;
            case TASK_CLEAR_ALL_FAVORITES:
                onClearAllFavorites(msg.what, msg.arg2 == 1);
                break;
            case TASK_REMOVE_FAVORITE:
                onRemoveFavorite(msg.what, (String) msg.obj, msg.arg2 == 1);
                break;
            case TASK_ADD_FAVORITE:
                onAddFavorite(msg.what, (FavoriteBean) msg.obj, msg.arg2 == 1);
                break;
            case TASK_DOWNLOAD_GET_ALL:
                onGetAllDownloads(msg.what,
                        (List<DownloadBean>) msg.obj);
                break;
        }
    }

    /**
     * Runs the database tasks on the worker thread and posts the result back to this handler.
     */
    private class WorkerHandler extends Handler {
        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            int task = msg.arg1;
            // The reply starts with the token as what and copies arg1 and obj, so the front end
            // sees the same task code and, unless a case replaces it, the same payload. arg2 stays
            // 0, read as failure, unless a case sets it.
            Message m = DBFrontendManager.this.obtainMessage(msg.what);
            m.arg1 = msg.arg1;
            m.obj = msg.obj;

            switch (task) {
                case TASK_GET_ALL_FAVORITES:
                    // queryAll yields an empty list when the query fails. The rows are handed on
                    // in the reverse of the order the query returned them.
                    List<FavoriteBean> allData = mFavoriteDBHelper.queryAll();
                    if (allData != null) {
                        Collections.reverse(allData);
                    }
                    m.obj = allData;
                    break;
                case TASK_CLEAR_ALL_FAVORITES:
                    mFavoriteDBHelper.cleanAllFavourite();
                    // cleanAllFavourite returns nothing and logs its own errors, so this task
                    // reports success whatever happened.
                    m.arg2 = 1;
                    break;
                case TASK_REMOVE_FAVORITE:
                    m.arg2 = mFavoriteDBHelper.removeFavourite((String) msg.obj) ? 1 : 0;
                    break;
                case TASK_ADD_FAVORITE: {
                    FavoriteBean bean = (FavoriteBean) msg.obj;
                    // Any existing row with this url is deleted first, so adding a url twice
                    // leaves one row with the newer title and time.
                    if (mFavoriteDBHelper.isFavourite(bean.url)) {
                        mFavoriteDBHelper.removeFavourite(bean.url);
                    }
                    m.arg2 = mFavoriteDBHelper.addFavourite((FavoriteBean) msg.obj) ? 1 : 0;
                    break;
                }
                case TASK_DOWNLOAD_CREATE_OR_UPDATE:

                    DownloadBean downloadBean = (DownloadBean) msg.obj;
                    // Download tasks create the download helper on first use, here on the worker
                    // thread.
                    initDownloadDBHelper();
                    mDownloadDBHelper.createOrUpdate(downloadBean);

                    break;
                case TASK_DOWNLOAD_DELETE_ALL:
                    initDownloadDBHelper();
                    mDownloadDBHelper.deleteCompletedAll();
                    mDownloadDBHelper.deleteUnCompletedAll();

                    break;
                case TASK_DOWNLOAD_DELETE_ITEM: {

                    initDownloadDBHelper();
                    DownloadBean bean = (DownloadBean) msg.obj;
                    mDownloadDBHelper.deleteDownload(bean);
                    break;
                }
                case TASK_DOWNLOAD_GET_ALL:

                    initDownloadDBHelper();
                    m.obj = mDownloadDBHelper.getAllDownloads();
                    break;
                case TASK_REMOVE_ALL_LOCAL_FAVOR:
                    mFavoriteDBHelper.removeAllLocalFavourite();
                    break;
                case TASK_REMOVE_LOCAL_FAVOR:
                    mFavoriteDBHelper.removeAllLocalFav();
                    break;
            }

            // A reply is sent for every task, including those that handleMessage has no case for.
            m.sendToTarget();
        }
    }

    private void initDownloadDBHelper() {
        if (mDownloadDBHelper == null) {
            mDownloadDBHelper = new DownloadDBHelper(QihooApplication.getInstance());
        }
    }

    public void createOrUpdateDownload(int token, DownloadBean bean) {
        Message m = mWorker.obtainMessage(token);
        m.arg1 = TASK_DOWNLOAD_CREATE_OR_UPDATE;
        m.obj = bean;
        m.sendToTarget();
    }

    public void deleteAllDownload(int token) {
        Message m = mWorker.obtainMessage(token);
        m.arg1 = TASK_DOWNLOAD_DELETE_ALL;
        m.sendToTarget();
    }

    public void deleteDownload(int token, DownloadBean bean) {
        Message m = mWorker.obtainMessage(token);
        m.arg1 = TASK_DOWNLOAD_DELETE_ITEM;
        m.obj = bean;
        m.sendToTarget();
    }

    public void getAllDownload(int token) {
        Message m = mWorker.obtainMessage(token);
        m.arg1 = TASK_DOWNLOAD_GET_ALL;
        m.sendToTarget();
    }


    /**
     * Queries on the calling thread and returns the list directly, bypassing the worker and the
     * observers. If the download helper does not exist yet, it is created on this thread.
     */
    public List<DownloadBean> getAllDownload() {
        initDownloadDBHelper();
        return mDownloadDBHelper.getAllDownloads();
    }
}
