/*
 * Runs as a foreground service that builds its own overlay windows through the WindowManager: a
 * full-width top banner and separate bottom windows for the stop button, its accent copy, the
 * state-info button, an icon area and a media button. State arrives two ways. Broadcasts reach
 * notification_receiver, which is registered in onCreate. Intents sent to the service reach
 * onStartCommand. Each handler updates fields and then redraws the affected views, and button
 * presses go back out as broadcasts. Parts that several packages may hide or disable are tracked
 * in per-package lists, so a part comes back only when every package that asked has released it.
 * System messages flow from the ReceivedMessage listener, to updateMessageData on a single-thread
 * executor, to a fixed-delay schedule that posts actUpdateSystemMessageArea to the main handler.
 * That last method alternates the print-time view and the message pages line by line.
 */
package jp.co.velralio.advop.banner.application;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import jp.co.velralio.advop.banner.R;
import jp.co.velralio.advop.banner.systemmessage.PriorityMessageManager;
import jp.co.velralio.advop.banner.systemmessage.ReceivedMessage;
import jp.co.velralio.advop.banner.systemmessage.StringIdConverter;
import jp.co.velralio.advop.banner.util.CertificationStatus;
import jp.co.velralio.advop.banner.util.SoundGenerator;
import jp.co.velralio.advop.banner.util.Tag;
import jp.co.velralio.advop.cats.resources.OverwriteStat;
import jp.co.velralio.advop.cats.resources.PrintAplInfo;
import jp.co.velralio.advop.cats.resources.SecurityEnhanceMode;
import jp.co.velralio.advop.cats.resources.Sysparam;

/**
 * 表示するUpperBanner、LowerBannerのレイアウトを作成し、インテントがあれば<br>
 * 表示する
 *
 */
public class BannerService extends Service {

	/** DeBug用TAG */
	private static final String TAG = Tag.PREFIX;
	
	/** ホームボタン */
	public static final String INTENT_HOME = "com.android.launcher";
	/**
	 * Compared with the package of the top task in receiveDispHome and mAppConfirm. While this
	 * launcher package (or "android") is on top after a hide request, the service polls every 500
	 * ms for another app. INTENT_HOME holds the same string but is used as a broadcast action.
	 */
	private static final String PACKAGENAME_HOME = "com.android.launcher";
	
	/** 
	 * アクションホーム 
	 * ホームボタン状態変更の際のアクション
	 **/
	public static final String ACTION_HOME = "ACTION_HOME";
	/**
	 * アクションホーム表示
	 * ホームボタンを表示する
	 **/
	public static final String ACTION_HOME_DISPLAY = "ACTION_HOME_DISPLAY";
	/**
	 * アクションホーム非表示
	 * ホームボタンを非表示にする
	 */
	public static final String ACTION_HOME_HIDE = "ACTION_HOME_HIDE";
	
	/** タイプキー */
	public static final String APL_TYPE			= "type";
	/** タイプキー */
	public static final int APL_TYPE_LEGACY_APP			= 2;
	/** コード */
	public static final String APL_CODE			= "icon_code";
	/** コード */
	public static final int APL_CODE_LEGACY_FAX			= 4;
	
	
	/**
	 * Root of the top banner window. buildUpperBanner adds it to the window manager and onDestroy
	 * removes it. mStUpperBannerView keeps a static copy so the static setBannerLocation can reach
	 * it.
	 */
	private View mUpperBannerView;
	/**
	 * Fetched in onCreate before any build method runs; every overlay window in this service is
	 * added through it.
	 */
	private WindowManager mWinManager;
	/** ネットワーク処理中判断 ture:処理中 */
	private volatile boolean mIsNetworkProcessing = false;
	/** プリントタイム(分) */
	private volatile int mPrintTimeRemain = -1;
	
	/** メッセージ表示領域 */
	ViewSwitcher mMessageViewSwitcher;
	/** システムメッセージエリア */
	SystemMessageListView mSystemMessageListView = null;
	
	/** 浮動表示領域_ユーザー名機能ボタン表示領域 */
	ViewGroup mAreaUserInfoFuncKey;
	/** 浮動表示領域_メッセージ表示ログイン表示領域 */
	ViewGroup mAreaMessageLoginBtn;
	/** 浮動表示領域_トグル表示領域 */
	ViewSwitcher mViewSwitcher;
	/** 浮動表示領域_LoginTextView	*/
	TextView mLoginNameView;
	/** 浮動表示領域_機能ボタン情報 */
	ArrayList<FunctionInfo> mFunctionInfo;
	/** 浮動表示領域_機能ボタン */
	ViewGroup mFunctionView;
	/** 浮動表示領域_印刷時間表示領域 */
	ImageView mPrintTimeIcon;
	/** 浮動表示領域_印刷時間表示領域 */
	TextSwitcher mPrintTimeText;
	/** 浮動表示領域_システムメッセージボタン */
	ViewGroup mSystemMessageBtn;
	/** 浮動表示領域_システムメッセージ表示領域 */
	TextSwitcher mSystemMessageText;
	
	/**
	 * Shown only while TalkBack is on (see receiveNotifyTalkback). Its click broadcasts
	 * PRESSED_TALKBACK_CANCEL_BUTTON.
	 */
	RelativeLayout mTalkBackCancelBtn;
	TextView mTalkBackCancelBtnText;
	
	/** 上バナー非表示フラグのKey */
	public static final String IS_UPPER_BANNER_HIDDEN = "jp.co.velralio.advop.banner.IS_UPPER_BANNER_HIDDEN";
	
	/** ユーザ認証ログイン初期化 */
	private static final String AUTH_LOGIN_INITIALIZE 		= "jp.co.velralio.advop.auth.AUTH_LOGIN_INITIALIZE";
	/** ユーザ認証ログイン結果 */
	public static final String AUTH_LOGIN_RESULT 			= "jp.co.velralio.advop.auth.AUTH_LOGIN_RESULT";
	/** ユーザ認証ログイン成功 */
	public static final String AUTH_LOGIN_SUCCESS 			= "jp.co.velralio.advop.auth.AUTH_LOGIN_SUCCESS";
	/** ユーザ認証ログアウト成功 */
	public static final String AUTH_LOGOUT_SUCCESS 			= "jp.co.velralio.advop.auth.AUTH_LOGOUT_SUCCESS";
	
	/** ユーザ認証ボタン表示状態 */
	public static final String AUTH_BUTTON					= "jp.co.velralio.advop.auth.AUTH_BUTTON";
	/** ユーザ認証ボタン表示状態:非表示 */
	public static final String AUTH_BUTTON_OFF				= "jp.co.velralio.advop.auth.AUTH_BUTTON_OFF";
	/** ユーザ認証ボタン表示状態:ログイン */
	public static final String AUTH_BUTTON_LOGIN			= "jp.co.velralio.advop.auth.AUTH_BUTTON_LOGIN";
	/** ユーザ認証ボタン表示状態:ログアウト */
	public static final String AUTH_BUTTON_LOGOUT 			= "jp.co.velralio.advop.auth.AUTH_BUTTON_LOGOUT";
	
	/** ログアウトボタン表示要求を受信 */
	public static final String AUTH_EXTRA_LOGOUT_BUTTON	= "jp.co.velralio.advop.auth.AUTH_EXTRA_LOGOUT_BUTTON";
	/** ログアウトボタン表示要求を受信:有効状態 */
	public static final String AUTH_EXTRA_LOGOUT_BUTTON_ENABLE	= "jp.co.velralio.advop.auth.AUTH_EXTRA_LOGOUT_BUTTON_ENABLE";
	/** ログイン画面表示を要求 */
	private static final String DISPLAY_LOGIN				= "jp.co.velralio.advop.banner.DISPLAY_LOGIN ";
	/** ログアウトを要求 */
	private static final String REQUEST_LOGOUT				= "jp.co.velralio.advop.banner.REQUEST_LOGOUT ";
	
	/** Faxのイベント
	 * 		ctl_type	内容
	 * 		0			通信完了
	 * 		1			通信中 */
	private static final String FAX_STATE_CHANGED 		= "jp.co.velralio.advop.legacy.fax.STATE_CHANGED";
	
	// Gallery3Dを表示している場合のPackageName
	private static final String PACKAGENAME_GALLERY = "com.cooliris.media";
	
	/** FAX状態通知のLED番号Key */
	private static final String LED_NO = "led_no";
	/** LED番号_FAX通信 */
	private static final int FAX_LED_COM = 29;
	/** 状態フラグ_LED点灯 */
	private static final int FAX_LED_ON = 1;
	/** 状態フラグ_LED消灯 */
	private static final int FAX_LED_OFF = 0;
	
	/** 言語変更 */
	private static final String LANGUAGE_CHANGE 		= "android.intent.action.LOCALE_CHANGED";
	
	/** システムエラーメッセージ表示の最大メッセージ数 */
	private final static int MAX_SYS_ERR_MSG_NUM = 8;
	
	/**
	 * The broadcast carries an ArrayList<String> under SYS_ERR_MSG. receiveSysErrOccured replaces
	 * any shown error dialog with one built from that list, and an empty list only clears the
	 * flag.
	 */
	private static final String SYS_ERR_OCCURED		= "jp.co.velralio.advop.banner.SYS_ERR_OCCURED";
	/** システムエラーメッセージ表示のIntentKey */
	private static final String SYS_ERR_MSG = "err_msg";
	
	/** システムエラーメッセージ表示中 */
	private boolean is_sys_err_occured = false;
	
	/** システムエラーメッセージView */
	private View sys_err_msg_dialog;
	
	/** タッチイベント_キー押下 */
	private static final int KEYDOWN_EVENT			= 0x0;
	/** タッチイベント_キーUP */
	private static final int KEYUP_EVENT			= 0x1;
	/** タッチイベント_クリック */	
	private static final int CLICK_EVENT			= 0x2;
	/** タッチイベント_キー位置Keyタッチ */
	private static final String KEY_TOUCH					= "jp.co.velralio.advop.legacy.KEY_TOUCH";
	/** タッチイベント_状態Key */
	private static final String KEY_EVENT_STATE					= "state";
	/** タッチイベント_キー位置_上バナー */
	private static final int KEY_TOUCH_BANNER					= 0x1;
	/** タッチイベント_キー位置 */
	static final String REGION					= "region";
	/** 表示状態_表示 */
	private static final String KEY_VISIBLE				= "visible";
	/** 表示状態_非表示 */
	private static final String KEY_INVISIBLE			= "invisible";
	/** システムメッセージ表示時間のKey */
	private static final String KEY_SHOW				= "show";
	/** システムメッセージ非表示時間のKey */
	private static final String KEY_HIDE				= "hide";
	/** 表示状態_有効 */
	private static final String KEY_ENABLE				= "enable";
	/** 表示状態_グレーダウン */
	private static final String KEY_GRAY_DOWN			= "gray_down";
	/** FAX状態通知の制御種別Key */
	private static final String CTL_TYPE		= "ctl_type";
	
	/** 上バナービューの表示非表示 */
	public static final String HIDE_UPPER_BANNER				= "jp.co.velralio.advop.banner.HIDE_UPPER_BANNER";
	/** LowerBannerの表示/非表示通知 */
	private static final String ACTION_CONTROL_LOWER_BANNER = "jp.co.velralio.advop.banner.CONTROL_LOWER_BANNER";
	/** LowerBannerの有効/無効通知 */
	private static final String ACTION_INVALIDATE_LOWER_BANNER = "jp.co.velralio.advop.banner.INVALIDATE_LOWER_BANNER";
	/** LowerBannerの表示/非表示通知：停止ボタン・状態確認ボタン共通の表示/非表示 */
	private static final String CONTROL_STAT = "control_stat";
	/**
	 * Values of the CONTROL_STAT extra. CONTROL_ERROR (-1) is the default when the extra is absent
	 * and means the per-key extras decide. 0 shows both keys and 1 hides both keys for the sending
	 * package.
	 */
	private static final int CONTROL_ERROR = -1;
	private static final int CONTROL_INVISIBLE = 1;
	private static final int CONTROL_VISIBLE = 0;
	/** LowerBannerの表示/非表示通知にのみ使用フラグ：停止ボタン表示/非表示 */
	private static final String STOPKEY_STAT = "stopkey_stat";
	/** LowerBannerの表示/非表示通知にのみ使用フラグ：状態確認ボタン表示/非表示 */
	private static final String STATEINFOKEY_STAT = "stateinfokey_stat";
	/** LowerBannerの有効/無効通知：対象キー */
	private static final String INVALIDATE_KEY = "invalidate_key";
	/**
	 * The invalidation values reuse the control numbers: 0 valid, 1 invalid, -1 meaning the extra
	 * was missing. The key selectors below are read from a different extra, so
	 * VALUE_INVALIDATE_ALL_KEY may share 0 with VALUE_INVALIDATE_VALID.
	 */
	private static final int VALUE_INVALIDATE_ERROR = CONTROL_ERROR;
	private static final int VALUE_INVALIDATE_INVALID = CONTROL_INVISIBLE;
	private static final int VALUE_INVALIDATE_VALID = CONTROL_VISIBLE;
	/**
	 * INVALIDATE_KEY selectors: 0 applies to both keys, 1 to the state-info key only, 2 to the
	 * stop key only; any other value changes nothing but still reapplies the reject flags.
	 */
	private static final int VALUE_INVALIDATE_ALL_KEY = 0;
	private static final int VALUE_INVALIDATE_STATE_KEY = 1;
	private static final int VALUE_INVALIDATE_STOP_KEY = 2;
	/** LowerBannerの有効/無効通知：有効/無効 */ 
	private static final String INVALIDATION = "invalidation";
	/** LowerBannerの有効/無効通知：パッケージ名 */
	private static final String PACKAGE = "package";
	/**
	 * Used as the list key when a lower or upper banner request comes without a package name. All
	 * such requests therefore share one entry, and one show request without a package cancels
	 * every earlier hide request without a package.
	 */
	private static final String DUMMY_PACKAGE_NAME = "dummy_package_name";
	/** ファンクションアプリ起動要求 */
	private static final String REQUEST_START_FUNCTION_APP = "com.android.launcher.action.REQUEST_START_FUNCTION_APP";
	/** 起動要求ID：システムホームキー */
	private static final int FUNCTION_SYSTEM_HOME_KEY = -1;
	/** 起動要求ID：ホームキー */
	private static final int FUNCTION_HOME_KEY = -2;
	/**
	 * Reply to GET_FUNCTION_KEY_INFO carrying the "setting", "name" and "enable" lists plus the
	 * default home key extras; receiveFunction consumes it.
	 */
	private static final String FUNCTION_KEY_INFO = "com.android.launcher.action.FUNCTION_KEY_INFO";
	
	/** 機能ボタンの連続タッチを無視する時間(ms) */
	private static final int REPEAT_TOUCH_GUARD_TIME = 1000;
	
	/** パネル状態 */
	private static final String KEY_PANEL_STATE = "PANEL_STATE";
	/**
	 * Carries PANEL_STATE: 0 on, 1 off, 2 sleep. receivePanelState reads it with -1 as default, so
	 * a missing extra changes nothing.
	 */
	private static final String PANEL_STATE_RESULT = "jp.co.velralio.advop.monitorservice.PANEL_STATE_RESULT";
	private static final int PANEL_ON = 0;
	private static final int PANEL_OFF = 1;
	private static final int PANEL_SLEEP = 2;

	/** システムメッセージ非表示時間のデフォルト値(ms) **/
	private final static int VALUE_DEFAULT_HIDE = 2000;
	/** システムメッセージ表示時間のデフォルト値(ms) **/
	private final static int VALUE_DEFAULT_SHOW = 4000;
	
	/** 変更通知：セキュリティ強化設定 */
	private static final String DID_CHANGE_RESOURCE_SECURITY_ENHANCE = "jp.co.velralio.advop.monitorservice.DID_CHANGE_RESOURCE.SecurityEnhanceMode";
	/** 変更通知：上書き消去状態 */
	private static final String DID_CHANGE_RESOURCE_OVERWRITE_STAT = "jp.co.velralio.advop.monitorservice.DID_CHANGE_RESOURCE.OverwriteStat";
	/** 変更通知：システムパラメータ */
	private static final String DID_CHANGE_RESOURCE_SYSPARAM = "jp.co.velralio.advop.monitorservice.DID_CHANGE_RESOURCE.Sysparam";
	/** 変更通知：プリントジョブ情報 */
	private static final String DID_CHANGE_RESOURCE_PRINT_INFO = "jp.co.velralio.advop.monitorservice.DID_CHANGE_RESOURCE.PrintAplInfo";
	
	/** Hddキーマークデバックキー **/
    private static final String DEBUG_TOGGLE_HDD_LOCK		= "jp.co.velralio.advop.banner.debug.TOGGLE_HDD_LOCK";
    /** Hdd容量デバックキー **/
    private static final String DEBUG_TOGGLE_HDD_CAPA		= "jp.co.velralio.advop.banner.debug.TOGGLE_HDD_CAPA";

	/** デバッグ用HDD容量値 **/
	private static int sDebugHddCapaValue					= 0;
	/** デバッグ用HDDロック値 **/
	private static int sDebugHddLockValue					= 0;

	/** HDD容量アイコンの点滅アニメーション **/
    private AlphaAnimation hdd_animation = new AlphaAnimation(1.0F, 0.0F);
    /** HDD設定状態 **/
    private int zoffySetup = 0;

	/** ストップボタンON **/
	private boolean mIsStopButtonPushed = false;
	/** ステートインフォボタンON **/
	private boolean mIsStateinfoButtonPushed = false;
	/** ストップボタン無効状態 **/
	private boolean mRejectStopButton = false;
	/** ステートインフォボタン無効状態 **/
	private boolean mRejectStateInfoButton = false;
	/** 無効状態中にステートインフォボタンが押されたか **/
	private boolean mPushStateInfoButtonInReject = false;
    /** 無効状態中にストップボタンが押されたか **/
    private boolean mPushStopButtonInReject = false;
    /** ソフトキーの高さ **/
    private final int SOFT_KEY_HEIGHT = 40;
	/** ストップキーのマージン **/
    private final int STOP_KEY_MARGIN = 10;
    /** ストップボタンの高さ **/
    private final int STOP_KEY_HEIGHT = SOFT_KEY_HEIGHT+STOP_KEY_MARGIN;
    /** ステートインフォボタンの高さ **/
    private final int STATEINFO_KEY_HEIGHT = SOFT_KEY_HEIGHT;
    /** アイコン領域の高さ **/
    private final int ICON_AREA_HEIGHT = SOFT_KEY_HEIGHT;
    /** Key：LED点灯 状態 **/
    private final String ACTION_TWIN_LED_STATE = "jp.co.velralio.advop.monitorservice.TWIN_LED_STATE";
    /** Key：LED ナンバー **/
    private final String KEY_LED_NO = "LED_NO";
    /** Key：制御フラグ **/
    private final String KEY_CTRL_FLAG = "CTRL_FLAG";
    /** Value LED_NO 状態情報 **/
    private final int STATE_INFO_LED = 0;
    /** Value CTRL_FLAG 赤点灯 **/
    private final int STATE_INFO_LED_RED = 1;


	/**
	 * Normal stop button content and the LinearLayout window holding it. The accent pair below
	 * sits in a second window at the same bottom-right spot, and accentuateStopButton swaps the
	 * two.
	 */
	private View mStopButtonView;
	private ViewGroup mStopButtonContainer;
    /**
     * Null until buildIconArea runs, which is why updateHDDMark and updateKeyMark check it before
     * looking up their icons.
     */
    private ViewGroup mIconAreaContainer;
	private View mStopButtonAccentView;
	private ViewGroup mStopButtonAccentContainer;
	/**
	 * State-info button content and its bottom-left window. receiveTwinLed swaps its background
	 * between normal and red selectors.
	 */
	private View mStateInfoButtonView;
	private ViewGroup mStateInfoButtonContainer;
	/**
	 * Media button content and window. updateMediaButton chooses its image and whether it blinks.
	 */
	private View mMediaButtonView;
    private ViewGroup mMediaButtonContainer;
    /**
     * The current blink animation of the media button. It is stopped and dropped at the start of
     * each updateMediaButton call, so at most one runs at a time.
     */
    private AnimationDrawable mMediaAnim;

	/**
	 * Bound to the looper of the thread that creates the service, and recreated in onCreate. The
	 * message-area ticks and the panel-on accent are posted through it so they touch views on that
	 * thread.
	 */
	private Handler mHandler = new Handler();
 
    /** StateInfoボタンを無効にしているパッケージ **/
	private List<String> mInvalidationStateInfoKeyPackageList = new CopyOnWriteArrayList<String>();
    /** Stopボタンを無効にしているパッケージ **/
	private List<String> mInvalidationStopKeyPackageList = new CopyOnWriteArrayList<String>();
	
	/**
	 * Packages currently asking to hide the stop key, the state-info key, or the whole upper
	 * banner. A part is shown only while its list is empty, so if two packages hide it, both must
	 * release it. Each add is guarded by contains(), which keeps a package at most once, so a
	 * single show request from it removes its entry.
	 */
	private List<String> mRequestHideStopKeyPackage = new CopyOnWriteArrayList<String>();
	private List<String> mRequestHideStateInfoKeyPackage = new CopyOnWriteArrayList<String>();
	/**
	 * Unlike the two lists above, this one is a plain ArrayList. It is changed only from
	 * receiveDispHome, mAppConfirm and receiveDispUpperBanner.
	 */
	private List<String> mRequestHideUpperBannerPackage = new ArrayList<String>();
	
	/** リソース変更通知のExtraKey */
	public static final String INTENT_EXTRA_KEY_RESOURCE_NAME			= "RESOURCE_NAME";
	/**
	 * Serializable payload of the DID_CHANGE_RESOURCE intents; receiveMonitorService casts it to
	 * the class matching the action.
	 */
	public static final String INTENT_EXTRA_KEY_RESOURCE_OBJECT			= "RESOURCE_OBJECT";

	/**
	 * Set to getPackageName() in onCreate. It is the key for the service's own hide request made
	 * when the gallery is on top, so a home-display notification removes only that entry and
	 * leaves other packages' requests alone.
	 */
	private String BANNER_PACKAGE_NAME = "";
	
