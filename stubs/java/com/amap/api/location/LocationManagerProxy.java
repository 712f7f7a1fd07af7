/*
 * Stand-in for the AMap location SDK's LocationManagerProxy (see AMapLocation). Its "lbs"
 * provider is served by the platform's network provider (GPS too when enabled): the last known
 * fix is handed over at once, later fixes as they come.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy {
    public static final String LBS = "lbs";
    private static LocationManagerProxy instance;

    private final LocationManager manager;
    private boolean gpsEnabled;
    private final Map<AMapLocationListener, LocationListener> bridges = new HashMap<AMapLocationListener, LocationListener>();

    private LocationManagerProxy(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized LocationManagerProxy getInstance(Context context) {
        if (instance == null) {
            instance = new LocationManagerProxy(context);
        }
        return instance;
    }

    public void setGpsEnable(boolean enable) {
        gpsEnabled = enable;
    }

    public List<String> getAllProviders() {
        List<String> providers = new ArrayList<String>();
        providers.add(LBS);
        if (manager != null) {
            providers.addAll(manager.getAllProviders());
        }
        return providers;
    }

    private List<String> platformProviders(String provider) {
        List<String> list = new ArrayList<String>();
        if (LBS.equals(provider)) {
            list.add(LocationManager.NETWORK_PROVIDER);
            if (gpsEnabled) {
                list.add(LocationManager.GPS_PROVIDER);
            }
        } else {
            list.add(provider);
        }
        return list;
    }

    public synchronized void requestLocationData(String provider, long minTime, float minDistance,
                                                 final AMapLocationListener listener) {
        if (manager == null || listener == null) {
            return;
        }
        removeUpdates(listener);
        LocationListener bridge = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(new AMapLocation(location));
            }

            @Override
            public void onStatusChanged(String p, int status, Bundle extras) {
                listener.onStatusChanged(p, status, extras);
            }

            @Override
            public void onProviderEnabled(String p) {
                listener.onProviderEnabled(p);
            }

            @Override
            public void onProviderDisabled(String p) {
                listener.onProviderDisabled(p);
            }
        };
        bridges.put(listener, bridge);
        Location last = null;
        for (String p : platformProviders(provider)) {
            try {
                manager.requestLocationUpdates(p, minTime, minDistance, bridge, Looper.getMainLooper());
                Location l = manager.getLastKnownLocation(p);
                if (l != null && (last == null || l.getTime() > last.getTime())) {
                    last = l;
                }
            } catch (RuntimeException e) {
                // provider missing or permission refused: no fixes from it
            }
        }
        if (last != null) {
            listener.onLocationChanged(new AMapLocation(last));
        }
    }

    public synchronized void removeUpdates(AMapLocationListener listener) {
        LocationListener bridge = bridges.remove(listener);
        if (bridge != null && manager != null) {
            manager.removeUpdates(bridge);
        }
    }
}
