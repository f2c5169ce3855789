/*
 * Walks the login button through AUTH_BUTTON values, login and logout results, and certification
 * pushes. It checks the button's visibility and Login or Logout text, and the DISPLAY_LOGIN and
 * REQUEST_LOGOUT broadcasts its presses send. It also checks the login icon, which swaps the
 * function-key switcher to the user name and back after a delay.
 */
package jp.co.velralio.advop.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ViewSwitcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private static final String AUTH = "jp.co.velralio.advop.auth.";

	private static Intent button(String value) {
		return new Intent(AUTH + "AUTH_BUTTON").putExtra("value", AUTH + value);
	}

	@Test
	public void loginButtonUserNameAndTheSwapBackToTheFunctionKeys() {
		Panel panel = Panel.boot();
		Button login = panel.view(R.id.ch1_bt_login);
		View icon = panel.view(R.id.login_icon_bt);
		ViewSwitcher switcher = panel.view(R.id.func_viewswitcher);

		// user authentication set: with the button off it only turns invisible
		panel.pushCertification(0x10, 0, 0x10);
		assertEquals(View.INVISIBLE, login.getVisibility());

		panel.send(button("AUTH_BUTTON_LOGIN"));
		assertTrue(Panel.shown(login));
		assertEquals("Login", login.getText().toString());
		panel.press(login);
		// The action name includes a trailing space and must match it exactly.
		assertEquals(1, panel.sent("jp.co.velralio.advop.banner.DISPLAY_LOGIN ").size());

		panel.send(new Intent(AUTH + "AUTH_LOGIN_RESULT").putExtra("result", AUTH + "AUTH_LOGIN_SUCCESS")
				.putExtra("user", "alice"));
		panel.send(button("AUTH_BUTTON_LOGOUT"));
		assertEquals("Logout", login.getText().toString());
		// After a successful login for alice, the logout mode also shows the login icon.
		assertTrue(Panel.shown(icon));
		panel.press(login);
		assertEquals(1, panel.sent("jp.co.velralio.advop.banner.REQUEST_LOGOUT ").size());

		// the login icon shows the user name for 5 s
		assertSame(panel.view(R.id.func_view), switcher.getCurrentView());
		panel.press(icon);
		assertSame(panel.view(R.id.ch1_icon_Login_textview), switcher.getCurrentView());
		assertEquals("alice", panel.text(R.id.ch1_icon_Login_textview));
		// At 4000 ms the name still shows. After 1500 ms more (5500 in all) the switcher is back,
		// so the delay lies between 4 and 5.5 s.
		panel.settle(4000);
		assertSame(panel.view(R.id.ch1_icon_Login_textview), switcher.getCurrentView());
		panel.settle(1500);
		assertSame(panel.view(R.id.func_view), switcher.getCurrentView());

		panel.send(new Intent(AUTH + "AUTH_LOGIN_RESULT").putExtra("result", AUTH + "AUTH_LOGOUT_SUCCESS"));
		// A logout result clears the stored user name.
		assertEquals("", panel.text(R.id.ch1_icon_Login_textview));

		// no authentication set: the button off is gone, unless a logout button is asked for
		panel.pushCertification(0x10, 0, 0);
		panel.send(button("AUTH_BUTTON_OFF"));
		assertEquals(View.GONE, login.getVisibility());
		// The extra's key itself carries the AUTH prefix.
		panel.send(new Intent(AUTH + "AUTH_EXTRA_LOGOUT_BUTTON").putExtra(AUTH + "AUTH_EXTRA_LOGOUT_BUTTON_ENABLE", true));
		assertEquals("Logout", login.getText().toString());
		assertTrue(Panel.shown(login));

		panel.send(AUTH + "AUTH_LOGIN_INITIALIZE");
		// Initializing hides the button again.
		assertFalse(Panel.shown(login));
	}
}
