/*
 * Relays touches on this layout to the shared RemoteAssistControl so that a long press can start
 * remote assistance. This happens only while assistance is available and the boot method is
 * BOOT_METHOD_UPPER. When the control consumes an event, both the intercept and touch handlers
 * return true. Otherwise the normal RelativeLayout handling runs.
 */
package jp.co.velralio.advop.banner.application;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import jp.co.velralio.advop.banner.util.Tag;

/**
 * onInterceptTouchEvent/onTouchEventが発生したら設定されたViewIDの長押し状態チェックを行う
 *
 */
public class InterceptRelativeLayout extends RelativeLayout {
	private static final String TAG = Tag.PREFIX + InterceptRelativeLayout.class.getSimpleName();

	public InterceptRelativeLayout(Context context) {
		super(context);
	}

	public InterceptRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InterceptRelativeLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true here makes the layout take the gesture away from its children, so the
		// rest of the gesture is delivered to this layout's onTouchEvent.
		return executeRemoteAssistEvent(ev) ? true :
				super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return executeRemoteAssistEvent(ev) ? true :
				super.onTouchEvent(ev);
	}

	public boolean executeRemoteAssistEvent(MotionEvent ev) {
		boolean result = false;

		RemoteAssistControl rac = RemoteAssistControl.getInstance(getContext());

		if (rac.isRemoteAssistAvailable() &&
				rac.getBootMethod() == RemoteAssistControl.ACTION_REMOTE_ASSISTANT_AVAILABILITY.BOOT_METHOD_UPPER) {
			// ACTION_MASK strips the pointer-index bits. Secondary-pointer actions such as
			// ACTION_POINTER_DOWN therefore match no case and are not forwarded.
			int touch_action = ev.getAction() & MotionEvent.ACTION_MASK;

			switch (touch_action) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_CANCEL:
				// This layout always reports as view type 0, so move checks use the bounds stored
				// in slot 0 by setViewLocations.
				result = rac.executeRemoteAssist(0, ev);
			}
		}

		return result;
	}
}
