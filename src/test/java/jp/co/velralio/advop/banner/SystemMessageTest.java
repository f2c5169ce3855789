/*
 * Drives the banner's system-message area through broadcasts and checks what it shows and keeps.
 * Each step sends an intent to a booted Panel, lets time pass with settle, then reads a view or
 * the ReceivedMessage singleton. The rotation, the string-cache refresh, the per-package panel
 * messages and the clearing on login are tested in that order against one shared panel and one
 * shared singleton.
 */
package jp.co.velralio.advop.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.velralio.advop.banner.systemmessage.ReceivedMessage;

@RunWith(RobolectricTestRunner.class)
public class SystemMessageTest {
	private static final String GET_STRING = "jp.co.velralio.advop.legacy.GET_STRING";

	@Test
	public void systemMessagesRotateInTheBanner() throws Exception {
		Panel panel = Panel.boot();
		panel.answerStrings("Toner", "Replace the cartridge", "Paper jam");
		// Each line stays up 1800 ms and is then hidden 800 ms, so one line lasts 2600 ms; that is
		// why each settle(2600) below moves on by exactly one line.
		panel.send(new Intent("jp.co.velralio.advop.settings2.NOTIFY_SYSMESSAGE_TIME").putExtra("show", 1800)
				.putExtra("hide", 800));
		ViewSwitcher area = panel.view(R.id.message_viewswitcher);
		View text = panel.view(R.id.system_message_text);

		// Ids and byte messages alternate within a line: 102, " in tray 1, ", 100, " empty", then
		// the leftover " again" gives "Paper jam in tray 1, Toner empty again".
		panel.send(Panel.bannerInfo(Arrays.asList(1, 1),
				Panel.message(Panel.line(Arrays.asList(100), " low"), Panel.line(Arrays.asList(101))),
				Panel.message(Panel.line(Arrays.asList(102, 100), " in tray 1, ", " empty", " again"))));
		// After 500 ms the switcher has turned to child 1, the message text, and shows the first
		// line.
		panel.settle(500);
		assertEquals(1, area.getDisplayedChild());
		assertEquals("Toner low", Panel.shownText(text));
		panel.settle(2600);
		assertEquals("Replace the cartridge", Panel.shownText(text));
		panel.settle(2600);
		assertEquals("Paper jam in tray 1, Toner empty again", Panel.shownText(text));

		// the string cache is cleared: the next read asks the string service again
		panel.sent(GET_STRING);
		// Three requests are expected, one for each distinct id 100, 101 and 102.
		panel.send("jp.co.velralio.advop.monitorservice.DID_CHANGE_RESOURCE_DETAIL");
		panel.settle(500);
		assertEquals(3, panel.sent(GET_STRING).size());

		// panel messages per package
		panel.send(new Intent(ReceivedMessage.UPDATE_APP_MESSAGE).putExtra("package_name", "copy")
				.putStringArrayListExtra("message", new ArrayList<String>(Arrays.asList("Copy done"))));
		panel.send(new Intent(ReceivedMessage.UPDATE_APP_MESSAGE).putExtra("package_name", "scan")
				.putStringArrayListExtra("message", new ArrayList<String>(Arrays.asList("Scan done"))));
		// A second "copy" intent without a "message" extra removes the "copy" entry, so only
		// "scan" is left.
		panel.send(new Intent(ReceivedMessage.UPDATE_APP_MESSAGE).putExtra("package_name", "copy"));
		// another maker's app is not heard
		panel.otherApp().sendBroadcast(new Intent(ReceivedMessage.UPDATE_APP_MESSAGE).putExtra("package_name", "copy")
				.putStringArrayListExtra("message", new ArrayList<String>(Arrays.asList("Forged"))));
		panel.idle();
		assertEquals(Collections.singleton("scan"), ReceivedMessage.getInstance().getPanelMessages().keySet());

		// Login initialization empties the system messages, so the debug intent's single message
		// is the only one counted after it.
		panel.send("jp.co.velralio.advop.auth.AUTH_LOGIN_INITIALIZE");
		assertTrue(ReceivedMessage.getInstance().getSystemMessages().isEmpty());
		panel.send(new Intent(ReceivedMessage.DEBUG_DID_CHANGE_RESOURCE_BANNER_INFO)
				.putExtra("strIdList1", new int[] { 102 }).putExtra("str1ofMsg1", " by hand"));
		assertEquals(1, ReceivedMessage.getInstance().getSystemMessages().size());
	}
}
