/*
 * Checks that ACTION_HOME hide and display requests follow the app that ActivityManager reports on
 * top. With the gallery package on top, hide acts at once. With the launcher on top, the banner
 * stays while the top is polled every 500 ms. It is hidden only if the gallery is the next app
 * seen.
 */
package jp.co.velralio.advop.banner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Makes the shadow ActivityManager report a single task whose top activity is pkg.Main in
	 * package pkg.
	 */
	private static void top(Panel panel, String pkg) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(pkg, pkg + ".Main");
		ActivityManager am = (ActivityManager) panel.app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Collections.singletonList(task));
	}

	private static Intent home(String state) {
		return new Intent("com.android.launcher").putExtra("ACTION_HOME", state);
	}

	@Test
	public void bannerHidesWhileTheGalleryIsInFront() {
		Panel panel = Panel.boot();
		View banner = panel.view(R.id.ch1_back_banner);

		top(panel, "com.cooliris.media");
		panel.send(home("ACTION_HOME_HIDE"));
		assertFalse(Panel.shown(banner));
		panel.send(home("ACTION_HOME_DISPLAY"));
		assertTrue(Panel.shown(banner));

		// the launcher in front: polled every 500 ms until another app comes
		top(panel, "com.android.launcher");
		panel.send(home("ACTION_HOME_HIDE"));
		// A full second with the launcher still on top leaves the banner shown.
		panel.idleFor(1000);
		assertTrue(Panel.shown(banner));
		top(panel, "com.cooliris.media");
		panel.idleFor(500);
		assertFalse(Panel.shown(banner));
		panel.send(home("ACTION_HOME_DISPLAY"));

		top(panel, "com.android.launcher");
		panel.send(home("ACTION_HOME_HIDE"));
		top(panel, "com.example.copy");
		panel.idleFor(500);
		top(panel, "com.cooliris.media");
		panel.idleFor(1000);
		// Another app came up first, so the gallery appearing later no longer hides the banner.
		assertTrue(Panel.shown(banner));
	}
}
