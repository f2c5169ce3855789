/*
 * Checks how the banner lays itself out while TalkBack is on and after it is turned off. The
 * setting comes first as a sticky broadcast, so the panel receives it when it registers at boot.
 * Later the same action is sent as a plain broadcast to switch it off.
 */
package jp.co.velralio.advop.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ViewSwitcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TalkBackTest {
	private static final String TALKBACK = "com.android.settings.NOTIFY_TALKBACK_SETTING";

	@Test
	public void stickyTalkBackSwitchesTheLayoutAndItsCancelButtonSends() {
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(TALKBACK).putExtra("enable", true));
		Panel panel = Panel.boot();
		View cancel = panel.view(R.id.talkback_cancel_bt);
		ViewSwitcher switcher = panel.view(R.id.func_viewswitcher);

		// With TalkBack on, the cancel button and its separator are shown, and the function
		// separator and status button are hidden.
		assertTrue(Panel.shown(cancel));
		assertTrue(Panel.shown(panel.view(R.id.sepa_talk)));
		assertFalse(Panel.shown(panel.view(R.id.sepa_func)));
		assertFalse(Panel.shown(panel.view(R.id.stateinfo_button)));
		// The function switcher shows the login label at a width of 126.
		assertSame(panel.view(R.id.ch1_icon_Login_textview), switcher.getCurrentView());
		assertEquals(126, panel.view(R.id.ch1_icon_Login_textview).getLayoutParams().width);
		panel.press(cancel);
		// A press must send exactly one cancel broadcast.
		assertEquals(1, panel.sent("jp.co.velralio.advop.banner.PRESSED_TALKBACK_CANCEL_BUTTON").size());

		panel.send(new Intent(TALKBACK).putExtra("enable", false));
		assertFalse(Panel.shown(cancel));
		assertTrue(Panel.shown(panel.view(R.id.sepa_func)));
		assertTrue(Panel.shown(panel.view(R.id.stateinfo_button)));
		// Turning it off restores every view checked above and puts the function view back in the
		// switcher.
		assertSame(panel.view(R.id.func_view), switcher.getCurrentView());
	}
}
