package com.qihoo.gaia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.qihoo.gaia.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start(80, 8090);
		try {
			Activity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
			for (int i = 0; i < 50; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(20);
			}
			Intent next = shadowOf(a).getNextStartedActivity();
			System.out.println("NEXT " + next);
		} finally {
			server.stop();
		}
	}
}
