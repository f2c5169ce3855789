/*
 * Checks that PriorityMessageManager still notifies a listener that was removed and then added
 * again, after the last listener had left. The manager is used directly, without booting the
 * service, once it has an upper banner view and timer times.
 */
package jp.co.velralio.advop.banner;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.LayoutInflater;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.velralio.advop.banner.systemmessage.PriorityMessageManager;

@RunWith(RobolectricTestRunner.class)
public class PriorityMessageManagerTest {
	@Test
	public void aListenerAddedAgainAfterTheLastLeftIsToldOfMessages() {
		Panel panel = new Panel();
		PriorityMessageManager manager = PriorityMessageManager.getInstance(panel.app);
		manager.setUpperBannerMessageView(
				LayoutInflater.from(panel.app).inflate(R.layout.upper_banner, null).findViewById(R.id.primsg_container));
		manager.updateSystemMessageTimerInterval(1800, 800);
		final List<Boolean> told = new ArrayList<Boolean>();
		// told records every value the listener receives, so the list shows both how often it was
		// called and with what.
		PriorityMessageManager.IPriorityMessageListener listener = told::add;
		manager.addListener(listener, panel.app);
		manager.removeListener(listener, panel.app);
		manager.addListener(listener, panel.app);

		panel.send(new Intent("jp.co.velralio.advop.banner.UPDATE_PRIORITY_APP_MESSAGE").putExtra("package_name", "android")
				.putIntegerArrayListExtra("stringid_upperbanner", new ArrayList<Integer>(Arrays.asList(android.R.string.ok))));
		// Exactly one call, with true, is expected for the single message.
		assertEquals(Arrays.asList(true), told);
	}
}
