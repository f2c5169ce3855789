/*
 * Drives the media button through SHOW_MEDIA_BUTTON broadcasts and checks, after each one, the
 * button's visibility, the drawable its background was built from, the toast count and what a
 * press broadcasts. Each send runs the main looper, so every assertion sees the state after the
 * broadcast has been handled.
 */
package jp.co.velralio.advop.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MediaButtonTest {

	/**
	 * Builds a request from the package "media"; passing null for blink still puts the extra, but
	 * with a null value.
	 */
	private static Intent media(String state, String[] media, String[] blink) {
		return new Intent("jp.co.velralio.advop.banner.SHOW_MEDIA_BUTTON").putExtra("package_name", "media")
				.putExtra("state", state).putExtra("media_list", media).putExtra("blink_media_list", blink);
	}

	@Test
	public void mediaButtonShowsTheMediaBlinksAndSendsItsPress() {
		Panel panel = Panel.boot();
		View button = panel.view(R.id.media_button);

		panel.send(media("mount", new String[] { "sd" }, null));
		assertTrue(Panel.shown(button));
		assertEquals(R.drawable.selector_media_button_sd, shadowOf(button.getBackground()).getCreatedFromResId());
		assertEquals(1, ShadowToast.shownToastCount());
		panel.send(media("other", new String[] { "usb" }, null));
		assertEquals(R.drawable.selector_media_button_usb, shadowOf(button.getBackground()).getCreatedFromResId());
		panel.send(media("remove", new String[] { "usb", "sd" }, null));
		// Both media listed give the combined drawable in either order: usb, sd here and sd, usb
		// below.
		assertEquals(R.drawable.selector_media_button_both, shadowOf(button.getBackground()).getCreatedFromResId());
		// Still 1, so neither the other request nor the remove request adds a toast; only mount
		// has raised one.
		assertEquals(1, ShadowToast.shownToastCount());

		panel.send(media("other", new String[] { "sd", "usb" }, new String[] { "usb" }));
		// With a blink list the background becomes a running animation: frame 0 shows all media
		// (both), frame 1 only the blinking one (usb).
		AnimationDrawable blink = (AnimationDrawable) button.getBackground();
		assertTrue(blink.isRunning());
		assertEquals(R.drawable.selector_media_button_both, shadowOf(blink.getFrame(0)).getCreatedFromResId());
		assertEquals(R.drawable.selector_media_button_usb, shadowOf(blink.getFrame(1)).getCreatedFromResId());

		panel.press(button);
		// sent counts every PRESSED_MEDIA_BUTTON broadcast so far, which here is just this press,
		// and then clears the record.
		assertEquals(1, panel.sent("jp.co.velralio.advop.banner.PRESSED_MEDIA_BUTTON").size());

		panel.send(media("remove", new String[0], null));
		// An empty media list hides the button with INVISIBLE rather than GONE, so the button
		// keeps its place in the layout.
		assertEquals(View.INVISIBLE, button.getVisibility());
		// a request without a package is ignored
		panel.send(media("mount", new String[] { "sd" }, null).putExtra("package_name", (String) null));
		assertEquals(View.INVISIBLE, button.getVisibility());
	}
}
