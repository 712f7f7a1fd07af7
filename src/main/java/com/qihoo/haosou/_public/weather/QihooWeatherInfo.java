/*
 * Gson fills these public fields by name, so renaming one stops it being read; absent fields stay
 * null.
 */
package com.qihoo.haosou._public.weather;

/**
 * The weather of one place, as the weather service sends it (JSON with these field names).
 */
public class QihooWeatherInfo {
    public String currentTemp;
    public String mWeather;
    public String pmDescript;
    public String mImage;
    public String mDetailLocation;
}
