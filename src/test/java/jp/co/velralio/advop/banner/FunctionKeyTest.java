/*
 * Checks the three function keys driven by FUNCTION_KEY_INFO: labels from name, F3's visibility
 * from setting, and enabled states from the enable list and from the monitor service's
 * display-change answer. It also checks the id each press sends in REQUEST_START_FUNCTION_APP, and
 * where the home keys go from default_home_key_setting and default_home_key_position.
 */
package jp.co.velralio.advop.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToneGenerator;

@RunWith(RobolectricTestRunner.class)
public class FunctionKeyTest {
	private static final String START = "com.android.launcher.action.REQUEST_START_FUNCTION_APP";
	private static final String DISABLE = "jp.co.velralio.advop.monitorservice.NOTIFY_DISABLE_DISP_CHANGE";

	/**
	 * Builds a key-info broadcast with fixed names Copy, Scan, Fax and enable flags 0, 1, 0.
	 * setting holds one value per key.
	 */
	private static Intent info(int homeSetting, int homePosition, Integer... setting) {
		return new Intent("com.android.launcher.action.FUNCTION_KEY_INFO")
				.putIntegerArrayListExtra("setting", new ArrayList<Integer>(Arrays.asList(setting)))
				.putStringArrayListExtra("name", new ArrayList<String>(Arrays.asList("Copy", "Scan", "Fax")))
				.putIntegerArrayListExtra("enable", new ArrayList<Integer>(Arrays.asList(0, 1, 0)))
				.putExtra("default_home_key_setting", homeSetting)
				.putExtra("default_home_key_position", homePosition);
	}

	private static String label(Panel panel, int id) {
		// Strips every U+FEFF from the shown label so it can be compared with the plain name.
		return panel.text(id).replace("\uFEFF", "");
	}

	private static List<Integer> ids(Panel panel) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Intent i : panel.sent(START)) {
			// A missing id reads as 99, which no assertion expects.
			ids.add(i.getIntExtra("id", 99));
		}
		return ids;
	}

	@Test
	public void keysShowTheLabelsAndSendTheirIds() {
		// the monitor service answers that the display may not change
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				getResultExtras(true).putBoolean("disable", true);
			}
		}, new IntentFilter("jp.co.velralio.advop.monitorservice.GET_DISABLE_DISP_CHANGE"));
		Panel panel = Panel.boot();
		View f1 = panel.view(R.id.func_key1);
		View f2 = panel.view(R.id.func_key2);
		View f3 = panel.view(R.id.func_key3);

		// Boot received the disable answer, so F1 stays disabled and a press sends nothing.
		panel.send(info(1, -1, 0, 0, 1));
		assertEquals("Copy", label(panel, R.id.func_bt1_textview));
		assertEquals("Scan", label(panel, R.id.func_bt2_textview));
		assertEquals(View.GONE, f3.getVisibility());
		assertFalse(f1.isEnabled());
		panel.press(f1);
		assertTrue(ids(panel).isEmpty());

		// The false notice lifts the lock. F2, whose enable flag is 1, stays disabled.
		panel.send(new Intent(DISABLE).putExtra("disable", false));
		assertTrue(f1.isEnabled());
		assertFalse(f2.isEnabled());
		panel.press(f1);
		// Two quick presses yield one start request with id 0. The test waits 1300 ms before any
		// further press.
		panel.press(f1);
		assertEquals(Arrays.asList(0), ids(panel));
		assertEquals(108, ShadowToneGenerator.getPlayedTones().get(0).type());
		panel.settle(1300);

		// system home on F2, home on F3
		panel.send(info(0, 1, 0, 0, 1));
		// With home setting 0 at position 1, F2 is relabeled Home and shows the system home icon.
		assertEquals("Home", label(panel, R.id.func_bt2_textview));
		assertTrue(Panel.shown(panel.view(R.id.func_bt2_icon_systemhomekey)));
		panel.press(f2);
		panel.settle(1300);
		panel.send(info(2, 2, 0, 0, 1));
		// With setting 2 at position 2, F3 shows the home icon and hides its label. The two home
		// presses send -1, then -2.
		assertTrue(Panel.shown(panel.view(R.id.func_bt3_icon_home)));
		assertEquals(View.INVISIBLE, panel.view(R.id.func_bt3_textview).getVisibility());
		panel.press(f3);
		assertEquals(Arrays.asList(-1, -2), ids(panel));

		panel.send(new Intent(DISABLE).putExtra("disable", true));
		// A new true notice disables the keys again.
		assertFalse(f1.isEnabled());
	}
}
