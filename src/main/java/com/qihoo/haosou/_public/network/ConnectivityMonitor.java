/*
 * getInstance builds one process-wide monitor from the first caller's context. Its constructor
 * records the current connection type and registers a CONNECTIVITY_ACTION receiver that is never
 * unregistered. Each broadcast recomputes the type and notifies listeners only when it differs
 * from the last recorded one. The query methods ask ConnectivityManager afresh on every call and
 * ignore that recorded type. A network counts only when it is connected.
 */
package com.qihoo.haosou._public.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the network and tells the listeners of each change.
 */
public class ConnectivityMonitor {
    public static final String NETWORK_NONE = "NETWORK_NONE";
    public static final String NETWORK_WIFI = "NETWORK_WIFI";
    public static final String NETWORK_MOBILE = "NETWORK_MOBILE";

    private static ConnectivityMonitor instance;

    private final Context context;
    /**
     * Copy-on-write lets listeners be added while a notification loop runs; that loop keeps the
     * list it started with.
     */
    private final CopyOnWriteArrayList<ConnectivityListener> listeners = new CopyOnWriteArrayList<ConnectivityListener>();
    /**
     * The last type sent to listeners. The constructor overwrites -2 with the real type, so the
     * first broadcast notifies only on an actual change.
     */
    private int lastType = -2;

    ConnectivityMonitor(Context ctx) {
        // Prefers the application context so that the long-lived receiver holds no activity.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        lastType = getType();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                int type = getType();
                // Going from Wi-Fi (1) to none (-1) notifies with -1, and a repeat broadcast still
                // at -1 is ignored. A switch between two Wi-Fi networks keeps type 1 and is not
                // reported.
                if (type != lastType) {
                    lastType = type;
                    // Each listener gets both calls before the next listener is reached.
                    for (ConnectivityListener listener : listeners) {
                        listener.onNetworkChanged(type);
                        listener.onConnectivityChanged(type);
                    }
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Later calls ignore their context and return the first monitor.
     */
    public static synchronized ConnectivityMonitor getInstance(Context ctx) {
        if (instance == null) {
            instance = new ConnectivityMonitor(ctx);
        }
        return instance;
    }

    public void addListener(ConnectivityListener listener) {
        if (listener != null) {
            // A null listener is ignored, and a listener already present is not added twice.
            listeners.addIfAbsent(listener);
        }
    }

    private NetworkInfo getActiveInfo() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is still connecting counts as none.
        return info != null && info.isConnected() ? info : null;
    }

    private int getType() {
        NetworkInfo info = getActiveInfo();
        return info == null ? -1 : info.getType();
    }

    /** NETWORK_WIFI, NETWORK_MOBILE, NETWORK_NONE, or the type name of another network. */
    public String getNetworkType() {
        NetworkInfo info = getActiveInfo();
        if (info == null) {
            return NETWORK_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return NETWORK_MOBILE;
        }
        // Other networks are named from their type name: a type name "X" gives "NETWORK_X".
        return "NETWORK_" + info.getTypeName();
    }

    /** mobile_2g, mobile_3g or mobile_4g for a mobile connection, else "". */
    public String getMobileNetworkType() {
        NetworkInfo info = getActiveInfo();
        if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "";
        }
        // Only LTE maps to 4g and the five listed subtypes map to 2g. Every other subtype,
        // including unknown ones, falls to 3g.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "mobile_2g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "mobile_4g";
            default:
                return "mobile_3g";
        }
    }

    public boolean isNetworkAvailable() {
        return getActiveInfo() != null;
    }

    public boolean isWifiConnected() {
        NetworkInfo info = getActiveInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
