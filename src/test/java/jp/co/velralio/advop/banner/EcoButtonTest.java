/*
 * Checks three things. The eco key sends TOUCH_ENERGY_SAVE_BUTTON. A down-up touch at an empty
 * banner point sends KEY_TOUCH with region 1. Pressing the state-info key sends
 * ACTION_CLOSE_SYSTEM_DIALOGS and FORCE_CLOSE_IME.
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
public class EcoButtonTest {

	@Test
	public void ecoPressBannerTouchAndClosingTheSystemDialogs() {
		Panel panel = Panel.boot();

		panel.press(R.id.ch1_bt_echo);
		assertEquals(1, panel.sent("jp.co.velralio.advop.banner.TOUCH_ENERGY_SAVE_BUTTON").size());

		// a touch on the banner where no key is
		View banner = panel.view(R.id.ch1_back_banner);
		// (500, 20) is a point the test expects to hit no key, so only the banner handles the
		// touch.
		panel.touch(banner, MotionEvent.ACTION_DOWN, 500, 20);
		panel.touch(banner, MotionEvent.ACTION_UP, 500, 20);
		Intent touch = panel.sent("jp.co.velralio.advop.legacy.KEY_TOUCH").get(0);
		assertEquals(1, touch.getIntExtra("region", 0));

		panel.press(R.id.stateinfo_button);
		assertEquals(1, panel.sent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).size());
		panel.press(R.id.stateinfo_button);
		assertEquals(1, panel.sent("android.intent.action.FORCE_CLOSE_IME").size());
	}
}
