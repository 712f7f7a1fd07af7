/*
 * Robolectric tests start the app from its splash screen, bring up the PushService it asks for,
 * and feed that service pushes queued on the stub server. Each test then reads the notifications
 * it posts, or the effects of service commands. setUp starts the server, moves the clock to local
 * noon, clears the process-wide singletons and grants location permissions; tearDown destroys the
 * service and undoes the rest in a finally block. Most tests call startAppAndPushService first and
 * then serviceUpForThreeMinutes, so pushes are shown at once instead of being held. awaitDelivered
 * then waits on the server's delivery count before the posted notification (ids 5588, 999, 99999
 * here) is read back.
 */
package com.qihoo.gaia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.qihoo.gaia._eventdefs.ApplicationEvents;
import com.qihoo.gaia.activity.BrowserActivity;
import com.qihoo.gaia.activity.SettingMultiModeActivity;
import com.qihoo.gaia.activity.SplashActivity;
import com.qihoo.haosou._public._interface.Interface_define;
import com.qihoo.haosou._public.c.AppContext;
import com.qihoo.haosou.core.PushSettings;
import com.qihoo.haosou.core.SearchSettings;
import com.qihoo.haosou.msearchpublic.endpoint.SearchConfig;
import com.qihoo.haosou.msearchpublic.util.DateUtil;
import com.qihoo.haosou.msearchpublic.util.DeviceUtils;
import com.qihoo.haosou.plugin.base.PluginActionViewActivity;
import com.qihoo.haosou.resource.ResourceIds.ViewIds;
import com.qihoo.haosou.service.GuardService;
import com.qihoo.haosou.service.PushService;
import com.qihoo.haosou.service.notify.NovelPushHandler;
import com.qihoo.haosou.service.notify.PushNotificationManager;
import com.qihoo.haosou.service.push.V5UpdateHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;

import de.greenrobot.event.EventBus;
import stubs.server.StubServer;

