/*
 * Checks how CertificationStatus learns the certification state. waitCerStatusReady waits for
 * answers to its ASK broadcasts and times out when only another app's context answers, whose
 * values are then ignored. When the app itself answers, a worker thread's wait succeeds and the
 * status becomes an authenticated user. Registered listeners are told of updates, once more when
 * removed and added again.
 */
package jp.co.velralio.advop.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.velralio.advop.banner.util.CertificationStatus;

@RunWith(RobolectricTestRunner.class)
public class CertificationStatusTest {
	private static final String AUTH = "jp.co.velralio.advop.auth.";
	private final Panel panel = new Panel();
	private final CertificationStatus status = CertificationStatus.getInstance();

	/** Answers the ASK broadcast from the app with the sys value, for a user with a ticket. */
	private void answer(Context app, String ask, final int sys) {
		// Fills the result extras of the ordered broadcast, which the sender reads back. The three
		// keys report success, the given sys value and an existing ticket.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				getResultExtras(true).putBoolean("result", true);
				getResultExtras(true).putInt("limit_func_sys", sys);
				getResultExtras(true).putInt("ticket_info_exist", 1);
			}
		}, new IntentFilter(AUTH + ask));
	}

	@Test
	public void answersAndPushesReachTheListeners() throws Exception {
		// A one-element array so the anonymous listener can raise the count; a captured local int
		// could not be changed.
		final int[] told = new int[1];
		CertificationStatus.ICerEventListener listener = new CertificationStatus.ICerEventListener() {
			@Override
			public void notifyUpdateCerInfo() {
				told[0]++;
			}
		};
		status.addListener(listener);
		// only another maker's app answers: the wait times out, and its answers are not taken
		Context other = panel.otherApp();
		answer(other, "CER_STATE_ASK", 0x1EF);
		answer(other, "CER_SETTING_ASK", 0x010);
		// Only the other app's receivers exist, so the 100 ms wait expires and returns false.
		assertFalse(status.waitCerStatusReady(panel.app, 100));
		panel.idle();
		assertTrue(status.isGuest());
		assertFalse(status.hasPermission(CertificationStatus.AUTH_LIMIT_FUNC_SDKJ, 7));
		assertFalse(status.isMachineAdminSettingEnable());

		// the answers come while a worker thread waits
		answer(panel.app, "CER_STATE_ASK", 0x1EF);
		answer(panel.app, "CER_SETTING_ASK", 0x010);
		// The wait blocks, so it runs on a worker thread while the test thread advances the looper
		// with settle in 20 ms steps, which lets the answers be delivered.
		FutureTask<Boolean> wait = new FutureTask<Boolean>(() -> status.waitCerStatusReady(panel.app, 5000));
		new Thread(wait).start();
		while (!wait.isDone()) {
			panel.settle(20);
		}
		assertTrue(wait.get());
		panel.idle();
		assertTrue(told[0] > 0);
		assertTrue(status.isAuthUser());

		panel.pushCertification(0x010, 0, 0x010);
		assertTrue(status.isGuest());
		int before = told[0];
		status.removeListener(listener);
		status.addListener(listener);
		panel.idle();
		// Removing and re-adding the listener yields exactly one more notification once the looper
		// idles.
		assertEquals(before + 1, told[0]);
		status.removeListener(listener);
	}
}
