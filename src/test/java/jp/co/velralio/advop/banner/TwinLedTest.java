/*
 * Checks that the status button's background follows the status LED of the twin-LED broadcasts.
 * Each step compares the resource id the background drawable was created from.
 */
package jp.co.velralio.advop.banner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TwinLedTest {

	private static Intent led(int number, int flag) {
		return new Intent("jp.co.velralio.advop.monitorservice.TWIN_LED_STATE")
				.putExtra("LED_NO", number).putExtra("CTRL_FLAG", flag);
	}

	@Test
	public void statusLedRedTurnsTheStatusButtonRed() {
		Panel panel = Panel.boot();
		View status = panel.view(R.id.stateinfo_button);

		panel.send(led(0, 1));
		assertEquals(R.drawable.selector_stateinfo_red_button, shadowOf(status.getBackground()).getCreatedFromResId());
		// A change on LED 1 leaves the button red, so only LED 0 drives it here.
		panel.send(led(1, 0));
		assertEquals(R.drawable.selector_stateinfo_red_button, shadowOf(status.getBackground()).getCreatedFromResId());
		// Clearing the flag on LED 0 brings back the normal background.
		panel.send(led(0, 0));
		assertEquals(R.drawable.selector_stateinfo_button, shadowOf(status.getBackground()).getCreatedFromResId());
	}
}
