/*
 * Both methods are empty defaults, so an implementer overrides only what it needs.
 * ConnectivityMonitor calls both, in this order, with the same type.
 */
package com.qihoo.haosou._public.network;

/**
 * Told of each change of the active network. The type is that of ConnectivityManager
 * (TYPE_MOBILE 0, TYPE_WIFI 1, ...), or -1 when there is no connection.
 */
public interface ConnectivityListener {

    default void onNetworkChanged(int type) {
    }

    default void onConnectivityChanged(int type) {
    }
}
