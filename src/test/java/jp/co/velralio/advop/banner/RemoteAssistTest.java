/*
 * Checks when a long touch boots remote assist. The availability broadcast sets a 3000 ms hold
 * time and a boot method: method 0 uses the banner and method 1 the eco button. Each panel.sent
 * call clears the recorded broadcasts, so every count covers only the steps since the last check.
 */
package jp.co.velralio.advop.banner;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteAssistTest {
	private static final String BOOT = "jp.co.velralio.advop.camelsl.ACTION_BOOT_REMOTE_ASSISTANT";
	private static final String ECO = "jp.co.velralio.advop.banner.TOUCH_ENERGY_SAVE_BUTTON";

	private static Intent availability(boolean available, int method) {
		return new Intent("jp.co.velralio.advop.camelsl.ACTION_REMOTE_ASSISTANT_AVAILABILITY")
				.putExtra("AVAILABILITY", available).putExtra("TIME_TO_BOOT_REMOTE_ASSIST", 3000L)
				.putExtra("BOOT_METHOD", method);
	}

	@Test
	public void longPressBootsRemoteAssistAndShortPressOrDragCancels() {
		Panel panel = Panel.boot();
		View banner = panel.view(R.id.ch1_back_banner);
		View eco = panel.view(R.id.ch1_bt_echo);

		panel.send(availability(true, 0));
		panel.hold(banner, 3100);
		assertEquals(1, panel.sent(BOOT).size());
		// This 2000 ms hold ends before 3000 ms, and the extra 2000 ms wait shows that the release
		// cancelled the pending boot.
		panel.hold(banner, 2000);
		panel.idleFor(2000);
		panel.touch(banner, MotionEvent.ACTION_DOWN);
		// Moving far from the touch point before the time is up also cancels the boot, even though
		// the finger stays down for 4000 ms.
		panel.touch(banner, MotionEvent.ACTION_MOVE, 400, 300);
		panel.idleFor(4000);
		panel.touch(banner, MotionEvent.ACTION_UP, 400, 300);
		assertEquals(0, panel.sent(BOOT).size());

		panel.send(availability(true, 1));
		panel.hold(eco, 3100);
		assertEquals(1, panel.sent(BOOT).size());
		panel.hold(eco, 500);
		panel.idleFor(3000);
		assertEquals(0, panel.sent(BOOT).size());
		// A short press on the eco button still sends its own broadcast.
		panel.press(eco);
		assertEquals(1, panel.sent(ECO).size());

		panel.send(availability(false, 0));
		panel.hold(banner, 3100);
		assertEquals(0, panel.sent(BOOT).size());
	}
}
