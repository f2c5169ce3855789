/*
 * Shows a priority message in an upper banner view. The message arrives by broadcast as resource
 * IDs of another package, and the same data serves message-list queries. The receiver stores a
 * MessageInfo snapshot and clears the caches, then either shows the banner and starts a timer or
 * hides it. Each timer tick posts to the main thread, which rotates the banner text between up to
 * two lines and sets the icon. The receiver is registered when the first listener is added and
 * unregistered after the last is removed. setUpperBannerMessageView and
 * updateSystemMessageTimerInterval must run before a broadcast arrives.
 */
package jp.co.velralio.advop.banner.systemmessage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import jp.co.velralio.advop.banner.Manifest;
import jp.co.velralio.advop.banner.R;
import jp.co.velralio.advop.banner.util.Tag;

public class PriorityMessageManager {
	private static final String TAG = Tag.PREFIX + PriorityMessageManager.class.getSimpleName();
	private static final String UPDATE_PRIORITY_APP_MESSAGE = "jp.co.velralio.advop.banner.UPDATE_PRIORITY_APP_MESSAGE";
	private static PriorityMessageManager sInstance; // Singleton
	private static final Object sMutexMsg = new Object();
	private static final Object sMutexViews = new Object();
	/**
	 * Static and shared by the instance. addListener and removeListener base receiver registration
	 * on its size.
	 */
	private static CopyOnWriteArrayList<IPriorityMessageListener> mListeners = new CopyOnWriteArrayList<IPriorityMessageListener>();
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Handle of the current rotation task. It is cancelled before a new one is scheduled and
	 * whenever the message becomes unshowable.
	 */
	private ScheduledFuture mMessageAreaUpdatingTimer = null;
	private ScheduledExecutorService mMessageExecutor = Executors.newSingleThreadScheduledExecutor();
	private MessageInfo mMessageInfo = null;
	private int mShownLine = -1;
	private View mUpperBannerView = null;
	private View mMessageListView = null;

	/**
	 * Icon ID last applied to the banner. Resetting it to -1 on each broadcast forces the next
	 * tick to reload the icon even when the ID is unchanged.
	 */
	int prevUpperBannerIconId = -1;
	/**
	 * Both caches are keyed by resource ID alone, not by package.
	 */
	private Map<Integer, String> mStringMap = new HashMap<Integer, String>();
	private Map<Integer, Drawable> mDrawableMap = new HashMap<Integer, Drawable>();
	/**
	 * Milliseconds between rotation ticks. It stays -1 until updateSystemMessageTimerInterval
	 * runs, and scheduleWithFixedDelay rejects any delay that is not positive.
	 */
	private int mSystemMessageTimerInterval = -1;

