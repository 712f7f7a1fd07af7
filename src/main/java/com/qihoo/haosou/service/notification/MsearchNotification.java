/*
 * Keeps a permanent quick-search notification with a weather card in the status bar. The
 * constructor registers with the event bus, reads the push settings, builds the Notification and
 * its RemoteViews, and registers a broadcast receiver; showNotification then posts it under id
 * 999. The card is filled from weather JSON saved in shared preferences, and each
 * WeatherUpdatedEvent rebuilds the views and reposts when the setting is enabled. Tapping the
 * failed weather area sends a broadcast back to this class's own receiver, which turns it into a
 * WeatherToggleEvent on the bus.
 */
package com.qihoo.haosou.service.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo.haosou._public.antifraud.AntiFraudDetector;
import com.qihoo.haosou._public.e.EventModels.WeatherToggleEvent;
import com.qihoo.haosou._public.events.global.WeatherUpdatedEvent;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou._public.funccount.UrlCount;
import com.qihoo.haosou._public.weather.QihooWeatherInfo;
import com.qihoo.haosou.core.PushSettings;
import com.qihoo.haosou.msearchpublic.endpoint.SearchConfig;
import com.qihoo.haosou.msearchpublic.util.LogUtil;
import com.qihoo.haosou.msearchpublic.util.NetworkUtil;
import com.qihoo.haosou.resource.ResourceIds.DrawableIds;
import com.qihoo.haosou.resource.ResourceIds.LayoutIds;
import com.qihoo.haosou.resource.ResourceIds.StringIds;
import com.qihoo.haosou.resource.ResourceIds.ViewIds;
import com.qihoo.haosou.service.eventdefs.ServiceEvents.CloseNotificationEvent;
import com.qihoo.haosou.service.eventdefs.ServiceEvents.ShowNotificationEvent;
import com.qihoo.haosou.service.intent.IntentFactory;
import com.qihoo.haosou.service.weather.TimeUtil;
import com.qihoo.haosou.service.weather.WeatherManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Random;

@SuppressLint("NewApi")
public class MsearchNotification {
    /**
     * These values are sent as the src extra of the intents created for the matching buttons and
     * the weather search.
     */
    private String voiceAction = "msearch_app_notify_voice";
    private String codeAction = "msearch_app_notify_code";
    private String weatherAction = "msearch_app_notify_weather";
    /**
     * Also used as a broadcast action: the retry tap sends it, and the receiver registered in
     * registerReceiver handles it.
     */
    private String weatherFailedAction = "msearch_app_notify_weather_faild";
    private Notification notification;
    private NotificationManager notificationManager;
    private Context context;
    private RemoteViews remoteViews;
    private SharedPreferences preferences = null;
    private WeatherManager weatherService;
    private QihooWeatherInfo weatherInfo;
    private PushSettings searchSettings = null;
    /**
     * Starts true and is overwritten from PushSettings in the constructor and on every weather
     * update; it gates onStart in the constructor and the repost in onEventBackgroundThread.
     */
    boolean enabled = true;

