/*
 * Opens the message list window from the priority message and from the message area, then checks
 * its rows, separators, closing keys and the tones played. Banner pages come from a BannerInfo
 * resource whose string ids Panel.answerStrings answers. App messages come from
 * UPDATE_APP_MESSAGE, and the list's top line comes from the priority message. The number of views
 * in the window manager shows whether the list is open: 6 without it, 7 with it.
 */
package jp.co.velralio.advop.banner;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToneGenerator;

import jp.co.velralio.advop.banner.systemmessage.ReceivedMessage;

@RunWith(RobolectricTestRunner.class)
public class MessageListTest {
	private static final String PRIORITY = "jp.co.velralio.advop.banner.UPDATE_PRIORITY_APP_MESSAGE";

	/**
	 * Builds a priority message from the package "android" with android.R.string.ok as its upper
	 * banner line and the given ids as list lines; with no ids the list extra is an empty list.
	 */
	private static Intent priority(Integer... list) {
		return new Intent(PRIORITY).putExtra("package_name", "android")
				.putIntegerArrayListExtra("stringid_upperbanner", new ArrayList<Integer>(Arrays.asList(android.R.string.ok)))
				.putIntegerArrayListExtra("stringid_messagelist", new ArrayList<Integer>(Arrays.asList(list)));
	}

	/**
	 * Index 6 is the seventh window added, which is the list while it is open, so the key goes
	 * straight to the list.
	 */
	private static void key(Panel panel, int code) {
		panel.windows().get(6).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		panel.idle();
	}

	@Test
	public void listShowsEveryMessageWithASeparatorAfterEachPage() {
		Panel panel = Panel.boot();
		// String ids 100, 101 and 102 answer with these three texts in turn.
		panel.answerStrings("Toner low", "Paper jam", "Door open");

		// a priority message with no list lines: the list has nothing to show and closes at once
		panel.send(priority());
		panel.settle(200);
		panel.press(R.id.primsg_container);
		assertEquals(6, panel.windows().size());

		// With page counts 2 and 1, the first page holds the first two messages and the second
		// page holds the third; the second message has two lines.
		panel.send(Panel.bannerInfo(Arrays.asList(2, 1), Panel.message(Panel.line(Arrays.asList(100))),
				Panel.message(Panel.line(Arrays.asList(101)), Panel.line(Arrays.asList(102))),
				Panel.message(Panel.line(Arrays.asList(102)))));
		panel.send(new Intent(ReceivedMessage.UPDATE_APP_MESSAGE).putExtra("package_name", "copy")
				.putStringArrayListExtra("message", new ArrayList<String>(Arrays.asList("Copy done\nTake the originals"))));
		panel.send(priority(android.R.string.cut));
		panel.settle(500);
		panel.press(R.id.primsg_container);
		assertEquals(7, panel.windows().size());
		assertEquals("Cut", panel.text(R.id.primsg_list_line));
		ViewGroup list = panel.view(R.id.message_text_view);
		List<List<String>> rows = new ArrayList<List<String>>();
		List<Integer> separators = new ArrayList<Integer>();
		// The children alternate row and separator, so stepping by 2 pairs each row with the
		// separator after it.
		for (int i = 0; i < list.getChildCount(); i += 2) {
			rows.add(Panel.texts(list.getChildAt(i)));
			separators.add(list.getChildAt(i + 1).getVisibility());
		}
		assertEquals(Arrays.asList(Arrays.asList("Toner low"), Arrays.asList("Paper jam", "Door open"),
				Arrays.asList("Door open"), Arrays.asList("Copy done", "Take the originals")), rows);
		// Separators show after the second and third rows, which end the two pages, and after the
		// app message; the first row's separator stays GONE because its page goes on.
		assertEquals(Arrays.asList(View.GONE, View.VISIBLE, View.VISIBLE, View.VISIBLE), separators);

		panel.press(R.id.bt_sys_error_close);
		assertEquals(6, panel.windows().size());

		// the message area opens it too; MENU closes it, BACK is refused
		panel.send(new Intent(PRIORITY).putExtra("package_name", "android"));
		panel.settle(300);
		panel.press(R.id.system_message_btn);
		assertEquals(7, panel.windows().size());
		key(panel, KeyEvent.KEYCODE_BACK);
		assertEquals(7, panel.windows().size());
		key(panel, KeyEvent.KEYCODE_MENU);
		assertEquals(6, panel.windows().size());
		List<Integer> tones = new ArrayList<Integer>();
		for (ShadowToneGenerator.Tone tone : ShadowToneGenerator.getPlayedTones()) {
			tones.add(tone.type());
		}
		// One tone per input: the four presses and MENU each give 107, and the refused BACK, the
		// fifth input, gives 108.
		assertEquals(Arrays.asList(107, 107, 107, 107, 108, 107), tones);
	}
}
