/*
 * Checks the message area's fax text and the timing of its switcher, whose show and hide times
 * come from shared preferences at boot and later from NOTIFY_SYSMESSAGE_TIME broadcasts. The
 * in-animation start offset equals the hide time less a 300 ms fade, so each offset shows which
 * hide time is in use.
 */
package jp.co.velralio.advop.banner;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ViewSwitcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageAreaTest {
	private static final String TIME = "jp.co.velralio.advop.settings2.NOTIFY_SYSMESSAGE_TIME";

	private static Intent fax(int ledNo, int ctlType) {
		return new Intent("jp.co.velralio.advop.legacy.fax.STATE_CHANGED").putExtra("led_no", ledNo)
				.putExtra("ctl_type", ctlType);
	}

	@Test
	public void faxProcessingAndTheShowAndHideTimes() {
		// times kept from an earlier run
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("banner", Context.MODE_PRIVATE);
		// Written before boot, so these times are already stored when the app starts.
		prefs.edit().putInt("show", 1800).putInt("hide", 1000).commit();
		Panel panel = Panel.boot();
		ViewSwitcher area = panel.view(R.id.message_viewswitcher);

		panel.send(fax(29, 1));
		// settle waits in real time, so the app's timer threads can post the text change.
		panel.settle(300);
		assertEquals("Processing", Panel.shownText(panel.view(R.id.ch1_text_printtime)));
		// hide 1000 ms less the 300 ms fade
		assertEquals(700, area.getInAnimation().getStartOffset());
		panel.send(fax(30, 0));
		panel.send(fax(29, 0));
		// Once both fax states are cleared, a 2900 ms wait lets the text move on to empty.
		panel.settle(2900);
		assertEquals("", Panel.shownText(panel.view(R.id.ch1_text_printtime)));

		// times out of range are kept as given and clamped for use
		panel.send(new Intent(TIME).putExtra("show", 100).putExtra("hide", 99999));
		panel.settle(300);
		assertEquals(100, prefs.getInt("show", 0));
		assertEquals(99999, prefs.getInt("hide", 0));
		// By the same rule, 2700 means the given 99999 is used as 3000 ms, even though 100 and
		// 99999 stay stored.
		assertEquals(2700, area.getInAnimation().getStartOffset());
		panel.send(new Intent(TIME).putExtra("show", 9000).putExtra("hide", 10));
		panel.settle(300);
		// And 500 means the hide time of 10 is raised to 800 ms.
		assertEquals(500, area.getInAnimation().getStartOffset());

		panel.send("com.android.launcher.action.TOP_MFPICON_REGISTED");
		// Registering the top icon makes the banner ask the settings app for the times exactly
		// once.
		assertEquals(1, panel.sent("jp.co.velralio.advop.settings2.REQUEST_SYSMESSAGE_TIME").size());
	}
}
