/*
 * Checks that a SoftKeyView consumes a tap, and that its gesture listener, seen through its log
 * lines, reports a single tap up but no long press even after the long-press time has passed.
 */
package jp.co.velralio.advop.banner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import jp.co.velralio.advop.banner.resource.SoftKeyView;

@RunWith(RobolectricTestRunner.class)
public class SoftKeyViewTest {
	@Test
	public void theKeyTakesATapWholeAndSeesNoLongPress() {
		Panel panel = new Panel();
		FrameLayout parent = new FrameLayout(panel.app);
		parent.addView(new SoftKeyView(panel.app, null), 100, 100);
		// Measuring and laying out the parent gives the key 100 by 100 bounds, so the touch at 50,
		// 50 lands on it.
		parent.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		parent.layout(0, 0, 100, 100);

		// true means the key consumed the down event, so the up event is delivered to it as well.
		assertTrue(parent.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0)));
		parent.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 50, 50, 0));
		// 2000 ms on the looper clock is well past the usual long-press timeout, so any pending
		// long press would have fired by now.
		panel.idleFor(2000);
		List<String> said = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BnrServ:SoftKeyView")) {
			said.add(item.msg);
		}
		assertTrue(said.contains("GestureListener : onSingleTapUp"));
		assertFalse(said.contains("GestureListener : onLongPress"));
	}
}
