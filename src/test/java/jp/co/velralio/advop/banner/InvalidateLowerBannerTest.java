/*
 * Checks INVALIDATE_LOWER_BANNER. A package can refuse the stop key or all lower keys, and a
 * refused press plays tone 108 and sends no PRESSED broadcast. A refusal ends only when the same
 * package lifts it.
 */
package jp.co.velralio.advop.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToneGenerator;

@RunWith(RobolectricTestRunner.class)
public class InvalidateLowerBannerTest {
	private static final String PRESSED_STOP = "jp.co.velralio.advop.banner.PRESSED_STOP_BUTTON";
	private static final String PRESSED_STATEINFO = "jp.co.velralio.advop.banner.PRESSED_STATEINFO_BUTTON";

	private static Intent invalidate(String pkg, int key, int invalidation) {
		return new Intent("jp.co.velralio.advop.banner.INVALIDATE_LOWER_BANNER").putExtra("package", pkg)
				.putExtra("invalidate_key", key).putExtra("invalidation", invalidation);
	}

	@Test
	public void refusedKeysPlayTheInvalidToneAndSendNothing() {
		Panel panel = Panel.boot();

		panel.send(invalidate("a", 2, 1));
		panel.sent(PRESSED_STOP);
		panel.press(R.id.stop_button);
		assertTrue(panel.sent(PRESSED_STOP).isEmpty());
		assertEquals(108, ShadowToneGenerator.getPlayedTones().get(0).type());
		panel.press(R.id.stateinfo_button);
		// Key 2 refused only the stop key, so state-info still sends, with state 2.
		assertEquals(2, panel.sent(PRESSED_STATEINFO).get(0).getIntExtra("state", -1));

		// all keys, by another package; a request without a package changes nothing
		panel.send(invalidate("b", 0, 1));
		// Package a lifts its stop refusal, but b's refusal of all keys still holds.
		panel.send(invalidate("a", 2, 0));
		panel.send(new Intent(invalidate(null, 0, 0)));
		panel.press(R.id.stop_button);
		panel.press(R.id.stateinfo_button);
		assertTrue(panel.sent(PRESSED_STOP).isEmpty());
		// Three tones: the earlier refused stop press plus both presses here.
		assertEquals(3, ShadowToneGenerator.getPlayedTones().size());

		panel.send(invalidate("b", 0, 0));
		panel.press(R.id.stop_button);
		// Once b lifts its refusal, stop sends again with state 2.
		assertEquals(2, panel.sent(PRESSED_STOP).get(0).getIntExtra("state", -1));
	}
}
