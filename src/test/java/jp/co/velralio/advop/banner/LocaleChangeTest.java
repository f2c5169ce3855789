/*
 * Checks that ACTION_LOCALE_CHANGED reloads several texts from resources, overwriting the dummy
 * text set first: the login button, the stop key and the TalkBack cancel label. It also reloads
 * the stop key's content description.
 */
package jp.co.velralio.advop.banner;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocaleChangeTest {

	@Test
	public void localeChangeReloadsTheTexts() {
		Panel panel = Panel.boot();
		// The button is first put in login mode, so after the reload it reads Login.
		panel.send(new Intent("jp.co.velralio.advop.auth.AUTH_BUTTON")
				.putExtra("value", "jp.co.velralio.advop.auth.AUTH_BUTTON_LOGIN"));
		Button login = panel.view(R.id.ch1_bt_login);
		TextView stop = panel.view(R.id.stop_textview);
		TextView cancel = panel.view(R.id.talkback_cancel_bt_text);
		login.setText("old");
		stop.setText("old");
		cancel.setText("old");

		panel.send(Intent.ACTION_LOCALE_CHANGED);
		assertEquals("Login", login.getText().toString());
		assertEquals("Stop", stop.getText().toString());
		assertEquals("Cancel TalkBack", cancel.getText().toString());
		assertEquals("Stop button", panel.view(R.id.stop_button).getContentDescription());
	}
}