    public MsearchNotification(Context context) {
        // Registration comes before anything inside the try, so it stays in place even if later
        // setup throws.
        QEventBus.getEventBus().register(this);
        preferences = context.getSharedPreferences("WeatherAndNewsACard", Context.MODE_PRIVATE);
        weatherService = new WeatherManager(context);
        try {
            // context is assigned here, inside the try; initNotification and registerReceiver both
            // use it, so they must stay after this line.
            this.context = context;
            searchSettings = PushSettings.getInstance();

            enabled = searchSettings.isEnabled();
            if (enabled) {
                onStart();
            }
            // Builds the notification without posting it; the constructor never calls
            // showNotification, so nothing appears until a refresh broadcast or a weather update
            // arrives.
            initNotification();
            registerReceiver();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {

        }

    }

    private void initNotification() {
        try {
            // Tap target for the whole notification; refreshViews builds the same action with the
            // same request code, so the root layout gets this same PendingIntent.
            PendingIntent mn = createActivityIntent("com.qihoo.gaia.quicksearch", "");

            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notification = new Notification(DrawableIds.notification_small_icon, null, System.currentTimeMillis());
            // Plain assignment, not OR, so FLAG_ONGOING_EVENT is the only flag and the
            // notification stays until cancelNotification removes it.
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            notification.contentIntent = mn;
            // Must follow the Notification construction above, since refreshViews stores its views
            // into notification.contentView.
            refreshViews();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    public void refreshViews() {
        // A fresh RemoteViews on every refresh, so visibility and click actions from an earlier
        // refresh are discarded rather than stacked onto the new ones.
        remoteViews = new RemoteViews(context.getPackageName(), LayoutIds.notification_msearch);
        try {
            // The settings, voice and barcode buttons are configured only when multi-mode is
            // supported; otherwise they keep the layout's defaults.
            if (NetworkUtil.isMultiModeSupported()) {
                remoteViews.setViewVisibility(ViewIds.setting_logo, View.VISIBLE);
                remoteViews.setOnClickPendingIntent(ViewIds.setting_logo,
                        createActivityIntent("com.qihoo.gaia.settingMultiMode", ""));

                remoteViews.setViewVisibility(ViewIds.voice_logo, View.GONE);
                remoteViews.setOnClickPendingIntent(ViewIds.voice_logo,
                        createActivityIntent("com.qihoo.gaia.speech", voiceAction));

                // The barcode button shows only with barcode support, and its divider is hidden
                // either way.
                if (NetworkUtil.isBarcodeSupported()) {
                    remoteViews.setViewVisibility(ViewIds.code_logo, View.VISIBLE);
                    remoteViews.setViewVisibility(ViewIds.code_logo_split, View.GONE);
                    remoteViews.setOnClickPendingIntent(ViewIds.code_logo,
                            createActivityIntent("cn.renrira.msearch.safebarcode.preview", codeAction));
                } else {
                    remoteViews.setViewVisibility(ViewIds.code_logo, View.GONE);
                    remoteViews.setViewVisibility(ViewIds.code_logo_split, View.GONE);
                }
            }

            // Any exception or Error thrown while filling the card is swallowed here, so the root
            // click handler and contentView below are still set.
            fillWeatherCard(remoteViews);

        } catch (Exception e) {

        } catch (Error e) {

        }

        // Placed outside the try so the whole card always opens quick search, whatever happened
        // above.
        remoteViews.setOnClickPendingIntent(ViewIds.Layout_notify_msearch,
                createActivityIntent("com.qihoo.gaia.quicksearch", ""));
        // Throws if initNotification has not created notification yet; the new views only appear
        // once showNotification posts again.
        notification.contentView = remoteViews;
    }

    /**
     * Builds the activity PendingIntent for a button. Every call shares request code
     * StringIds.app_name, so PendingIntents differ only by action: two calls with the same action
     * return the same PendingIntent, and FLAG_UPDATE_CURRENT replaces its extras with those of the
     * latest call.
     */
    private PendingIntent createActivityIntent(String action, String src) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("quick_search", "quick_search");
        intent.putExtra("intent_from_where", "intent_from_self");
        // An empty src leaves the extra out instead of sending an empty string.
        if (!TextUtils.isEmpty(src)) {
            intent.putExtra("src", src);
        }

        // The settings screen receives mode 3 and the title as a string resource id, not as
        // resolved text.
        if (action.equals("com.qihoo.gaia.settingMultiMode")) {
            intent.putExtra("mode", 3);
            intent.putExtra("title", StringIds.set_quick_search);
        }

        // The scan screen gets its own action again under ACTION_VIEW, plus a params map whose src
        // marks the tap as coming from the notification.
        if (action.equals("cn.renrira.msearch.safebarcode.preview")) {
            intent.putExtra(android.content.Intent.ACTION_VIEW, "cn.renrira.msearch.safebarcode.preview");
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("src", "clk_notify_scan");
            intent.putExtra("params", params);
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, StringIds.app_name, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Builds the search-page PendingIntent for the weather card. The query is URL-encoded, the
     * search path is used as a format string and given the encoded query and then src, the target
     * URL is put in front, and user-info parameters are appended. A random request code from 1 to
     * 10000 keeps the intents from separate calls apart in most cases.
     */
    private PendingIntent createWebIntent(String src, String query) {
        Intent intent = IntentFactory.createIntent("notify_so");
        if (!TextUtils.isEmpty(src)) {
            intent.putExtra("src", src);
        }
        try {
            // If encoding fails, the raw query is used unchanged.
            query = URLEncoder.encode(query, "utf-8");
        } catch (UnsupportedEncodingException e) {
            LogUtil.logException(e);
        }
        intent.putExtra("url",
                String.format(AntiFraudDetector.getInstance(context).getTargetUrl() + SearchConfig.searchPath, query, src)
                        + UrlCount.getUserInfoParam(context));
        intent.putExtra("intent_from_where", "intent_from_self");
        int rand = new Random().nextInt(10000) + 1;
        return PendingIntent.getActivity(context, rand, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Listens for the refresh action, which reposts the current notification, and for the retry
     * action sent by the failed weather area.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.qihoo.gaia.notification.refresh");
        filter.addAction(weatherFailedAction);
        context.registerReceiver(receiver, filter);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every other action registered here, which means the refresh action, just reposts the
            // existing notification without rebuilding its views.
            if (weatherFailedAction.equals(intent.getAction())) {
                QEventBus.getEventBus().post(new WeatherToggleEvent(true, false));
            } else {
                showNotification();
            }
        }
    };

    /**
     * Posting under the fixed id 999 replaces the earlier notification rather than adding a second
     * one; the bus event carries the same notification and id.
     */
    public void showNotification() {
        try {
            notificationManager.notify(999, notification);
            LogUtil.log("Notification", "NotificationMsearch:notify Notification");
            QEventBus.getEventBus().post(new ShowNotificationEvent(notification, 999));
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Cancels id 999 and announces it on the bus; the Notification object is kept, so
     * showNotification can post it again.
     */
    public void cancelNotification() {
        try {
            notificationManager.cancel(999);
            LogUtil.log("Notification", "event bus post CloseNotification");
            QEventBus.getEventBus().post(new CloseNotificationEvent(notification, 999));
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Fixed request code 1 and the same action on every call, so each call returns the same
     * broadcast PendingIntent.
     */
    private PendingIntent createWeatherFailedIntent() {
        Intent intent = new Intent(weatherFailedAction);
        return PendingIntent.getBroadcast(context, 1, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Switches the card between a success layout and a failed layout. The weather JSON is read
     * from the WEATHER_JSON_NEW preference and URL-decoded first. An empty value, a null parse
     * result or any exception in the parse-and-fill block shows the failed area, whose tap sends
     * the retry broadcast.
     */
    public void fillWeatherCard(RemoteViews remoteViews) {

        if (preferences != null) {
            String value = preferences.getString("WEATHER_JSON_NEW", "");

            try {
                // A malformed percent escape throws IllegalArgumentException, which this catch
                // does not cover, so it propagates to the caller.
                value = URLDecoder.decode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(value)) {

                try {
                    Gson gson = new Gson();
                    // The JSON literal null parses to null and goes to the failed branch below.
                    weatherInfo = gson.fromJson(value, new TypeToken<QihooWeatherInfo>() {
                    }.getType());
                    if (weatherInfo != null) {

                        remoteViews.setViewVisibility(ViewIds.weather_card_content_succeed, View.VISIBLE);

                        if (!TextUtils.isEmpty(weatherInfo.currentTemp)) {
                            remoteViews.setTextViewText(ViewIds.weather_temp_range, weatherInfo.mWeather);
                        }
                        // An empty current temperature hides the whole temperature group instead
                        // of showing an empty value.
                        if (TextUtils.isEmpty(weatherInfo.currentTemp)) {
                            remoteViews.setViewVisibility(ViewIds.temp, View.GONE);
                        } else {
                            remoteViews.setTextViewText(ViewIds.weather_temp, weatherInfo.currentTemp);
                            remoteViews.setViewVisibility(ViewIds.temp, View.VISIBLE);
                        }
                        if (TextUtils.isEmpty(weatherInfo.pmDescript)) {
                            remoteViews.setViewVisibility(ViewIds.weather_pm_des, View.GONE);
                            remoteViews.setViewVisibility(ViewIds.weather_pm_bg, View.GONE);
                        } else {
                            remoteViews.setViewVisibility(ViewIds.weather_pm_bg, View.VISIBLE);
                            remoteViews.setViewVisibility(ViewIds.weather_pm_des, View.VISIBLE);
                            remoteViews.setTextViewText(ViewIds.weather_pm_des, weatherInfo.pmDescript);
                            // Picks the background by comparing the description with the level
                            // strings. The first four levels need equal text, while the last three
                            // match when the level string contains the description. The first
                            // match wins, and no match keeps the layout's image.
                            if (context.getString(StringIds.weather_pm_1).equals(weatherInfo.pmDescript)) {
                                remoteViews.setImageViewResource(ViewIds.weather_pm_bg, DrawableIds.rectangle_weather_pm_1);
                            } else if (context.getString(StringIds.weather_pm_2).equals(weatherInfo.pmDescript)) {
                                remoteViews.setImageViewResource(ViewIds.weather_pm_bg, DrawableIds.rectangle_weather_pm_2);
                            } else if (context.getString(StringIds.weather_pm_3).equals(weatherInfo.pmDescript)) {
                                remoteViews.setImageViewResource(ViewIds.weather_pm_bg, DrawableIds.rectangle_weather_pm_3);
                            } else if (context.getString(StringIds.weather_pm_4).equals(weatherInfo.pmDescript)) {
                                remoteViews.setImageViewResource(ViewIds.weather_pm_bg, DrawableIds.rectangle_weather_pm_4);
                            } else if (context.getString(StringIds.weather_pm_5).contains(weatherInfo.pmDescript)) {
                                remoteViews.setImageViewResource(ViewIds.weather_pm_bg, DrawableIds.rectangle_weather_pm_5);
                            } else if (context.getString(StringIds.weather_pm_6).contains(weatherInfo.pmDescript)) {
                                remoteViews.setImageViewResource(ViewIds.weather_pm_bg, DrawableIds.rectangle_weather_pm_6);
                            } else if (context.getString(StringIds.weather_pm_7).contains(weatherInfo.pmDescript)) {
                                remoteViews.setImageViewResource(ViewIds.weather_pm_bg, DrawableIds.rectangle_weather_pm_7);
                            }
                        }
                        remoteViews.setViewVisibility(ViewIds.weather_content_failed, View.GONE);

                        // Tapping the card searches for the detailed location followed by the
                        // localized weather keyword, joined as one query string.
                        remoteViews.setOnClickPendingIntent(
                                ViewIds.weather_card_content_succeed,
                                createWebIntent(weatherAction, weatherInfo.mDetailLocation
                                        + context.getResources().getString(StringIds.search_weather)));
                        boolean isDaytime = TimeUtil.isDaytime();
                        if (!TextUtils.isEmpty(weatherInfo.mWeather)) {

                            // Only weather text ending in the sun string gets a day or night
                            // variant: with mImage "a" in daytime the name becomes "a_day", and
                            // the lookup below asks for "ic_a_day". The suffix is written into
                            // weatherInfo itself.
                            if (weatherInfo.mWeather.endsWith(context.getString(StringIds.weather_sun))) {
                                if (isDaytime) {
                                    weatherInfo.mImage += "_day";
                                } else {
                                    weatherInfo.mImage += "_night";
                                }

                            }

                            // Resolves the drawable by name in the package given here; a result of
                            // 0 means no such drawable exists, and the image keeps its current
                            // resource.
                            int resId = context.getResources().getIdentifier("ic_" + weatherInfo.mImage, "drawable",
                                    "com.qihoo.gaia");
                            if (resId != 0) {
                                remoteViews.setImageViewResource(ViewIds.weather_img, resId);
                            }
                        }

                    } else {
                        remoteViews.setViewVisibility(ViewIds.weather_content_failed, View.VISIBLE);
                        remoteViews.setViewVisibility(ViewIds.weather_card_content_succeed, View.GONE);
                        remoteViews.setOnClickPendingIntent(ViewIds.weather_content_failed, createWeatherFailedIntent());
                    }

                } catch (Exception e) {
                    LogUtil.logException(e);
                    remoteViews.setViewVisibility(ViewIds.weather_content_failed, View.VISIBLE);
                    remoteViews.setViewVisibility(ViewIds.weather_card_content_succeed, View.GONE);
                    remoteViews.setOnClickPendingIntent(ViewIds.weather_content_failed, createWeatherFailedIntent());
                }

            } else {

                remoteViews.setViewVisibility(ViewIds.weather_content_failed, View.VISIBLE);
                remoteViews.setViewVisibility(ViewIds.weather_card_content_succeed, View.GONE);
                remoteViews.setOnClickPendingIntent(ViewIds.weather_content_failed, createWeatherFailedIntent());
            }
        }

    }

    public void onStart() {
    }

    /**
     * Bus handler for weather updates. It re-reads the enabled setting first so that a change
     * takes effect on the next update, then rebuilds the views from the saved JSON and reposts.
     * When the setting is disabled nothing is posted, but a notification already shown stays.
     */
    public void onEventBackgroundThread(WeatherUpdatedEvent ev) {
        LogUtil.d("haosou_lgl", " GlobalEvents.OnWeatherUpdated");
        if (searchSettings != null) {
            enabled = searchSettings.isEnabled();
        }
        LogUtil.d("haosou_lgl", " bstart :" + enabled);
        if (enabled) {

            try {
                refreshViews();
                showNotification();
            } catch (Exception e) {
            }

        }
    }
}
