/*
 * A single process-wide instance turns a held touch into a broadcast that asks for remote
 * assistance to boot. RemoteAssistReceiver, registered by registRemoteAssistControlReceiver,
 * copies availability, the long-press delay and the boot method from the availability broadcast
 * into shared fields. Touch code then passes each event to executeRemoteAssist. ACTION_DOWN
 * schedules a delayed sendBootRemoteAssist on the Handler, and UP, CANCEL or a move outside the
 * view bounds cancels it. View bounds come from setViewLocations and are indexed by view type 0 or
 * 1.
 */
package jp.co.velralio.advop.banner.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;

import jp.co.velralio.advop.banner.BuildConfig;
import jp.co.velralio.advop.banner.util.Tag;

public class RemoteAssistControl {
	private static final String TAG = Tag.PREFIX
			+ RemoteAssistControl.class.getSimpleName();

	/**
	 * Extras of the availability broadcast; KEY_TIME is the delay in milliseconds handed to
	 * postDelayed.
	 */
	interface ACTION_REMOTE_ASSISTANT_AVAILABILITY {
		String ACTION = "jp.co.velralio.advop.camelsl.ACTION_REMOTE_ASSISTANT_AVAILABILITY";
		String KEY_AVAILABILITY = "AVAILABILITY";
		String KEY_TIME = "TIME_TO_BOOT_REMOTE_ASSIST";
		String KEY_BOOT_METHOD = "BOOT_METHOD";
		int BOOT_METHOD_UPPER = 0;
		int BOOT_METHOD_ECO = 1;
	}
	
	interface ACTION_BOOT_REMOTE_ASSISTANT {
		String ACTION = "jp.co.velralio.advop.camelsl.ACTION_BOOT_REMOTE_ASSISTANT";
	}
	
	/**
	 * Created lazily by getInstance.
	 */
	private static RemoteAssistControl sInstance;

	/**
	 * The application context is kept so that the singleton holds no reference to whichever
	 * Context first asked for it.
	 */
	private final Context mContext;

	private boolean mIsAvailable = false;
	private long mLongPressTime = 0;
	private int mBootMethod = ACTION_REMOTE_ASSISTANT_AVAILABILITY.BOOT_METHOD_UPPER;

	private long mTouchStartTime = -1;

	/**
	 * Two slots indexed by view type, holding raw screen coordinates that are compared with
	 * getRawX/getRawY.
	 */
	private float[] viewLocationX = new float[2];
	private float[] viewLocationY = new float[2];
	private int[] viewWidth = new int[2];
	private int[] viewHeight = new int[2];

	/**
	 * Bound to the looper of the thread that first creates the instance, so that thread must have
	 * a Looper.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Non-null exactly while a boot broadcast is scheduled but not yet sent.
	 */
	private Runnable mRunnable = null;
	/**
	 * Set after the delayed send has run and cleared by the next UP or CANCEL, which is then
	 * consumed.
	 */
	private boolean mIsCalled = false;

	private RemoteAssistControl(Context context) {
		mContext = context.getApplicationContext();
	}

