/*
 * Checks that ReleaseStoppedStateReceiver is registered for broadcasts and that an explicit
 * broadcast to it starts no service and sends nothing back.
 */
package jp.co.velralio.advop.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import jp.co.velralio.advop.banner.receiver.ReleaseStoppedStateReceiver;

@RunWith(RobolectricTestRunner.class)
public class ReleaseStoppedStateReceiverTest {

	@Test
	public void takesAnExplicitBroadcastAndDoesNothingElse() {
		Panel panel = new Panel();
		Intent intent = new Intent().setClassName(panel.app, ReleaseStoppedStateReceiver.class.getName());

		boolean registered = false;
		for (ShadowApplication.Wrapper wrapper : shadowOf(panel.app).getRegisteredReceivers()) {
			// Any registered wrapper whose receiver is of this class sets the flag.
			registered |= wrapper.getBroadcastReceiver() instanceof ReleaseStoppedStateReceiver;
		}
		assertTrue(registered);
		panel.app.sendBroadcast(intent);
		panel.idle();
		assertNull(shadowOf(panel.app).getNextStartedService());
		// The one broadcast recorded is the test's own, so the receiver sent none.
		assertEquals(1, shadowOf(panel.app).getBroadcastIntents().size());
	}
}
