/*
 * Checks that the upper banner stays hidden as long as any package still asks to hide it. Each
 * request is keyed by "package_name", and the banner shows again only once every package has
 * released its request.
 */
package jp.co.velralio.advop.banner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpperBannerTest {

	private static Intent hide(String pkg, boolean hidden) {
		return new Intent("jp.co.velralio.advop.banner.HIDE_UPPER_BANNER").putExtra("package_name", pkg)
				.putExtra("jp.co.velralio.advop.banner.IS_UPPER_BANNER_HIDDEN", hidden);
	}

	@Test
	public void bannerStaysHiddenWhileAnyPackageHidesIt() {
		Panel panel = Panel.boot();

		panel.send(hide("a", true));
		assertFalse(Panel.shown(panel.view(R.id.ch1_back_banner)));
		panel.send(hide("b", true));
		// Releasing "b" keeps the banner hidden, because "a" still hides it.
		panel.send(hide("b", false));
		assertFalse(Panel.shown(panel.view(R.id.ch1_back_banner)));
		// Only after "a" releases its request as well does the banner show again.
		panel.send(hide("a", false));
		assertTrue(Panel.shown(panel.view(R.id.ch1_back_banner)));
	}
}
