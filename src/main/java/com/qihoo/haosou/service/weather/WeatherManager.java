/*
 * Turns location updates into cached weather data. The constructor registers this object on the
 * event bus. A FlagPair event with primary true starts location updates through LocationHelper,
 * and primary false stops them. Each LocationEvent stores the fix, posts FlagPair(false, false),
 * which the FlagPair handler treats as a stop, then builds an address key, saves it and passes it
 * to fetchWeather. fetchWeather drops requests that come within 2 s of the last one; otherwise it
 * asks QihooWeather, and on success it stores the URL-encoded Gson JSON and a timestamp in
 * preferences and posts CancelEvent.
 */
package com.qihoo.haosou.service.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.google.gson.Gson;
import com.qihoo.haosou._public.e.EventModels.CancelEvent;
import com.qihoo.haosou._public.e.EventModels.FlagPair;
import com.qihoo.haosou._public.e.EventModels.LocationEvent;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou._public.weather.QihooWeather;
import com.qihoo.haosou._public.weather.QihooWeatherInfo;
import com.qihoo.haosou.core.floatwindow.LocationHelper;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WeatherManager{

    public WeatherManager(Context ctx) {
        context = ctx;
        prefs = context.getSharedPreferences("WeatherAndNewsACard", Context.MODE_PRIVATE);
        QEventBus.getEventBus().register(this);
    }

    public void onEventBackgroundThread(FlagPair event) {
        LogUtil2.logTrace("haosou_lgl", "Weathermanager: OnLocationChanged:");
        // The helper is created on the first FlagPair event, so enableLocationService returns at
        // once before any such event arrives.
        if (locationService == null) {
            locationService = new LocationHelper(context);
        }
        // Throttling applies only to enable requests once a locate time is set. With secondary
        // true, requests within 3 s are ignored. With secondary false, requests within 60 s are
        // ignored, and a request that passes records the time.
        if (event.primary == true && lastLocateTime != 0) {
            long curTime = System.currentTimeMillis();
            if (event.secondary == true)
            {
                if(curTime - lastLocateTime < 3000)
                {
                    return;
                }
            }
            else
            {
                if(curTime - lastLocateTime < 60*1000){
                    return;
                }
                lastLocateTime = curTime;
            }
        }

        locationEnabled = event.primary;

        if (locationEnabled == true) {
            // The first enable passes locationInitialized while it is still false, which gives the
            // faster first-request setup. Every later enable passes true.
            enableLocationService(locationInitialized);
            if(locationInitialized == false){
                locationInitialized = true;
            }
        } else {
            locationService.stopLocation();
        }
    }

    /**
     * Starts updates with a 10 m minimum distance. repeatRequest false gives a 1 s interval and
     * startLocation(true); true gives 5 s and startLocation(false).
     */
    public void enableLocationService(boolean repeatRequest) {
        LogUtil2.logTrace("haosou_lgl", "Weathermanager: EnableLocationService");
        if (locationService == null) return;
        int minTime = 5000;
        if (repeatRequest == false) {
            minTime = 1000;
        }
        locationService.setMinTime(minTime);
        locationService.setMinDistance(10);
        locationService.startLocation(repeatRequest == false);
    }

    /**
     * Latest fix. onSuccess reads its province, city and district, so it must be set before a
     * weather request completes; the LocationEvent handler sets it before fetching.
     */
    public AMapLocation location;

    public void onEventBackgroundThread(LocationEvent event) {
        LogUtil2.logTrace("haosou_lgl", "Weathermanager: OnLocationChanged:" + event.location.getProvince() + "," + event.location.getDistrict());
        location = new AMapLocation(event.location);
        QEventBus.getEventBus().post(new FlagPair(false, false));
        // Parts are joined with '|', e.g. "P|C|D". The result is sent along with the key as the
        // location text.
        locationText = event.location.getProvince()+"|"+event.location.getCity()+"|"+event.location.getDistrict();
        fetchWeatherByAddress(event.location.getProvince(), event.location.getCity(), event.location.getDistrict(), true);
    }

    private LocationHelper locationService = null;
    private long lastLocateTime = 0L;
    private boolean locationEnabled = true;
    private boolean locationInitialized = false;
    private Context context = null;

    private long lastWeatherTime =0L;
    private String lastLocationKey = "";
    private SharedPreferences prefs = null;
    private String locationText = "";

    /**
     * Builds the key by concatenating parts with no separators. An empty province gives
     * city+district. An empty district gives province+city. Otherwise it gives province, then city
     * unless it equals the province ignoring case, then district. E.g. province P, city P,
     * district D gives "PD".
     */
    private void fetchWeatherByAddress(String provice, String city, String district, boolean writeCache) {
        LogUtil2.logTrace("haosou_lgl", "getWeatherData() stringBuffer.toString()");

        StringBuffer stringBuffer = new StringBuffer();
        if(TextUtils.isEmpty(provice))
        {
            stringBuffer.append(city);
            stringBuffer.append(district);
        }
        else if(TextUtils.isEmpty(district))
        {
            stringBuffer.append(provice);
            stringBuffer.append(city);
        }
        else
        {

                       stringBuffer.append(provice);
                 if(!provice.equalsIgnoreCase(city)){
                    stringBuffer.append(city);
            }
            stringBuffer.append(district);
        }
        String loactionKey = stringBuffer.toString();
        // An empty key stops here, before anything is cached or requested.
        if (TextUtils.isEmpty(loactionKey)) {
            LogUtil2.logTrace("get loaction failed");
            return;
        }
        if (writeCache) {
            // commit writes synchronously, so the key is stored before the request starts.
            prefs.edit().putString("loaction_for_weather", loactionKey).commit();
        }
        LogUtil2.logTrace("haosou_lgl", "getWeatherData() stringBuffer.toString():" + loactionKey);
        fetchWeather(loactionKey);
    }

    private void fetchWeather(String location) {

        LogUtil2.logTrace("haosou_lgl", "getWeatherData():" + location);
        if (TextUtils.isEmpty(location))
            return;
        boolean letChange = false;
        // The first request, with no previous key or time, always goes through. Later requests go
        // through only if at least 2 s have passed, whether or not the key changed. E.g. with the
        // last request at 10,000 ms, a call at 11,500 is dropped and one at 12,000 is sent.
        if (TextUtils.isEmpty(lastLocationKey) || lastWeatherTime == 0) {
            letChange = true;
        } else {
            long curTime = System.currentTimeMillis();
            // at most one request every 2 seconds
            if(curTime - lastWeatherTime < 2000){
                return ;
            }
            letChange = true;
        }
        // get new weather data
        if (letChange) {
            // Key and time are recorded before the asynchronous call, so another call within 2 s
            // is dropped even if this request fails.
            lastLocationKey = location;
            lastWeatherTime = System.currentTimeMillis();
            new QihooWeather().GetWeather(lastLocationKey, locationText, "", new QihooWeather.WeatherCallBack() {
                @Override
                public void onSuccess(QihooWeatherInfo info) {
                    // The detail location skips empty parts and skips a city equal to the province
                    // ignoring case. E.g. P, P, empty district gives "P".
                    String provice = WeatherManager.this.location.getProvince();
                    String city = WeatherManager.this.location.getCity();
                    String district = WeatherManager.this.location.getDistrict();
                    StringBuffer stringBuffer = new StringBuffer();
                    if(!TextUtils.isEmpty(provice))
                    {
                        stringBuffer.append(provice);
                    }
                    if (!TextUtils.isEmpty(city) && !provice.equalsIgnoreCase(city)) {
                        stringBuffer.append(city);
                    }
                    if(!TextUtils.isEmpty(district))
                    {
                        stringBuffer.append(district);
                    }
                    info.mDetailLocation = stringBuffer.toString();
                    String json = new Gson().toJson(info);
                    try {
                        // If encoding fails, the JSON is stored unencoded.
                        json = URLEncoder.encode(json, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        LogUtil2.logException(e);
                    }
                    if (prefs != null) {
                        // The JSON and its write time are saved by two separate apply calls.
                        prefs.edit().putString("WEATHER_JSON_NEW", json).apply();
                        prefs.edit().putLong("WEATHER_JSON_TIME", System.currentTimeMillis()).apply();
                    }
                    // Posted after both values have been put into preferences.
                    QEventBus.getEventBus().post(new CancelEvent());
                }

                @Override
                public void onFailure(String info) {
                    // Failures are only logged, and the throttle state set before the request
                    // stays in place.
                    LogUtil2.logDebug(info);
                }
            });
        }
    }
}
