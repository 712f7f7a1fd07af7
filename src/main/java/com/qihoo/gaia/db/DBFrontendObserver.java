/*
 * Every callback is an empty default, so a subclass overrides only the results it listens for.
 * Each callback hands back an int token with the result, and favorite removal also names the url.
 */
package com.qihoo.gaia.db;

import com.qihoo.gaia.bean.FavoriteBean;
import com.qihoo.gaia.download.DownloadBean;

import java.util.List;

/**
 * Receiver of DBFrontendManager results; observers override only the results they want.
 */
public abstract class DBFrontendObserver {

    public void onClearAllFavorites(int token, boolean succeeded) {
    }

    public void onGetAllFavorites(int token, List<FavoriteBean> favorites) {
    }

    public void onRemoveFavorite(int token, String url, boolean succeeded) {
    }

    public void onAddFavorite(int token, FavoriteBean bean, boolean succeeded) {
    }

    public void onGetAllDownloads(int token, List<DownloadBean> downloads) {
    }
}
