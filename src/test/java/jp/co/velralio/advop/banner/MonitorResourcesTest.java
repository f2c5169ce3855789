/*
 * Feeds monitor-service resources through DID_CHANGE_RESOURCE broadcasts and checks the HDD lock
 * icon, the HDD capacity icon and the print-time line. The same resource objects are reused and
 * changed between sends. The capacity icon depends on two resources together: OverwriteStat picks
 * its drawable and animation, and Sysparam decides whether it may show at all.
 */
package jp.co.velralio.advop.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import java.io.Serializable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.velralio.advop.cats.resources.OverwriteStat;
import jp.co.velralio.advop.cats.resources.PrintAplInfo;
import jp.co.velralio.advop.cats.resources.SecurityEnhanceMode;
import jp.co.velralio.advop.cats.resources.Sysparam;

@RunWith(RobolectricTestRunner.class)
public class MonitorResourcesTest {

	/**
	 * The action carries the resource name as a suffix, and the extras carry the name again beside
	 * the object.
	 */
	private static Intent resource(String name, Serializable object) {
		return new Intent("jp.co.velralio.advop.monitorservice.DID_CHANGE_RESOURCE." + name)
				.putExtra("RESOURCE_NAME", name).putExtra("RESOURCE_OBJECT", object);
	}

	@Test
	public void resourcesSetTheHddIconsAndThePrintTime() {
		Panel panel = Panel.boot();
		View lock = panel.view(R.id.ch1_icon_hdd_lock);
		ImageView capa = panel.view(R.id.ch1_icon_hdd_capa);

		SecurityEnhanceMode security = new SecurityEnhanceMode();
		security.setDoc_permission(1);
		panel.send(resource("SecurityEnhanceMode", security));
		assertTrue(Panel.shown(lock));
		security.setDoc_permission(0);
		panel.send(resource("SecurityEnhanceMode", security));
		// doc_permission 1 shows the lock icon and 0 hides it again.
		assertFalse(Panel.shown(lock));

		// the capacity icon shows only once zoffySetup is set
		OverwriteStat overwrite = new OverwriteStat();
		overwrite.setOverwrite_stat(1);
		panel.send(resource("OverwriteStat", overwrite));
		// Without Sysparam the capacity icon stays GONE, even though an overwrite state has been
		// sent.
		assertEquals(View.GONE, capa.getVisibility());
		Sysparam sysparam = new Sysparam();
		sysparam.setZoffySetup(1);
		panel.send(resource("Sysparam", sysparam));
		assertTrue(Panel.shown(capa));
		assertEquals(R.drawable.sys_icon_hddcapa_empty, shadowOf(capa.getDrawable()).getCreatedFromResId());
		overwrite.setOverwrite_stat(2);
		panel.send(resource("OverwriteStat", overwrite));
		// Overwrite state 2 switches to the full drawable and starts an animation that repeats
		// without end.
		assertEquals(R.drawable.sys_icon_hddcapa_full, shadowOf(capa.getDrawable()).getCreatedFromResId());
		assertEquals(Animation.INFINITE, capa.getAnimation().getRepeatCount());
		overwrite.setOverwrite_stat(0);
		panel.send(resource("OverwriteStat", overwrite));
		assertEquals(R.drawable.sys_icon_hddcapa_empty, shadowOf(capa.getDrawable()).getCreatedFromResId());
		// Back at 0 the empty drawable returns, and the animation's repeat count drops to 0, so it
		// runs through once and stops.
		assertEquals(0, capa.getAnimation().getRepeatCount());

		PrintAplInfo print = new PrintAplInfo();
		print.setJobid(0x0105);
		print.setFinish_time(90);
		panel.send(resource("PrintAplInfo", print));
		// The print time is shown through a switcher, so real time must pass before the new text
		// is current.
		panel.settle(300);
		assertTrue(Panel.shown(panel.view(R.id.ch1_icon_printtime)));
		// For finish_time 90 the test expects the text "printing :2 min", with the print-time icon
		// shown beside it.
		assertEquals("printing :2 min", Panel.shownText(panel.view(R.id.ch1_text_printtime)));
	}
}