	/**
     * HDD容量アイコンを更新する
     * @param val アイコン切り替え値
     */
	private void updateHDDMark(int val)
	{
		// The icon is looked up inside the icon-area window, so nothing happens until
		// buildIconArea has created it.
		if (mIconAreaContainer != null) {
			Log.i(TAG, "updateHDDMark val:" + val + " zoffySetup:" + zoffySetup);
	        ImageView hdd = mIconAreaContainer.findViewById(R.id.ch1_icon_hdd_capa);
	        // The icon is first hidden and the shared alpha animation's repeat count reset. It is
	        // shown again only when zoffySetup is nonzero, so with zoffySetup 0 every val leaves
	        // the icon gone.
	        hdd.setVisibility(View.GONE);
	        // アニメーション停止
	        hdd_animation.setRepeatCount(0);
	        // zoffySetup有効時のみ表示
	        if(zoffySetup != 0){
	        	hdd_animation.setRepeatCount(0);
				hdd.setVisibility(View.VISIBLE);
				// val 0 shows the empty image, 1 the full image, and 2 the full image blinking
				// from alpha 1 to 0 over 2000 ms. Any other val leaves the icon visible with its
				// previous image.
				if (val == 1) {
			        hdd.setImageResource(R.drawable.sys_icon_hddcapa_full);
				} else if (val == 2){
			        hdd.setImageResource(R.drawable.sys_icon_hddcapa_full);
			        // アニメーション開始
			        hdd_animation.setDuration(2000);
			        // hdd_animation is one object reused across calls; only val 2 sets it back to
			        // infinite repetition after the reset above.
			        hdd_animation.setRepeatCount(Animation.INFINITE);
			        hdd.startAnimation(hdd_animation);
				} else if (val == 0){
			        hdd.setImageResource(R.drawable.sys_icon_hddcapa_empty);
				}
	        }
	        
		}
	}
	/**
     * HDDロックアイコンを更新する
     * @param val アイコン切り替え値
     */
	private void updateKeyMark(int val)
	{
		// val 1 shows the lock mark and 0 hides it; other values leave it as it was.
		// receiveMonitorService passes the document permission value of the security-enhance
		// resource.
		if (mIconAreaContainer != null) {
			Log.i(TAG, "updateKeyMark val:" + val);
	        ImageView keyMark = mIconAreaContainer.findViewById(R.id.ch1_icon_hdd_lock);
	        // The debug toggle cycles this value 0,1,0,… through DEBUG_TOGGLE_HDD_LOCK.
	        if (val == 1) {
	        	keyMark.setVisibility(View.VISIBLE);
	        } else if (val == 0){
	        	keyMark.setVisibility(View.GONE);
	        }
		}
	}

    /**
     * 停止ボタンを強調表示し、アニメーション完了後に通常の表示状態へ戻す。
     */
    private void accentuateStopButton(){

        // Called only from the panel-on runnable in receivePanelState, and only while no package
        // hides the stop key.
        Log.i(TAG, "in accentuateStopButton()");

        // The accent window is shown over the same spot and the normal stop window hidden, so only
        // the animated copy is visible while the animation runs.
        mStopButtonAccentContainer.setVisibility(View.VISIBLE);
        mStopButtonContainer.setVisibility(View.INVISIBLE);

        Animation.AnimationListener listener = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

			@Override
			public void onAnimationRepeat(Animation animation) {
				//do nothing
			}


			@Override
            public void onAnimationEnd(Animation animation) {
            	// setVisibilityLowerBanner always sets the accent window INVISIBLE and restores
            	// the normal stop window from mRequestHideStopKeyPackage. A hide request that
            	// arrived during the animation is therefore honoured when it ends.
            	setVisibilityLowerBanner();
            }
        };