	private final Context mContext;
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (UPDATE_PRIORITY_APP_MESSAGE.equals(action)) {
				String package_name = intent.getStringExtra("package_name");
				List<Integer> stringid_upperbanner = intent.getIntegerArrayListExtra("stringid_upperbanner");
				List<Integer> stringid_messagelist = intent.getIntegerArrayListExtra("stringid_messagelist");
				Intent intent_messagelist_key = intent.getParcelableExtra("intent_messagelist_key");
				// getIntExtra never returns null, so a missing key arrives as -1.
				Integer stringid_messagelist_key = intent.getIntExtra("stringid_messagelist_key", -1);
				Integer drawableid_upperbanner = intent.getIntExtra("drawableid_upperbanner", -1);
				Integer drawableid_messagelist = intent.getIntExtra("drawableid_messagelist", -1);

				Log.i(TAG, "UPDATE_PRIORITY_APP_MESSAGE " + " pkg:" + package_name
						+ " stringid_upperbanner:" + stringid_upperbanner
						+ " stringid_messagelist:" + stringid_messagelist
						+ " intent_messagelist_key:" + intent_messagelist_key
						+ " stringid_messagelist_key:" + stringid_messagelist_key
						+ " drawableid_upperbanner:" + drawableid_upperbanner
						+ " drawableid_messagelist:" + drawableid_messagelist
						);
				// The caches are keyed only by ID, so entries from the previous message must be
				// dropped before any lookup for the new one.
				mStringMap.clear();
				mDrawableMap.clear();
				prevUpperBannerIconId = -1;
				setMessageInfo(new MessageInfo(context, package_name, stringid_upperbanner, stringid_messagelist, intent_messagelist_key, stringid_messagelist_key,drawableid_upperbanner,drawableid_messagelist));

				// mUpperBannerView must already be set here.
				TextSwitcher txt = mUpperBannerView.findViewById(R.id.primsg_line1);
				txt.reset();
				mShownLine = -1;
				if (isExistPriorityMes()) {
					mUpperBannerView.setVisibility(View.VISIBLE);
					notifyUpdatePriorityMessage(true);
					startAnimation();
				} else {
					mUpperBannerView.setVisibility(View.GONE);
					notifyUpdatePriorityMessage(false);
					// Rotation stays stopped until a broadcast brings a showable message.
					if (mMessageAreaUpdatingTimer != null) {
					    mMessageAreaUpdatingTimer.cancel(true);
					}
				}
			}
		}
	};

    private final Animation mAnimSystemMessageWithBlankOpen;
    private final Animation mAnimSystemMessageWithBlankClose;

	private PriorityMessageManager(Context c) {
	    // Animations load from the application context. mContext keeps the context as given and is
	    // used for registering, broadcasting and package lookups.
	    final Context context = c.getApplicationContext();
	    mAnimSystemMessageWithBlankOpen = AnimationUtils.loadAnimation(context,R.anim.anim_system_message_with_blank_open);
	    mAnimSystemMessageWithBlankClose = AnimationUtils.loadAnimation(context,R.anim.anim_system_message_with_blank_close);
	    mContext = c;
	}

	/**
	 * Only the first caller's context is kept. Later calls get the same instance whatever context
	 * they pass.
	 */
	public static synchronized PriorityMessageManager getInstance(Context c) {
		if (sInstance == null) {
			sInstance = new PriorityMessageManager(c);
		}
		return sInstance;
	}

	private void notifyUpdatePriorityMessage(boolean isVisible) {
		for (IPriorityMessageListener l : mListeners) {
			l.onUpdatePriorityMessage(isVisible);
		}
	}

	/**
	 * Duplicates are ignored and the context argument is unused. The receiver is registered only
	 * when the list goes from empty to one entry, with PANEL_APP as the sender permission.
	 */
	public void addListener(IPriorityMessageListener l, Context context) {
		if (!mListeners.contains(l)){
			mListeners.add(l);
			if (mListeners.size() == 1) {
				IntentFilter filter = new IntentFilter();
				filter.addAction(UPDATE_PRIORITY_APP_MESSAGE);
				mContext.registerReceiver(mReceiver, filter, Manifest.permission.PANEL_APP, null);
			}
		}
	}

	/**
	 * Unregisters through mContext once the list is empty.
	 */
	public void removeListener(IPriorityMessageListener l, Context context) {
		mListeners.remove(l);
		if (mListeners.size() == 0) {
			unregistReceiver(mContext);
		}
	}

	public void unregistReceiver(Context context){
		context.unregisterReceiver(mReceiver);
	}

	public void setUpperBannerMessageView(View parent) {
		synchronized (sMutexViews) {
			mUpperBannerView = parent;
		}
	}

	public void setMessageListMessageView(View parent) {
		synchronized (sMutexViews) {
			mMessageListView = parent;
		}
	}

	public void setMessageInfo(MessageInfo info) {
	    synchronized (sMutexMsg) {
	        mMessageInfo = info;
	    }
	}

	public MessageInfo getMessageInfo() {
	    synchronized (sMutexMsg) {
	        return mMessageInfo;
	    }
	}

	/**
	 * True only when the banner view is set, a message is stored, and its first banner string
	 * resolves to non-empty text. A second line alone is not enough.
	 */
	public boolean isExistPriorityMes() {
		boolean result = false;
		if (mUpperBannerView != null) {
			MessageInfo info = getMessageInfo();
			if (info != null) {
				if (info.stringid_upperbanner != null
						&& info.stringid_upperbanner.size() > 0) {
					String line1 = null;
					if (info.stringid_upperbanner.size() > 0) {
						line1 = getOtherPkgString(info.package_name, info.stringid_upperbanner.get(0));
					}

					if (!TextUtils.isEmpty(line1)) {
						synchronized (sMutexViews) {
							result = true;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Only strings are dropped, so they are fetched again under the current locale while icons
	 * stay cached.
	 */
	public void changePriorityMessageLang() {
		mStringMap.clear();
	}

	public Drawable getPriorityIcon() {
		MessageInfo info = getMessageInfo();
		if (info != null) {
			// Skips the -1 default sent when no icon ID is given.
			if (info.drawableid_messagelist > 0) {
				return getOtherPkgIcon(info.package_name, info.drawableid_messagelist);
			}
		}
		return null;
	}

	/**
	 * Returns null when there is no message or no message-list IDs. Otherwise it returns the first
	 * two IDs whose strings resolve non-empty, and that list may be empty.
	 */
	public ArrayList<String> getPriorityMessages() {
		ArrayList<String> strList = new ArrayList<String>();
		MessageInfo info = getMessageInfo();
		if (info != null) {
			strList.clear();
			if (info.stringid_messagelist != null
					&& info.stringid_messagelist.size() > 0) {
				if (info.stringid_messagelist.size() > 0) {
					String mes1 = getOtherPkgString(info.package_name, info.stringid_messagelist.get(0));
					if (!TextUtils.isEmpty(mes1)) {
						strList.add(mes1);
					}
				}

				if (info.stringid_messagelist.size() > 1) {
					String mes2 = getOtherPkgString(info.package_name, info.stringid_messagelist.get(1));
					if (!TextUtils.isEmpty(mes2)) {
						strList.add(mes2);
					}
				}
				return strList;
			}
		}
		return null;
	}

	public boolean isBtnVisible() {
		MessageInfo info = getMessageInfo();
		if (info != null
				&& info.intent_messagelist_key != null
				&& info.stringid_messagelist_key != null) {
			// Any non-null label counts, including an empty one. A -1 ID fails resource lookup, so
			// this returns null.
			String btnName = getOtherPkgString(info.package_name, info.stringid_messagelist_key);
			if (btnName != null) {
				return true;
			}
		}
		return false;
	}

	public String getBtnName() {
		MessageInfo info = getMessageInfo();
		if (info != null
				&& info.stringid_messagelist_key != null) {
			String otherPkgString = getOtherPkgString(info.package_name, info.stringid_messagelist_key);
			if (otherPkgString != null) {
				return otherPkgString;
			}
		}
		return null;
	}

	public void sendPriorityMesBtnIntent() {
		MessageInfo info = getMessageInfo();
		if (info != null
				&& info.intent_messagelist_key != null) {
			Log.i(TAG, "send: " + info.intent_messagelist_key);
			// Sends the intent that came with the message, using the manager's stored context.
			mContext.sendBroadcast(info.intent_messagelist_key);
		}
	}

	/**
	 * Cancels any running rotation, then schedules one that runs at once and repeats
	 * mSystemMessageTimerInterval ms after each run ends. The executor thread only posts; all view
	 * work runs on the main thread.
	 */
	public void startAnimation() {
		if(mMessageAreaUpdatingTimer != null){
			mMessageAreaUpdatingTimer.cancel(true);
		}
		mMessageAreaUpdatingTimer = mMessageExecutor.scheduleWithFixedDelay(
				new TimerTask() {
					@Override
					public void run() {
						mHandler.post(new Runnable() {
			                @Override
			                public void run() {
			                	MessageInfo info = getMessageInfo();
			        			if (info != null) {
			    					String line1 = null;
			    					String line2 = null;
			        				if (info.stringid_upperbanner != null
			        						&& info.stringid_upperbanner.size() > 0) {
			        					if (info.stringid_upperbanner.size() > 0) {
			        						line1 = getOtherPkgString(info.package_name, info.stringid_upperbanner.get(0));
			        					}
			        					if (info.stringid_upperbanner.size() > 1) {
			        						line2 = getOtherPkgString(info.package_name, info.stringid_upperbanner.get(1));
			        					}
			        				}
			        				int prevLine = mShownLine;
			        				boolean isInitial;

			        				// With two lines, mShownLine goes -1→0 (initial, no
			        				// animation), then 1, then 2, which wraps to 0. With one line,
			        				// 0→1 wraps back to 0, equals prevLine, and nothing is
			        				// redrawn.
			        				if(mShownLine < 0){
			        					mShownLine = 0;
			        					isInitial = true;
			        				}else{
			        					mShownLine ++;
			        					isInitial = false;
			        				}

			        				if(mShownLine >= (TextUtils.isEmpty(line2) ? 1 : 2)){
			        					mShownLine = 0;
			        				}

			        				final String dispMsg = (mShownLine == 0)? line1:line2;
			        				synchronized (sMutexViews) {
			        					if (prevLine != mShownLine) {
			        					    TextSwitcher txt = mUpperBannerView.findViewById(R.id.primsg_line1);
			        				        // The tag marks that a factory is installed, so the
			        				        // switcher's child views are built only once.
			        				        if (txt.getTag() == null) {
			        				            txt.setTag(new Object());
	                                            txt.setFactory(new ViewSwitcher.ViewFactory() {
	                                                @Override
	                                                public View makeView() {
	                                                    TextView t = new TextView(mContext);
	                                                    t.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
	                                                    t.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18.0F);
	                                                    t.setTextColor(Color.parseColor("#FFFFFF"));
	                                                    t.setPaddingRelative(8, 0, 15, 0);
	                                                    t.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	                                                    t.setMaxLines(1);
	                                                    return t;
	                                                }
	                                            });
			        				        }
			        				        // The first display appears instantly, and later line
			        				        // changes use the open and close animations.
			        				        if (isInitial) {
			        				            txt.setInAnimation(null);
			        				            txt.setOutAnimation(null);
			        				        } else {
			        				            txt.setInAnimation(mAnimSystemMessageWithBlankOpen);
			        				            txt.setOutAnimation(mAnimSystemMessageWithBlankClose);
			        				        }
			        				        txt.setText(dispMsg);
			        				        final int iconId = info.drawableid_upperbanner;
			        				        // The icon is touched only when its ID changes. A
			        				        // non-positive or unloadable ID hides the image.
			        				        if(prevUpperBannerIconId != iconId){
			                                    prevUpperBannerIconId = iconId;
			        				            ImageView img = mUpperBannerView.findViewById(R.id.primsg_icon);
	                                            if (iconId > 0) {
	                                                Drawable d = getOtherPkgIcon(info.package_name, iconId);
	                                                if (d != null) {
	                                                    img.setImageDrawable(d);
	                                                    img.setVisibility(View.VISIBLE);
	                                                } else {
	                                                    img.setVisibility(View.GONE);
	                                                }
	                                            } else {
	                                                img.setVisibility(View.GONE);
	                                            }
			        				        }
			        					}
			        				}
			        			}
			                }
						});
					}
				},
				0,
				mSystemMessageTimerInterval,
				TimeUnit.MILLISECONDS);
	}

	/**
	 * Returns the cached string or loads it from the target package through a restricted context.
	 * Empty results are not cached. Any exception, such as a missing package or unknown ID, yields
	 * null, and the finally block logs both outcomes.
	 */
	private String getOtherPkgString(String pkg, int resId) {
		String str = null;
		try {
			str = mStringMap.get(resId);
			if (str == null) {
				Context pkgContext = mContext.createPackageContext(pkg,
						Context.CONTEXT_RESTRICTED);
				str = pkgContext.getResources().getString(resId);
				if (!TextUtils.isEmpty(str)) {
					mStringMap.put(resId, str);
				} else {
					mStringMap.remove(Integer.valueOf(resId));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
            return null;
		} finally {
            Log.i(TAG, "getOtherPkgString pkg:" + pkg + " resId:" + resId + " result:" + str);
		}
		return str;
	}

	/**
	 * Same lookup for drawables, where a null drawable is left uncached. The log reflects whether
	 * d was found, even when an exception returns null.
	 */
	private Drawable getOtherPkgIcon(String pkg, int resId) {
        Drawable d = mDrawableMap.get(resId);
		try {
            if(d == null){
                Context pkgContext = mContext.createPackageContext(pkg,
						Context.CONTEXT_RESTRICTED);
                d = pkgContext.getResources().getDrawable(resId);
                if (d != null) {
                    mDrawableMap.put(resId, d);
				}
            }
		} catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            Log.i(TAG, "getOtherPkgIcon pkg:" + pkg + " resId:" + resId + " succeeded::" + (d != null));
        }
        return d;
	}

	/**
	 * For show 3000, hide 1000 and an open animation of 300 ms, ticks come every 4000 ms. The open
	 * animation waits 700 ms, so it ends as the hide time ends. A duration longer than hide clamps
	 * the offset to 0.
	 */
	public void updateSystemMessageTimerInterval(int show, int hide) {
	    mSystemMessageTimerInterval = show + hide;
	    long duration = mAnimSystemMessageWithBlankOpen.getDuration();
	    long startOffset = hide - duration;
	    Log.i(TAG, "updateSystemMessageTimerInterval duration=" + duration);
	    if (startOffset < 0) startOffset = 0;
        mAnimSystemMessageWithBlankOpen.setStartOffset(startOffset);
	}

	/**
	 * Immutable snapshot of one broadcast. The context argument is not stored.
	 */
	private static class MessageInfo {

		public final String package_name;
		public final List<Integer> stringid_upperbanner;
		public final Integer drawableid_upperbanner;
		public final List<Integer> stringid_messagelist;
		public final Integer drawableid_messagelist;
		public final Intent intent_messagelist_key;
		public final Integer stringid_messagelist_key;

		public MessageInfo(Context c, String package_name, List<Integer> stringid_upperbanner,
        		              List<Integer> stringid_messagelist, Intent intent_messagelist_key, Integer stringid_messagelist_key,
        		              Integer drawableid_upperbanner,Integer drawableid_messagelist) {
			super();
			this.package_name = package_name;
			this.stringid_upperbanner = stringid_upperbanner;
			this.drawableid_upperbanner = drawableid_upperbanner;
			this.stringid_messagelist = stringid_messagelist;
			this.drawableid_messagelist = drawableid_messagelist;
			this.intent_messagelist_key = intent_messagelist_key;
			this.stringid_messagelist_key = stringid_messagelist_key;
		}
	}

    /**
     * Called with true when a showable message makes the banner visible, and with false when it is
     * hidden.
     */
    public interface IPriorityMessageListener {
        public void onUpdatePriorityMessage(boolean visible);
    }
}
