/*
 * Checks CONTROL_LOWER_BANNER. control_stat 1 from any package hides both lower keys, and they
 * return only after every package that hid them sends 0. Without control_stat, stopkey_stat and
 * stateinfokey_stat hide each key on its own.
 */
package jp.co.velralio.advop.banner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LowerBannerTest {

	private static Intent control(String pkg) {
		return new Intent("jp.co.velralio.advop.banner.CONTROL_LOWER_BANNER").putExtra("package", pkg);
	}

	@Test
	public void keysStayHiddenWhileAnyPackageHidesThem() {
		Panel panel = Panel.boot();

		panel.send(control("a").putExtra("control_stat", 1));
		assertFalse(Panel.shown(panel.view(R.id.stop_button)));
		assertFalse(Panel.shown(panel.view(R.id.stateinfo_button)));
		panel.send(control("b").putExtra("control_stat", 1));
		panel.send(control("b").putExtra("control_stat", 0));
		// b hid and then unhid, but a still hides, so both keys stay hidden.
		assertFalse(Panel.shown(panel.view(R.id.stop_button)));
		assertFalse(Panel.shown(panel.view(R.id.stateinfo_button)));
		panel.send(control("a").putExtra("control_stat", 0));
		assertTrue(Panel.shown(panel.view(R.id.stop_button)));
		assertTrue(Panel.shown(panel.view(R.id.stateinfo_button)));

		// without control_stat each key follows its own flag
		panel.send(control("c").putExtra("stopkey_stat", 1));
		assertFalse(Panel.shown(panel.view(R.id.stop_button)));
		assertTrue(Panel.shown(panel.view(R.id.stateinfo_button)));
		panel.send(control("c").putExtra("stateinfokey_stat", 1));
		// This request has no stopkey_stat and the stop key returns, so each request replaces
		// package c's earlier flags.
		assertTrue(Panel.shown(panel.view(R.id.stop_button)));
		assertFalse(Panel.shown(panel.view(R.id.stateinfo_button)));
	}
}