        // The animation is loaded fresh each time, so its listener belongs only to this run.
        Animation accent_anim = AnimationUtils.loadAnimation(this, R.anim.stop_button_accent_anim);
        accent_anim.setAnimationListener(listener);
        mStopButtonAccentView.startAnimation(accent_anim);

    }


	/** デフォルトホームキーの設定状態(無効) */
	private static final int DEFAULT_HOME_KEY_DISABLE = 2;
	/** デフォルトホームキー位置(自由) */
	private static final int DEFAULT_HOME_KEY_POSITION_FREE = -1;
	/** デフォルトホームキー設定(Home) */
	private static final int DEFAULT_HOME_KEY_SETTING_HOME = 2;
	/** デフォルトホームキー設定(システムホーム) */
	private static final int DEFAULT_HOME_KEY_SETTING_SYSTEM_HOME = 0;
	
	/** デフォルトホームキー設定(無効) */
	private static final int DEFAULT_HOME_KEY_SETTING_DISABLE = 1;
	/** デフォルトホームキー位置(F3)*/
	private static final int DEFAULT_HOME_KEY_POSITION_FUNCTION_3 = 2;
	/** デフォルトホームキー位置(F2)*/
	private static final int DEFAULT_HOME_KEY_POSITION_FUNCTION_2 = 1;
	/** デフォルトホームキー位置(F1)*/
	private static final int DEFAULT_HOME_KEY_POSITION_FUNCTION_1 = 0;

	/** デフォルトホームキーの設定状態(有効)*/
	private static final int DEFAULT_HOME_KEY_ENABLE = 0;
	/** デフォルトホームキーの設定状態(グレーダウン)*/
	private static final int DEFAULT_HOME_KEY_GRAYDOWN = 1;
	
	/** デフォルトホームキーの設定 */
	private static final String KEY_DEFAULT_HOME_KEY_SETTING = "default_home_key_setting";
	/** デフォルトホームキーの位置 */
	private static final String KEY_DEFAULT_HOME_KEY_POSITION = "default_home_key_position";
	/** デフォルトホームキーの設定状態 */
	private static final String KEY_DEFAULT_HOME_KEY_ENABLE = "default_home_key_enable";	
		

	/** ファンクションキー設定あり */
	private static final int FUNCTION_KEY_ON = 0;
	
	/**
	 * Values of the "enable" list from function key info. FunctionInfo.mEnable starts at 1, so a
	 * key stays disabled until function info reports 0 for it.
	 */
	private static final int FUNCTION_CLICK_ENABLE = 0;
	private static final int FUNCTION_CLICK_DISABLE = 1;
	
    /** ノーティフィケーション処理 */
    private BroadcastReceiver notification_receiver = new BroadcastReceiver() {
        // Dispatches on the action string; receivers registered with registerReceiver run on the
        // main thread. The same object is also the final result receiver of the ordered
        // GET_DISABLE_DISP_CHANGE broadcast sent in onCreate, which is why that branch reads
        // result extras instead of intent extras.
        @Override
        public void onReceive(Context context, Intent intent) {
            // ユーザ認証初期化通知
            if(intent.getAction().equals(AUTH_LOGIN_INITIALIZE)) {
                receiveLoginInitialize(intent);
                // ユーザ名表示通知
            } else if(intent.getAction().equals(AUTH_LOGIN_RESULT)) {
                receiveLoginResult(intent);
                // ログインボタン表示状態
            } else if(intent.getAction().equals(AUTH_BUTTON)) {
                receiveButtonChange(intent);
            }else if(intent.getAction().equals(FAX_STATE_CHANGED)) {
                receiveFaxStateChanged(intent);
            }else if(intent.getAction().equals(LANGUAGE_CHANGE)) {
            	receiveLanguageChange();
            }else if(intent.getAction().equals(SYS_ERR_OCCURED)) {
                receiveSysErrOccured(intent);
            }else if(intent.getAction().equals(AUTH_EXTRA_LOGOUT_BUTTON)) {
                receiveAuthSpLogoutButton(intent);
            }else if(intent.getAction().equals(INTENT_HOME)) {
                // Homeボタン状態通知
                receiveDispHome(intent);
            }else if(intent.getAction().equals(PANEL_STATE_RESULT)) {
                // パネル状態通知
                receivePanelState(intent);
            } else if(intent.getAction().equals(FUNCTION_KEY_INFO)) {
                // ファンクションキー情報通知
                receiveFunction(intent);
            }else if(intent.getAction().equals(GET_DISABLE_DISP_CHANGE)) {
                // getResultExtras(true) creates an empty bundle when no receiver set one.
                // receiveDisableDispChange then logs the missing "disable" key and stores false.
                Bundle bundle = getResultExtras(true);
                receiveDisableDispChange(bundle);
            }else if(intent.getAction().equals(NOTIFY_DISABLE_DISP_CHANGE)) {
            	// The push notification carries the value in the intent's own extras, which may be
            	// null; receiveDisableDispChange logs and ignores a null bundle.
            	Bundle bundle = intent.getExtras();
                receiveDisableDispChange(bundle);
            }else if (ACTION_TOP_MFPICON_REGISTED.equals(intent.getAction())) {
            	receiveTopMfpiconRegisted(context, intent);
            }else if(ACTION_NOTIFY_SYSMESSAGE_TIME.equals(intent.getAction())){
            	receiveNotifySysMessageTime(intent);
            }else if(ACTION_SHOW_HELP_BUTTON.equals(intent.getAction())){
            	receiveShowHelpButton(intent);
            }else if (ACTION_NOTIFY_TALKBACK_SETTING.equals(intent.getAction())) {
            	receiveNotifyTalkback(intent);
            } else if (intent.getAction().equals(DEBUG_TOGGLE_DEBUGKEY)) {
            	// Debug: toggles the debug_area inside the upper banner between VISIBLE and GONE.
            	if (mUpperBannerView != null){
            		View area = mUpperBannerView.findViewById(R.id.debug_area);
            		if (area.getVisibility() != View.VISIBLE){
                		area.setVisibility(View.VISIBLE);
            		}else{
                		area.setVisibility(View.GONE);
            		}
            	}
            } else if (intent.getAction().equals(DEBUG_TOGGLE_NETWORK_PROCESSING)) {
            	// Debug: flips the network-processing flag. tryToStartUpdateMessageArea(false)
            	// only starts the rotation schedule if it is not already running, so the change
            	// shows at the next tick.
            	mIsNetworkProcessing = !mIsNetworkProcessing;
            	tryToStartUpdateMessageArea(false);
            } else if (intent.getAction().equals(DEBUG_TOGGLE_PRINT_TIME)) {
            	// Debug cycle of the remaining print time: ≤0 becomes 30, 1–5 becomes 0, 6–10
            	// becomes 5, and larger becomes 10. From -1 that gives 30, 10, 5, 0, 30, and 0
            	// shows the printing text without minutes.
            	if (mPrintTimeRemain <=0){
            		mPrintTimeRemain = 30;
            	}else if (mPrintTimeRemain <=5){
            		mPrintTimeRemain = 0;
            	}else if (mPrintTimeRemain <=10){
            		mPrintTimeRemain = 5;
            	}else{
            		mPrintTimeRemain = 10;
            	}
            	tryToStartUpdateMessageArea(false);
                // デバッグ：空き容量
            } else if (intent.getAction().equals(DEBUG_TOGGLE_HDD_CAPA)) {
            	// Cycles 0,1,2, which are the three values updateHDDMark draws (empty, full,
            	// blinking).
            	sDebugHddCapaValue = (sDebugHddCapaValue + 1)%3;
            	updateHDDMark(sDebugHddCapaValue);

                // デバッグ：ロック状態
            } else if (intent.getAction().equals(DEBUG_TOGGLE_HDD_LOCK)) {
            	// Cycles 0,1 for updateKeyMark (hidden, shown).
            	sDebugHddLockValue = (sDebugHddLockValue + 1)%2;
            	updateKeyMark(sDebugHddLockValue);

                // デバッグ：zoffySetup
            } else if (intent.getAction().equals(DEBUG_TOGGLE_ZOFFY)) {
            	// Debug: toggles zoffySetup between 0 and 1 and redraws the HDD mark with the last
            	// debug capacity, so the icon appears or disappears.
            	sDebugZoffySetup = (sDebugZoffySetup + 1)%2;
            	zoffySetup = sDebugZoffySetup;
            	updateHDDMark(sDebugHddCapaValue);
            }
        }
    };
    
	/**
	 * Broadcast actions for banner button presses. Stop and state info also carry KEY_STATE with
	 * KEYDOWN_EVENT, KEYUP_EVENT or CLICK_EVENT from the soft-button listeners.
	 */
	private static final String PRESSED_STOP_BUTTON = "jp.co.velralio.advop.banner.PRESSED_STOP_BUTTON";
	private static final String PRESSED_STATEINFO_BUTTON = "jp.co.velralio.advop.banner.PRESSED_STATEINFO_BUTTON";
	private static final String PRESSED_HELP_BUTTON = "jp.co.velralio.advop.banner.PRESSED_HELP_BUTTON";
	private static final String PRESSED_TALKBACK_CANCEL_BUTTON = "jp.co.velralio.advop.banner.PRESSED_TALKBACK_CANCEL_BUTTON";
	private static final String PRESSED_MEDIA_BUTTON = "jp.co.velralio.advop.banner.PRESSED_MEDIA_BUTTON";
	// クリック状態
	private static final String KEY_STATE = "state";

	public static final String LEGACY_SERVICE_PACKAGE = "jp.co.velralio.advop.legacyappmanager";
	public static final String LEGACY_SERVICE_CLASS = "jp.co.velralio.advop.legacyappmanager.LegacyAppActivity";

    /** タッチイベント */
    View.OnTouchListener uBannerTouchListener = new View.OnTouchListener() {
        // Shared touch listener for the upper banner views. On ACTION_DOWN the listed buttons send
        // the KEY_TOUCH broadcast. It returns false in most cases so the views' click listeners
        // still run. The two exceptions are below.
        @Override
        public boolean onTouch(View v, MotionEvent e) {

            // The action is not masked, so pointer-down and pointer-up events fall through to the
            // final return false.
            switch(e.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    switch(v.getId()) {
                        case R.id.ch1_bt_login:
                        case R.id.login_icon_bt:
                        case R.id.help_button:
                        case R.id.ch1_back_banner:
                        case R.id.primsg_container:
                        case R.id.talkback_cancel_bt:
                            	Log.i(TAG+"uBanner", "onTouch_down "
                            			+v.getContext().getResources().getResourceEntryName(v.getId()));
                            sendKeyTouchBanner();
                            break;
                        // The eco button sends no KEY_TOUCH. Its touch events go to
                        // RemoteAssistControl only while remote assist is available with the eco
                        // boot method.
                        case R.id.ch1_bt_echo:
							Log.i(TAG + "uBanner", "onTouch_down ch1_bt_echo");
							RemoteAssistControl rac = RemoteAssistControl.getInstance(getApplicationContext());
							if (rac.isRemoteAssistAvailable() && (rac.getBootMethod() == RemoteAssistControl.ACTION_REMOTE_ASSISTANT_AVAILABILITY.BOOT_METHOD_ECO)) {
								rac.executeRemoteAssist(1, e);
							}
                            break;
                        case R.id.func_key1:
                        case R.id.func_key2:
                        case R.id.func_key3:
                            	Log.i(TAG+"uBanner", "onTouch_down function key");
                            sendKeyTouchBanner();

                            // While screen changes are disabled, returning true consumes the down
                            // event. The function key then never gets the rest of the gesture, so
                            // its onClick, which would start an app, does not run. KEY_TOUCH has
                            // already been sent.
                            if(mDisableDispChange == true){
                            	Log.i(TAG, "mDisableDispChange = "+mDisableDispChange);
                            	return true;
                            }

                            break;
                        default:
                        	Log.i(TAG+"uBanner", "onTouch vId=" +v.getId()+ "event="+e.getAction());
							break;
                    }
                    break;

                // For up, move and cancel only the eco button is handled; other views fall through
                // to return false.
                case MotionEvent.ACTION_UP: 
                case MotionEvent.ACTION_MOVE: 
                case MotionEvent.ACTION_CANCEL:
					switch(v.getId())
					{
						case R.id.ch1_bt_echo:
							RemoteAssistControl rac = RemoteAssistControl.getInstance(getApplicationContext());
							if (rac.isRemoteAssistAvailable() && (rac.getBootMethod() == RemoteAssistControl.ACTION_REMOTE_ASSISTANT_AVAILABILITY.BOOT_METHOD_ECO)) {
								// A true result from remote assist on any later event sets
								// mResultRac. The eco onClick then skips its energy-save broadcast
								// once and clears the flag.
								if(rac.executeRemoteAssist(1, e)){
									mResultRac = true;
								}
							}
							// Returning false keeps normal click handling, so onClick still runs
							// and is the place that consumes mResultRac.
							return false;
					}
                    
            }

            return false;
        }
    };
    
	/**
	 * Set by the eco touch handling and cleared by the eco click, which is what pairs one
	 * remote-assist gesture with one suppressed click.
	 */
	private boolean mResultRac = false;

	
    /**
     * Sends KEY_TOUCH with region 1 (KEY_TOUCH_BANNER). It is called on the down event of the
     * banner buttons, the soft buttons and the media button, before any enabled or rejected check.
     */
    private void sendKeyTouchBanner(){
        Intent intent = new Intent();
        intent.setAction(KEY_TOUCH);
        intent.putExtra(REGION, KEY_TOUCH_BANNER);
    	Log.i(TAG, "send "+KEY_TOUCH+",region="+KEY_TOUCH_BANNER);
        sendBroadcast(intent);
    	
    }
    
	/**
	 * When this arrives, the receiver asks for the current system message timing by sending
	 * ACTION_REQUEST_SYSMESSAGE_TIME.
	 */
	private static final String ACTION_TOP_MFPICON_REGISTED = "com.android.launcher.action.TOP_MFPICON_REGISTED";
	private static final String ACTION_NOTIFY_SYSMESSAGE_TIME = "jp.co.velralio.advop.settings2.NOTIFY_SYSMESSAGE_TIME";
    /**
     * The answer is expected as ACTION_NOTIFY_SYSMESSAGE_TIME with "show" and "hide" extras in ms.
     */
    private static final String ACTION_REQUEST_SYSMESSAGE_TIME = "jp.co.velralio.advop.settings2.REQUEST_SYSMESSAGE_TIME";
    	// アクション定数
	private static final String ACTION_SHOW_HELP_BUTTON = "jp.co.velralio.advop.banner.SHOW_HELP_BUTTON";
	
	/**
	 * Not in the broadcast filter; it reaches the service only through onStartCommand.
	 */
	private static final String ACTION_SHOW_MEDIA_BUTTON = "jp.co.velralio.advop.banner.SHOW_MEDIA_BUTTON";
		
    /**
     * Shared by mBtAuthState, the state last requested by the auth broadcasts, and mBtLoginShow,
     * what the login button currently shows and therefore what its click sends.
     */
    private static int BT_CHANGE_OFF  = 0;
    private static int BT_CHANGE_LOGIN = 1;      
    private static int BT_CHANGE_LOGOUT = 2;    
    
    /** 認証ボタン状態 **/
    private int mBtAuthState = BT_CHANGE_OFF;
    /** ログインボタン表示状態 **/
    private int mBtLoginShow = BT_CHANGE_OFF;
    /** ログアウトボタン表示要求 **/
    private boolean mIsSpLogoutBtRequested = false;
    
    /** タイマ **/
    private Timer mTimer = null;
    /** タイマ動作有効無効フラグ */
    private boolean mIsTimerRunning = false;
    /** メインスレッドHandler */
    private Handler mMainThreadHandler = new Handler(Looper.getMainLooper());
    /** タイマ処理を実行させるRunnable */
    private Runnable mRunnable = null;
    
    /** 機能ボタンを押した時に無視して良いインターバル */
	private Timer mRepeatTouchGuardTimer = null;
	/**
	 * Set on the main thread by a function key click and cleared 1000 ms later on the Timer
	 * thread, hence volatile.
	 */
	private volatile boolean mIsRepeatTouchGuarded = false;

	/** 画面遷移禁止状態 */
	boolean mDisableDispChange = true;

    /** 定数 **/
    private static final String GET_FUNCTION_KEY_INFO = "com.android.launcher.action.GET_FUNCTION_KEY_INFO";
    
    /**
     * GET is sent once in onCreate as an ordered broadcast with notification_receiver as final
     * receiver. NOTIFY pushes later changes. Both end in receiveDisableDispChange.
     */
    private static final String GET_DISABLE_DISP_CHANGE = "jp.co.velralio.advop.monitorservice.GET_DISABLE_DISP_CHANGE";
    private static final String NOTIFY_DISABLE_DISP_CHANGE = "jp.co.velralio.advop.monitorservice.NOTIFY_DISABLE_DISP_CHANGE";

    /**
     * Media names and states of the media button request: lists contain "sd" and/or "usb", and the
     * state must be one of the three below or the request is ignored.
     */
    private static final String VALUE_SD = "sd";
    private static final String VALUE_USB = "usb";
    private static final String VALUE_STATE_MOUNT = "mount";
    private static final String VALUE_STATE_REMOVE = "remove";
    private static final String VALUE_STATE_OTHER = "other";

    /**
     * Pixel width given to the login name view while TalkBack is on; otherwise it is MATCH_PARENT.
     */
    private static final int TALKBACK_USER_NAME_WIDTH = 126;

	private static final String KEY_MEDIA_LIST = "media_list";
	private static final String KEY_BLINK_LIST = "blink_media_list";
	private static final String KEY_PACKAGE_NAME = "package_name";

	/**
	 * Both actions are broadcast by deleteKeyboard after a banner or soft button has been acted
	 * on.
	 */
	private static final String CLOSE_SYSTEM_DIALOGS = "android.intent.action.CLOSE_SYSTEM_DIALOGS";
	private static final String FORCE_CLOSE_IME = "android.intent.action.FORCE_CLOSE_IME";

	/**
	 * Runs updateMessageData off the main thread, one call at a time in submission order.
	 */
	ExecutorService mExecutor = Executors.newSingleThreadExecutor();

	/** システムメッセージ有無 */
	private volatile boolean mIsSystemMessageExists = false;
	/**
	 * Each element is one page, an array of display lines. mRotationStrings holds freshly built
	 * pages waiting to be picked up. mUpdatingRotationStrings holds the pages being shown, indexed
	 * by mCurSystemMessageIndex and mCurSystemMessageLine.
	 */
	CopyOnWriteArrayList<String[]> mRotationStrings = new CopyOnWriteArrayList<String[]>();
	/**
	 * actUpdateSystemMessageArea moves the pending list into this one only at a page boundary, so
	 * a page being read line by line is not replaced midway.
	 */
	CopyOnWriteArrayList<String[]> mUpdatingRotationStrings = new CopyOnWriteArrayList<String[]>();

    /**
     * Rebuilds the message pages from ReceivedMessage and returns how urgently the display should
     * react. It is synchronized on the service, as is actUpdateSystemMessageArea, so a display
     * tick never sees mRotationStrings half rebuilt.
     */
    public synchronized eUPDATE_TIMING updateMessageData() {
    	eUPDATE_TIMING updateTiming = eUPDATE_TIMING.UPDATE_TIMER;
		// Every system message item becomes one page whose lines come from its Line entries. Every
		// panel message string becomes its own page, split on newlines.
		ArrayList<String[]> rotationStrings = new ArrayList<String[]>();
		CopyOnWriteArrayList<ReceivedMessage.SystemMessageItem> sysMessages = ReceivedMessage.getInstance().getSystemMessages();
		for(ReceivedMessage.SystemMessageItem item : sysMessages) {
			ArrayList<String> page = new ArrayList<String>();
			for(ReceivedMessage.Line line : item.mLines) {
				StringBuilder lineStrBuilder = new StringBuilder();
				// Message IDs and free strings of a line are interleaved by position. For ids
				// [A,B] and messages [x], the line reads A x B, each part passed through
				// createWrapFixedString.
				int sizeMsgId = line.mMessageIds.size();
				int sizeMsg = line.mMessages.size();
				for(int i=0; i < Math.max(sizeMsgId, sizeMsg); i++) {
					if(sizeMsgId > i) {
						String strParts = StringIdConverter.getInstance().convertId2String(getApplicationContext(),
								line.mMessageIds.get(i));
						// A null conversion returns at once, before any field is touched. The
						// previous pages stay on screen until a later notification converts fully.
						if(strParts == null) {
							Log.i(TAG, "updateMessageData strParts == null. id:"+String.valueOf(line.mMessageIds.get(i)));
							updateTiming = eUPDATE_TIMING.UPDATE_NOTE_NEED;
							return updateTiming;
						} else if(!TextUtils.isEmpty(strParts)) {
							lineStrBuilder.append(createWrapFixedString(strParts));
						}
					}
					if(sizeMsg > i) {
						String strParts = line.mMessages.get(i);
						if(!TextUtils.isEmpty(strParts)) {
							lineStrBuilder.append(createWrapFixedString(strParts));
						}
					}
				}
				// Lines that end up empty are dropped, so a page may have fewer lines than its
				// item, even none.
				if(lineStrBuilder.length() > 0) {
					page.add(lineStrBuilder.toString());
				}
			}
			String[] pageArray = page.toArray(new String[0]);
			rotationStrings.add(pageArray);
		}
		
		LinkedHashMap<String, ArrayList<String>> panelMessages = ReceivedMessage.getInstance().getPanelMessages();
		for(Map.Entry<String, ArrayList<String>> entry : panelMessages.entrySet()) {
			ArrayList<String> list = entry.getValue();
			for(String strLine : list) {
				if(strLine != null) {
					String strWrapedLine = createWrapFixedString(strLine);
					// The panel string is wrapped first and then split, so each newline yields a
					// separate display line of the page.
					rotationStrings.add(strWrapedLine.split("\n"));
				}
			}
		}
		// The new pages count as unchanged only if they equal both the shown list and the pending
		// list. After a tick has taken the pending list, mRotationStrings is empty, so identical
		// content arriving again is stored once more and picked up at the next page boundary.
		boolean isSameStrings = true;
		
		if(mUpdatingRotationStrings.size() == rotationStrings.size()) {
			for(int i=0;i<mUpdatingRotationStrings.size(); i++){
				String[] cur = mUpdatingRotationStrings.get(i);
				String[] next = rotationStrings.get(i);
				if(!Arrays.deepEquals(cur, next)){
 					Log.d(TAG, "updateMessageData deepEquals false");
					isSameStrings = false;
					break;
				}
			}
		} else {
			isSameStrings = false;
		}
		// The second comparison runs only when the first matched. Arrays.deepEquals compares the
		// line arrays element by element.
		if(isSameStrings) {
			if(mRotationStrings.size() == rotationStrings.size()) {
				for(int i=0;i<mRotationStrings.size(); i++){
					String[] cur = mRotationStrings.get(i);
					String[] next = rotationStrings.get(i);
					if(!Arrays.deepEquals(cur, next)){
	 					Log.d(TAG, "updateMessageData deepEquals false");
						isSameStrings = false;
						break;
					}
				}
			} else {
				isSameStrings = false;
			}
		}
		
		// UPDATE_NOTE_NEED makes the listener skip the display; the fields below are not touched.
		if(isSameStrings == true) {
			Log.i(TAG, "updateMessageData not updated.");
	    	updateTiming = eUPDATE_TIMING.UPDATE_NOTE_NEED;
		} else {
			// 表示中のメッセージを含む新しいメッセージがあれば即時に更新する
			try {
				// If the message view is up and some new line, other than an identical one,
				// contains the normalized text of the line now shown, the display is restarted at
				// once rather than waiting for the timer. A shown line that was extended is thus
				// replaced without delay.
				if(mMessageViewSwitcher.getDisplayedChild() == SWITCHER_INDEX_SYSTEMMESSAGE) {
					String curMessage = mUpdatingRotationStrings.get(mCurSystemMessageIndex)[mCurSystemMessageLine];
					// remove BOM string.
					byte[] bom = new byte[]{(byte)0xEF,(byte)0xBB,(byte)0xBF};
					String bomStr = new String(bom);
					// remove blank
					String curMessageNoBlank1 = curMessage.replaceAll(bomStr, " ");
					String curMessageNoBlank2 = curMessageNoBlank1.replaceAll("[\\xc2\\xa0]", " ");
					String curMessageNoBlank = curMessageNoBlank2.trim();
					for(String[] next : rotationStrings) {
						for(String nextMessage : next) {
							// Lines equal to the current one are skipped, so an unchanged line
							// alone never forces an immediate update.
							if(!nextMessage.equals(curMessage)) {
								// remove BOM string.
								String nextMessageNoBlank1 = nextMessage.replaceAll(bomStr, " ");
								String nextMessageNoBlank2 = nextMessageNoBlank1.replaceAll("[\\xc2\\xa0]", " ");
								String nextMessageNoBlank = nextMessageNoBlank2.trim();
								// Both sides are normalized and trimmed before the contains()
								// test, so differences only in blanks or inserted markers at the
								// ends do not hide a match.
								if(nextMessageNoBlank.contains(curMessageNoBlank)) {
									Log.i(TAG, "UPDATE_IMMEDIATELY nextMessage contains curMessage.");
									updateTiming = eUPDATE_TIMING.UPDATE_IMMEDIATELY;
									break;
								}
							}
						}
					}
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				Log.w(TAG, "updateMessageData() Exception."+e);
			}
			// Going from no pages to some, or from some to none, also forces an immediate update,
			// so the view switches without waiting a full interval.
			if(mUpdatingRotationStrings.size() == 0 && rotationStrings.size() > 0) {
				updateTiming = eUPDATE_TIMING.UPDATE_IMMEDIATELY;
			} else if(mUpdatingRotationStrings.size() > 0 && rotationStrings.size() == 0) {
				updateTiming = eUPDATE_TIMING.UPDATE_IMMEDIATELY;
			}
		
			// Read by actUpdateSystemMessageArea to decide whether the message view may appear or
			// must be left.
			mIsSystemMessageExists = rotationStrings.size() > 0;
			mRotationStrings.clear();
			mRotationStrings.addAll(rotationStrings);
			
			// for debug
			for(int itemIdx=0;itemIdx<sysMessages.size();itemIdx++) {
				ReceivedMessage.SystemMessageItem item = sysMessages.get(itemIdx);
				for(int lineIdx=0;lineIdx<item.mLines.size();lineIdx++) {
					ReceivedMessage.Line line = item.mLines.get(lineIdx);
					int sizeMsgId = line.mMessageIds.size();
					int sizeMsg = line.mMessages.size();
					String log;
					for(int i=0; i < Math.max(sizeMsgId, sizeMsg); i++) {
						if(sizeMsgId > i) {
							String strParts = StringIdConverter.getInstance().convertId2String(getApplicationContext(),
									line.mMessageIds.get(i));
							log = "updateMessageData SystemMessage"+"("+itemIdx+") "+"line:"+lineIdx +" StrId("+line.mMessageIds.get(i)+")" +":"+strParts;
							Log.i(TAG, log);
						}
						if(sizeMsg > i) {
							log = "updateMessageData SystemMessage"+"("+itemIdx+") "+"line:"+lineIdx +" FreeStr.";
							Log.i(TAG, log);
						}
					}
				}
			}
			for(Map.Entry<String, ArrayList<String>> entry : panelMessages.entrySet()) {
				ArrayList<String> list = entry.getValue();
				for(String strLine : list) {
					Log.i(TAG, "PanelMessage("+entry.getKey()+") "+"strline:"+list.size());
				}
    		}

			// Any change of pages closes the system message list view through remove().
			mSystemMessageListView.remove();
    	}
		
		return updateTiming;
    }
    
    /**
     * Once set it is never cleared here, so later tryToStartUpdateMessageArea(false) calls leave
     * the running schedule alone; only a call with true cancels and restarts it.
     */
    private volatile boolean mIsMessageAreaUpdating = false;
    /**
     * Future of the current fixed-delay schedule, cancelled before a new one replaces it.
     */
    private ScheduledFuture mMessageAreaUpdatingTimer = null;
    /**
     * show + hide in ms; the default 6000 equals VALUE_DEFAULT_SHOW 4000 plus VALUE_DEFAULT_HIDE
     * 2000.
     */
    private int mSystemMessageTimerInterval = 6000;
    private static final String SHARED_PREFERENCES_KEY = "banner";
    /**
     * Stores the values as received, before clamping, in the "banner" preferences. A key is
     * written, with a synchronous commit, only when it differs from the stored value or its
     * default.
     */
    private synchronized void setSystemMessageTimerIntervalPrefs(int show, int hide){
    	final SharedPreferences pref = getSharedPreferences(SHARED_PREFERENCES_KEY, MODE_PRIVATE);
		// Comparing against the default means a value equal to the default is not written while
		// nothing is stored yet.
		if( show != pref.getInt(KEY_SHOW, VALUE_DEFAULT_SHOW)){
			SharedPreferences.Editor edit = pref.edit();
			edit.putInt(KEY_SHOW, show);
			edit.commit();
		}
    	if( hide != pref.getInt(KEY_HIDE, VALUE_DEFAULT_HIDE)){
			SharedPreferences.Editor edit = pref.edit();
			edit.putInt(KEY_HIDE, hide);
			edit.commit();
    	}
    }
    /**
     * Restores the stored timing in onCreate. It must run after the animations are loaded, because
     * updateSystemMessageTimerInterval adjusts the open animation's start offset.
     */
    private synchronized void initSystemMessageTimerInterval() {
		final SharedPreferences pref = getSharedPreferences(SHARED_PREFERENCES_KEY, MODE_PRIVATE);
		int showtime = pref.getInt(KEY_SHOW, VALUE_DEFAULT_SHOW);
		int hidetime = pref.getInt(KEY_HIDE, VALUE_DEFAULT_HIDE);

		updateSystemMessageTimerInterval(showtime,hidetime);
	}
    
    /**
     * Clamping ranges in ms: show 1800–6000 and hide 800–3000. For show 1000 and hide 5000, the
     * interval becomes 1800 + 3000 = 4800.
     */
    private static final int MIN_SHOW_TIME = 1800;
    private static final int MAX_SHOW_TIME = 6000;
    private static final int MIN_HIDE_TIME =  800;
    private static final int MAX_HIDE_TIME = 3000;
    private synchronized void updateSystemMessageTimerInterval(int show, int hide) {
    	Log.i(TAG, "updateSystemMessageTimerInterval show="+show+",hide="+hide);
    	if(show < MIN_SHOW_TIME) show = MIN_SHOW_TIME;
    	else if(show > MAX_SHOW_TIME) show = MAX_SHOW_TIME;
    	if(hide < MIN_HIDE_TIME) hide = MIN_HIDE_TIME;
    	else if(hide > MAX_HIDE_TIME) hide = MAX_HIDE_TIME;
    	// A new interval takes effect only when tryToStartUpdateMessageArea(true) reschedules;
    	// receiveNotifySysMessageTime does that right after this call.
    	mSystemMessageTimerInterval = show + hide;
		if(mAnimSystemMessageWithBlankOpen != null) {
			long duration = mAnimSystemMessageWithBlankOpen.getDuration();
			// The incoming-text animation is delayed so its end lines up with the blank period. If
			// the animation lasted 300 ms, hide 2000 gives a 1700 ms offset; a hide shorter than
			// the duration gives offset 0.
			long startOffset = hide - duration;
			Log.i(TAG, "updateSystemMessageTimerInterval duration="+duration);
			if(startOffset < 0)startOffset = 0;
			mAnimSystemMessageWithBlankOpen.setStartOffset(startOffset);
		}
		// PriorityMessageManager gets the clamped values, not the raw ones that are persisted.
		PriorityMessageManager.getInstance(getApplicationContext()).updateSystemMessageTimerInterval(show,hide);
    }
    /**
     * Single scheduler thread; it only posts to mHandler, so the view work runs on the handler's
     * thread.
     */
    private ScheduledExecutorService mMessageExecutor = Executors.newSingleThreadScheduledExecutor();
    /**
     * Starts the display rotation if it is not running, or restarts it when updateImmediately is
     * true. The first tick fires right away (initial delay 0) and then every
     * mSystemMessageTimerInterval ms.
     */
    private synchronized void tryToStartUpdateMessageArea(boolean updateImmediately){
		if (!mIsMessageAreaUpdating || updateImmediately) {
			Log.i(TAG, "tryToStartUpdateMessageArea mIsMessageAreaUpdating:"
					+ mIsMessageAreaUpdating + " updateImmediately:"
					+ updateImmediately);
			mIsMessageAreaUpdating = true;
			// Cancelling with interruption stops the old schedule, so at most one rotation
			// schedule stays active.
			if (mMessageAreaUpdatingTimer != null) {
				mMessageAreaUpdatingTimer.cancel(true);
			}
			mMessageAreaUpdatingTimer = mMessageExecutor
					.scheduleWithFixedDelay(new TimerTask() {
						@Override
						public void run() {
							// The TimerTask here serves only as a Runnable for the scheduler; each
							// tick hands actUpdateSystemMessageArea to mHandler.
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									actUpdateSystemMessageArea();
								}
							});
						}
					}, 0, mSystemMessageTimerInterval, TimeUnit.MILLISECONDS);
		}
    }
    
    /**
     * What the print-time child shows: the remaining print time, or the processing text while the
     * network flag is set.
     */
    enum eDispInfoPrintTime {
    	PRINT_TIME,
    	PROCESSING,
    }
    /**
     * Result of updateMessageData, mapped by mReceivedMessageListener to an immediate restart, a
     * plain start, or nothing.
     */
    private enum eUPDATE_TIMING {
    	UPDATE_IMMEDIATELY,/*すぐに更新する*/ UPDATE_TIMER, /*Timerに任せる*/ UPDATE_NOTE_NEED/*更新不要*/
    }
    eDispInfoPrintTime mCurDispInfoPrintTime = eDispInfoPrintTime.PRINT_TIME;
    /**
     * Child indexes of mMessageViewSwitcher: 0 is the print-time view and 1 the system message
     * view.
     */
    private static final int SWITCHER_INDEX_PRINTTIME = 0;
    private static final int SWITCHER_INDEX_SYSTEMMESSAGE = 1;
    /**
     * Page and line currently shown from mUpdatingRotationStrings. Both are reset to 0 whenever a
     * new page list is taken or the messages run out.
     */
    int mCurSystemMessageIndex = 0;
    int mCurSystemMessageLine = 0;
    
    /**
     * One display tick, chosen from the current child. From print time it moves to messages when
     * any exist. From messages it returns to print time at a page end when there is print time,
     * processing, or no message left. Example: with 12 minutes of print time and one single-line
     * page, the view alternates every interval between the print-time text and that line.
     */
    private synchronized void actUpdateSystemMessageArea(){
    	int curSwitcherIndex = mMessageViewSwitcher.getDisplayedChild();
    	int nextSwitcherIndex = curSwitcherIndex;
    	// At a page boundary with no messages left, the shown pages and indexes are cleared and a
    	// blank is set at the largest font. A later message then starts from page 0 with a fresh
    	// text fit.
    	if(canMoveFromSystemMessageView() &&
    			mIsSystemMessageExists == false) {
			mUpdatingRotationStrings.clear();
			mCurSystemMessageIndex = 0;
			mCurSystemMessageLine = 0;

			// The TextSwitcher holds two TextViews from its factory; both are reset so whichever
			// comes in next starts at the largest candidate.
			TextView child = (TextView) mSystemMessageText.getChildAt(0);
			child.setTextSize(TypedValue.COMPLEX_UNIT_PX, SYSTEM_MESSAGE_FONTSIZE_CANDIDATE[0]);
			child = (TextView) mSystemMessageText.getChildAt(1);
			child.setTextSize(TypedValue.COMPLEX_UNIT_PX, SYSTEM_MESSAGE_FONTSIZE_CANDIDATE[0]);

			// The tag keeps the text last set. The same "  " goes into both so the comparison
			// below sees a change when real text arrives.
			mSystemMessageText.setTag("  ");
    		mSystemMessageText.setText("  ");
    	}
		// On the print-time view in PRINT_TIME mode, network processing switches the mode in
		// place. Otherwise messages make the message view the next child.
		if (curSwitcherIndex == SWITCHER_INDEX_PRINTTIME) {
			// With no messages and no processing the print-time view stays, showing the time or
			// nothing.
			if (mCurDispInfoPrintTime == eDispInfoPrintTime.PRINT_TIME){
				if (mIsNetworkProcessing == true) {
					mCurDispInfoPrintTime = eDispInfoPrintTime.PROCESSING;
				} else if (mIsSystemMessageExists){
					nextSwitcherIndex = SWITCHER_INDEX_SYSTEMMESSAGE;
				}
			} else if (mCurDispInfoPrintTime == eDispInfoPrintTime.PROCESSING) {
				// In PROCESSING mode messages take priority. Otherwise the mode returns to
				// PRINT_TIME only once a print time is known (≥0).
				if(mIsSystemMessageExists){
					nextSwitcherIndex = SWITCHER_INDEX_SYSTEMMESSAGE;
				}else if(mPrintTimeRemain >= 0){
					mCurDispInfoPrintTime = eDispInfoPrintTime.PRINT_TIME;
				}
			}
		} else {
			// Mid-page the message view stays so the next line can show. At a page end, print time
			// wins over processing, and both win over further messages.
			if(canMoveFromSystemMessageView()) {
				if (mPrintTimeRemain >= 0){
					nextSwitcherIndex = SWITCHER_INDEX_PRINTTIME;
					mCurDispInfoPrintTime = eDispInfoPrintTime.PRINT_TIME;
				}else if (mIsNetworkProcessing == true) {
					nextSwitcherIndex = SWITCHER_INDEX_PRINTTIME;
					mCurDispInfoPrintTime = eDispInfoPrintTime.PROCESSING;
            	}else if (mIsSystemMessageExists == false) {
					nextSwitcherIndex = SWITCHER_INDEX_PRINTTIME;
				}
			}
		}
		
		// Both children swap with the same open/close pair, whose open offset leaves a blank gap
		// of about the hide time.
		if (nextSwitcherIndex == SWITCHER_INDEX_PRINTTIME){
			// anim
			mMessageViewSwitcher.setInAnimation(mAnimSystemMessageWithBlankOpen);
			mMessageViewSwitcher.setOutAnimation(mAnimSystemMessageWithBlankClose);
			// data
			if (mCurDispInfoPrintTime == eDispInfoPrintTime.PRINT_TIME){
				// A negative time means no print job. 0 shows only the printing text; N shows
				// text, ":" and N with the minute suffix.
				if (mPrintTimeRemain >= 0){
	    			String message = getString(R.string.printtime_banner_msg_printing);
	    			// Example: with 7 remaining the text reads printing text + ":7" + the minute
	    			// unit string.
	    			if (mPrintTimeRemain != 0){
	    				message = message + ":" + mPrintTimeRemain + getString(R.string.printtime_banner_msg_min);
	    			}
	    			mPrintTimeIcon.setVisibility(View.VISIBLE);
	    			mPrintTimeText.setText(message);
				}else{				
	    			mPrintTimeIcon.setVisibility(View.GONE);
	    			mPrintTimeText.setText("");
				}
			} else {
				// In PROCESSING mode the icon is hidden and the processing text is shown only
				// while the flag is still set.
				mPrintTimeIcon.setVisibility(View.GONE);
				if (mIsNetworkProcessing == true) {
					mPrintTimeText.setText(getString(R.string.fax_scan_banner_msg_processing));
				} else {
					mPrintTimeText.setText("");
				}
            }
		} else {
			// anim
			mMessageViewSwitcher.setInAnimation(mAnimSystemMessageWithBlankOpen);
			mMessageViewSwitcher.setOutAnimation(mAnimSystemMessageWithBlankClose);
			// The previous position is kept to tell below whether the shown line really changed.
			int prevSystemMessageIndex = mCurSystemMessageIndex;
			int prevSystemMessageLine = mCurSystemMessageLine;
			boolean isRotationStringsChanged = false;
			// data
			// 表示中のメッセージに続きの行があれば次の行へ進む。
			// それ以外は新しいメッセージ一覧の先頭、または次のメッセージへ進む。
			if((curSwitcherIndex == SWITCHER_INDEX_PRINTTIME) || canMoveFromSystemMessageView()) {
				// Taking mRotationStrings empties it, so the same pending list is used only once.
				if(mRotationStrings.size() > 0) {
					mUpdatingRotationStrings.clear();
					mUpdatingRotationStrings.addAll(mRotationStrings);
					mRotationStrings.clear();
					mCurSystemMessageIndex = 0;
					mCurSystemMessageLine = 0;
					isRotationStringsChanged = true;
				} else {
					// Example with three pages: index 2 advances to 3, which is past the end, so
					// it wraps to 0.
					if(mUpdatingRotationStrings.size() > 0) {
						mCurSystemMessageIndex++;
						if(mCurSystemMessageIndex >= mUpdatingRotationStrings.size()){
							mCurSystemMessageIndex = 0;
						}
					} else {
						Log.w(TAG,"CH");
						mCurSystemMessageIndex = 0;
					}
					mCurSystemMessageLine = 0;
				}
			} else {
				// Mid-page: the next line of the same page; canMoveFromSystemMessageView
				// guaranteed it exists.
				mCurSystemMessageLine++;
			}
			try {
				String message[] = mUpdatingRotationStrings.get(mCurSystemMessageIndex);
				// For a page's first line, the text animates only when the message view was
				// already up and something changed. Coming from print time, the switcher's own
				// animation already plays, so the text animation is removed to avoid two at once.
				if(mCurSystemMessageLine == 0) {
					// システムメッセージ表示中に表示内容が変わる場合のみアニメーションする。
					// 印刷時間表示から切り替わる場合はmMessageViewSwitcherのアニメーションと
					// 重なるため、mSystemMessageTextのアニメーションは外す。
					if((curSwitcherIndex == SWITCHER_INDEX_SYSTEMMESSAGE) &&
							(isRotationStringsChanged ||
									prevSystemMessageIndex != mCurSystemMessageIndex ||
									prevSystemMessageLine != mCurSystemMessageLine)) {
						mSystemMessageText.setInAnimation(mAnimSystemMessageWithBlankOpen);
						mSystemMessageText.setOutAnimation(mAnimSystemMessageWithBlankClose);
					} else {
						// remove animations.
						mSystemMessageText.setInAnimation(null);
						mSystemMessageText.setOutAnimation(null);
					}
				} else {
					mSystemMessageText.setInAnimation(mAnimSystemMessageWithBlankOpen);
					mSystemMessageText.setOutAnimation(mAnimSystemMessageWithBlankClose);
				}
				
				// Text is set only when it differs from the tag, so a tick showing the same line
				// does not animate or refit it again.
				if(TextUtils.equals(message[mCurSystemMessageLine],
						(CharSequence) mSystemMessageText.getTag()) == false) {

					// Font sizes are reset to the largest candidate so TextFitLayoutListener picks
					// the size again for the new text.
					TextView child = (TextView) mSystemMessageText.getChildAt(0);
					child.setTextSize(TypedValue.COMPLEX_UNIT_PX, SYSTEM_MESSAGE_FONTSIZE_CANDIDATE[0]);
					child = (TextView) mSystemMessageText.getChildAt(1);
					child.setTextSize(TypedValue.COMPLEX_UNIT_PX, SYSTEM_MESSAGE_FONTSIZE_CANDIDATE[0]);

					mSystemMessageText.setTag(message[mCurSystemMessageLine]);
					mSystemMessageText.setText(message[mCurSystemMessageLine]);

					// With TalkBack on, both child views get a content description with the
					// inserted blanks and markers removed, so the spoken text is not broken up by
					// them.
					if (mIsTalkBack) {
						// remove BOM string.
						byte[] bom = new byte[]{(byte)0xEF,(byte)0xBB,(byte)0xBF};
						String bomStr = new String(bom);
						// remove blank
						String curMessageNoBlank1 = message[mCurSystemMessageLine].replaceAll(bomStr, " ");
						String curMessageNoBlank2 = curMessageNoBlank1.replaceAll("[\\xc2\\xa0]", " ");
						String curMessageNoBlank = curMessageNoBlank2.replaceAll(" ", "");// remove all blank.
						((TextView) (mSystemMessageText.getChildAt(0)))
								.setContentDescription(curMessageNoBlank);
						((TextView) (mSystemMessageText.getChildAt(1)))
								.setContentDescription(curMessageNoBlank);
					}
				}
			} catch(ArrayIndexOutOfBoundsException e) {
				// Any indexing failure, such as a page list emptied between ticks, falls back to
				// the print-time view instead of leaving a stale line.
				Log.w(TAG, "force changeView to SWITCHER_INDEX_PRINTTIME. e" + e);
				nextSwitcherIndex = SWITCHER_INDEX_PRINTTIME;
			} catch(Exception e) {
				Log.w(TAG, "force changeView to SWITCHER_INDEX_PRINTTIME. e" + e);
				nextSwitcherIndex = SWITCHER_INDEX_PRINTTIME;
			}
    	}
    	// The switch is made only when the target child differs, so a steady state causes no view
    	// animation.
    	if(nextSwitcherIndex != mMessageViewSwitcher.getDisplayedChild()) {
    		mMessageViewSwitcher.setDisplayedChild(nextSwitcherIndex);
    		Log.i(TAG, "message switch: current="+curSwitcherIndex+",next="+nextSwitcherIndex);
    	}
    }

    private boolean canMoveFromSystemMessageView() {
    	boolean canMove = true;
    	if(mIsSystemMessageExists){
    		// -1 indexes, or an index past the shown list, count as being at a boundary, so a move
    		// is allowed.
    		if(mCurSystemMessageIndex != -1 && mCurSystemMessageLine != -1) {
    			if(mUpdatingRotationStrings.size() > mCurSystemMessageIndex){
    				String[] message = mUpdatingRotationStrings.get(mCurSystemMessageIndex);
    				if(message.length-1 > mCurSystemMessageLine) {
    					canMove = false;
    				}
    			}
    		}
    	}
    	return canMove;
    }

    /**
     * Global-layout listener that fits one TextView's text to its width by choosing from font size
     * candidates (px, largest first), and ellipsizes when even the smallest is too wide.
     */
    private class TextFitLayoutListener implements OnGlobalLayoutListener {
		final int[] candidates; 
		final int maxLines;
		boolean isWrapStrFixed = false;
		/**
		 * The view, the candidate array and the line limit are captured at construction; replacing
		 * the static candidate array later does not change an existing listener.
		 */
		public TextFitLayoutListener(TextView view, int[] fontSizeCandidates, int maxLines) {
			this.view = view;
			this.candidates = fontSizeCandidates;
			this.maxLines = maxLines;
		}
		TextView view;
		private static final String REPLACER = "...";
		@SuppressLint("NewApi")
		@Override
		public void onGlobalLayout() {
			if(view.getLayout() != null){
				CharSequence charSequence = view.getText();
				// Available width is the view width minus start and end padding; the whole text is
				// measured as one run against it.
				int textMaxWidth = view.getWidth() - view.getPaddingStart() - view.getPaddingEnd();
				if(charSequence!=null) {
					String wrapStr = charSequence.toString();
					// 収まる最大のフォントサイズを選び、最小サイズでも収まらなければ省略表示する
					for(int candidate : candidates) {
						Paint paint = new Paint();
						paint.setTextSize(candidate);
						// Example: with a 100 px width and candidates 18, 14, 10, a text measuring
						// 120 px at 18 and 93 px at 14 gets size 14.
						float textWidth = paint.measureText(wrapStr);
						// The last candidate is always accepted, so the loop always ends with a
						// size set.
						if((textWidth < textMaxWidth)||
								(candidate == candidates[candidates.length-1])) {
							view.setTextSize(TypedValue.COMPLEX_UNIT_PX, candidate);
							// Only at the smallest size is the text cut to maxLines with an ending
							// ellipsis; otherwise the text is set again unchanged.
							if(candidate == candidates[candidates.length-1]) {
								setMultilineEllipsize(view, maxLines, TextUtils.TruncateAt.END);
							} else {
								view.setText(wrapStr);
							}
							break;
						}
					}
				}
			}
		}
		
	}
    
    /**
     * Chooses the login button's state from the auth state and the special logout request, records
     * in mBtLoginShow what a click will send, and resets the function key fonts for refitting. It
     * is called by the auth broadcasts and the certification listener.
     */
    private synchronized void updateFlexibleLayout() {
        View login_icon_bt = mUpperBannerView.findViewById(R.id.login_icon_bt);
        Button login_Button = mUpperBannerView.findViewById(R.id.ch1_bt_login);
        // The special logout request wins over mBtAuthState, so a logout button shows even while
        // the auth state is OFF. Only in this state is the login icon visible.
        if((BT_CHANGE_LOGOUT == mBtAuthState) || (mIsSpLogoutBtRequested == true)){
            login_Button.setVisibility(View.VISIBLE);
            login_Button.setText(getString(R.string.login_banner_bt_logout));
            login_Button.setContentDescription(getString(R.string.talk_message_logout_button));
            mBtLoginShow = BT_CHANGE_LOGOUT;
            login_icon_bt.setVisibility(View.VISIBLE);
            mTalkBackCancelBtnLayoutIsRight = true;
        }else if(BT_CHANGE_LOGIN == mBtAuthState){
            login_Button.setVisibility(View.VISIBLE);
            login_Button.setText(getString(R.string.login_banner_bt_login));
            login_Button.setContentDescription(getString(R.string.talk_message_login_button));
            mBtLoginShow = BT_CHANGE_LOGIN;
            login_icon_bt.setVisibility(View.INVISIBLE);
            mTalkBackCancelBtnLayoutIsRight = true;
        }else {
            // With neither user nor admin authentication available, the button and icon are GONE
            // so their space collapses, and the TalkBack layout treats the login area as absent.
            // Otherwise they are INVISIBLE and keep their space.
            if(!CertificationStatus.getInstance().isUserAuthAvailable()
            		&& !CertificationStatus.getInstance().isAdminAuthAvailable()) {
                login_Button.setVisibility(View.GONE);
                login_icon_bt.setVisibility(View.GONE);
                mTalkBackCancelBtnLayoutIsRight = false;
            } else {
                login_Button.setVisibility(View.INVISIBLE);
                login_icon_bt.setVisibility(View.INVISIBLE);
                mTalkBackCancelBtnLayoutIsRight = true;
            }
            mBtLoginShow = BT_CHANGE_OFF;
        }

		// Resetting to the largest candidate makes each TextFitLayoutListener fit the key names
		// again after the layout changes.
		int size = mFunctionInfo.size();
		for (int i = 0; i < size; i++) {
			FunctionInfo functionInfo = mFunctionInfo.get(i);
			functionInfo.mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, FUNCTION_KEY_FONTSIZE_CANDIDATE[0]);
		}
		
		// In TalkBack mode the function/login switcher is shown or hidden depending on whether a
		// login button takes part in the layout.
		if(mIsTalkBack)
			updateTalkBackCancelBtnLayout(mTalkBackCancelBtnLayoutIsRight);

    }

	/**
	 * Static, so these values are shared by all service instances in the process; mHelpBtnState
	 * starts as KEY_INVISIBLE, which keeps the help button gone until a show request arrives.
	 */
	private static boolean mIsTalkBack = false;
	private static boolean mTalkBackCancelBtnLayoutIsRight = false;
	private static String mHelpBtnState = KEY_INVISIBLE;
    /**
     * Inflates the upper banner, adds it as a top, full-width overlay window, and wires every
     * banner view. mFunctionInfo must already hold three entries, because indexes 0–2 are bound
     * here. Views are looked up only after addView, and the window and view references are kept in
     * fields that the receivers use later.
     */
    @SuppressWarnings("deprecation")
    private void buildUpperBanner(){

    	// LayoutInflater オブジェクトを取得します
        LayoutInflater layout_inflater = LayoutInflater.from(this);

        // TYPE_SYSTEM_ERROR places the banner in a system overlay window above applications.
        // FLAG_NOT_FOCUSABLE keeps key input focus with the window below while touches still reach
        // the banner.
        WindowManager.LayoutParams params_upper_banner = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
        params_upper_banner.width = WindowManager.LayoutParams.MATCH_PARENT;
        params_upper_banner.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params_upper_banner.flags  = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // 背景の透過を設定
        params_upper_banner.format = PixelFormat.TRANSLUCENT;
        // レイアウト上の位置決め設定
        params_upper_banner.gravity = Gravity.TOP | Gravity.FILL_HORIZONTAL;

        mUpperBannerView = layout_inflater.inflate(R.layout.upper_banner,null);
        // Static copy used by setBannerLocation, which has no instance to read from.
        mStUpperBannerView = mUpperBannerView;
        
        // The priority message container is handed to PriorityMessageManager to fill. Tapping it
        // opens the system message list view.
        RelativeLayout priMsg = mUpperBannerView.findViewById(R.id.primsg_container);
		PriorityMessageManager.getInstance(getApplicationContext()).setUpperBannerMessageView(priMsg);
        priMsg.setOnClickListener(new View.OnClickListener() {
			   @Override
			   public void onClick(View v) {
				    SoundGenerator.soundInput();
				    mSystemMessageListView.show();
				        deleteKeyboard();
			   }
		   });
        priMsg.setOnTouchListener(uBannerTouchListener);
        
        // win_managerに追加します
        mWinManager.addView(mUpperBannerView, params_upper_banner);

        mLoginNameView = mUpperBannerView.findViewById(R.id.ch1_icon_Login_textview);
        mLoginNameView.setText("");
        mLoginNameView.setContentDescription("");

        final RelativeLayout loginIcon = mUpperBannerView.findViewById(R.id.login_icon_bt);
        // The login icon stays disabled while the function view is not shown; the two switch
        // methods enable and disable it.
        loginIcon.setEnabled(false);

        /** ログイン/ログアウトボタン */
        View bt_show_login_panel = mUpperBannerView.findViewById(R.id.ch1_bt_login);
        bt_show_login_panel.setOnClickListener( new Button.OnClickListener() {  
            @Override  
            public void onClick(View v) {
            	SoundGenerator.soundInput();
                // The action depends on mBtLoginShow, set by updateFlexibleLayout. OFF only logs,
                // which can happen if the button is tapped while INVISIBLE changes are pending.
                if(BT_CHANGE_LOGIN == mBtLoginShow){

                    Intent intent = new Intent();
                    intent.setAction(DISPLAY_LOGIN);
                	Log.i(TAG+"buildUpperBanner","send login display");
                    sendBroadcast(intent);
                    deleteKeyboard();
                }else if(BT_CHANGE_LOGOUT == mBtLoginShow){

                    Intent intent = new Intent();
                    intent.setAction(REQUEST_LOGOUT);
                	Log.i(TAG+"buildUpperBanner","send request logout");
                    sendBroadcast(intent);
                    deleteKeyboard();
                }else{
                	Log.w(TAG, "onClick failed. invalidLoginShow:" + mBtLoginShow + 
                			",authState:" + mBtAuthState + ", spLogout:"
                			+ mIsSpLogoutBtRequested );
                }
				// Every press of this button closes the system message list, whatever was sent.
				mSystemMessageListView.remove();
            }  
        });
        bt_show_login_panel.setOnTouchListener(uBannerTouchListener);
        
        // The click sends TOUCH_ENERGY_SAVE_BUTTON unless remote assist handled the same gesture,
        // in which case the click only clears mResultRac.
        final ImageButton bt_energy_save = mUpperBannerView.findViewById(R.id.ch1_bt_echo);
        bt_energy_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				mSystemMessageListView.remove();
				if (mResultRac) {
					mResultRac = false;
				} else {
	                Intent intent = new Intent();
	                intent.setAction(TOUCH_ENERGY_SAVE_BUTTON);
	            	Log.i(TAG+"buildUpperBanner","send " + TOUCH_ENERGY_SAVE_BUTTON);
	                sendBroadcast(intent);
				}
            }
        });
    	bt_energy_save.setOnTouchListener(uBannerTouchListener);
    	// The banner root gets the same listener; its id matches no case, so its touches are only
    	// logged.
    	mUpperBannerView.setOnTouchListener(uBannerTouchListener);
        
        // 機能key
		mFunctionInfo.get(0).mKeyView = mUpperBannerView.findViewById(R.id.func_key1);
		mFunctionInfo.get(1).mKeyView = mUpperBannerView.findViewById(R.id.func_key2);
		mFunctionInfo.get(2).mKeyView = mUpperBannerView.findViewById(R.id.func_key3);
		mFunctionInfo.get(0).mTextView = mUpperBannerView.findViewById(R.id.func_bt1_textview);
		mFunctionInfo.get(1).mTextView = mUpperBannerView.findViewById(R.id.func_bt2_textview);
		mFunctionInfo.get(2).mTextView = mUpperBannerView.findViewById(R.id.func_bt3_textview);

		// Function key names may use up to two lines; the other text views are fitted on a single
		// line.
		mFunctionInfo.get(0).mTextView.getViewTreeObserver()
				.addOnGlobalLayoutListener(
						new TextFitLayoutListener(mFunctionInfo.get(0).mTextView, FUNCTION_KEY_FONTSIZE_CANDIDATE, 2));
		mFunctionInfo.get(1).mTextView.getViewTreeObserver()
				.addOnGlobalLayoutListener(
						new TextFitLayoutListener(mFunctionInfo.get(1).mTextView, FUNCTION_KEY_FONTSIZE_CANDIDATE, 2));
		mFunctionInfo.get(2).mTextView.getViewTreeObserver()
				.addOnGlobalLayoutListener(
						new TextFitLayoutListener(mFunctionInfo.get(2).mTextView, FUNCTION_KEY_FONTSIZE_CANDIDATE, 2));
		
		mViewSwitcher = mUpperBannerView.findViewById(R.id.func_viewswitcher);
		mFunctionView = mUpperBannerView.findViewById(R.id.func_view);

		// Forced, so the function view is shown regardless of the login name timer.
		switchLoginViewToFuncView(true);

		// Each slot's listener captures its index id, which is sent as the app id unless the slot
		// holds a home key.
		int size = mFunctionInfo.size();
		for (int i = 0; i < size; i++) {
			final int id = i;
			mFunctionInfo.get(i).mKeyView.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Repeat guard: the first click sends REQUEST_START_FUNCTION_APP and blocks
					// further clicks for 1000 ms. Example: clicks at 0, 400 and 1100 ms send,
					// reject with the invalid sound, and send.
					if (mIsRepeatTouchGuarded == true) {
						Log.i(TAG,"send:REQUEST_START_FUNCTION_APP id:" + id + " rejected. RepeatTouch Guarded!");
						SoundGenerator.soundInvalidity();
					} else {
						mIsRepeatTouchGuarded = true;

						Intent intent = new Intent();
						intent.setAction(REQUEST_START_FUNCTION_APP);
						// The id extra is -1 for a system home key, -2 for a home key, and
						// otherwise the slot index 0–2.
						if (mFunctionInfo.get(id).mHomeKeySetting == DEFAULT_HOME_KEY_SETTING_SYSTEM_HOME) {
							intent.putExtra("id", FUNCTION_SYSTEM_HOME_KEY);
							Log.i(TAG, "send:REQUEST_START_FUNCTION_APP id:"
									+ FUNCTION_SYSTEM_HOME_KEY);
						}else if(mFunctionInfo.get(id).mHomeKeySetting == DEFAULT_HOME_KEY_SETTING_HOME) {
							intent.putExtra("id", FUNCTION_HOME_KEY);
							Log.i(TAG, "send:REQUEST_START_FUNCTION_APP id:"
									+ FUNCTION_HOME_KEY);
						}else {
							intent.putExtra("id", id);
							Log.i(TAG, "send:REQUEST_START_FUNCTION_APP id:"
									+ id);
						}
						sendBroadcast(intent);

						// Each accepted click cancels the previous guard timer and starts a new
						// one, so the guard always ends 1000 ms after the last accepted click.
						if (mRepeatTouchGuardTimer != null) {
							mRepeatTouchGuardTimer.cancel();
						}

						mRepeatTouchGuardTimer = new Timer();
						mRepeatTouchGuardTimer.schedule(new TimerTask() {
							@Override
							public void run() {
								mIsRepeatTouchGuarded = false;
							}
						}, REPEAT_TOUCH_GUARD_TIME);
					}

					// Runs for accepted and rejected clicks alike.
					mSystemMessageListView.remove();
				}
			});
			mFunctionInfo.get(i).mKeyView.setOnTouchListener(uBannerTouchListener);
		}
        // Switches to the login name view, which returns to the function view after 5000 ms unless
        // TalkBack or a restart keeps it.
        loginIcon.setOnClickListener(new Button.OnClickListener() {  
			@Override  
            public void onClick(View v) {
            	SoundGenerator.soundInput();
				switchFuncViewToLoginView();
			}  
		});
        loginIcon.setOnTouchListener(uBannerTouchListener);

		// デバッグ用：システムロケール切り替え
		mUpperBannerView.findViewById(R.id.debug_toggle_locale).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggleSystemLocale();
			}
		});
		
		// デバッグ用：ファンクションキーのフォントサイズ候補切り替え
        mUpperBannerView.findViewById(R.id.debug_toggle_text).setOnClickListener(new OnClickListener() {
			// Debug: each click selects the next of four candidate arrays by identity and writes
			// it to the static FUNCTION_KEY_FONTSIZE_CANDIDATE. Listeners already created keep
			// their own array; only the base size set here and in later resets follows the new
			// one.
			int[] cand0 = FUNCTION_KEY_FONTSIZE_CANDIDATE;
			int[] cand1 = {22,18,14,10};
			int[] cand2 = {26,22,18,14,10};
			int[] cand3 = {30,26,22,18,14,10};
			int[] curSize = cand0;
			final int[][] debugSizeCandidate = {cand0, cand1, cand2, cand3};

			@Override
			public void onClick(View v) {
				// If the current array is not found, nextIdx stays 0 and the first array is used.
				int nextIdx = 0;
				for (int i = 0; i < debugSizeCandidate.length; i++) {
					if (curSize == debugSizeCandidate[i]) {
						if (i < debugSizeCandidate.length - 1) {
							nextIdx = i + 1;
						} else {
							nextIdx = 0;
						}
						break;
					}
				}
				curSize = debugSizeCandidate[nextIdx];
				((Button) v).setText("txt" + curSize[0]);
				FUNCTION_KEY_FONTSIZE_CANDIDATE = curSize;
				for (FunctionInfo func : mFunctionInfo) {
					func.mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, FUNCTION_KEY_FONTSIZE_CANDIDATE[0]);
				}
			}
		});

		// help button
		final RelativeLayout help_button = mUpperBannerView.findViewById(R.id.help_button);
		// Help click closes the message list and broadcasts PRESSED_HELP_BUTTON; availability is
		// set by updateHelpButtonVisibility.
		help_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSystemMessageListView.remove();
				Intent intent = new Intent();
				intent.setAction(PRESSED_HELP_BUTTON);
				Log.i(TAG + "buildUpperBanner", "send " + PRESSED_HELP_BUTTON);
				sendBroadcast(intent);
			}
		});
		help_button.setOnTouchListener(uBannerTouchListener);

		// Layout areas kept for other code; the message switcher's children are the print-time
		// view (0) and the system message view (1).
		mAreaUserInfoFuncKey = mUpperBannerView.findViewById(R.id.area_userinfo_function);
		mAreaMessageLoginBtn = mUpperBannerView.findViewById(R.id.area_message_loginbt);
		mMessageViewSwitcher = mUpperBannerView.findViewById(R.id.message_viewswitcher);

		mPrintTimeIcon = mUpperBannerView.findViewById(R.id.ch1_icon_printtime);
		mPrintTimeText = mUpperBannerView.findViewById(R.id.ch1_text_printtime);
		// A TextSwitcher calls its factory for each of its two children, so both get the same 18
		// px white, left-aligned style.
		mPrintTimeText.setFactory(new ViewSwitcher.ViewFactory() {
			@Override
			public View makeView() {
				TextView t = new TextView(getApplicationContext());
				t.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
				t.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18);
				t.setTextColor(Color.parseColor("#FFFFFF"));
				t.setLayoutParams(new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT
						));
				return t;
			}
		});
		// Opens the system message list view, like a tap on the priority message container.
		mSystemMessageBtn = mUpperBannerView.findViewById(R.id.system_message_btn);
		mSystemMessageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundGenerator.soundInput();
				mSystemMessageListView.show();
				deleteKeyboard();
			}
		});
		// system message
		mSystemMessageText = mUpperBannerView.findViewById(R.id.system_message_text);
		// Both system message children are single-line and fitted with the 18/16/14 candidates on
		// one line, so long messages shrink and then end in an ellipsis.
		mSystemMessageText.setFactory(new ViewSwitcher.ViewFactory() {
			@Override
			public View makeView() {
				TextView t = new TextView(getApplicationContext());
				t.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				t.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18);
				t.setTextColor(Color.parseColor("#FFFFFF"));
				t.setPaddingRelative(8,0,15,0);
				t.setLayoutParams(new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT
						));
				t.setMaxLines(1);
				t.getViewTreeObserver().addOnGlobalLayoutListener(
						new TextFitLayoutListener(t, SYSTEM_MESSAGE_FONTSIZE_CANDIDATE, 1));
				return t;
			}
		});

		mTalkBackCancelBtnText = mUpperBannerView.findViewById(R.id.talkback_cancel_bt_text);
		mTalkBackCancelBtn = mUpperBannerView.findViewById(R.id.talkback_cancel_bt);
		mTalkBackCancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSystemMessageListView.remove();
				Intent intent = new Intent();
				intent.setAction(PRESSED_TALKBACK_CANCEL_BUTTON);
				Log.i(TAG, "sendBroadcast:"+PRESSED_TALKBACK_CANCEL_BUTTON);
				sendBroadcast(intent);
			}
		});
		mTalkBackCancelBtn.setOnTouchListener(uBannerTouchListener);
		
		// RemoteAssistControl is given the screen bounds of the banner (slot 0) and the eco button
		// (slot 1); setBannerLocation can refresh them later.
		RemoteAssistControl rac = RemoteAssistControl.getInstance(getApplicationContext());
		int[] location = new int[2];
		mUpperBannerView.getLocationOnScreen(location);
		rac.setViewLocations(0, location[0], location[1], mUpperBannerView.getWidth(), mUpperBannerView.getHeight());
		int[] locationEbtn = new int[2];
		bt_energy_save.getLocationOnScreen(locationEbtn);
		rac.setViewLocations(1, locationEbtn[0], locationEbtn[1], bt_energy_save.getWidth(), bt_energy_save.getHeight());
		
    }

	/**
	 * Each part gets its own overlay window. The accent window is built right after the stop
	 * window and shares its position so the two can be swapped.
	 */
	private void buildLowerBanner() {
		buildStopButton();
		buildStopButtonAccent();
		buildStateInfoButton();
		buildIconArea();
		buildMediaButton();
	}

	/**
	 * 停止ボタン
	 */
	@SuppressWarnings("deprecation")
	private void buildStopButton() {
		// LayoutInflater オブジェクトを取得します
		LayoutInflater layout_inflater = LayoutInflater.from(this);

		// レイアウト設定のための各種変数を設定します
		WindowManager.LayoutParams params_stop_container = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
		// The stop window: wrap-content size in the bottom-right corner.
		params_stop_container.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params_stop_container.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// FLAG_LAYOUT_NO_LIMITS lets the window extend outside the screen bounds, which the
		// negative y offset below relies on.
		params_stop_container.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		params_stop_container.format = PixelFormat.TRANSLUCENT;

		params_stop_container.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		// With bottom gravity, y counts upward from the bottom edge, so -(40 + 10) = -50 places
		// the window 50 px below that edge.
		params_stop_container.y = -(STOP_KEY_HEIGHT);

		// The inflated view goes into a LinearLayout added as the window, so visibility is
		// switched on the container.
		mStopButtonContainer = new LinearLayout(this);
		// win_managerに追加します
		mWinManager.addView(mStopButtonContainer, params_stop_container);

		mStopButtonView = layout_inflater.inflate(R.layout.stop_button, null);
		mStopButtonContainer.addView(mStopButtonView);

		// Click, long click and touch listeners are shared by the stop, accent stop and state-info
		// buttons; together they turn a press into CLICK, KEYDOWN and KEYUP broadcasts.
		ImageButton stop_button = mStopButtonView.findViewById(R.id.stop_button);
		stop_button.setOnClickListener(mSoftButtonClickListener);
		stop_button.setOnLongClickListener(mSoftButtonLongClickListener);
		stop_button.setOnTouchListener(mSoftButtonTouchListener);
	}

	/**
	 * Same placement and listeners as the stop window. The container starts INVISIBLE and is shown
	 * only while accentuateStopButton runs.
	 */
	@SuppressWarnings("deprecation")
	private void buildStopButtonAccent() {
		Log.i(TAG, "build stopbutton accent");

		// LayoutInflater オブジェクトを取得します
		LayoutInflater layout_inflater = LayoutInflater.from(this);

		// レイアウト設定のための各種変数を設定します
		WindowManager.LayoutParams params_stop_accent_container = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
		params_stop_accent_container.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params_stop_accent_container.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params_stop_accent_container.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		params_stop_accent_container.format = PixelFormat.TRANSLUCENT;

		params_stop_accent_container.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		params_stop_accent_container.y = -(STOP_KEY_HEIGHT);

		// コンテナ作成
		mStopButtonAccentContainer = new LinearLayout(this);
		mStopButtonAccentContainer.setVisibility(View.INVISIBLE);

		// win_managerに追加します
		mWinManager.addView(mStopButtonAccentContainer, params_stop_accent_container);

		// コンテナにビュー追加
		mStopButtonAccentView = layout_inflater.inflate(R.layout.stop_button_accent, null);
		mStopButtonAccentContainer.addView(mStopButtonAccentView);
		
		// The accent button sends the same stop actions, so a press during the accent animation
		// works like one on the normal button.
		ImageButton stop_accent_button = mStopButtonAccentView.findViewById(R.id.stop_accent_button);
		stop_accent_button.setOnClickListener(mSoftButtonClickListener);
		stop_accent_button.setOnLongClickListener(mSoftButtonLongClickListener);
		stop_accent_button.setOnTouchListener(mSoftButtonTouchListener);
	}

	/**
	 * ステートインフォボタン
	 */
	@SuppressWarnings("deprecation")
	private void buildStateInfoButton() {
		// LayoutInflater オブジェクトを取得します
		LayoutInflater layout_inflater = LayoutInflater.from(this);

		// レイアウト設定のための各種変数を設定します
		WindowManager.LayoutParams params_stateinfo_container = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
		// Bottom-left window placed 40 px below the bottom edge (STATEINFO_KEY_HEIGHT).
		params_stateinfo_container.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params_stateinfo_container.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params_stateinfo_container.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		params_stateinfo_container.format = PixelFormat.TRANSLUCENT;

		params_stateinfo_container.gravity = Gravity.BOTTOM | Gravity.LEFT;
		params_stateinfo_container.y = -(STATEINFO_KEY_HEIGHT);

		mStateInfoButtonContainer = new LinearLayout(this);
		// win_managerに追加します
		mWinManager.addView(mStateInfoButtonContainer, params_stateinfo_container);

		mStateInfoButtonView = layout_inflater.inflate(R.layout.stateinfo_button, null);
		mStateInfoButtonContainer.addView(mStateInfoButtonView);
		ImageButton stateinfo_button = mStateInfoButtonView.findViewById(R.id.stateinfo_button);
		stateinfo_button.setOnClickListener(mSoftButtonClickListener);
		stateinfo_button.setOnLongClickListener(mSoftButtonLongClickListener);
		stateinfo_button.setOnTouchListener(mSoftButtonTouchListener);
	}

	/**
	 * Window for the HDD capacity and lock icons; those icons start as the layout defines and
	 * change only through updateHDDMark and updateKeyMark.
	 */
	@SuppressWarnings("deprecation")
	private void buildIconArea() {

		LayoutInflater layout_inflater = LayoutInflater.from(this);

		// レイアウト設定のための各種変数を設定します
		WindowManager.LayoutParams params_stateinfo_container = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
		params_stateinfo_container.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params_stateinfo_container.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params_stateinfo_container.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		params_stateinfo_container.format = PixelFormat.TRANSLUCENT;

		params_stateinfo_container.gravity = Gravity.BOTTOM | Gravity.LEFT;
		// The window sits 40 px below the bottom edge and 744 px from the left.
		params_stateinfo_container.y = -(ICON_AREA_HEIGHT);
		params_stateinfo_container.x = 744;

		mIconAreaContainer = new LinearLayout(this);
		// win_managerに追加します
		mWinManager.addView(mIconAreaContainer, params_stateinfo_container);

		View root = layout_inflater.inflate(R.layout.icons_area, null);
		mIconAreaContainer.addView(root);
	}

    /**
     * Media button window at 237 px from the left, 40 px below the bottom edge. It starts as
     * inflated, and updateMediaButton decides its image and visibility later.
     */
    @SuppressWarnings("deprecation")
    private void buildMediaButton(){
        
        LayoutInflater inflater = LayoutInflater.from(this);
        
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
        
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.TRANSLUCENT;

        params.gravity = Gravity.BOTTOM | Gravity.LEFT;
        params.y = -(ICON_AREA_HEIGHT);
        params.x = 237;
        
        mMediaButtonContainer = new LinearLayout(this);
        mWinManager.addView(mMediaButtonContainer, params);
        
        mMediaButtonView = inflater.inflate(R.layout.media_button, null);
        mMediaButtonContainer.addView(mMediaButtonView);
        
        ImageButton button = mMediaButtonView.findViewById(R.id.media_button);
        // The click broadcasts PRESSED_MEDIA_BUTTON and nothing else; it does not check
        // mDisableDispChange.
        button.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	Log.i(TAG, "onClick:media button");
                Intent intent = new Intent(PRESSED_MEDIA_BUTTON);
                sendBroadcast(intent);
            	Log.i(TAG, "sendBroadcast:"+PRESSED_MEDIA_BUTTON);
            }
        });
        // Sends KEY_TOUCH on down and returns false so the click still fires.
        button.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Log.i(TAG, "onTouch down:media button");
                        sendKeyTouchBanner();
                        break;
                }
                
                return false;
            }
        });
    }

    /**
     * Runs after the touch listener's ACTION_UP. A short tap finds the pushed flag false, since
     * the down reset it, so it sets the flag and sends CLICK. After a long press the flag is
     * already true, so it is only cleared and no CLICK follows the KEYDOWN/KEYUP pair.
     */
    private OnClickListener mSoftButtonClickListener = new OnClickListener() {
        @Override
		public void onClick(View view) {
			// Every click closes the system message list, even one that ends up rejected or sends
			// nothing.
			mSystemMessageListView.remove();
			String intent_action = null;
			switch(view.getId()) {
				// ステートインフォ
				case R.id.stateinfo_button:
                    if (!mIsStateinfoButtonPushed) {
                    	mIsStateinfoButtonPushed  = true;
                    	intent_action = PRESSED_STATEINFO_BUTTON;
                    }else{
                    	mIsStateinfoButtonPushed = false;
                    }
					break;
				// ストップ
				case R.id.stop_accent_button:
				case R.id.stop_button:
                    if (!mIsStopButtonPushed) {
                    	mIsStopButtonPushed  = true;
                    	intent_action = PRESSED_STOP_BUTTON;
                    }else{
                    	mIsStopButtonPushed = false;
                    }
					break;

				default:
					break;
			}
			// The reject check applies only when a CLICK would be sent. A rejected key plays the
			// invalid sound and sends nothing, and the pushed flag stays toggled.
			if((view.getId() == R.id.stateinfo_button) &&(mRejectStateInfoButton) && (intent_action != null)){
				Log.i(TAG, "onClick StateInfoButton reject");
				SoundGenerator.soundInvalidity();
			}else if(((view.getId() == R.id.stop_button) || (view.getId() == R.id.stop_accent_button)) && (mRejectStopButton) && (intent_action != null)){
				Log.i(TAG, "onClick StopButton reject");
				SoundGenerator.soundInvalidity();
			}else
			if(intent_action != null) {
				Log.i(TAG, "SOFT KEY : send Click Event, action :" + intent_action);
				Intent intent = new Intent(intent_action);
				intent.putExtra(KEY_STATE, CLICK_EVENT);
				sendBroadcast(intent);
				deleteKeyboard();
			}
		}
    };

    /**
     * Fires while the finger is still down. It sets the pushed flag and sends KEYDOWN, or, if the
     * key is rejected, marks the press as made during rejection so ACTION_UP sends no KEYUP
     * either.
     */
    private OnLongClickListener mSoftButtonLongClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            Log.i(TAG, "SOFT BUTTON : onLongClick");
            mSystemMessageListView.remove();
            String intent_action = null;
            switch (v.getId()) {
                case R.id.stateinfo_button:
                    mIsStateinfoButtonPushed = true;
                    if(mRejectStateInfoButton){
                		Log.i(TAG, "no send StateInfo Key Down.");
                    	mPushStateInfoButtonInReject = true;
                        SoundGenerator.soundInvalidity();
                    }else{
                        intent_action = PRESSED_STATEINFO_BUTTON;                    	
                    }
                    break;
                    
                case R.id.stop_button:
                case R.id.stop_accent_button:
                    mIsStopButtonPushed = true;
                    if(mRejectStopButton){
                		Log.i(TAG, "no send Stop Key Down.");
                    	mPushStopButtonInReject = true;
                    	SoundGenerator.soundInvalidity();
                    }else{
                        intent_action = PRESSED_STOP_BUTTON;
                    }
                    break;
                
                default:
                    break;
            }
            
			if (intent_action != null) {
                Log.i(TAG, "SOFT KEY : send KeyDown Event, action :" + intent_action);
                Intent intent = new Intent(intent_action);
                intent.putExtra(KEY_STATE, KEYDOWN_EVENT);
                sendBroadcast(intent);
                deleteKeyboard();
            }
            // Returning false leaves the long click unconsumed, so the platform still performs the
            // click on release; onClick then sees the pushed flag true and sends nothing.
            return false;
        }
    };

    /**
     * Touch side of the soft buttons. Down resets the press flags, up or cancel sends KEYUP for a
     * long press, and extra pointers are consumed.
     */
    private OnTouchListener mSoftButtonTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent ev) {
            final int action = ev.getAction();
            // Masking the action lets ACTION_POINTER_DOWN/UP from a second finger be told apart
            // from the first finger's events.
            final int action_a = action & MotionEvent.ACTION_MASK;
            final int pointer_count = ev.getPointerCount();
            switch (action_a) {
                case MotionEvent.ACTION_DOWN:
					sendKeyTouchBanner();
					// While screen changes are disabled the down event is consumed, so no click,
					// long click or KEYUP follows; KEY_TOUCH has already been sent.
					if (mDisableDispChange) {
						Log.i(TAG, "mDisableDispChange = " + mDisableDispChange);
						return true;
					}
					// Clearing both flags on each down makes every gesture start as a short tap
					// until onLongClick fires.
					if ((view.getId() == R.id.stop_button)
							|| (view.getId() == R.id.stop_accent_button)) {
						Log.i(TAG, "STOP BUTTON : ACTION DOWN, PointerCount :" + pointer_count);
						mIsStopButtonPushed = false;
						mPushStopButtonInReject = false;
					} else {
						if (view.getId() == R.id.stateinfo_button) {
							Log.i(TAG,
									"Stateinfo BUTTON : ACTION DOWN, PointerCount :"
											+ pointer_count);
							mIsStateinfoButtonPushed = false;
							mPushStateInfoButtonInReject = false;
						}
					}
                    break;
                // KEYUP goes out only if this gesture had a long press that sent KEYDOWN. A short
                // tap has the flag false here, and a rejected long press has the in-reject flag
                // set.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                	String intent_action = null;
                    if ((view.getId() == R.id.stop_button)
                    		|| (view.getId() == R.id.stop_accent_button)) {
                        Log.i(TAG, "Stop BUTTON : ACTION UP, PointerCount :" + pointer_count);
                        if (mIsStopButtonPushed) {
                        	if(!mPushStopButtonInReject){
                               	intent_action = PRESSED_STOP_BUTTON;
                        	}
                        }
                    } else if (view.getId() == R.id.stateinfo_button) {
                        Log.i(TAG, "Stateinfo BUTTON : ACTION UP, PointerCount :" + pointer_count);
                        if (mIsStateinfoButtonPushed) {
                        	if(!mPushStateInfoButtonInReject){
                        		intent_action = PRESSED_STATEINFO_BUTTON;
                        	}
                        }
                    }
                    if (intent_action != null) {
                        Log.i(TAG, "StateInfo BUTTON : send KeyUp Event, action :" + intent_action);
                        Intent intent = new Intent(intent_action);
                        intent.putExtra(KEY_STATE, KEYUP_EVENT);
                        sendBroadcast(intent);
                    }
                    break;
                // Secondary pointers are consumed so a second finger does not change the button's
                // pressed state.
                case MotionEvent.ACTION_POINTER_DOWN:
                    Log.i(TAG, "Soft BUTTON : ACTION Pointer Down, PointerCount :" + pointer_count);
                    return true;
                case MotionEvent.ACTION_POINTER_UP:
                    Log.i(TAG, "Soft BUTTON : ACTION Pointer UP, PointerCount :" + pointer_count);
                    return true;
                default:
                    break;
            }
            return false;
        }
    };

	
	/**
	 * Homeボタン状態通知を受信し、上バナーの表示を切り替える
	 */
	private void receiveDispHome(Intent intent) {
		// Handles home-button display changes. DISPLAY removes the service's own hide entry and
		// shows the banner if no other package hides it. HIDE looks at the top task: the gallery
		// hides the banner, the launcher or "android" starts polling, and any other app only
		// reapplies the current list.
		String new_home_disp_state = intent.getStringExtra(ACTION_HOME);
		Log.i(TAG, "recvDispHome new_home_state[" + new_home_disp_state + "]");

		// Any pending poll from an earlier notification is dropped first, so at most one poll
		// chain is active.
		mAppConfirmHandler.removeCallbacks(mAppConfirm);
		if(ACTION_HOME_DISPLAY.equals(new_home_disp_state)) {
			mRequestHideUpperBannerPackage.remove(BANNER_PACKAGE_NAME);
			setVisibilityUpperBanner();
			mSystemMessageListView.remove();
		} else if(ACTION_HOME_HIDE.equals(new_home_disp_state)) {
			// 最前面がランチャーの場合はアプリ起動確認のポーリングを開始する(500ms)
			Intent ri = getRunningTaskIntent();
    		if(ri != null) {
    			String packageName = ri.getComponent().getPackageName();
    			Log.i(TAG, "package:" + packageName);
    			// For the gallery the service records its own hide request under
    			// BANNER_PACKAGE_NAME; the next DISPLAY notification removes it.
    			if(packageName.equals(PACKAGENAME_GALLERY)) {
    				if(mRequestHideUpperBannerPackage.contains(BANNER_PACKAGE_NAME) == false) {
    					mRequestHideUpperBannerPackage.add(BANNER_PACKAGE_NAME);
    				}
    				setVisibilityUpperBanner();
    			} else {
        			if(packageName.equals(PACKAGENAME_HOME)
        					|| packageName.equals("android")) {
						Log.i(TAG, "appComfirm start");
        				// The launcher or the system package is on top, so the app being started
        				// is not visible yet; mAppConfirm checks again every 500 ms.
        				mAppConfirmHandler.postDelayed(mAppConfirm, 500);
        			} else {
        				// For other apps no entry is added; the banner follows whatever other
        				// packages have requested.
        				setVisibilityUpperBanner();
        			}
        		}
    		}
		}
	}

	/**
	 * Runs mAppConfirm on the looper of the thread that created the service; receiveDispHome and
	 * onDestroy remove pending posts.
	 */
	private Handler mAppConfirmHandler = new Handler();
	/**
	 * Poll step: while the launcher or "android" is still on top it reposts itself after 500 ms.
	 * Once another package is on top it stops, and hides the banner only if that package is the
	 * gallery.
	 */
	private final Runnable mAppConfirm = new Runnable() {
		public void run() {
			Log.i(TAG, "app comfirm start");
			Intent ri = getRunningTaskIntent();
    		if(ri != null) {
    			String packageName = ri.getComponent().getPackageName();
    			Log.i(TAG,"package:" + packageName);
    			// Stopping means simply not reposting; removeCallbacks also clears any duplicate
    			// post.
    			if(packageName.equals(PACKAGENAME_HOME) == false
    					&& packageName.equals("android") == false) {
    				Log.i(TAG, "stop run");
    				mAppConfirmHandler.removeCallbacks(mAppConfirm);
    				if (packageName.equals(PACKAGENAME_GALLERY)) {
    					if(mRequestHideUpperBannerPackage.contains(BANNER_PACKAGE_NAME) == false) {
    						mRequestHideUpperBannerPackage.add(BANNER_PACKAGE_NAME);
    					}
    					setVisibilityUpperBanner();
    				}
    			} else {
    				Log.i(TAG, "start run");
    				mAppConfirmHandler.removeCallbacks(mAppConfirm);
					mAppConfirmHandler.postDelayed(mAppConfirm, 500);
    			}
    		} else {
    			Log.e(TAG, "runnable assert");
    		}
		}
	};
	
	/**
	 * The banner is INVISIBLE rather than GONE while any package asks to hide it; the window
	 * itself stays added.
	 */
	private void setVisibilityUpperBanner() {
		Log.i(TAG, "setVisibilityUpperBanner() list:" + mRequestHideUpperBannerPackage);
		if(mRequestHideUpperBannerPackage.isEmpty()) {
			mUpperBannerView.setVisibility(View.VISIBLE);
		}else {
			mUpperBannerView.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Reapplies texts set from code, which the views inflated at start do not reload on a locale
	 * change. It covers the login/logout label, stop and state-info labels, TalkBack descriptions
	 * and system-home key names.
	 */
	private void receiveLanguageChange(){
		Log.i(TAG, "recvLanChange");
        Button login_button = mUpperBannerView.findViewById(R.id.ch1_bt_login);
		if (BT_CHANGE_LOGIN == mBtLoginShow) {
			login_button.setText(R.string.login_banner_bt_login);
			login_button.setContentDescription(getString(R.string.talk_message_login_button));
		} else if (BT_CHANGE_LOGOUT == mBtLoginShow) {
			login_button.setText(R.string.login_banner_bt_logout);
			login_button.setContentDescription(getString(R.string.talk_message_logout_button));
		}

		// Both the normal and the accent stop labels are updated so the swap during the accent
		// animation shows the same language.
		TextView stop_textview = mStopButtonView.findViewById(R.id.stop_textview);
		stop_textview.setText(R.string.stop_string);
        ImageButton stop_button = mStopButtonView.findViewById(R.id.stop_button);
        stop_button.setContentDescription(getString(R.string.talk_message_stop_button));

		stop_textview = mStopButtonAccentView.findViewById(R.id.stop_textview);
		stop_textview.setText(R.string.stop_string);

		stop_textview = mStateInfoButtonView.findViewById(R.id.stateinfo_textview);
		stop_textview.setText(R.string.stateinfo_string);
		
		ImageButton media_button = mMediaButtonView.findViewById(R.id.media_button);
        media_button.setContentDescription(getString(R.string.talk_message_media_unmount_button));
        
        ImageButton eco_button = mUpperBannerView.findViewById(R.id.ch1_bt_echo);
        eco_button.setContentDescription(getString(R.string.talk_message_eco_button));

        // Only slots holding the system home key take their name from resources; other keys keep
        // names received in function key info.
        int size = mFunctionInfo.size();
		for (int i = 0; i < size; i++) {
			FunctionInfo functionInfo = mFunctionInfo.get(i);
			if(mFunctionInfo.get(i).mHomeKeySetting == DEFAULT_HOME_KEY_SETTING_SYSTEM_HOME) {
					String name = getString(R.string.system_home_banner_bt);
					functionInfo.mTextView.setText(createWrapFixedString(name));
					functionInfo.mTextView.setTextSize(FUNCTION_KEY_FONTSIZE_CANDIDATE[0]);
					functionInfo.mName = name;
			}
		}
		
		mTalkBackCancelBtnText.setText(R.string.disable_talkback);
		mTalkBackCancelBtnText.setContentDescription(getString(R.string.talk_message_disable_talkback));
		mTalkBackCancelBtn.setContentDescription(getString(R.string.talk_message_disable_talkback));
		// Priority messages change language through their manager, and the print-time text is
		// rebuilt on the next display tick.
		PriorityMessageManager.getInstance(getApplicationContext()).changePriorityMessageLang();
		updatePrinttimeBanner();
	}

    /**
     * StateInfoボタンの点灯状態を制御します.<br>
     * KEY_LED_NO が STATE_INFO_LED で CTRL_FLAG が STATE_INFO_LED_RED の場合は赤表示にします<br>
     * @param intent
     *            通知
     */
    private void receiveTwinLed(Intent intent){
		// Missing extras default to -1, so the state-info LED number 0 is matched only when
		// actually sent.
		int led_number = intent.getIntExtra(KEY_LED_NO, CONTROL_ERROR);
		int led_state = intent.getIntExtra(KEY_CTRL_FLAG, CONTROL_ERROR);

		Log.i(TAG, "receiveTwinLed, LED_NO:" + led_number + ", CTRL_FLAG:" + led_state);
		// For LED 0 a flag of 1 selects the red selector; any other flag returns to the normal
		// one. Other LED numbers are ignored.
		if (led_number == STATE_INFO_LED) {
			switch (led_state) {
				case STATE_INFO_LED_RED:
					mStateInfoButtonView.findViewById(R.id.stateinfo_button).setBackgroundResource(R.drawable.selector_stateinfo_red_button);
					break;
				default:
					mStateInfoButtonView.findViewById(R.id.stateinfo_button).setBackgroundResource(R.drawable.selector_stateinfo_button);
					break;
			}
		}
	}

	
	/**
	 * 上バナーの表示/非表示通知
	 * */
	private void receiveDispUpperBanner(Intent intent) {
		// The hide flag defaults to false when absent, so a request without it counts as a show
		// request for its package.
		if (mUpperBannerView == null) {
			Log.i(TAG, "recvDispUpperBanner:upper_banner is null");
		} else {
			boolean is_upper_banner_hidden = intent.getExtras()
					.getBoolean(IS_UPPER_BANNER_HIDDEN);
			// This request names its package under "package_name", while the lower banner requests
			// use "package".
			String package_name = intent.getExtras().getString(KEY_PACKAGE_NAME);
			if(package_name == null) {
				package_name = DUMMY_PACKAGE_NAME;
			}
			Log.i(TAG, "recvDispUpperBanner:" + is_upper_banner_hidden);
			// Hiding adds the package once and showing removes it; the banner is visible only
			// while no package remains.
			if (is_upper_banner_hidden) {
				if(mRequestHideUpperBannerPackage.contains(package_name) == false) {
					mRequestHideUpperBannerPackage.add(package_name);
				}
				setVisibilityUpperBanner();
			} else {
				mRequestHideUpperBannerPackage.remove(package_name);
				setVisibilityUpperBanner();
			}
		}
	}

    /**
     * LowerBannerの表示/非表示通知を受信し、下部の各ボタンの表示を更新する
     * @param intent
     *            通知
     */
	private void receiveControlLowerBanner(Intent intent) {
    		// The shared CONTROL_STAT decides first. Only when it is absent (-1) do the per-key
    		// extras apply, and each defaults to visible.
    		int ctl_stat = intent.getIntExtra(CONTROL_STAT, CONTROL_ERROR);
    	    int stop_stat =  intent.getIntExtra(STOPKEY_STAT, CONTROL_VISIBLE);
    	    int state_stat =  intent.getIntExtra(STATEINFOKEY_STAT, CONTROL_VISIBLE);
    	    String package_name =  intent.getStringExtra(PACKAGE);
    	    if(package_name == null) {
    	    	package_name = DUMMY_PACKAGE_NAME;
    	    }

    	    Log.i(TAG+"::receiveControlLowerBanner", "ctl_stat :" + ctl_stat + ", stop_stat :" + stop_stat + ", state_stat :" + state_stat+", package :" + package_name);

    	    switch(ctl_stat) {
    	    // Per-key mode always updates both keys. Example: stop_stat 1 with state_stat absent
    	    // hides the stop key and removes the package's hide entry for state info.
    	    case CONTROL_ERROR:
    	    		// 共通指定がない場合はキーごとの指定に従う
    	   	    if(stop_stat == CONTROL_VISIBLE) {
    	   	    		mRequestHideStopKeyPackage.remove(package_name);
    	   	    } else {
    	   	    		if(mRequestHideStopKeyPackage.contains(package_name) == false) {
   	   			    	mRequestHideStopKeyPackage.add(package_name);
   		   		    	}
   	   	    }
	   	    // Any value other than 0 counts as hide here, including unknown values.
	   	    if(state_stat == CONTROL_VISIBLE) {
	   	    		mRequestHideStateInfoKeyPackage.remove(package_name);
	   	    } else {
	   	    		if(mRequestHideStateInfoKeyPackage.contains(package_name) == false) {
		   		    	mRequestHideStateInfoKeyPackage.add(package_name);
		   		    }
	   	    }
    	    	break;
    	    	
    	    // Removing an absent package is harmless, so a show request from a package that never
    	    // hid anything changes nothing.
    	    case CONTROL_VISIBLE:
		    mRequestHideStopKeyPackage.remove(package_name);
		    mRequestHideStateInfoKeyPackage.remove(package_name);
    	   	    break;

    	    // contains() before add keeps each package listed once, so one later show request is
    	    // enough to release it.
    	    case CONTROL_INVISIBLE:
    	    		if(mRequestHideStopKeyPackage.contains(package_name) == false) {
		    	    	mRequestHideStopKeyPackage.add(package_name);
		    	    }
    	    		if(mRequestHideStateInfoKeyPackage.contains(package_name) == false) {
    	    	    		mRequestHideStateInfoKeyPackage.add(package_name);
    	    	    }
		    break;
		    
    	    default:
    			break;
    	    }
    	    
	    // Visibility is recomputed from the lists even when the CONTROL_STAT value is unknown.
	    setVisibilityLowerBanner();
	}
	
	private void receiveInvalidateLowerBanner(Intent intent) {
		// All three extras are required. A missing package, key or invalidation value is only
		// logged, and the reject flags are left as they were.
		int controlKey = intent.getIntExtra(INVALIDATE_KEY, VALUE_INVALIDATE_ERROR);
		int invalidation = intent.getIntExtra(INVALIDATION, VALUE_INVALIDATE_ERROR);
		String packageName = intent.getStringExtra(PACKAGE);
		Log.i(TAG+"::receiveInvalidateLowerBanner", "controlKey :" + controlKey + ", invalidation :" + invalidation+", packageName :" + packageName);
		
		// Unlike visibility requests, no default package key is used here; a request without a
		// package is refused.
		if(packageName == null) {
			Log.w(TAG, "packageName is null.");
		} else if(controlKey == VALUE_INVALIDATE_ERROR) {
			Log.w(TAG, "controlKey error.");
		} else 	if(invalidation == VALUE_INVALIDATE_ERROR) {
			Log.w(TAG, "invalidation error.");
		} else {
			// Example: key 0 with invalidation 1 from package P adds P to both lists, so both soft
			// keys reject presses until P sends key 0 or the matching key with invalidation 0.
			switch(controlKey) {
			// 1 (invalid) adds and 0 (valid) removes; any other invalidation value changes
			// nothing, yet the flags are reapplied below.
			case VALUE_INVALIDATE_ALL_KEY:
				if(invalidation == VALUE_INVALIDATE_VALID) {
					mInvalidationStateInfoKeyPackageList.remove(packageName);
					mInvalidationStopKeyPackageList.remove(packageName);
				} else 	if(invalidation == VALUE_INVALIDATE_INVALID) {
					if(mInvalidationStateInfoKeyPackageList.contains(packageName) == false) {
						mInvalidationStateInfoKeyPackageList.add(packageName);
					}					
					if(mInvalidationStopKeyPackageList.contains(packageName) == false) {
						mInvalidationStopKeyPackageList.add(packageName);
					}
				}
				break;
				
			case VALUE_INVALIDATE_STATE_KEY:
				if(invalidation == VALUE_INVALIDATE_VALID) {
					mInvalidationStateInfoKeyPackageList.remove(packageName);
				} else 	if(invalidation == VALUE_INVALIDATE_INVALID) {
					if(mInvalidationStateInfoKeyPackageList.contains(packageName) == false) {
						mInvalidationStateInfoKeyPackageList.add(packageName);
					}					
				}
				break;
				
			case VALUE_INVALIDATE_STOP_KEY:
				if(invalidation == VALUE_INVALIDATE_VALID) {
					mInvalidationStopKeyPackageList.remove(packageName);
				} else 	if(invalidation == VALUE_INVALIDATE_INVALID) {
					if(mInvalidationStopKeyPackageList.contains(packageName) == false) {
						mInvalidationStopKeyPackageList.add(packageName);
					}					
				}
				break;
				
			default:
				break;
			}
			setInvalidateLowerBanner();
		}
	}

	/**
	 * 非表示要求中のパッケージがなければ各ボタンを表示する
	 */
	private void setVisibilityLowerBanner() {
		// The accent stop window is set INVISIBLE in both branches, which ends any accent display
		// left after accentuateStopButton.
		Log.i(TAG, "setVisibilityLowerBanner() stopKeyHidePkg:" + mRequestHideStopKeyPackage
				+ " stateKeyHidePkg:" + mRequestHideStateInfoKeyPackage);
		// The normal stop window shows only with no hide requests; the state-info window follows
		// its own list.
		if(mRequestHideStopKeyPackage.isEmpty()) {
			mStopButtonContainer.setVisibility(View.VISIBLE);
			mStopButtonAccentContainer.setVisibility(View.INVISIBLE);
		} else {
			mStopButtonContainer.setVisibility(View.INVISIBLE);
			mStopButtonAccentContainer.setVisibility(View.INVISIBLE);
		}
		
		if(mRequestHideStateInfoKeyPackage.isEmpty()) {
			mStateInfoButtonContainer.setVisibility(View.VISIBLE);
		}else {
			mStateInfoButtonContainer.setVisibility(View.INVISIBLE);
		}
	}

	private void setInvalidateLowerBanner() {
		Log.i(TAG, "setInvalidateLowerBanner() StateInfoPackageList:" + mInvalidationStateInfoKeyPackageList 
				+ " StopPackageList:" + mInvalidationStopKeyPackageList);
		// Keys stay visible and enabled while rejected. The soft-button listeners read these flags
		// and turn presses into the invalid sound without a broadcast.
		if(mInvalidationStateInfoKeyPackageList.isEmpty()) {
			mRejectStateInfoButton = false;
		}else {
			mRejectStateInfoButton = true;
		}
		if(mInvalidationStopKeyPackageList.isEmpty()) {
			mRejectStopButton = false;
		}else {
			mRejectStopButton = true;
		}
	}
    
    /**
     * FAX状態変更通知を受信し、通信中状態を更新する
     * 
     * @param intent
     */
	private void receiveFaxStateChanged(Intent intent) {
		// Only the FAX communication LED (29) changes the network-processing flag: control type 1
		// sets it and 0 clears it. Other control types leave it unchanged.
		Log.i(TAG+"::recvFaxStateChanged", "change_fax_message");
		// getInt returns 0 for a missing key, so a notification without led_no is ignored.
		int led_no = intent.getExtras().getInt(LED_NO);
		int ctl_type = intent.getExtras().getInt(CTL_TYPE);

		if (led_no == FAX_LED_COM) {
			if (ctl_type == FAX_LED_ON) {
				mIsNetworkProcessing = true;
			} else if (ctl_type == FAX_LED_OFF) {
				mIsNetworkProcessing = false;
			}
		}
		// The print-time area is refreshed even when nothing changed; the call only starts the
		// rotation if it is not running.
		updatePrinttimeBanner();
	}
	/**
	 * Starts the message-area rotation if needed; a running schedule shows the new state at its
	 * next tick.
	 */
	void updatePrinttimeBanner(){
		tryToStartUpdateMessageArea(false);
	}

	/**
	 * Pixel sizes, largest first, for TextFitLayoutListener. The function key array is not final
	 * because the debug button replaces it.
	 */
	private static int[] FUNCTION_KEY_FONTSIZE_CANDIDATE = { 18, 14, 10 };
	/**
	 * Candidates for the single-line system message text; index 0 is the size every new message
	 * starts with.
	 */
	private static int[] SYSTEM_MESSAGE_FONTSIZE_CANDIDATE = { 18, 16, 14 };
	
	/**
	 * Locales cycled by toggleSystemLocale, as language and country pairs with an empty country.
	 */
	private static final String[][] LANG_CANDIDATE = {
			{"ja","" },
			{"en","" },
	};
	
	/** 
	 * ファンクションキー情報を受信し、F1-F3の表示を更新する
	 * */
	private void receiveFunction(Intent intent) {
		// Applies function key info to the three slots. One slot can become the default home key.
		// Slots with setting 0 get their name and enable state, and the others are hidden. The
		// three lists must each match the slot count or the message is ignored.
		Log.i(TAG, "receiveFunction");
		ArrayList<Integer> setting = intent.getIntegerArrayListExtra("setting");
		ArrayList<String> name = intent.getStringArrayListExtra("name");
		ArrayList<Integer> enable = intent.getIntegerArrayListExtra("enable");
		// The default home key is off unless sent. Its position defaults to -1, meaning free, and
		// its enable state defaults to enabled.
		Integer default_home_key_setting = intent.getIntExtra(KEY_DEFAULT_HOME_KEY_SETTING, DEFAULT_HOME_KEY_SETTING_DISABLE );
		Integer default_home_key_position = intent.getIntExtra(KEY_DEFAULT_HOME_KEY_POSITION, DEFAULT_HOME_KEY_POSITION_FREE );
		Integer default_home_key_enable = intent.getIntExtra(KEY_DEFAULT_HOME_KEY_ENABLE, DEFAULT_HOME_KEY_ENABLE);
		boolean isAllSettingOff = true;
		ImageView icon_systemhomekey1 = mUpperBannerView.findViewById(R.id.func_bt1_icon_systemhomekey);
		ImageView icon_systemhomekey2 = mUpperBannerView.findViewById(R.id.func_bt2_icon_systemhomekey);
		ImageView icon_systemhomekey3 = mUpperBannerView.findViewById(R.id.func_bt3_icon_systemhomekey);
		
		ImageView icon_home1 = mUpperBannerView.findViewById(R.id.func_bt1_icon_home);
		ImageView icon_home2 = mUpperBannerView.findViewById(R.id.func_bt2_icon_home);
		ImageView icon_home3 = mUpperBannerView.findViewById(R.id.func_bt3_icon_home);
		
		ImageView bt1_space = mUpperBannerView.findViewById(R.id.func_bt1_space); 
		ImageView bt2_space = mUpperBannerView.findViewById(R.id.func_bt2_space); 
		ImageView bt3_space = mUpperBannerView.findViewById(R.id.func_bt3_space); 
		
		final int size = mFunctionInfo.size();
		// A free position (-1) means slot 0. A value outside -1..2 also falls back to slot 0 and
		// is logged, so the position always indexes a slot.
		if (default_home_key_position == DEFAULT_HOME_KEY_POSITION_FREE) {
			default_home_key_position = DEFAULT_HOME_KEY_POSITION_FUNCTION_1;
		} else if (default_home_key_position > DEFAULT_HOME_KEY_POSITION_FUNCTION_3 
				||default_home_key_position < DEFAULT_HOME_KEY_POSITION_FREE ) {
			default_home_key_position = DEFAULT_HOME_KEY_POSITION_FUNCTION_1;
			Log.e(TAG, "default_home_key_position is undefined ");
		}
		// Each list must hold exactly one entry per slot (three); otherwise only the sizes are
		// logged and no slot changes.
		if (setting.size() == size &&
			name.size() == size	&&
			enable.size() == size) {
			Log.i(TAG, new StringBuilder()
				.append("default_home_key_setting:").append(default_home_key_setting)
				.append(", default_home_key_position:").append(default_home_key_position)
				.toString());
			for (int i = 0; i < size; i++) {
				FunctionInfo functionInfo = mFunctionInfo.get(i);
				// A home key occupies its slot only for setting 0 (system home) or 2 (home);
				// setting 1 (disable) leaves the slot to the normal function info.
				if (i == default_home_key_position &&
					(default_home_key_setting == DEFAULT_HOME_KEY_SETTING_SYSTEM_HOME 
					|| default_home_key_setting == DEFAULT_HOME_KEY_SETTING_HOME)) { 
					functionInfo.mHomeKeySetting = default_home_key_setting;
					isAllSettingOff = false;
					String nextName = getString(R.string.system_home_banner_bt);
					// The tag keeps the name last applied, so text and base font are reset only
					// when the name changes, and refitting is not repeated for the same text.
					String currentName = (String) functionInfo.mTextView.getTag();
					if (currentName == null || !currentName.equals(nextName)) {
						functionInfo.mTextView.setTag(nextName);
						functionInfo.mTextView.setText(createWrapFixedString(nextName));
						functionInfo.mTextView.setTextSize(FUNCTION_KEY_FONTSIZE_CANDIDATE[0]);
						functionInfo.mName = nextName;
					}
					// A system home key shows its text with the button background and the system
					// home icon. A home key shows only the home icon with no background, and its
					// text is INVISIBLE.
					if (default_home_key_setting == DEFAULT_HOME_KEY_SETTING_SYSTEM_HOME) {
						functionInfo.mTextView.setVisibility(View.VISIBLE);
						mFunctionInfo.get(i).mKeyView.setBackgroundResource(R.drawable.status_back_bt);
						switch(i) {
						case 0:
							icon_systemhomekey1.setVisibility(View.VISIBLE);
							bt1_space.setVisibility(View.GONE);
							icon_home1.setVisibility(View.GONE);
							break;
						case 1:
							icon_systemhomekey2.setVisibility(View.VISIBLE);
							bt2_space.setVisibility(View.GONE);
							icon_home2.setVisibility(View.GONE);
							break;
						case 2:
							icon_systemhomekey3.setVisibility(View.VISIBLE);
							bt3_space.setVisibility(View.GONE);
							icon_home3.setVisibility(View.GONE);
							break;
						default:
							break;
						}
					} else if (default_home_key_setting == DEFAULT_HOME_KEY_SETTING_HOME){
						// With the text INVISIBLE its space is kept, so the slot width does not
						// depend on whether the name or the icon is shown.
						functionInfo.mTextView.setVisibility(View.INVISIBLE);
						mFunctionInfo.get(i).mKeyView.setBackground(null);
						switch(i) {
						case 0:
							icon_systemhomekey1.setVisibility(View.GONE);
							bt1_space.setVisibility(View.VISIBLE);
							icon_home1.setVisibility(View.VISIBLE);
							break;
						case 1:
							icon_systemhomekey2.setVisibility(View.GONE);
							bt2_space.setVisibility(View.VISIBLE);
							icon_home2.setVisibility(View.VISIBLE);
							break;
						case 2:
							icon_systemhomekey3.setVisibility(View.GONE);
							bt3_space.setVisibility(View.VISIBLE);
							icon_home3.setVisibility(View.VISIBLE);
							break;
						default:
							break;
						}
					}
					Log.i(TAG,new StringBuilder().append("default_home_key_enable: ").append(default_home_key_enable).toString());
					// Home key enable value 0 follows the screen-change lock, 1 shows the key
					// grayed and disabled, and 2 makes it INVISIBLE. An unknown value is treated
					// like 0 and logged, without storing it in mEnable.
					if (DEFAULT_HOME_KEY_ENABLE == default_home_key_enable) {
						functionInfo.mEnable = default_home_key_enable;
						setKeyAvailability(functionInfo.mKeyView,
								(!mDisableDispChange),
								View.VISIBLE);
					} else if (DEFAULT_HOME_KEY_GRAYDOWN == default_home_key_enable) {
						functionInfo.mEnable = default_home_key_enable;
						setKeyAvailability(functionInfo.mKeyView,
								false,
								View.VISIBLE);
					} else if (DEFAULT_HOME_KEY_DISABLE == default_home_key_enable) {
						// For INVISIBLE, setKeyAvailability changes only visibility, so the
						// enabled argument here has no effect.
						functionInfo.mEnable = default_home_key_enable;
						setKeyAvailability(functionInfo.mKeyView,
								!(mDisableDispChange),
								View.INVISIBLE);
					} else {
						setKeyAvailability(functionInfo.mKeyView,
								(!mDisableDispChange),
								View.VISIBLE);
						Log.e(TAG, "default_home_key_enable is undefined ");
					}
				} else if (setting.get(i) == FUNCTION_KEY_ON) {
					// An ordinary function slot; its click sends the slot index as id.
					functionInfo.mHomeKeySetting = DEFAULT_HOME_KEY_SETTING_DISABLE;
					isAllSettingOff = false;
					String nextName = name.get(i);
					String currentName = (String)functionInfo.mTextView.getTag();
					if (currentName == null || !currentName.equals(nextName)) {
						functionInfo.mTextView.setTag(nextName);
						functionInfo.mTextView.setText(createWrapFixedString(nextName));
						functionInfo.mTextView.setTextSize(FUNCTION_KEY_FONTSIZE_CANDIDATE[0]);
						functionInfo.mName = nextName;
					}
					functionInfo.mTextView.setVisibility(View.VISIBLE);
					mFunctionInfo.get(i).mKeyView.setBackgroundResource(R.drawable.status_back_bt);
					switch(i) {
					case 0:
						icon_systemhomekey1.setVisibility(View.GONE);
						bt1_space.setVisibility(View.VISIBLE);
						icon_home1.setVisibility(View.GONE);
						break;
					case 1:
						icon_systemhomekey2.setVisibility(View.GONE);
						bt2_space.setVisibility(View.VISIBLE);
						icon_home2.setVisibility(View.GONE);
						break;
					case 2:
						icon_systemhomekey3.setVisibility(View.GONE);
						bt3_space.setVisibility(View.VISIBLE);
						icon_home3.setVisibility(View.GONE);
						break;
					default:
						break;
					}
					// A null enable entry disables the key without changing mEnable.
					if (enable.get(i) != null) {
						functionInfo.mEnable = enable.get(i);
						setKeyAvailability(functionInfo.mKeyView,
								!(mDisableDispChange) && ((functionInfo.mEnable == FUNCTION_CLICK_ENABLE)),
								View.VISIBLE);
					} else {
						setKeyAvailability(functionInfo.mKeyView,
								false,
								View.VISIBLE);
					}
				} else if (default_home_key_setting == DEFAULT_HOME_KEY_SETTING_SYSTEM_HOME ||
						default_home_key_setting == DEFAULT_HOME_KEY_SETTING_HOME) {
					// An unset slot is INVISIBLE when a home key exists, keeping its space so the
					// home key stays in position, and GONE otherwise.
					setKeyAvailability(functionInfo.mKeyView,
							(!mDisableDispChange) && (functionInfo.mEnable == FUNCTION_CLICK_ENABLE),
							View.INVISIBLE);
				} else {
					setKeyAvailability(functionInfo.mKeyView,
							(!mDisableDispChange) && (functionInfo.mEnable == FUNCTION_CLICK_ENABLE),
							View.GONE);
				}
				
				StringBuilder builder = new StringBuilder();
				builder.append("Func(").append(i).append("):").
				append(" setting:").append(setting.get(i)).
				append(" enable:").append(enable.get(i)).
				append(" name:").append(name.get(i));
				Log.i(TAG, builder.toString());
			}
			// With no slot configured the banner shows the login name view. Otherwise it returns
			// to the function view, not forced, so a running login name timer is respected.
			if (isAllSettingOff) {
				switchFuncViewToLoginView();
			} else {
				switchLoginViewToFuncView(false);
			}
		} else {
			// The lists must be non-null here as well, since their sizes are logged.
			Log.i(TAG, "List size error->setting:" + setting.size() + ", name:"+ name.size() + ", enable" + enable.size());
		}
	}

	/**
	 * Per-slot state of F1–F3. The views are bound in buildUpperBanner. mEnable starts at 1
	 * (disabled) and mHomeKeySetting at 1 (no home key) until function key info arrives.
	 */
	private class FunctionInfo {
		/** F1-F3レイアウト */
		private View mKeyView;
		/** F1-F3テキスト */
		private TextView mTextView;
		/** 機能ボタン名 */
		private String mName;
		/** 機能ボタン有効無効 */
		private int mEnable = 1;
		/** ホームキー設定 */
		private int mHomeKeySetting = DEFAULT_HOME_KEY_SETTING_DISABLE;
	}
	
	/**
	 * Shows the login name for 5000 ms. While mIsTimerRunning is true, non-forced returns to the
	 * function view are refused, and after the delay the runnable clears the flag and switches
	 * back.
	 */
	private void showLoginNameTimer() {
		Log.i(TAG, "showLoginNameTimer");
		// Set before the old timer is cancelled, so a restart keeps non-forced switches blocked.
		mIsTimerRunning = true;
		
		if(mTimer != null) {
			mTimer.cancel();
		}
		
		if(mRunnable != null) {
			mMainThreadHandler.removeCallbacks(mRunnable);
		}
		
		// A new Timer and runnable per call. Any earlier runnable already posted to the main
		// handler is removed, so only the latest delay counts.
		mTimer = new Timer();
		mRunnable = new Runnable() {

			@Override
			public void run() {
				mIsTimerRunning = false;
				switchLoginViewToFuncView(false);
			}
		};
		
		// The Timer thread only posts to the main-looper handler, which performs the view switch.
		mTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				mMainThreadHandler.post(mRunnable);
			}
		}, 5000);
	}
	
	/**
	 * Resets the banner at authentication start: clears and hides the login name, icon and button,
	 * forces the function view, and clears the print time and network flag before redrawing that
	 * area.
	 */
	private void receiveLoginInitialize(Intent intent) {
		
		Log.i(TAG+"::recvLoginInitialize", "receiveLoginInitialize");
		// Cancelling the timer keeps its runnable from being posted; the forced switch below does
		// not depend on mIsTimerRunning.
		if(mTimer != null) {
			mTimer.cancel();
		}
		
		mLoginNameView.setText("");
		mLoginNameView.setContentDescription("");

		switchLoginViewToFuncView(true);
		
		View login_icon = mUpperBannerView.findViewById(R.id.login_icon_bt);
		login_icon.setVisibility(View.INVISIBLE);

		Button login_button = mUpperBannerView.findViewById(R.id.ch1_bt_login);
		login_button.setVisibility(View.INVISIBLE);
		mBtLoginShow = BT_CHANGE_OFF;

		// 状態情報のリセット
		mPrintTimeRemain = -1;
		// -1 means no print job, so the print-time view shows nothing until new job info arrives.
		mIsNetworkProcessing = false;

		updatePrinttimeBanner();
	}
	
	/**
	 * A login success puts the user name in the login name view; a logout success clears it and
	 * forces the function view. updateFlexibleLayout then redraws the button from the auth state.
	 */
	private void receiveLoginResult(Intent intent) {
		
		Log.i(TAG+"::recvLoginResult", "result:" + intent.getExtras().getString("result"));
		String result = intent.getExtras().getString("result");

		// result must be present in the extras; other values change only the layout through
		// updateFlexibleLayout.
		if(result.equals(AUTH_LOGIN_SUCCESS)) {
			mLoginNameView.setText(intent.getExtras().getString("user"));
			mLoginNameView.setContentDescription(intent.getExtras().getString("user"));
		} else if(result.equals(AUTH_LOGOUT_SUCCESS)) {
			mLoginNameView.setText("");
			mLoginNameView.setContentDescription("");
			switchLoginViewToFuncView(true);
			
		}
		
		// Called for every result, so the button always reflects the latest mBtAuthState and
		// special logout request.
		updateFlexibleLayout();
	}
	
	/**
	 * Stores the requested button state. LOGIN and OFF also clear the user name and force the
	 * function view, while LOGOUT keeps the shown name.
	 */
	private void receiveButtonChange(Intent intent) {
		Log.i(TAG+"::recvButtonChenge", "value:" + intent.getExtras().getString("value"));
        String value = intent.getExtras().getString("value");

        // Unknown values leave mBtAuthState unchanged; the layout is still recomputed.
        if(value.equals(AUTH_BUTTON_LOGIN)) {
             mBtAuthState = BT_CHANGE_LOGIN;
             Log.i(TAG+"recvButtonChenge", "username init");
             mLoginNameView.setText("");
 			mLoginNameView.setContentDescription("");
 			switchLoginViewToFuncView(true);
        }else if(value.equals(AUTH_BUTTON_LOGOUT)) {
             mBtAuthState = BT_CHANGE_LOGOUT;
        }else if(value.equals(AUTH_BUTTON_OFF)) {
            mBtAuthState = BT_CHANGE_OFF;
            mLoginNameView.setText("");
			mLoginNameView.setContentDescription("");

			switchLoginViewToFuncView(true);
        }
        
        updateFlexibleLayout();
	}

	/**
	 * mViewSwitcher has two children, the function view and the login name view, so showNext swaps
	 * them. The switch happens only from the function view, and starts the 5000 ms return timer.
	 */
	private synchronized void switchFuncViewToLoginView() {
		Log.i(TAG, "FuncViewToLoginView");
		if (mViewSwitcher.getCurrentView() == mFunctionView) {
			mViewSwitcher.showNext();
            View login_icon = mUpperBannerView.findViewById(R.id.login_icon_bt);
            login_icon.setEnabled(false);
			// The timer starts only when the view actually changed, so a repeated call does not
			// extend the time.
			showLoginNameTimer();
		}
	}

	/**
	 * Returns from the login name view to the function view, unless the name timer is still
	 * running and force is false.
	 */
	private synchronized void switchLoginViewToFuncView(boolean force) {
		Log.i(TAG, "LoginViewToFuncView mIsTimerRunning:"+mIsTimerRunning);
		if (!mIsTimerRunning || force) {
			if (mViewSwitcher.getCurrentView() == mLoginNameView) {
				// The function view is shown only if at least one key is VISIBLE. With all keys
				// hidden, INVISIBLE or GONE, the login name view stays, and TalkBack keeps it as
				// well.
				boolean isAllFuncViewInvisible = true;
				for (FunctionInfo info : mFunctionInfo) {
					if (info.mKeyView.getVisibility() == View.VISIBLE) {
						isAllFuncViewInvisible = false;
						break;
					}
				}
				// The login icon becomes enabled only when the function view is actually shown,
				// since tapping it switches back to the name.
				if (!isAllFuncViewInvisible && !mIsTalkBack) {
					mViewSwitcher.showNext();
					View login_icon = mUpperBannerView.findViewById(R.id.login_icon_bt);
					login_icon.setEnabled(true);
				}
			}
		}
	}

	/**
	 * A missing extra counts as false, which withdraws the special logout button on the next
	 * layout.
	 */
	private void receiveAuthSpLogoutButton(Intent intent) {
		mIsSpLogoutBtRequested = intent.getBooleanExtra(AUTH_EXTRA_LOGOUT_BUTTON_ENABLE, false);
    	Log.i(TAG+"recvAuthSpLogoutButton", "btSpLogoutState="+mIsSpLogoutBtRequested);

    	updateFlexibleLayout();

	}
	
    /**
     * Arms the stop button accent. It starts true so the first panel-on accentuates, and off or
     * sleep re-arms it.
     */
    private boolean mIsStopKeyAnim = true;

	/**
	 * パネル状態通知を受信し、パネルON時に停止ボタンを強調表示する
	 * @param intent PANEL_STATE ON:0, OFF:1, Sleep:2
	 */
	private void receivePanelState(Intent intent) {
		// Example: ON accentuates, a second ON does nothing, SLEEP re-arms, and the next ON
		// accentuates again.
		int state = intent.getIntExtra(KEY_PANEL_STATE, -1);
        if (state == PANEL_ON) {
        	// The check runs on the handler's thread, where the visibility lists and stop views
        	// are used.
        	mHandler.post(new Runnable() {
        		@Override
        		public void run() {
        		    if(mRequestHideStopKeyPackage.isEmpty() &&(mIsStopKeyAnim)) {
        		        accentuateStopButton();
        		    }
        		    // The flag is cleared even when the stop key was hidden, so no accent plays
        		    // until the panel goes off or to sleep again.
        		    mIsStopKeyAnim = false;
        		}
        	});
        } else if ((state == PANEL_OFF) || (state == PANEL_SLEEP)) {
            mIsStopKeyAnim = true;
        }
	}
	
	private void receiveShowMediaButton(Intent intent) {
    	// Requires a package name and a state of mount, remove or other; anything else is ignored.
    	String packageName = intent.getStringExtra(KEY_PACKAGE_NAME);
    	String[] showList = intent.getStringArrayExtra(KEY_MEDIA_LIST);
    	String[] blinkList = intent.getStringArrayExtra(KEY_BLINK_LIST);
    	String state = intent.getStringExtra(KEY_STATE);

    	Log.i(TAG, "onReceive " + intent.getAction() 
    			+ ",packageName=" + packageName
    			+ ",state="+state
    			+ ",showList=" + Arrays.toString(showList) 
    			+ ",blinkList=" + Arrays.toString(blinkList));
    	
    	if(packageName != null) {
    		if(VALUE_STATE_MOUNT.equals(state) 
    				|| VALUE_STATE_REMOVE.equals(state) 
    				|| VALUE_STATE_OTHER.equals(state)) {
    			updateMediaButton(state, showList, blinkList);
    		}
    	}
    }

	/**
	 * メディアボタンの表示を更新する
	 * @param state
	 * @param mediaList
	 * @param blinkList
	 */
	private void updateMediaButton(String state, String[] mediaList, String[] blinkList) {
        // Blinking is decided by whether a blink list was sent at all. An empty but present list
        // still blinks, alternating two copies of the same image.
        boolean isBlink = (blinkList != null);
		// nullの場合は空配列として扱う
        if(mediaList == null) {
            mediaList = new String[0];
        }
        if(blinkList == null) {
            blinkList = new String[0];
        }
		// Only "sd" and "usb" are recognized; other names in the lists are ignored.
		boolean isSdCard = false;
		boolean isUsbMemory = false;
		for(String media:mediaList) {
			if(VALUE_SD.equals(media)) {
				isSdCard = true;
			} else if(VALUE_USB.equals(media)) {
				isUsbMemory = true;
			}
		}
		boolean isBlinkSdCard = false;
		boolean isBlinkUsbMemory = false;
		for(String media:blinkList) {
			if(VALUE_SD.equals(media)) {
				isBlinkSdCard = true;
			} else if(VALUE_USB.equals(media)) {
				isBlinkUsbMemory = true;
			}
		}
		
		int mediaId;
		// One image per combination: both, SD only, USB only, or the eject-blink image when
		// neither is present.
		if(isSdCard && isUsbMemory) {
			mediaId = R.drawable.selector_media_button_both;
		} else if(isSdCard && !isUsbMemory) {
			mediaId = R.drawable.selector_media_button_sd;
		} else if(!isSdCard && isUsbMemory) {
			mediaId = R.drawable.selector_media_button_usb;
		} else {
			mediaId = R.drawable.sys_bt_eject_blink;
		}
        int blinkId;
        if(isBlinkSdCard && isBlinkUsbMemory) {
            blinkId = R.drawable.selector_media_button_both;
        } else if(isBlinkSdCard && !isBlinkUsbMemory) {
            blinkId = R.drawable.selector_media_button_sd;
        } else if(!isBlinkSdCard && isBlinkUsbMemory) {
            blinkId = R.drawable.selector_media_button_usb;
        } else {
            blinkId = R.drawable.sys_bt_eject_blink;
        }
		ImageButton button = mMediaButtonView.findViewById(R.id.media_button);
        // The previous animation is stopped before a new background is set, so frames of an old
        // state do not keep running.
        if(mMediaAnim != null){
            mMediaAnim.stop();
            mMediaAnim = null;
        }
        if(isBlink) {

            // Two frames of 500 ms each, looping. Example: media [sd] and blink [usb] alternate
            // the SD and USB images once per second.
            mMediaAnim = new AnimationDrawable();
            mMediaAnim.addFrame(getResources().getDrawable(mediaId), 500);
            mMediaAnim.addFrame(getResources().getDrawable(blinkId), 500);
            mMediaAnim.setOneShot(false);
            
            button.setBackground(mMediaAnim);
            button.setVisibility(View.VISIBLE);
            
            mMediaAnim.start();
        } else {
            // Without blinking the static image is set, and the button is INVISIBLE when no medium
            // is listed.
            button.setBackgroundResource(mediaId);
            if(!isSdCard && !isUsbMemory) {
            	button.setVisibility(View.INVISIBLE);
            } else {
            	button.setVisibility(View.VISIBLE);
            }
        }
		// Only a mount shows the centered short toast; remove and other change the button without
		// a toast.
		if(VALUE_STATE_MOUNT.equals(state)) {
            LayoutInflater inflater =(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.media_toast, null);
            Toast toast = new Toast(this);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();
		}else if(VALUE_STATE_REMOVE.equals(state)) {
		}else if(VALUE_STATE_OTHER.equals(state)) {
		}
	}

   	/**
   	 * Stores the requested help state (visible, invisible or gray_down) only when a package is
   	 * named, then applies it.
   	 */
   	private void receiveShowHelpButton(Intent intent) {
   		String packageName = intent.getStringExtra(KEY_PACKAGE_NAME);
   		String state = intent.getStringExtra(KEY_STATE);
   		Log.i(TAG, "receiveShowHelpButton packageName:"+packageName+", state:"+state);
    	if(packageName != null){
    		mHelpBtnState = state;
    		updateHelpButtonVisibility();
    	}
    }

	/**
	 * Maps the stored state to the help button: invisible becomes GONE, visible becomes enabled,
	 * and gray_down becomes shown but disabled at 30% alpha. An unknown state leaves the button as
	 * it is.
	 */
	private void updateHelpButtonVisibility() {
		Log.i(TAG, "updateHelpButtonVisibility mHelpBtnState:" + mHelpBtnState);
		RelativeLayout helpButton = mUpperBannerView.findViewById(R.id.help_button);
		if (!mIsTalkBack) {
			if (KEY_INVISIBLE.equals(mHelpBtnState)) {// if no help content, just invisible
				setKeyAvailability(helpButton, false, View.GONE);
			} else if (KEY_VISIBLE.equals(mHelpBtnState)) {
				setKeyAvailability(helpButton, true, View.VISIBLE);
			} else if (KEY_GRAY_DOWN.equals(mHelpBtnState)) {
				setKeyAvailability(helpButton, false, View.VISIBLE);
			}
		} else {
			// With TalkBack on the help button is always GONE; the stored state returns when
			// TalkBack is turned off.
			helpButton.setVisibility(View.GONE);
		}
	}
   	
	/**
	 * Switches the banner between TalkBack and normal layouts. TalkBack shows the login name view
	 * with a fixed width and the cancel button, hides the state-info button, and swaps the
	 * separators. The normal layout undoes these and restores the function key names.
	 */
	private void receiveNotifyTalkback(Intent intent) {
		mIsTalkBack = intent.getBooleanExtra("enable", false);
		Log.i(TAG, "onReceive " + intent.getAction() + ", isTalkBack:"+mIsTalkBack);
		
		// switchLoginViewToFuncView refuses to switch while mIsTalkBack is true, so the login name
		// view stays after the 5000 ms timer.
		if(mIsTalkBack) {
			switchFuncViewToLoginView();
			mStateInfoButtonView.setVisibility(View.INVISIBLE);
			mTalkBackCancelBtn.setVisibility(View.VISIBLE);
			mUpperBannerView.findViewById(R.id.sepa_func).setVisibility(View.GONE);
			mUpperBannerView.findViewById(R.id.sepa_talk).setVisibility(View.VISIBLE);
			// The layout params object is changed in place to the fixed TalkBack width.
			FrameLayout.LayoutParams ltLoginName = (FrameLayout.LayoutParams) mLoginNameView.getLayoutParams();
			ltLoginName.width = TALKBACK_USER_NAME_WIDTH;
			updateTalkBackCancelBtnLayout(mTalkBackCancelBtnLayoutIsRight);
		}else {
			// Turning TalkBack off shows the switcher again, since it may have been hidden when no
			// login button was present.
			mViewSwitcher.setVisibility(View.VISIBLE);
			switchLoginViewToFuncView(true);
			mStateInfoButtonView.setVisibility(View.VISIBLE);
			mTalkBackCancelBtn.setVisibility(View.GONE);
			mUpperBannerView.findViewById(R.id.sepa_func).setVisibility(View.VISIBLE);
			mUpperBannerView.findViewById(R.id.sepa_talk).setVisibility(View.GONE);
			FrameLayout.LayoutParams ltLoginName = (FrameLayout.LayoutParams) mLoginNameView.getLayoutParams();
			ltLoginName.width = ViewGroup.LayoutParams.MATCH_PARENT;
			// Names are wrapped again from mName and the base font reset, so the fit listener
			// resizes them for the normal layout.
			int size = mFunctionInfo.size();
			for (int i = 0; i < size; i++) {
				FunctionInfo functionInfo = mFunctionInfo.get(i);
				if(functionInfo.mName != null) {
					functionInfo.mTextView.setText(createWrapFixedString(functionInfo.mName));
					functionInfo.mTextView.setTextSize(FUNCTION_KEY_FONTSIZE_CANDIDATE[0]);
				}
			}
		}
		// Help button visibility depends on mIsTalkBack, so it is reapplied after every change.
		updateHelpButtonVisibility();
	}
	/**
	 * In TalkBack mode the whole function/login switcher is hidden when no login button is part of
	 * the layout, and shown otherwise.
	 */
	private void updateTalkBackCancelBtnLayout(boolean isRight) {

		if(mIsTalkBack){
			if (isRight) {
				mViewSwitcher.setVisibility(View.VISIBLE);
			} else {
				mViewSwitcher.setVisibility(View.GONE);
			}
		}
	}
   	
	/**
	 * Missing extras fall back to the defaults of 4000 ms show and 2000 ms hide. The values are
	 * clamped and applied, persisted raw, and the rotation is restarted at once with the new
	 * interval.
	 */
	private void receiveNotifySysMessageTime(Intent intent){
		int showTime = intent.getIntExtra(KEY_SHOW,VALUE_DEFAULT_SHOW);
		int hideTime = intent.getIntExtra(KEY_HIDE,VALUE_DEFAULT_HIDE);
		Log.i(TAG, "onReceive "+intent.getAction()+",show="+showTime+",hide="+hideTime);
    	
		updateSystemMessageTimerInterval(showTime,hideTime);
		setSystemMessageTimerIntervalPrefs(showTime,hideTime);
		tryToStartUpdateMessageArea(true);
    }
	/**
	 * Asks for the message timing again when the launcher reports its icon registered; the answer
	 * arrives as ACTION_NOTIFY_SYSMESSAGE_TIME.
	 */
	private void receiveTopMfpiconRegisted(Context context, Intent intent) {
		
		Intent sendIntent = new Intent(ACTION_REQUEST_SYSMESSAGE_TIME);
		context.sendBroadcast(sendIntent);
    	Log.i(TAG, "sendBroadcast:"+sendIntent.getAction());
	}
	@SuppressWarnings("unchecked")
	private void receiveSysErrOccured(Intent intent) {
		Log.i(TAG, "is_sys_err_occured:"+is_sys_err_occured);
		// The flag marks that a dialog window is currently added and must be removed before a new
		// one is added.
		if (is_sys_err_occured) {
			mWinManager.removeView(sys_err_msg_dialog);
		}

		ArrayList<String> err_msg = (ArrayList<String>) intent.getSerializableExtra(SYS_ERR_MSG);
		// An empty list only clears the flag, so the old dialog removed above is not replaced.
		if (err_msg.size() > 0) {
			Log.i(TAG, "err_msg.size():" + err_msg.size());
			is_sys_err_occured = true;
			
	    	// LayoutInflater オブジェクトを取得します
	        LayoutInflater layout_inflater = LayoutInflater.from(this);
	    	// レイアウト設定のための各種変数を設定します
	        WindowManager.LayoutParams params_sys_err_msg_dialog = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
	        // Same overlay type and flags as the upper banner, placed at the top and spanning the
	        // width.
	        params_sys_err_msg_dialog.width = WindowManager.LayoutParams.MATCH_PARENT;
	        params_sys_err_msg_dialog.height = WindowManager.LayoutParams.WRAP_CONTENT;
	        params_sys_err_msg_dialog.flags  = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
	        // 背景の透過を設定
	        params_sys_err_msg_dialog.format = PixelFormat.TRANSLUCENT;
	        // レイアウト上の位置決め設定
	        params_sys_err_msg_dialog.gravity = Gravity.TOP;
	        
	        sys_err_msg_dialog = layout_inflater.inflate(R.layout.err_msg_dialog,null);
	        List<TextView> text_view_list = new ArrayList<TextView>();
    		text_view_list.add(sys_err_msg_dialog.findViewById(R.id.text_exp1));
    		text_view_list.add(sys_err_msg_dialog.findViewById(R.id.text_exp2));
    		text_view_list.add(sys_err_msg_dialog.findViewById(R.id.text_exp3));
    		text_view_list.add(sys_err_msg_dialog.findViewById(R.id.text_exp4));
    		text_view_list.add(sys_err_msg_dialog.findViewById(R.id.text_exp5));
    		text_view_list.add(sys_err_msg_dialog.findViewById(R.id.text_exp6));
    		text_view_list.add(sys_err_msg_dialog.findViewById(R.id.text_exp7));
    		text_view_list.add(sys_err_msg_dialog.findViewById(R.id.text_exp8));
    		
    		// Example: ten messages fill text_exp1 to text_exp8 with the first eight; the rest are
    		// dropped.
    		int disp_msg_num = err_msg.size();
    		if ( disp_msg_num > MAX_SYS_ERR_MSG_NUM) {
    			disp_msg_num = MAX_SYS_ERR_MSG_NUM;
    		}
    		
    		for(int i = 0; i < disp_msg_num; i++) {
    			Log.i(TAG, "err_msg:" + err_msg.get(i));
    			text_view_list.get(i).setText(err_msg.get(i));
    		}
	        
	        // win_managerに追加します
	        mWinManager.addView(sys_err_msg_dialog, params_sys_err_msg_dialog);
	        
		} else {
			is_sys_err_occured = false;
		}
		
	}

	/** 起動時の通知 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Handles intents sent to the service rather than broadcast: resource changes, LED state,
		// lower banner visibility and invalidation, upper banner hiding, and the media button. A
		// null intent is ignored.
		super.onStartCommand(intent, flags, startId);

		// インテントが作成されている場合
    	if(intent != null){
	    	// アクションを取得
	    	String action = intent.getAction();

			if (DID_CHANGE_RESOURCE_SECURITY_ENHANCE.equals(action)
					|| DID_CHANGE_RESOURCE_OVERWRITE_STAT.equals(action)
					|| DID_CHANGE_RESOURCE_SYSPARAM.equals(action)
					|| DID_CHANGE_RESOURCE_PRINT_INFO.equals(action)) {
            	receiveMonitorService(intent);
        // LED状態通知
    	    } else if (ACTION_TWIN_LED_STATE.equals(action)) {
				receiveTwinLed(intent);
        // LowerBannerの表示/非表示通知
        } else if (ACTION_CONTROL_LOWER_BANNER.equals(action)) {
                receiveControlLowerBanner(intent);
        // 上バナーの表示/非表示通知
        } else if (HIDE_UPPER_BANNER.equals(action)) {
                receiveDispUpperBanner(intent);
        // LowerBannerの有効/無効通知
        } else if (ACTION_INVALIDATE_LOWER_BANNER.equals(action)) {
            	receiveInvalidateLowerBanner(intent);
		 } else if (ACTION_SHOW_MEDIA_BUTTON.equals(action)) {
			 receiveShowMediaButton(intent);
		 }
		}
		// START_NOT_STICKY: the system does not recreate the service with a null intent after its
		// process is killed.
		return START_NOT_STICKY;
	}

	/**
	 * Sends CLOSE_SYSTEM_DIALOGS and FORCE_CLOSE_IME after a banner or soft button press that
	 * starts an action.
	 */
	private void deleteKeyboard() {
		Intent close_dialog_intent = new Intent(CLOSE_SYSTEM_DIALOGS);
		Intent close_ime_intent = new Intent(FORCE_CLOSE_IME);
		
		sendBroadcast(close_dialog_intent);
		sendBroadcast(close_ime_intent);
		Log.i(TAG, "sendBroadcast:"+CLOSE_SYSTEM_DIALOGS);
		Log.i(TAG, "sendBroadcast:"+FORCE_CLOSE_IME);
	}

	/**
	 * Returns an Intent whose component is the top activity of the most recent task; callers use
	 * only its package name.
	 */
	private Intent getRunningTaskIntent(){
		Intent ri = new Intent();
    	ActivityManager m = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
    	// At most one task is requested, so the loop sets the component from that task only.
    	List<ActivityManager.RunningTaskInfo> taskInfo = m.getRunningTasks(1);
    	if (taskInfo != null) {
    		for (ActivityManager.RunningTaskInfo task : taskInfo) {
    			ri.setComponent(task.topActivity);
    		}
    	}
    	Log.i(TAG, "getRunningTaskIntent pn=" + ri.getComponent().getPackageName());
    	return ri;
	}

	/**
	 * Returns the text with spaces, hyphens and slashes replaced by their non-breaking forms, and
	 * with U+FEFF inserted before every character after the first. Example: "A B" becomes "A",
	 * U+FEFF, U+00A0, U+FEFF, "B".
	 */
	static public String createWrapFixedString(String originStr) {
		String retstr = "";
		// split("") yields one-character parts; an empty input gives no characters and the result
		// is an empty string.
		String[] strary = originStr.split("");
		int count = 0;
		for (String part : strary) {
			StringBuilder sb = new StringBuilder();
			for (char c : part.toCharArray()) {
				if (c == ' ') {
					// use NO-BREAK SPACE
					c = '\u00A0';
				} else if (c == '-') {
					// use NON-BREAKING HYPHEN
					c = '\u2011';
				} else if (c == '/') {
					// use FRACTION SLASH
					c = '\u2044';
				}
				// count spans all parts, so the first character of the whole text gets no marker.
				// A character that is already U+FEFF is not given another.
				if (c != '\uFEFF' && sb.length() == 0 && count > 0) {
					// 2文字目以降の前にZWNBSPを挿入する
					sb.append('\uFEFF');
				}
				sb.append(c);
				count++;
			}
			retstr += sb.toString();
		}
		return retstr;
	}
	
	/**
	 * When the text needs more lines than maxLines, the widths of the first maxLines laid-out
	 * lines are summed and the whole text is ellipsized to that width. Example: lines of 90 and 80
	 * px with maxLines 2 give 170 px.
	 */
	public static void setMultilineEllipsize(TextView view, int maxLines, TextUtils.TruncateAt where) {
		if (maxLines < view.getLineCount()) {
			float avail = 0;
			for (int i = 0; i < maxLines;i++) {
				avail += view.getLayout().getLineMax(i);
			}
			
			// Requires the view's layout, which TextFitLayoutListener checks before calling.
			CharSequence ellipsizedText = TextUtils.ellipsize(view.getText(), view.getPaint(),
					avail, where);
			view.setText(ellipsizedText);
		}
	}
	
	/**
	 * For VISIBLE, shows the view and sets enabled; a disabled, unselected view gets 30% alpha.
	 * Any other visibility changes only visibility and leaves enabled and alpha as they were. A
	 * null view is ignored.
	 */
	public static void setKeyAvailability(View v, boolean isAvailable, int visibility){
		if (v != null) {
			if (visibility == View.VISIBLE) {
				v.setVisibility(View.VISIBLE);
				
				// A view being disabled while pressed is released first, so it does not stay drawn
				// as pressed.
				if (v.isPressed() && !isAvailable) {
					v.setPressed(false);
				}
				
				v.setEnabled(isAvailable);
				if (!isAvailable && !v.isSelected()) {
					v.setAlpha(0.3f);
				} else {
					v.setAlpha(1);
				}
			} else {
				v.setVisibility(visibility);
			}
		}
	}

	/** デバッグ用：システムロケールを候補内で切り替える */
	private void toggleSystemLocale() {
		// Debug: steps to the next locale in LANG_CANDIDATE, matching language and an empty
		// country. A locale not in the list, one with a country for example, moves to the first
		// entry.
		Log.e(TAG, "toggleSystemLocale");
		Locale locale = getSystemLocale();
		int nextLangIndex = 0;
		for (int i = 0; i < LANG_CANDIDATE.length; i++) {
			if (LANG_CANDIDATE[i][0].equals(locale.getLanguage())
					&& LANG_CANDIDATE[i][1].equals(locale.getCountry())) {
				if (i == LANG_CANDIDATE.length - 1) {
					nextLangIndex = 0;
				} else {
					nextLangIndex = i + 1;
				}
				break;
			}
		}
		// Example: current locale en goes to index 0 (ja); ja goes to en.
		changeSystemLocale(new Locale(LANG_CANDIDATE[nextLangIndex][0], LANG_CANDIDATE[nextLangIndex][1]));
	}

	/**
	 * Sets the system-wide locale through reflection on ActivityManagerNative: it reads the
	 * configuration, sets locale and userSetLocale, and writes it back with updateConfiguration.
	 * Any failure is printed and ignored.
	 */
	public static void changeSystemLocale(Locale locale) {
		Log.e(TAG, "changeSystemLocale locale:" + locale);
		try {
			Class<?> activityManagerNative = Class.forName("android.app.ActivityManagerNative");
			Object am = activityManagerNative.getMethod("getDefault").invoke(activityManagerNative);
			Object config = am.getClass().getMethod("getConfiguration").invoke(am);
			config.getClass().getDeclaredField("locale").set(config, locale);
			config.getClass().getDeclaredField("userSetLocale").setBoolean(config, true);
			am.getClass().getMethod("updateConfiguration", Configuration.class).invoke(am, config);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the system configuration's locale through the same reflective path. Any of the listed
	 * reflection failures falls back to Locale.getDefault().
	 */
	public static Locale getSystemLocale() {
		Locale locale;
		try {
			Class<?> amnClass = Class.forName("android.app.ActivityManagerNative");
			Method methodGetDefault = amnClass.getMethod("getDefault");
			methodGetDefault.setAccessible(true);
			Object amn = methodGetDefault.invoke(amnClass);
			Method methodGetConfiguration = amnClass.getMethod("getConfiguration");
			methodGetConfiguration.setAccessible(true);
			Configuration config = (Configuration) methodGetConfiguration.invoke(amn);
			locale = config.locale;
			Log.i(TAG, "getSystemLocale systemLocale:" + locale.getLanguage());
			return locale;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		// Reached only when a caught exception left the try block.
		Log.e(TAG, "getSystemLocale err");
		locale = Locale.getDefault();
		return locale;
	}

	/** 上バナー(type:0)またはエコボタン(type:1)の画面上の位置をRemoteAssistControlへ設定する */
	public static void setBannerLocation(Context context, int type) {
		// Type 0 reports the banner's screen bounds and type 1 the eco button's, in the slots set
		// in buildUpperBanner; other types do nothing. It relies on mStUpperBannerView, which
		// buildUpperBanner sets.
		RemoteAssistControl rac = RemoteAssistControl.getInstance(context);
		if (type == 0) {
			int[] location = new int[2];
			mStUpperBannerView.getLocationOnScreen(location);
			rac.setViewLocations(0, location[0], location[1], mStUpperBannerView.getWidth(),
					mStUpperBannerView.getHeight());
		} else if (type == 1) {
			int[] location = new int[2];
			View eco_button = mStUpperBannerView.findViewById(R.id.ch1_bt_echo);
			eco_button.getLocationOnScreen(location);
			rac.setViewLocations(1, location[0], location[1], eco_button.getWidth(), eco_button.getHeight());
		}
	}
    
	/*---------------------------------------------------------------------------*/
	/** ClassName Banner画面制御 */
	/*---------------------------------------------------------------------------*/
	@Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is used only through startService intents and
        // broadcasts.
        return null;
    }
    
	/** 生成の通知 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate() {
    		// Order matters in onCreate. Animations are loaded before
    		// initSystemMessageTimerInterval adjusts them. The function slots exist before
    		// buildUpperBanner binds them. All windows are built before the receiver is
    		// registered, since its handlers touch them.
    		super.onCreate();
    		// サービスをForeground化して起動する
    		startForeground(1, new Notification());

    		// Created before buildUpperBanner because banner click listeners call its show() and
    		// remove().
    		mSystemMessageListView = new SystemMessageListView(getApplicationContext());
    		mAnimSystemMessageContainerOpen = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_system_message_container_open);
    		mAnimSystemMessageContainerClose = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_system_message_container_close);
    		mAnimSystemMessageFadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_system_message_fade_in);
    		mAnimSystemMessageFadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_system_message_fade_out);
    		mAnimSystemMessageWithBlankOpen = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_system_message_with_blank_open);
    		mAnimSystemMessageWithBlankClose = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_system_message_with_blank_close);

    		// Lists are cleared so a recreated service starts with no hide requests.
    		BANNER_PACKAGE_NAME = getPackageName();
    		mRequestHideUpperBannerPackage.clear();
    		mRequestHideStopKeyPackage.clear();
    		mRequestHideStateInfoKeyPackage.clear();
    		mHandler = new Handler();
    		mWinManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            // Exactly three slots, matching F1–F3 and the indexes used in buildUpperBanner and
            // receiveFunction.
            mFunctionInfo = new ArrayList<FunctionInfo>(); 
            mFunctionInfo.add(new FunctionInfo());
            mFunctionInfo.add(new FunctionInfo());
            mFunctionInfo.add(new FunctionInfo());
            
        // アイコン領域のベースレイアウト作成
        buildUpperBanner();
        // The lower banner windows are built before the receiver is registered, since panel state
        // and language handlers use them.
        buildLowerBanner();
        registNotificationReceiver();

        // RemoteControlReceiverの登録
        RemoteAssistControl.getInstance(getApplicationContext()).registRemoteAssistControlReceiver();

		// ファンクションキー情報の要求
		Intent function_key_intent = new Intent(GET_FUNCTION_KEY_INFO);
		// The request names this package, and the reply arrives as FUNCTION_KEY_INFO.
		function_key_intent.putExtra(PACKAGE, BANNER_PACKAGE_NAME);
		Log.i(TAG, "send:" + GET_FUNCTION_KEY_INFO);
		sendBroadcast(function_key_intent);
		// 画面遷移禁止状態の要求
		Intent intent_disabledispchange = new Intent(GET_DISABLE_DISP_CHANGE);
		Log.i(TAG, "send:" + GET_DISABLE_DISP_CHANGE);
		// Ordered broadcast with notification_receiver as final receiver; its result extras carry
		// the current lock. Until then mDisableDispChange stays true and the function keys and
		// soft buttons refuse presses.
		sendOrderedBroadcast(intent_disabledispchange, null, notification_receiver, null, 0, null, null);

		// Message listeners start only after the views exist, because their callbacks update the
		// message area.
		ReceivedMessage.getInstance().addListener(mReceivedMessageListener, getApplicationContext());
		PriorityMessageManager.getInstance(getApplicationContext()).addListener(mPriorityMessageListener, getApplicationContext());
		CertificationStatus.getInstance().addListener(mCerEventListener);

		CertificationStatus.sendRequestCerState(getApplicationContext());
		CertificationStatus.sendRequestCerSetting(getApplicationContext());
		// Restores persisted timing after the animations are loaded, so the open animation's start
		// offset matches the stored hide time.
		initSystemMessageTimerInterval();
		
		// TalkBack設定はstickyで受け取る
		Intent stickyIntent = registerReceiver(
				notification_receiver,
				new IntentFilter(ACTION_NOTIFY_TALKBACK_SETTING));
		Log.i(TAG, "intentStickyTalkBack:"+stickyIntent);
		// registerReceiver returns the current sticky TalkBack broadcast, if any, which is applied
		// immediately so the layout starts in the right mode.
		if(stickyIntent != null) {
			receiveNotifyTalkback(stickyIntent);
		}
	}
	
    /** 終了の通知 */
	@Override
	public void onDestroy() {
		// Unregisters the broadcast receiver, removes the upper banner window and stops any
		// pending top-task polling.
		super.onDestroy();
		
        unregistNotificationReceiver();
		// UpperBanner削除
        mWinManager.removeView(mUpperBannerView);

        mAppConfirmHandler.removeCallbacks(mAppConfirm);
	}
	
    /** 
     * ノーティフィケーション受信登録 
     * */
	private void registNotificationReceiver() {
		// IntentFilterの作成
        IntentFilter filter = new IntentFilter();
        // Actions handled by notification_receiver. The DID_CHANGE_RESOURCE, LED, lower banner and
        // media actions are not here; they are handled only through onStartCommand.
        filter.addAction(AUTH_LOGIN_INITIALIZE);
        filter.addAction(AUTH_LOGIN_RESULT);
        filter.addAction(AUTH_BUTTON);
        filter.addAction(FAX_STATE_CHANGED);
        filter.addAction(LANGUAGE_CHANGE);
        filter.addAction(SYS_ERR_OCCURED);
        filter.addAction(AUTH_EXTRA_LOGOUT_BUTTON);
        filter.addAction(INTENT_HOME);
        filter.addAction(PANEL_STATE_RESULT);
        filter.addAction(FUNCTION_KEY_INFO);
		filter.addAction(NOTIFY_DISABLE_DISP_CHANGE);
		filter.addAction(ACTION_TOP_MFPICON_REGISTED);
        filter.addAction(ACTION_NOTIFY_SYSMESSAGE_TIME);
		filter.addAction(ACTION_SHOW_HELP_BUTTON);
		// デバッグ用
		filter.addAction(DEBUG_TOGGLE_DEBUGKEY);
		// Debug actions are part of the same filter, so they are handled whenever the service
		// runs.
		filter.addAction(DEBUG_TOGGLE_NETWORK_PROCESSING);
		filter.addAction(DEBUG_TOGGLE_PRINT_TIME);
		// デバッグ用：HDD空き容量・ロック状態の変更
        filter.addAction(DEBUG_TOGGLE_HDD_CAPA);
        filter.addAction(DEBUG_TOGGLE_HDD_LOCK);
		// デバッグ用：zoffySetupの変更
		filter.addAction(DEBUG_TOGGLE_ZOFFY);

		// レシーバを登録
        this.registerReceiver(notification_receiver, filter);
	}

	/** 
     * ノーティフィケーション受信解除 
     * */
	private void unregistNotificationReceiver() {
		// Called from onDestroy; the receiver must be registered by then, which onCreate
		// guarantees.
		this.unregisterReceiver(notification_receiver);
	}

    /**
     * Applies monitor-service resource objects. Security enhancement sets the HDD lock mark, the
     * overwrite state sets the HDD capacity icon, system parameters set zoffySetup, and print job
     * info sets the remaining print time.
     */
    private void receiveMonitorService(Intent intent) {
    	String action = intent.getAction();
    	
    	Log.i(TAG + "recvMoniServ", "action :" + action);
    	
		// The document permission value is passed on as is; updateKeyMark draws 1 and 0 and
		// ignores other values.
		if (DID_CHANGE_RESOURCE_SECURITY_ENHANCE.equals(action)) {
			SecurityEnhanceMode securityEnhance = (SecurityEnhanceMode)intent.getSerializableExtra(INTENT_EXTRA_KEY_RESOURCE_OBJECT);
        	int docPermStat = securityEnhance.getDoc_permission();
        	
			updateKeyMark(docPermStat);
		} else if (DID_CHANGE_RESOURCE_OVERWRITE_STAT.equals(action)) {
			// The overwrite state is passed as the capacity value, so 0, 1 and 2 map to empty,
			// full and blinking full.
			OverwriteStat overwrite = (OverwriteStat)intent.getSerializableExtra(INTENT_EXTRA_KEY_RESOURCE_OBJECT);
        	int overwriteStat = overwrite.getOverwrite_stat();
        	
			updateHDDMark(overwriteStat);
		} else if (DID_CHANGE_RESOURCE_SYSPARAM.equals(action)) {
			// Only a non-null zoffySetup is applied. The icon is then redrawn with value 0, the
			// empty image, or hidden when zoffySetup is 0.
			Sysparam sys = (Sysparam)intent.getSerializableExtra(INTENT_EXTRA_KEY_RESOURCE_OBJECT);
            if(sys != null &&
            		sys.getZoffySetup() != null){
            	zoffySetup = sys.getZoffySetup();
            	updateHDDMark(0);
            }
    	} else if (DID_CHANGE_RESOURCE_PRINT_INFO.equals(action)) {
        	PrintAplInfo print_apl_info = (PrintAplInfo)intent.getSerializableExtra(INTENT_EXTRA_KEY_RESOURCE_OBJECT);
    		// The job id is split into bits 8–12 and the low 8 bits. Example: 0x0305 gives an
    		// application id of 3 and a job number of 5.
    		int print_appli_id =(((print_apl_info.getJobid()&0x1F00)>>8));
    		int print_job_id_new =(print_apl_info.getJobid()&0xFF);
    		int print_finish_time_new =(print_apl_info.getFinish_time());
    		Log.i(TAG+"recvMoniServ","appli_id["+print_appli_id+"], job_id_new["+print_job_id_new+"], finish_time_new["+print_finish_time_new+"]");

    		// A job number of 0 means no job, so -1 hides the print time.
    		if(print_job_id_new != 0){
    			// Rounds up to whole minutes: 61 becomes 2, 60 becomes 1, and 0 becomes 0, which
    			// shows the printing text without a number.
    			mPrintTimeRemain = ((print_finish_time_new + 59) / 60);
    		}else{
    			mPrintTimeRemain = -1;
    		}
    		updatePrinttimeBanner();
    	}
    }

	/**
	 * Stores the screen-change lock and refreshes each function key's enabled state with its own
	 * enable value, keeping its visibility. The soft buttons read the flag on their next touch.
	 */
	private void receiveDisableDispChange(Bundle b){
		if(b == null) {
			Log.i(TAG, "receiveDisableDispChange:Bundle = null");
		} else {
			// A bundle without "disable" is logged and then read as false, which unlocks the keys.
			if(!b.containsKey("disable")){
				Log.w(TAG, "receiveDisableDispChange bundle.containsKey(\"disable\") == false..");
			}
			boolean newValue = b.getBoolean("disable",false);
		    Log.i(TAG, "receiveDisableDispChange ,old  = " + mDisableDispChange+" ,new = "+newValue);
			mDisableDispChange = newValue;
			
			// Keys that are INVISIBLE or GONE only get their visibility set again; enabled state
			// changes apply to VISIBLE keys.
			final int size = mFunctionInfo.size();
			for (int i = 0; i < size; i++) {
				FunctionInfo functionInfo = mFunctionInfo.get(i); 
				setKeyAvailability(functionInfo.mKeyView, !(mDisableDispChange)
						&& functionInfo.mEnable == FUNCTION_CLICK_ENABLE, functionInfo.mKeyView.getVisibility());
			}			
		}
	}

	/**
	 * Set in buildUpperBanner; setBannerLocation, being static, uses it.
	 */
	private static View mStUpperBannerView;
	
	/**
	 * Loaded in onCreate. The WithBlank open/close pair animates both the message view switcher
	 * and the system message text.
	 */
	Animation mAnimSystemMessageContainerOpen = null;
	Animation mAnimSystemMessageContainerClose = null;
	Animation mAnimSystemMessageFadeIn = null;
	Animation mAnimSystemMessageFadeOut = null;
	Animation mAnimSystemMessageWithBlankOpen = null;
	Animation mAnimSystemMessageWithBlankClose = null;
	
    /**
     * Debug action that toggles zoffySetup through sDebugZoffySetup.
     */
    private static final String DEBUG_TOGGLE_ZOFFY		= "jp.co.velralio.advop.banner.debug.TOGGLE_ZOFFY";
	
	/**
	 * Sent by the eco button click unless remote assist used the same gesture.
	 */
	private static final String TOUCH_ENERGY_SAVE_BUTTON = "jp.co.velralio.advop.banner.TOUCH_ENERGY_SAVE_BUTTON";

	/**
	 * Sticky broadcast read at startup in onCreate; later changes go to receiveNotifyTalkback.
	 */
	private static final String ACTION_NOTIFY_TALKBACK_SETTING = "com.android.settings.NOTIFY_TALKBACK_SETTING";
	
    private static final int WAKE_TIME = 500;
	private static final String DEBUG_TOGGLE_DEBUGKEY		= "jp.co.velralio.advop.banner.debug.TOGGLE_DEBUGKEY";
	private static final String DEBUG_TOGGLE_NETWORK_PROCESSING = "jp.co.velralio.advop.banner.debug.NETWORK_PROCESSING";
	private static final String DEBUG_TOGGLE_PRINT_TIME = "jp.co.velralio.advop.banner.debug.TOGGLE_PRINT_TIME";

	/**
	 * Debug copy of zoffySetup, toggled 0/1 by DEBUG_TOGGLE_ZOFFY.
	 */
	private static int sDebugZoffySetup = 0;

	/**
	 * Certification changes can change auth availability, which decides whether a hidden login
	 * button is GONE or INVISIBLE, so the layout is recomputed.
	 */
	private CertificationStatus.ICerEventListener mCerEventListener = new CertificationStatus.ICerEventListener() {

		@Override
		public void notifyUpdateCerInfo() {
			updateFlexibleLayout();
		}
	};
	
	/**
	 * While a priority message is shown the message rotation area is GONE, so the two do not share
	 * the space. Either way the system message list is closed.
	 */
	private PriorityMessageManager.IPriorityMessageListener mPriorityMessageListener = new PriorityMessageManager.IPriorityMessageListener() {
		
		@Override
		public void onUpdatePriorityMessage(boolean isVisible) {
			Log.i(TAG, "onUpdatePriorityMessage isVisible:"+isVisible);
			if(isVisible){
				mMessageViewSwitcher.setVisibility(View.GONE);
			}else{
				mMessageViewSwitcher.setVisibility(View.VISIBLE);
			}
			mSystemMessageListView.remove();
		}
	};
	
	/**
	 * ReceivedMessage calls this when messages change. The rebuild runs on mExecutor, and its
	 * result picks an immediate restart, a normal start, or nothing.
	 */
	private ReceivedMessage.IReceivedMessageListener mReceivedMessageListener = new ReceivedMessage.IReceivedMessageListener() {
		
		@Override
		public void onUpdateMessage() {
			mExecutor.submit(new Runnable() {
				@Override
				public void run() {
					eUPDATE_TIMING updateTiming = updateMessageData();
	
					// UPDATE_IMMEDIATELY restarts the schedule so the first tick runs now.
					// UPDATE_TIMER starts it only if not running, and UPDATE_NOTE_NEED leaves the
					// display alone.
					switch(updateTiming){
					case UPDATE_IMMEDIATELY:
						tryToStartUpdateMessageArea(true);
						break;
					case UPDATE_TIMER:
						tryToStartUpdateMessageArea(false);
						break;
					case UPDATE_NOTE_NEED:
					default:
						break;
					}
				}
			});
		}
	};

}
