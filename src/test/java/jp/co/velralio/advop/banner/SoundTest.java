/*
 * Checks that pressing the login icon and the login button, after the authentication app reports
 * the logout button state, plays tone type 107 once for each press.
 */
package jp.co.velralio.advop.banner;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToneGenerator;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {

	@Test
	public void pressesPlayTheInputTone() {
		Panel panel = Panel.boot();
		panel.send(new Intent("jp.co.velralio.advop.auth.AUTH_BUTTON")
				.putExtra("value", "jp.co.velralio.advop.auth.AUTH_BUTTON_LOGOUT"));

		panel.press(R.id.login_icon_bt);
		panel.press(R.id.ch1_bt_login);
		List<Integer> tones = new ArrayList<Integer>();
		for (ShadowToneGenerator.Tone tone : ShadowToneGenerator.getPlayedTones()) {
			tones.add(tone.type());
		}
		assertEquals(Arrays.asList(107, 107), tones);
	}
}
