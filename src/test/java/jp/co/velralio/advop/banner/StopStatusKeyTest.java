/*
 * Checks what the stop and status keys broadcast for a press and for a hold, and when the stop
 * key's accent shows in response to PANEL_STATE_RESULT. A press is expected to send state 2, and a
 * hold state 0 then 1, each read from the broadcast's state extra.
 */
package jp.co.velralio.advop.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StopStatusKeyTest {
	private static final String STOP = "jp.co.velralio.advop.banner.PRESSED_STOP_BUTTON";
	private static final String STATEINFO = "jp.co.velralio.advop.banner.PRESSED_STATEINFO_BUTTON";

	/**
	 * Reads the state extra of each broadcast with the action, using -1 where it is missing; going
	 * through sent also clears the record for the next check.
	 */
	private static List<Integer> states(Panel panel, String action) {
		List<Integer> states = new ArrayList<Integer>();
		for (Intent i : panel.sent(action)) {
			states.add(i.getIntExtra("state", -1));
		}
		return states;
	}

	/** Whether the accent shows while the main looper handles the panel state, one task at a time. */
	private static boolean accented(Panel panel, int state) {
		// Compares root views, so it is the windows holding the accent and the stop key that must
		// be visible or hidden.
		View accent = panel.view(R.id.stop_accent_button).getRootView();
		View stop = panel.view(R.id.stop_button).getRootView();
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		panel.app.sendBroadcast(new Intent("jp.co.velralio.advop.monitorservice.PANEL_STATE_RESULT")
				.putExtra("PANEL_STATE", state));
		boolean accented = false;
		// Running one task at a time and checking after each catches an accent that shows and
		// hides within a single burst of tasks, which idle would run past unseen.
		while (!looper.isIdle()) {
			looper.runOneTask();
			accented |= accent.getVisibility() == View.VISIBLE && stop.getVisibility() == View.INVISIBLE;
		}
		panel.idle();
		return accented;
	}

	@Test
	public void clickLongClickAndTouchSendTheKeyStates() {
		Panel panel = Panel.boot();
		View stop = panel.view(R.id.stop_button);
		View status = panel.view(R.id.stateinfo_button);

		panel.press(stop);
		assertEquals(Arrays.asList(2), states(panel, STOP));
		panel.hold(stop, 1000);
		assertEquals(Arrays.asList(0, 1), states(panel, STOP));
		panel.press(status);
		assertEquals(Arrays.asList(2), states(panel, STATEINFO));
		panel.hold(status, 1000);
		assertEquals(Arrays.asList(0, 1), states(panel, STATEINFO));

		// panel on runs the stop key's accent once, until the panel goes off
		assertTrue(accented(panel, 0));
		assertFalse(Panel.shown(panel.view(R.id.stop_accent_button)));
		assertTrue(Panel.shown(stop));
		// A second state 0 in a row does not run the accent again, and neither does state 2; after
		// state 2 the next 0 runs it again.
		assertFalse(accented(panel, 0));
		assertFalse(accented(panel, 2));
		assertTrue(accented(panel, 0));
	}
}
