/*
 * Checks the error dialog driven by SYS_ERR_OCCURED. A non-empty err_msg list adds a seventh
 * window that shows at most eight lines. A new list replaces the text in that same window, and an
 * empty list removes the window.
 */
package jp.co.velralio.advop.banner;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ErrorDialogTest {

	private static Intent error(String... lines) {
		return new Intent("jp.co.velralio.advop.banner.SYS_ERR_OCCURED")
				.putExtra("err_msg", new ArrayList<String>(Arrays.asList(lines)));
	}

	@Test
	public void dialogShowsUpToEightLinesAndEndsOnAnEmptyList() {
		Panel panel = Panel.boot();

		panel.send(error("1", "2", "3", "4", "5", "6", "7", "8", "9", "10"));
		assertEquals(7, panel.windows().size());
		assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8"), Panel.texts(panel.windows().get(6)));

		panel.send(error("paper jam", "open cover"));
		assertEquals(7, panel.windows().size());
		assertEquals(Arrays.asList("paper jam", "open cover"), Panel.texts(panel.windows().get(6)));

		panel.send(error());
		assertEquals(6, panel.windows().size());
		// A second empty list, with no dialog open, leaves the count at six.
		panel.send(error());
		assertEquals(6, panel.windows().size());
	}
}
