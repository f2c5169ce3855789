/*
 * Drives the banner's debug broadcasts. It toggles the debug area and presses its buttons, fakes
 * print-time and network-processing texts in the message area, and toggles the HDD capacity,
 * zoffySetup and HDD lock icons. Icon visibility and drawables are checked after each step.
 */
package jp.co.velralio.advop.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DebugTest {
	private static final String DEBUG = "jp.co.velralio.advop.banner.debug.";

	@Test
	public void debugIntentsAndTheDebugAreaButtons() {
		Panel panel = Panel.boot();

		panel.send(DEBUG + "TOGGLE_DEBUGKEY");
		assertTrue(Panel.shown(panel.view(R.id.debug_area)));
		Button text = panel.view(R.id.debug_toggle_text);
		panel.press(text);
		// One press moves the text toggle button to the txt22 label.
		assertEquals("txt22", text.getText().toString());
		panel.press(R.id.debug_toggle_locale);
		panel.send(DEBUG + "TOGGLE_DEBUGKEY");
		assertFalse(Panel.shown(panel.view(R.id.debug_area)));

		panel.send(DEBUG + "TOGGLE_PRINT_TIME");
		// settle(300) lets the message area's delayed update run before its text is read.
		panel.settle(300);
		assertEquals("printing :30 min", Panel.shownText(panel.view(R.id.ch1_text_printtime)));
		panel.send(DEBUG + "NETWORK_PROCESSING");
		// new show and hide times restart the message area at once
		panel.send(new Intent("jp.co.velralio.advop.settings2.NOTIFY_SYSMESSAGE_TIME"));
		panel.settle(300);
		assertEquals("Processing", Panel.shownText(panel.view(R.id.ch1_text_printtime)));

		// the capacity icon keeps its debug value when zoffySetup is toggled on
		ImageView capa = panel.view(R.id.ch1_icon_hdd_capa);
		panel.send(DEBUG + "TOGGLE_HDD_CAPA");
		// The capacity toggle hides the icon first. The zoffy toggle then shows it again with the
		// full drawable, checked by its source resource id.
		assertFalse(Panel.shown(capa));
		panel.send(DEBUG + "TOGGLE_ZOFFY");
		assertTrue(Panel.shown(capa));
		assertEquals(R.drawable.sys_icon_hddcapa_full, shadowOf(capa.getDrawable()).getCreatedFromResId());
		panel.send(DEBUG + "TOGGLE_HDD_LOCK");
		assertTrue(Panel.shown(panel.view(R.id.ch1_icon_hdd_lock)));
	}
}
