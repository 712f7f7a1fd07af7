package com.qihoo.haosou._public.events;

import com.qihoo.haosou._public.e.EventModels;

/**
 * The bus events of EventModels (WeatherToggleEvent, LocationEvent, ...) under the name the
 * location sync uses.
 */
public class BusEvents extends EventModels {
}
