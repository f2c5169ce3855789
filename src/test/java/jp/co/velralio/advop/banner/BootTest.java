/*
 * Checks two things after boot: six windows are added with the banner and both lower keys shown,
 * and an elapsed-realtime alarm repeats every 30000 ms. Firing that alarm starts BannerService
 * with the RUN_SERVICE_BANNER action.
 */
package jp.co.velralio.advop.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import jp.co.velralio.advop.banner.application.BannerService;

@RunWith(RobolectricTestRunner.class)
public class BootTest {

	@Test
	public void bootAddsTheWindowsAndTheAlarmReachesTheService() {
		Panel panel = Panel.boot();

		assertEquals(6, panel.windows().size());
		assertTrue(Panel.shown(panel.view(R.id.ch1_back_banner)));
		assertTrue(Panel.shown(panel.view(R.id.stop_button)));
		assertTrue(Panel.shown(panel.view(R.id.stateinfo_button)));

		AlarmManager am = (AlarmManager) panel.app.getSystemService(Context.ALARM_SERVICE);
		// peek leaves the alarm scheduled, so fireAlarm below can still deliver it.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
		assertEquals(30000, alarm.getIntervalMs());

		shadowOf(am).fireAlarm(alarm);
		// Idling lets whatever the fired alarm posted to the main looper run before the started
		// service is read.
		panel.idle();
		Intent started = shadowOf(panel.app).getNextStartedService();
		assertEquals("jp.co.velralio.cheetah.action.RUN_SERVICE_BANNER", started.getAction());
		assertEquals(BannerService.class.getName(), started.getComponent().getClassName());
	}
}
