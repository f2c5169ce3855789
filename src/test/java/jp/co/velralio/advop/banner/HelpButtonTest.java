/*
 * Checks SHOW_HELP_BUTTON. visible shows and enables the button, and a press sends
 * PRESSED_HELP_BUTTON. gray_down shows it disabled, so presses send nothing. invisible makes it
 * gone.
 */
package jp.co.velralio.advop.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpButtonTest {

	private static Intent help(String pkg, String state) {
		return new Intent("jp.co.velralio.advop.banner.SHOW_HELP_BUTTON").putExtra("package_name", pkg)
				.putExtra("state", state);
	}

	@Test
	public void helpButtonStatesAndPress() {
		Panel panel = Panel.boot();
		View help = panel.view(R.id.help_button);

		panel.send(help("copy", "visible"));
		assertTrue(Panel.shown(help));
		assertTrue(help.isEnabled());
		panel.press(help);
		assertEquals(1, panel.sent("jp.co.velralio.advop.banner.PRESSED_HELP_BUTTON").size());

		panel.send(help("copy", "gray_down"));
		assertTrue(Panel.shown(help));
		assertFalse(help.isEnabled());
		panel.press(help);
		assertTrue(panel.sent("jp.co.velralio.advop.banner.PRESSED_HELP_BUTTON").isEmpty());

		panel.send(help("copy", "invisible"));
		assertEquals(View.GONE, help.getVisibility());
		// Without package_name the button stays gone even though visible is asked.
		panel.send(help(null, "visible"));
		assertEquals(View.GONE, help.getVisibility());
	}
}
