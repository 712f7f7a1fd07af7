package com.qihoo.haosou._public.events.global;

/**
 * New weather data has been stored.
 */
public class WeatherUpdatedEvent {
}
