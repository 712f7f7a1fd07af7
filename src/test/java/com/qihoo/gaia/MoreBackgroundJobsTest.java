/*
 * A single Robolectric test starts the app from the splash screen, takes the PushService start
 * request it makes, and runs that service against the stub server. Twelve pushes are queued for
 * the device's verify id, and the server is polled until the first arrival report to
 * /gaia_app/push.htm comes in. The test then checks that report's parameters against the push it
 * names. The default time zone is moved so the local time is noon and is put back in the finally
 * block.
 */
package com.qihoo.gaia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.qihoo.gaia.activity.SplashActivity;
import com.qihoo.haosou.msearchpublic.util.DeviceUtils;
import com.qihoo.haosou.service.PushService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import stubs.server.StubServer;

/** Background jobs: the push-arrival report. */
@RunWith(RobolectricTestRunner.class)
public class MoreBackgroundJobsTest {

    /**
     * Each push that arrives in the service hours is reported after its own random delay of up to
     * a minute, on a java.util.Timer (real time, which Robolectric's scheduler does not drive). Several
     * pushes arrive, so the first report is due after a few seconds; the wait is bounded at 65 s.
     */
    @Test
    public void pushArrivalIsReportedAfterItsDelay() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Arrivals are reported from 08:00 to 21:50 local time: run in the zone where it is now noon.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - ZonedDateTime.now(ZoneOffset.UTC).getHour())));
        StubServer server = StubServer.start(80, 8090);
        ServiceController<PushService> service = null;
        try {
            Application app = RuntimeEnvironment.getApplication();
            Robolectric.buildActivity(SplashActivity.class).setup();
            // Four seconds of looper time let the splash screen start the push service.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            Intent start = shadowOf(app).getNextStartedService();
            assertEquals(PushService.class.getName(), start.getComponent().getClassName());
            service = Robolectric.buildService(PushService.class, start).create().startCommand(0, 1);
            String uid = DeviceUtils.getVerifyId(app);
            List<Long> ids = new ArrayList<>();
            for (int i = 0; i < 12; i++) {
                ids.add(server.queuePush(uid, "news", "1", "q" + i, new JsonObject()));
            }
            List<StubServer.Hit> hits = server.hits("/gaia_app/push.htm");
            // At most 1300 rounds of 50 ms real sleep, the 65 s bound; each round also runs due
            // main-looper tasks.
            for (int i = 0; i < 1300 && hits.isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
                hits = server.hits("/gaia_app/push.htm");
            }
            assertFalse("no arrival report within 65 s", hits.isEmpty());
            StubServer.Hit hit = hits.get(0);
            assertEquals("arrived", hit.query.get("state"));
            assertEquals("news", hit.query.get("module"));
            assertEquals(uid, hit.query.get("userid"));
            // the push's own query and id, read when the timer fired
            int n = Integer.parseInt(hit.query.get("q").substring(1));
            assertEquals("p-" + ids.get(n), hit.query.get("pushid"));
        } finally {
            if (service != null) service.destroy();
            server.stop();
            TimeZone.setDefault(zone);
        }
    }
}
