package jp.co.velralio.advop.banner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerImpl;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.nio.charset.Charset;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import jp.co.velralio.advop.banner.application.BannerService;
import jp.co.velralio.advop.cats.resources.BannerInfo;

/**
 * Plays Android's part for the tests: the boot broadcast, the service that ServiceBootReceiver
 * starts, the commands that it hands on, and the main looper.
 */
public final class Panel {
	public final Application app = RuntimeEnvironment.getApplication();
	private BannerService service;
	private int startId;

	/** The panel's apps that it plays hold the permission that the banner asks of them. */
	public Panel() {
		shadowOf(app).grantPermissions(Manifest.permission.PANEL_APP);
	}

	/** An installed app of another maker, without that permission. */
	public Context otherApp() throws Exception {
		PackageInfo other = new PackageInfo();
		other.packageName = "jp.example.other";
		shadowOf(app.getPackageManager()).installPackage(other);
		return app.createPackageContext(other.packageName, 0);
	}

	/** Sends BOOT_COMPLETED and creates BannerService from the intent that the app started. */
	public static Panel boot() {
		Panel panel = new Panel();
		panel.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		panel.idle();
		Intent started = shadowOf(panel.app).getNextStartedService();
		panel.service = Robolectric.buildService(BannerService.class, started).create().get();
		panel.service.onStartCommand(started, 0, ++panel.startId);
		panel.idle();
		return panel;
	}

	/** Broadcasts the intent and hands the services it starts to the running service. */
	public Panel send(Intent intent) {
		app.sendBroadcast(intent);
		idle();
		Intent started;
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			service.onStartCommand(started, 0, ++startId);
			idle();
		}
		return this;
	}

	public Panel send(String action) {
		return send(new Intent(action));
	}

	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the app's timer threads run for the given time, running what they post as they go. */
	public void settle(long millis) {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			idle();
		}
	}

	/** Lets the main looper's clock run for the given time. */
	public void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** A touch event at the centre of the view, given to its window as the screen does. */
	public void touch(View v, int action) {
		touch(v, action, v.getWidth() / 2f, v.getHeight() / 2f);
	}

	/** A touch event at x, y of the view, given to its window as the screen does. */
	public void touch(View v, int action, float x, float y) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		if (action == MotionEvent.ACTION_DOWN) {
			downTime = SystemClock.uptimeMillis();
		}
		MotionEvent ev = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, at[0] + x, at[1] + y, 0);
		v.getRootView().dispatchTouchEvent(ev);
		ev.recycle();
		idle();
	}

	private long downTime;

	/** A short press: down, then up. */
	public void press(View v) {
		touch(v, MotionEvent.ACTION_DOWN);
		touch(v, MotionEvent.ACTION_UP);
	}

	public void press(int id) {
		press(view(id));
	}

	/** A press held for the given time. */
	public void hold(View v, long millis) {
		touch(v, MotionEvent.ACTION_DOWN);
		idleFor(millis);
		touch(v, MotionEvent.ACTION_UP);
	}

	/** The views that the app has added to the window manager, in the order it added them. */
	public List<View> windows() {
		WindowManagerImpl wm = (WindowManagerImpl) app.getSystemService(Context.WINDOW_SERVICE);
		ShadowWindowManagerImpl shadow = Shadow.extract(wm);
		return new ArrayList<View>(shadow.getViews());
	}

	/** The first view with the id in any window. */
	@SuppressWarnings("unchecked")
	public <T extends View> T view(int id) {
		for (View window : windows()) {
			View v = window.findViewById(id);
			if (v != null) {
				return (T) v;
			}
		}
		return null;
	}

	public String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/** Whether the view and all its parents are visible. */
	public static boolean shown(View v) {
		for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v.getVisibility() != View.VISIBLE) {
				return false;
			}
		}
		return true;
	}

	/** The broadcasts that the app sent with the action, and forgets all that it sent. */
	public List<Intent> sent(String action) {
		List<Intent> found = new ArrayList<Intent>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				found.add(i);
			}
		}
		shadowOf(app).clearBroadcastIntents();
		return found;
	}

	/**
	 * Pushes the certification setting, then the state, as the authentication app does; the state
	 * also allows copy and refuses fax.
	 */
	public void pushCertification(int stateSys, int ticket, int settingSys) {
		send(new Intent("jp.co.velralio.advop.auth.CER_SETTING").putExtra("limit_func_sys", settingSys));
		send(new Intent("jp.co.velralio.advop.auth.CER_STATE").putExtra("limit_func_sys", stateSys)
				.putExtra("ticket_info_exist", ticket).putExtra("ticket_info_entryid", 4711.0)
				.putExtra("limit_func_copy", 0).putExtra("limit_func_fax", 1));
	}

	/**
	 * Plays the panel's string service: answers GET_STRING for the string ids 100, 101, ... with
	 * the texts in turn, as bytes in Shift_JIS.
	 */
	public void answerStrings(final String... texts) {
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				int index = intent.getIntExtra("string_id", -1) - 100;
				if (index >= 0 && index < texts.length) {
					getResultExtras(true).putByteArray("result", texts[index].getBytes(Charset.forName("Shift_JIS")));
					getResultExtras(true).putInt("code_id", 0x01);
				}
			}
		}, new IntentFilter("jp.co.velralio.advop.legacy.GET_STRING"));
	}

	/** The monitor service's BannerInfo with pages of the given numbers of messages. */
	public static Intent bannerInfo(List<Integer> pageCounts, BannerInfo.BannerInfoItem... items) {
		List<BannerInfo.BannerInfoItemCount> counts = new ArrayList<BannerInfo.BannerInfoItemCount>();
		for (int count : pageCounts) {
			counts.add(new BannerInfo.BannerInfoItemCount(count));
		}
		return new Intent("jp.co.velralio.advop.monitorservice.DID_CHANGE_RESOURCE.BannerInfo")
				.putExtra("RESOURCE_OBJECT", new BannerInfo(items.length, counts, Arrays.asList(items)));
	}

	public static BannerInfo.BannerInfoItem message(BannerInfo.BannerInfoLine... lines) {
		return new BannerInfo.BannerInfoItem(Arrays.asList(lines));
	}

	/** A line of string ids, each followed by the message at its index, sent in windows-1252. */
	public static BannerInfo.BannerInfoLine line(List<Integer> ids, String... messages) {
		List<BannerInfo.BannerInfoId> idList = new ArrayList<BannerInfo.BannerInfoId>();
		for (int id : ids) {
			idList.add(new BannerInfo.BannerInfoId(id));
		}
		List<BannerInfo.BannerInfoMsg> msgList = new ArrayList<BannerInfo.BannerInfoMsg>();
		for (String message : messages) {
			List<BannerInfo.BannerInfoMsgByte> bytes = new ArrayList<BannerInfo.BannerInfoMsgByte>();
			for (byte b : message.getBytes(Charset.forName("windows-1252"))) {
				bytes.add(new BannerInfo.BannerInfoMsgByte(b));
			}
			msgList.add(new BannerInfo.BannerInfoMsg(0x02, bytes));
		}
		return new BannerInfo.BannerInfoLine(idList, msgList);
	}

	/** The text that the switcher shows, without the marks that keep its words whole. */
	public static String shownText(View switcher) {
		return ((TextView) ((ViewSwitcher) switcher).getCurrentView()).getText().toString()
				.replace("\uFEFF", "").replace('\u00A0', ' ');
	}

	/** The texts of the view and its children, in order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}
}
