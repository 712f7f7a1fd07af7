/*
 * Drives the app's launch path as a user would and prints each screen. It builds the splash
 * activity and asks AppStartTest which activity the splash started. When that is the guide, it
 * clicks three label cells and the select button, then asks again. Both paths meet at the browser
 * activity, whose feed list is polled until it has titles and whose news rows are printed. The
 * stub server is started before any activity and stopped in the finally block, so its ports are
 * freed even when an assertion fails.
 */
package com.qihoo.gaia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.gaia.activity.BrowserActivity;
import com.qihoo.gaia.activity.GuideActivity;
import com.qihoo.gaia.activity.SplashActivity;
import com.qihoo.gaia.bean.RecommdNewsBean;
import com.qihoo.gaia.bean.TwoLabelBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

/**
 * The start command (`mvn -q test -Dtest=Start`): the app from its launcher under Robolectric,
 * with the local server (stubs/server) on this machine. It prints each screen the user goes
 * through; on the first run that is the interest guide, where it picks the first three labels,
 * and then the home feed with the server's articles.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		new AppStartTest().freshInstall();
		StubServer server = StubServer.start(80, 8090);
		try {
			// setup() takes the activity through create, start and resume, so the splash has
			// already started its next intent by the time nextStarted reads it.
			Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
			System.out.println("== SplashActivity (launcher)");
			Intent next = AppStartTest.nextStarted(splash);
			if (GuideActivity.class.getName().equals(next.getComponent().getClassName())) {
				GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
				GridView grid = guide.findViewById(R.id.label_listview);
				// The grid fills its cells later; clicking before three children exist would fail,
				// because getChildAt returns null past the child count.
				AppStartTest.await(() -> grid.getChildCount() >= 3);
				System.out.println("== GuideActivity: pick at least three labels");
				ListAdapter labels = grid.getAdapter();
				for (int i = 0; i < labels.getCount(); i++) {
					System.out.println("   [ ] " + ((TwoLabelBean) labels.getItem(i)).getName());
				}
				// Only the first three cells are clicked, the minimum the screen asks for. The
				// list printed above comes from the adapter, which can hold more items than the
				// grid has child views.
				for (int i = 0; i < 3; i++) {
					grid.getChildAt(i).performClick();
					System.out.println("   picked " + ((TwoLabelBean) labels.getItem(i)).getName());
				}
				TextView select = guide.findViewById(R.id.select_btn);
				System.out.println("   tap \"" + select.getText() + "\"");
				select.performClick();
				next = AppStartTest.nextStarted(guide);
			}
			BrowserActivity browser = AppStartTest.follow(next, BrowserActivity.class);
			ListView list = AppStartTest.feed(browser);
			AppStartTest.await(() -> !AppStartTest.titles(list).isEmpty());
			System.out.println("== BrowserActivity: home feed");
			ListAdapter rows = list.getAdapter();
			for (int i = 0; i < rows.getCount(); i++) {
				// The feed adapter can hold rows of other types; only RecommdNewsBean rows are
				// printed, as item title and title.
				if (rows.getItem(i) instanceof RecommdNewsBean) {
					RecommdNewsBean news = (RecommdNewsBean) rows.getItem(i);
					System.out.println("   [" + news.getItemtitle() + "] " + news.getTitle());
				}
			}
			// next holds the splash's intent or, after the guide, the guide's, so this checks that
			// either path ends at the browser.
			assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
			assertFalse(AppStartTest.titles(list).isEmpty());
		} finally {
			server.stop();
		}
	}
}
