/*
 * Starts a cloud sync of favorites when a connectivity broadcast arrives and at least one network
 * reports CONNECTED. The loop breaks on the first match, so one broadcast triggers at most one
 * syncFromCloud call, and nothing happens while every network is down.
 */
package com.qihoo.gaia.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.qihoo.gaia.favorite.FavoriteManager;

public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null != connectMgr) {
            NetworkInfo[] connectAll = connectMgr.getAllNetworkInfo();
            for (int i = 0; i < connectAll.length; i++) {
                NetworkInfo.State NetState = connectAll[i].getState();
                if (NetworkInfo.State.CONNECTED == NetState) {
                    FavoriteManager.getInstance().syncFromCloud();
                    break;
                }
            }
        }
    }

}