/** Push service, push notifications, the search bar notification and its weather. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
	private StubServer server;
	private TimeZone zone;
	private Application app;
	/**
	 * Set by startAppAndPushService; tearDown destroys it only if set, and a test that destroys it
	 * itself sets it back to null.
	 */
	private ServiceController<PushService> service;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start(80, 8090);
		// Pushes are shown from 08:00 to 21:50 local time: run in the zone where it is now noon.
		zone = TimeZone.getDefault();
		int utcHour = ZonedDateTime.now(ZoneOffset.UTC).getHour();
		// The offset is 12 minus the UTC hour: at 20:00 UTC the zone is "GMT-08:00", where it is
		// noon.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - utcHour)));
		app = RuntimeEnvironment.getApplication();
		// Runs after the application is fetched, because PushSettings.init at its end needs it.
		forgetProcessSingletons();
		// The weather card locates the device, which needs these grants.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	@After
	public void tearDown() throws Exception {
		// The server and time zone are restored even if destroying the service or clearing
		// singletons throws.
		try {
			if (service != null) service.destroy();
			forgetProcessSingletons();
		} finally {
			server.stop();
			TimeZone.setDefault(zone);
		}
	}

	/** Each test is a new process: the singletons of the previous one (old context) are dropped. */
	private void forgetProcessSingletons() throws Exception {
		// If an earlier test built the manager, its scheduler and that scheduler's weather service
		// stay registered on the default EventBus, which is process-wide; unregistering them stops
		// them handling this test's events.
		PushNotificationManager old = (PushNotificationManager) field(PushNotificationManager.class, null, "instance");
		if (old != null) {
			Object bar = field(PushNotificationManager.class, old, "scheduler");
			EventBus.getDefault().unregister(bar);
			EventBus.getDefault().unregister(field(bar.getClass(), bar, "weatherService"));
		}
		setField(PushNotificationManager.class, "instance");
		setField(NovelPushHandler.class, "instance");
		setField(V5UpdateHandler.class, "instance");
		setField(com.amap.api.location.LocationManagerProxy.class, "instance");
		setField(PushSettings.class, "instance");
		// This one is assigned directly, without reflection.
		SearchSettings.instance = null;
		// Builds the settings again for this test's application, after the old instance was
		// dropped.
		PushSettings.init(app);
	}

	/**
	 * Reads a declared field by name, even a private one; o is null for a static field.
	 */
	private static Object field(Class<?> c, Object o, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/**
	 * Only ever writes null, and only into a static field.
	 */
	private static void setField(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, null);
	}

	private static void idle() {
		// Runs tasks that are already due without advancing the looper's clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The app starts as the user opens it; the splash screen starts the push service. */
	private void startAppAndPushService() {
		Robolectric.buildActivity(SplashActivity.class).setup();
		// Four seconds of looper time let the splash screen reach the point where it starts the
		// push service.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(PushService.class.getName(), start.getComponent().getClassName());
		// The service is built from the very intent the app asked for, then created and given its
		// first start command with id 1.
		service = Robolectric.buildService(PushService.class, start).create().startCommand(0, 1);
		idle();
	}

	/** The service has been up for three minutes (the uptime the code compares with). */
	private static void serviceUpForThreeMinutes() {
		// Moving the recorded start back by 181 s makes the service look older than 180 s, so
		// pushes are shown at once rather than held.
		SearchConfig.serviceStartSeconds -= 181;
	}

	private String uid() {
		return DeviceUtils.getVerifyId(app);
	}

	/**
	 * Builds the message shape the notification pushes carry: a NotificationBarContent object with
	 * template id, title, snippet and link.
	 */
	private static JsonObject bar(int template, String title, String snippet, String link) {
		JsonObject payload = new JsonObject();
		payload.addProperty("templateId", template);
		payload.addProperty("title", title);
		payload.addProperty("snippet", snippet);
		payload.addProperty("link", link);
		JsonObject msg = new JsonObject();
		msg.add("NotificationBarContent", payload);
		return msg;
	}

	/** Waits until the server has handed the client n pushes, and the client has dispatched them. */
	private void awaitDelivered(int n) throws InterruptedException {
		// Polls up to 200 times with 50 ms sleeps, about 10 s; the exact count is then asserted,
		// so an extra delivery also fails, and ten more rounds let the client's handlers post
		// their results.
		for (int i = 0; i < 200 && server.deliveredPushes(uid()).size() < n; i++) {
			idle();
			Thread.sleep(50);
		}
		assertEquals(n, server.deliveredPushes(uid()).size());
		for (int i = 0; i < 10; i++) {
			Thread.sleep(30);
			idle();
		}
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private Notification notification(int id) {
		// Returns the first active notification with that id, or null when none is showing.
		for (android.service.notification.StatusBarNotification n : shadowOf(notifications()).getActiveNotifications()) {
			if (n.getId() == id) return n.getNotification();
		}
		return null;
	}

	private View inflate(Notification n) {
		// Applies the notification's RemoteViews to a new parent so its views can be searched and
		// clicked.
		return n.contentView.apply(app, new FrameLayout(app));
	}

	@Test
	public void queuedPushAppearsAsNotificationWithTitleAndClickIntent() throws Exception {
		startAppAndPushService();
		server.queuePush(uid(), "mnotify", "1", "q", bar(6, "Rain tonight", "Take an umbrella", "http://tansuo.acme.example/s?q=rain&src=push"));
		awaitDelivered(1);
		// The push session the client opened is registered under its verify id.
		assertEquals(uid() + "@YOUR_APP_ID", server.pushSessions().get(0));
		// Within the first 180 s of the service the push is held, and shown at the boot check.
		assertNull(notification(5588));
		// 181 s of looper time crosses the 180 s mark, when the held push is shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
		Notification n = notification(5588);
		assertNotNull(n);
		assertEquals("Rain tonight", n.extras.getString(Notification.EXTRA_TITLE));
		Intent click = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(BrowserActivity.class.getName(), click.getComponent().getClassName());
		assertEquals("http://tansuo.acme.example/s?q=rain&src=push", click.getStringExtra("url"));
		// The click opens the browser on the push's link and tags the start as coming from a push.
		assertEquals("push", click.getStringExtra("src"));
		assertEquals("1", click.getStringExtra("frompush"));
	}

	@Test
	public void serviceStartCountsTheBootOncePerDay() throws Exception {
		startAppAndPushService();
		// Waits up to about 5 s for the service to record today's boot.
		for (int i = 0; i < 100 && PushSettings.getInstance().getLastBootDate().isEmpty(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertEquals(DateUtil.getCurrentDate(), PushSettings.getInstance().getLastBootDate());
		assertEquals(1, server.hits("/gaia_app/autostart.htm").size());
		// A second start command on the same day must not report the boot again.
		service.startCommand(0, 2);
		Thread.sleep(500);
		idle();
		assertEquals(1, server.hits("/gaia_app/autostart.htm").size());
	}

	@Test
	public void sameMessageIdIsShownOnce() throws Exception {
		startAppAndPushService();
		serviceUpForThreeMinutes();
		// A hand-built body with a fixed message id, so the same message can be delivered twice;
		// time is the current time in seconds.
		String body = "{\"id\":\"m-7\",\"ver\":\"1\",\"module\":\"mnotify\",\"type\":\"1\",\"pushid\":\"p-7\",\"query\":\"q\",\"time\":\""
				+ System.currentTimeMillis() / 1000 + "\",\"msg\":" + bar(6, "Once", "only once", "http://tansuo.acme.example/s?q=once") + "}";
		server.queuePushBody(uid(), body);
		awaitDelivered(1);
		assertEquals("Once", notification(5588).extras.getString(Notification.EXTRA_TITLE));
		// Cancelled so that a notification after the second delivery could only come from the
		// repeat.
		notifications().cancel(5588);
		server.queuePushBody(uid(), body);
		awaitDelivered(2);
		assertNull(notification(5588));
		// A new id goes through again.
		server.queuePushBody(uid(), body.replace("m-7", "m-8"));
		awaitDelivered(3);
		assertNotNull(notification(5588));
	}

	@Test
	public void imageTemplateIsShownOnlyWithItsImage() throws Exception {
		startAppAndPushService();
		serviceUpForThreeMinutes();
		// Template 3 without a picUrl is dropped, so no notification appears.
		server.queuePush(uid(), "mnotify", "1", "q", bar(3, "No picture", "dropped", "http://tansuo.acme.example/s?q=a"));
		awaitDelivered(1);
		assertNull(notification(5588));
		JsonObject msg = bar(3, "With picture", "shown", "http://tansuo.acme.example/s?q=b");
		msg.getAsJsonObject("NotificationBarContent").addProperty("picUrl", "http://images.example/push/pic.png");
		server.queuePush(uid(), "mnotify", "1", "q", msg);
		awaitDelivered(2);
		// Volley hands decoded images over in batches, 100 ms apart
		for (int i = 0; i < 100 && notification(5588) == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		View view = inflate(notification(5588));
		assertEquals("With picture", ((TextView) view.findViewById(ViewIds.model3_title)).getText().toString());
	}

	@Test
	public void floatPushIsShownAsTemplateOne() throws Exception {
		startAppAndPushService();
		serviceUpForThreeMinutes();
		JsonObject msg = new JsonObject();
		// The float push carries the same content as the bar payload, but under FloatFrame and in
		// the mfloat module.
		msg.add("FloatFrame", bar(6, "Floating", "as a bar", "http://tansuo.acme.example/s?q=f").get("NotificationBarContent"));
		server.queuePush(uid(), "mfloat", "1", "q", msg);
		awaitDelivered(1);
		View view = inflate(notification(5588));
		assertEquals("Floating", ((TextView) view.findViewById(ViewIds.model1_title)).getText().toString());
		// a float push without content is ignored
		server.queuePush(uid(), "mfloat", "1", "q", new JsonObject());
		// Only the delivery is checked; the push without content must simply be handled without
		// failing.
		awaitDelivered(2);
	}

	@Test
	public void expressPushWithoutDetailsIsShown() throws Exception {
		startAppAndPushService();
		serviceUpForThreeMinutes();
		// Template 7 with empty fields still shows, with a fixed title in place of the missing
		// one.
		server.queuePush(uid(), "mnotify", "1", "q", bar(7, "", "", ""));
		awaitDelivered(1);
		View view = inflate(notification(5588));
		assertEquals("快递最新消息", ((TextView) view.findViewById(ViewIds.model_express_title)).getText().toString());
	}

	@Test
	public void pushSwitchOffInSettingsShowsNone() throws Exception {
		startAppAndPushService();
		serviceUpForThreeMinutes();
		// The search bar's settings button opens the push settings.
		View barView = inflate(notification(999));
		barView.findViewById(ViewIds.setting_logo).performClick();
		Intent settings = shadowOf(app).getNextStartedActivity();
		assertEquals("com.qihoo.gaia.settingMultiMode", settings.getAction());
		// The intent names only an action, so the class is set to let Robolectric build the
		// settings screen from it.
		settings.setClassName(app, SettingMultiModeActivity.class.getName());
		SettingMultiModeActivity screen = Robolectric.buildActivity(SettingMultiModeActivity.class, settings).setup().get();
		// Cleared so that the next started service is the command sent by the switch.
		shadowOf(app).clearStartedServices();
		CheckBox push = (CheckBox) screen.getWindow().getDecorView().findViewWithTag("tag");
		assertTrue(push.isChecked());
		((View) push.getParent()).performClick();
		Intent command = shadowOf(app).getNextStartedService();
		service.withIntent(command).startCommand(0, 2);
		assertFalse(PushSettings.getInstance().isPushEnabled());

		server.queuePush(uid(), "mnotify", "1", "q", bar(6, "Muted", "not shown", "http://tansuo.acme.example/s?q=m"));
		awaitDelivered(1);
		assertNull(notification(5588));
	}

	@Test
	public void searchBarSwitchedOffLeavesTheBarAndTheForeground() throws Exception {
		startAppAndPushService();
		assertNotNull(notification(999));
		// The command switches the quick search bar off through the "switch" extra.
		Intent off = new Intent(app, PushService.class).setAction(Interface_define.Cmd_Action.ACT_CMD_SET_QUICK_SEARCH_BAR.getName())
				.putExtra("switch", Interface_define.BOOL_VALUE.GetAction(false).getName());
		service.withIntent(off).startCommand(0, 2);
		idle();
		assertNull(notification(999));
		// Removing the bar also takes the service out of the foreground and turns the setting off.
		assertTrue(shadowOf(service.get()).isForegroundStopped());
		assertFalse(PushSettings.getInstance().isEnabled());
	}

	@Test
	public void searchBarShowsTheWeatherOfTheLocation() throws Exception {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(39.98);
		fix.setLongitude(116.31);
		fix.setTime(System.currentTimeMillis());
		Bundle place = new Bundle();
		place.putString("province", "北京市");
		place.putString("city", "北京市");
		place.putString("district", "海淀区");
		fix.setExtras(place);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// The simulated fix carries province, city and district in its extras, the place the
		// weather is fetched for.
		shadowOf(lm).simulateLocation(fix);
		startAppAndPushService();

		// No weather yet: the card offers a retry, and tapping it locates and fetches the weather.
		View barView = inflate(notification(999));
		assertEquals(View.VISIBLE, barView.findViewById(ViewIds.weather_content_failed).getVisibility());
		barView.findViewById(ViewIds.weather_content_failed).performClick();
		TextView temp = null;
		// The bar is inflated again on each round because every update posts a new notification;
		// it stops once the success card shows, after at most 200 rounds of 50 ms.
		for (int i = 0; i < 200; i++) {
			idle();
			Thread.sleep(50);
			barView = inflate(notification(999));
			temp = (TextView) barView.findViewById(ViewIds.weather_temp);
			if (barView.findViewById(ViewIds.weather_card_content_succeed).getVisibility() == View.VISIBLE) break;
		}
		assertEquals("23°", temp.getText().toString());
		// the refreshed bar keeps the service in the foreground (told through the main thread)
		for (int i = 0; i < 40 && shadowOf(service.get()).getLastForegroundNotificationId() != 999; i++) {
			Thread.sleep(50);
			idle();
		}
		assertEquals(999, shadowOf(service.get()).getLastForegroundNotificationId());
		assertEquals("多云转晴", ((TextView) barView.findViewById(ViewIds.weather_temp_range)).getText().toString());
		// The stored place is the city followed by the district.
		assertEquals("北京市海淀区", app.getSharedPreferences("WeatherAndNewsACard", 0).getString("loaction_for_weather", ""));
		// The card opens a search for the weather of the place.
		barView.findViewById(ViewIds.weather_card_content_succeed).performClick();
		Intent search = shadowOf(app).getNextStartedActivity();
		// The search URL carries the place followed by the weather word, URL-encoded as UTF-8.
		assertTrue(search.getStringExtra("url"), search.getStringExtra("url").contains("q=" + java.net.URLEncoder.encode("北京市海淀区天气", "utf-8")));
	}

	@Test
	public void readerPushShowsNovelNotificationThatOpensItsUrl() throws Exception {
		startAppAndPushService();
		JsonObject msg = new JsonObject();
		// The reader module takes its content under "content", and the push is posted under id
		// 99999.
		msg.add("content", bar(1, "Chapter 12", "New chapter out", "http://m.search.example/novel/12").getAsJsonObject("NotificationBarContent"));
		server.queuePush(uid(), "reader", "1", "", msg);
		awaitDelivered(1);
		Notification n = notification(99999);
		assertEquals("Chapter 12", n.extras.getString(Notification.EXTRA_TITLE));
		Intent click = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(PluginActionViewActivity.class.getName(), click.getComponent().getClassName());
		assertEquals("http://m.search.example/novel/12", click.getStringExtra(Intent.ACTION_VIEW));
		// The tap hands the url to the url opener, which first starts the plugin process.
		PluginActionViewActivity opener = Robolectric.buildActivity(PluginActionViewActivity.class, click).setup().get();
		// The opener finishes at once and shows a toast while the plugin process starts.
		assertTrue(opener.isFinishing());
		assertEquals("正在启动，请稍候", ShadowToast.getTextOfLatestToast());
	}

	/** Counts the update check results the app posts. */
	public static class UpdateResults {
		/**
		 * A copy-on-write list, because events may be posted from other threads while the test
		 * reads the list.
		 */
		public final java.util.List<Integer> codes = new java.util.concurrent.CopyOnWriteArrayList<>();

		/**
		 * Found by the default EventBus through its onEvent name and parameter type.
		 */
		public void onEvent(ApplicationEvents.ActivityResultEvent e) {
			codes.add(e.resultCode);
		}
	}

	@Test
	public void controlPushMatchingTheRuleChecksForUpdate() throws Exception {
		UpdateResults results = new UpdateResults();
		EventBus.getDefault().register(results);
		try {
			startAppAndPushService();
			// the start command's own daily check
			for (int i = 0; i < 60 && results.codes.isEmpty(); i++) {
				Thread.sleep(50);
				idle();
			}
			int before = results.codes.size();
			// The rule under "a" is a regular expression that "7.2.1" matches, so the control push
			// triggers a check.
			AppContext.setQueryAndCount("7.2.1", 1);
			JsonObject rule = new JsonObject();
			rule.addProperty("a", "7\\.2\\..*");
			server.queuePush(uid(), "control", "1", "", rule);
			awaitDelivered(1);
			// The check runs after a delay, so ten minutes of looper time pass before counting.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
			for (int i = 0; i < 100 && results.codes.size() == before; i++) {
				Thread.sleep(50);
				idle();
			}
			// Exactly one more result, so the push caused a single check.
			assertEquals(before + 1, results.codes.size());
			// the service goes away before the delayed check runs
			server.queuePush(uid(), "control", "1", "", rule);
			awaitDelivered(2);
			// The service is destroyed before the delayed check is due, and then the same ten
			// minutes pass; nothing may fail afterwards.
			service.destroy();
			service = null;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
		} finally {
			EventBus.getDefault().unregister(results);
		}
	}

	@Test
	public void guardRestartsPushServiceAndToastBroadcastShows() throws Exception {
		// Starting the guard requests the push service at once, and after 3 s of looper time the
		// guard stops itself.
		ServiceController<GuardService> guard = Robolectric.buildService(GuardService.class).create().startCommand(0, 1);
		assertEquals(PushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(shadowOf(guard.get()).isStoppedBySelf());

		startAppAndPushService();
		// The app shows the "Toast" extra of this broadcast as a toast.
		app.sendBroadcast(new Intent("com.qihoo.event.toast").putExtra("Toast", "hello"));
		idle();
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
	}
}