	public void registRemoteAssistControlReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_REMOTE_ASSISTANT_AVAILABILITY.ACTION);

		// Each call registers a new receiver instance.
		mContext.registerReceiver(new RemoteAssistReceiver(), filter);
	}

	public static synchronized RemoteAssistControl getInstance(Context context) {
		// Later calls ignore their context argument.
		if (sInstance == null) {
			sInstance = new RemoteAssistControl(context);
		}

		return sInstance;
	}

	private void setRemoteAssistParam(boolean isAvailable, long time, int bootMethod) {
		mIsAvailable = isAvailable;
		mLongPressTime = time;
		mBootMethod = bootMethod;
	}

	public boolean isRemoteAssistAvailable() {
		return mIsAvailable;
	}
	
	public int getBootMethod() {
		return mBootMethod;
	}

	public void sendBootRemoteAssist() {
		Log.i(TAG, "send " + "BOOT_REMOTE_ASSISTANT");
		final Intent intent = new Intent(ACTION_BOOT_REMOTE_ASSISTANT.ACTION);
		mContext.sendBroadcast(intent);
	}

	public void setViewLocations(int viewType, float x, float y, int width, int height) {
		// A view type outside 0..1 is silently ignored.
		if (viewType >= 0 && viewType < viewLocationX.length) {
			viewLocationX[viewType] = x;
			viewLocationY[viewType] = y;
			viewWidth[viewType] = width;
			viewHeight[viewType] = height;
		}
	}
	
	private boolean isTouchOut(int viewType, float touchX, float touchY) {
		boolean isTouchOut = false;
		
		if (viewType >= 0 && viewType < viewLocationX.length) {
			// A zero width means no bounds have been stored for this view type, so
			// BannerService.setBannerLocation is called first.
			if (viewWidth[viewType] == 0) {
				BannerService.setBannerLocation(mContext, viewType);
			}
			
			// 描画領域外判定
			if ((touchX < viewLocationX[viewType])
					|| (viewLocationX[viewType] + viewWidth[viewType] < touchX)
					|| (touchY < viewLocationY[viewType])
					|| (viewLocationY[viewType] + viewHeight[viewType] < touchY)) {
				isTouchOut = true;
			}
		}

		return isTouchOut;
	}

	/**
	 * 長押し時間経過でリモートアシスト起動を通知する
	 * 
	 * @return イベントを消費する場合はtrue
	 */
	public boolean executeRemoteAssist(int viewType, MotionEvent event) {
		if (BuildConfig.DEBUG) {
			Log.i(TAG, "onButtonTouch Called(" + "touch=" + mIsAvailable + ")");
		}

		// Always true; it is returned only on the paths that consume the event.
		boolean result = true;

		if (mIsAvailable) {
			// The raw action is compared, so multi-pointer actions carrying index bits match no
			// case and return false.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (BuildConfig.DEBUG) {
					Log.i(TAG, "executeRemoteAssistEvent ACTION_DOWN:"
							+ (mTouchStartTime));
				}
				// A repeated DOWN while a send is pending does not reschedule it.
				if (mRunnable == null) {
					mRunnable = new Runnable() {
						@Override
						public void run() {
							if (BuildConfig.DEBUG) {
								Log.i(TAG, "mRunnable.run");
							}

							sendBootRemoteAssist();
							mRunnable = null;

							// 重複実行防止
							mIsCalled = true;
						}
					};

					if (BuildConfig.DEBUG) {
						Log.i(TAG, "startBootRemoteAssist,delayTime:"
								+ (mLongPressTime));
					}

					// With a delay of 2000, releasing at 1500 ms cancels the send, while holding
					// past 2000 ms sends it.
					mHandler.postDelayed(mRunnable, mLongPressTime);
				}

				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// A release before the delay cancels the send and returns false, so normal click
				// handling still runs.
				if (mRunnable != null) {
					if (BuildConfig.DEBUG) {
						Log.i(TAG, "stopBootRemoteAssist");
					}

					mHandler.removeCallbacks(mRunnable);
					mRunnable = null;

				} else if (mIsCalled) {
					// 起動通知済みの場合はイベントを消費する
					mIsCalled = false;

					return result;
				}

				break;

			case MotionEvent.ACTION_MOVE:
				// Bounds are checked only while a send is pending. After it fires, moves are not
				// consumed.
				if (mRunnable != null) {
					boolean isTouchOut = isTouchOut(viewType, event.getRawX(),
							event.getRawY());

					if (isTouchOut) {
						if (BuildConfig.DEBUG) {
							Log.i(TAG, "stopBootRemoteAssist :MOVEOut");
						}

						mHandler.removeCallbacks(mRunnable);
						mRunnable = null;

						return result;
					}
				}
			}
		}

		// DOWN, a cancelling UP, and every event while unavailable end here.
		return false;
	}

	public static class RemoteAssistReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (ACTION_REMOTE_ASSISTANT_AVAILABILITY.ACTION.equals(action)) {
				Bundle bundle = intent.getExtras();
				// An intent without extras leaves the earlier settings unchanged.
				if (bundle != null) {
					// Missing keys default to unavailable, a zero delay and BOOT_METHOD_UPPER.
					final boolean availability = bundle.getBoolean(
							ACTION_REMOTE_ASSISTANT_AVAILABILITY.KEY_AVAILABILITY, false);
					final long time = bundle.getLong(
							ACTION_REMOTE_ASSISTANT_AVAILABILITY.KEY_TIME, 0);
					final int bootMethod = bundle.getInt(
							ACTION_REMOTE_ASSISTANT_AVAILABILITY.KEY_BOOT_METHOD,
							ACTION_REMOTE_ASSISTANT_AVAILABILITY.BOOT_METHOD_UPPER);

					Log.i(TAG, "onRcv REMOTE_ASSISTANT " + "availability:"
							+ availability + " time:" + time + ", bootMethod:" + bootMethod);

					RemoteAssistControl rac = RemoteAssistControl
							.getInstance(context);
					rac.setRemoteAssistParam(availability, time, bootMethod);
				}
			}
		}
	}
}
