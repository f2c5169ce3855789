/*
 * Sends UPDATE_PRIORITY_APP_MESSAGE broadcasts and checks that the priority container replaces the
 * message area and cycles its upper banner lines. It also checks that a press opens a list with
 * its own lines, icon and button, and that the message area returns when the message is cleared.
 * Finally it checks that a package without the strings, and an app without the panel permission,
 * leave the container hidden.
 */
package jp.co.velralio.advop.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PriorityMessageTest {
	private static final String PRIORITY = "jp.co.velralio.advop.banner.UPDATE_PRIORITY_APP_MESSAGE";

	@Test
	public void priorityMessageReplacesTheMessageAreaAndItsListButtonSends() throws Exception {
		Panel panel = Panel.boot();
		// Show 1800 ms and hide 800 ms set how long each upper banner line stays up.
		panel.send(new Intent("jp.co.velralio.advop.settings2.NOTIFY_SYSMESSAGE_TIME").putExtra("show", 1800)
				.putExtra("hide", 800));
		View container = panel.view(R.id.primsg_container);

		// Two banner lines, two list lines, a labelled button with an intent to send, and an icon
		// each for the banner and the list.
		panel.send(new Intent(PRIORITY).putExtra("package_name", "android")
				.putIntegerArrayListExtra("stringid_upperbanner",
						new ArrayList<Integer>(Arrays.asList(android.R.string.ok, android.R.string.cancel)))
				.putIntegerArrayListExtra("stringid_messagelist",
						new ArrayList<Integer>(Arrays.asList(android.R.string.cut, android.R.string.paste)))
				.putExtra("intent_messagelist_key", new Intent("jp.example.OPEN_DETAIL"))
				.putExtra("stringid_messagelist_key", android.R.string.copy)
				.putExtra("drawableid_upperbanner", android.R.drawable.ic_dialog_info)
				.putExtra("drawableid_messagelist", android.R.drawable.ic_dialog_alert));
		panel.settle(300);
		assertTrue(Panel.shown(container));
		assertFalse(Panel.shown(panel.view(R.id.message_viewswitcher)));
		assertTrue(Panel.shown(panel.view(R.id.primsg_icon)));
		assertEquals("OK", Panel.shownText(panel.view(R.id.primsg_line1)));
		// 2900 ms have now passed since the message came, more than one show and hide of 1800 +
		// 800 ms, so the second line is up.
		panel.settle(2600);
		assertEquals("Cancel", Panel.shownText(panel.view(R.id.primsg_line1)));

		panel.press(container);
		assertTrue(Panel.shown(panel.view(R.id.primsg_list_icon)));
		assertEquals("Cut", panel.text(R.id.primsg_list_line1));
		assertEquals("Paste", panel.text(R.id.primsg_list_line2));
		Button button = panel.view(R.id.primsg_list_btn);
		assertEquals("Copy", button.getText().toString());
		panel.press(button);
		// Pressing the list button broadcasts the intent given in intent_messagelist_key.
		assertEquals(1, panel.sent("jp.example.OPEN_DETAIL").size());

		// A message with no lines clears the priority message and brings the message area back.
		panel.send(new Intent(PRIORITY).putExtra("package_name", "android"));
		assertEquals(View.GONE, container.getVisibility());
		assertTrue(Panel.shown(panel.view(R.id.message_viewswitcher)));

		// a package that has no such string shows none of another package's
		ArrayList<Integer> ok = new ArrayList<Integer>(Arrays.asList(android.R.string.ok));
		panel.send(new Intent(PRIORITY).putExtra("package_name", "jp.example.absent").putIntegerArrayListExtra("stringid_upperbanner", ok));
		assertEquals(View.GONE, container.getVisibility());
		// another maker's app is not heard
		panel.otherApp().sendBroadcast(new Intent(PRIORITY).putExtra("package_name", "android").putIntegerArrayListExtra("stringid_upperbanner", ok));
		panel.idle();
		assertEquals(View.GONE, container.getVisibility());
	}
}
