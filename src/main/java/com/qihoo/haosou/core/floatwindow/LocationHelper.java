/*
 * Requests location updates through the AMap LocationManagerProxy and republishes each AMap fix on
 * QEventBus as a LocationEvent. startLocation sets the GPS flag and registers this object only
 * when the proxy lists the "lbs" provider; stopLocation unregisters it. minTime and minDistance
 * are read at registration, so setters must be called before startLocation to take effect.
 */
package com.qihoo.haosou.core.floatwindow;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.qihoo.haosou._public.e.EventModels;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

import java.util.List;

public class LocationHelper implements AMapLocationListener {

    private int minTime = 5000;
    private int minDistance = 10;
    private LocationManagerProxy locationManager = null;

    public LocationHelper( Context context ){
        locationManager = LocationManagerProxy.getInstance(context);
    }

    public void setMinTime(int minTime) {
        this.minTime = minTime;
    }

    public void setMinDistance(int minDistance) {
        this.minDistance = minDistance;
    }

    public void stopLocation() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    public void startLocation( boolean isGpsEnable ) {
        if (locationManager != null) {
            locationManager.setGpsEnable(isGpsEnable);
            List<String> providers = locationManager.getAllProviders();
            // If the list is null or empty, or lacks "lbs", nothing is registered and no callback
            // ever arrives.
            if (providers != null && providers.size() > 0 && providers.contains("lbs")) {
                locationManager
                        .requestLocationData("lbs", minTime, minDistance, this);
            }
        }
    }

    /**
     * The platform Location callbacks are left empty; only the AMapLocation overload below posts
     * events.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onLocationChanged(AMapLocation aLocation) {
        if (aLocation != null) {
            LogUtil2.info("yyy", "LocationUtil: onLocationChanged");
            QEventBus.getEventBus().post(new EventModels.LocationEvent(aLocation));
        }
    }
}
