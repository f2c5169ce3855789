/*
 * An image button that passes all of its touch events to a GestureDetector. The listener only logs
 * down, single-tap-up and long-press events, and its return values decide what onTouchEvent
 * reports.
 */
package jp.co.velralio.advop.banner.resource;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageButton;

import jp.co.velralio.advop.banner.util.Tag;

public class SoftKeyView extends ImageButton {
	
	private static final String TAG = Tag.PREFIX +
			SoftKeyView.class.getSimpleName();
	
	private GestureDetector mDetector ;
	
	public SoftKeyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Field initializers run before the rest of the constructor body, so mGestureListener is
		// already set here.
		mDetector = new GestureDetector(getContext(), mGestureListener);
	}
	
	private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
		
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			Log.i(TAG, "GestureListener : onSingleTapUp");
			return false;
		}
		
		@Override
		public boolean onDown(MotionEvent e) {
			Log.i(TAG, "GestureListener : onDown");
			// Returning true makes onTouchEvent return true for ACTION_DOWN, so this view gets
			// the later events of that gesture.
			return true;
		}
		
		@Override
		public void onLongPress(MotionEvent e) {
			Log.i(TAG, "GestureListener : onLongPress");
		}
	};
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.i(TAG, "GestureDetector : onTouchEvent");
        // super.onTouchEvent is never called, so the button's own click and pressed-state handling
        // does not see these events.
        return mDetector.onTouchEvent(event);
    }
}
