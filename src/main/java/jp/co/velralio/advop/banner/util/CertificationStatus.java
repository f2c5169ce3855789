package jp.co.velralio.advop.banner.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.co.velralio.advop.banner.Manifest;

public class CertificationStatus {
	private static final String TAG = Tag.PREFIX + CertificationStatus.class.getSimpleName();
	public static final String REQUIRED_FUNC = "jp.co.velralio.advop.metadata.RequiredFunction";

	private static final int MANAGER_MAX = 9;
	// マシン管理者権限
	public static final int LIMIT_ADMIN_M	= 0x0001;	// 機械管理者
	public static final int LIMIT_ADMIN_U	= 0x0002;	// ユーザ管理者
	public static final int LIMIT_ADMIN_D	= 0x0004;	// ドキュメント管理者
	public static final int LIMIT_ADMIN_N	= 0x0008;	// ネットワーク管理者
	public static final int LIMIT_AUTH_U	= 0x0010;	// 認証ユーザ
	public static final int LIMIT_SUPER		= 0x0020;	// スーパーバイザ
	public static final int LIMIT_SERVICE	= 0x0040;	// 装置保守担当者
	public static final int LIMIT_C_SERVICE	= 0x0080;	// サービスエンジニア
	public static final int LIMIT_C_DESIGNER= 0x0100;	// クリエイタ

	// 許可条件
	public static final String AUTH_LIMIT_FUNC_SYS			= "limit_func_sys";
	public static final String AUTH_LIMIT_FUNC_COPY		= "limit_func_copy";
	public static final String AUTH_LIMIT_FUNC_SCAN			= "limit_func_scan";
	public static final String AUTH_LIMIT_FUNC_DOCBOX		= "limit_func_docbox";
	public static final String AUTH_LIMIT_FUNC_FAX			= "limit_func_fax";
	public static final String AUTH_LIMIT_FUNC_PRINTER		= "limit_func_printer";
	public static final String AUTH_LIMIT_FUNC_BROWSER		= "limit_func_browser";
	public static final String AUTH_LIMIT_FUNC_SDK1			= "limit_func_sdk1";
	public static final String AUTH_LIMIT_FUNC_SDK2			= "limit_func_sdk2";
	public static final String AUTH_LIMIT_FUNC_SDK3			= "limit_func_sdk3";
	public static final String AUTH_LIMIT_FUNC_SDKJ			= "limit_func_sdkj";

	public static final String AUTH_LIMIT_FUNC_SDKJ_MAP_KEY_PRODUCTID	= "productid";
	public static final String AUTH_LIMIT_FUNC_SDKJ_MAP_KEY_ENABLE		= "enable";

	// チケット情報
	public static final String AUTH_TICKET_INFO_USER_ADDRESS = "user_address";
	public static final String AUTH_TICKET_INFO_ENTRYID = "ticket_info_entryid";
	public static final String AUTH_TICKET_INFO_EXIST = "ticket_info_exist";

	public static final String AUTH_APLI_SDKJ	= "sdkj";
	public static final String AUTH_APL_ALL     = "all";
	public static final String AUTH_APL_SYS	    = "sys";
	public static final String AUTH_APL_COPY	= "copy";
	public static final String AUTH_APL_SCAN	= "scan";
	public static final String AUTH_APL_FAX	    = "fax";
	public static final String AUTH_APL_PRINTER	= "printer";
	public static final String AUTH_APL_DOCBOX	= "docbox";
	public static final String AUTH_APL_BROWSER	= "browser";

	public static final String AUTH_APL_SDK1 	= "sdk1";
	public static final String AUTH_APL_SDK2 	= "sdk2";
	public static final String AUTH_APL_SDK3 	= "sdk3";

	private static CertificationStatus mInstance = new CertificationStatus();

	private Bundle mCerStateBundle = null;
	private Bundle mCerSettingBundle = null;

	private Handler mHandler = new Handler(Looper.getMainLooper());


	private CopyOnWriteArrayList<ICerEventListener> mListenerList = new CopyOnWriteArrayList<ICerEventListener>();

    //-----------------------------------------------------------

	public interface ICerEventListener {
		public void notifyUpdateCerInfo();
	}

	//-----------------------------------------------------------

	/**
	 * private Constructor.
	 * The only constructor
	 */
	private CertificationStatus() {}

	public static CertificationStatus getInstance() {
		return mInstance;
	}

	/**
	 * Returns whether or not preparation is already finished.
	 *
	 * @return	boolean
	 */
	public synchronized boolean isStatusReady() {
		return (mCerStateBundle != null) && (mCerSettingBundle != null);
	}

	/**
	 * wait until preparation is finished
	 *
	 * @param	Context context
	 * @param	long timeout (msec)
	 * @return	boolean
	 */
	public boolean waitCerStatusReady(Context context, long timeout) {
		boolean ready = true;
		if(!isStatusReady()) {
			// Both requests go out on every call that finds data missing, even if one bundle is
			// already present.
			sendRequestCerSetting(context);
			sendRequestCerState(context);

			long time_start = System.currentTimeMillis();
			Log.i(TAG, "waitCerStatusReady: waiting....");
			// Polls every 50 ms. An interrupt only marks the result false; the loop keeps waiting
			// until the data arrives or the timeout passes.
			while(!isStatusReady()) {
				if ((System.currentTimeMillis() - time_start) <= timeout) {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						ready = false;
					}
				} else {
					ready = false;
					break;
				}
			}
			long time_end = System.currentTimeMillis();
			Log.i(TAG, "waitCerStatusReady end(" + (time_end - time_start) + "msec) . ready?:" + ready);
		}
		return ready;
	}

	/**
	 * check if has permisson or not
	 *
	 * @param	String reqFunc
	 * @return	boolean ret
	 */
	public synchronized boolean hasPermission(String reqfunc, long productId) {
		logging();
		boolean ret = false;
		if (reqfunc.contains(AUTH_LIMIT_FUNC_SYS)) {
			int reqmanager = Integer.parseInt(reqfunc.split(",")[1], 2);
			Log.i(TAG, "hasPermission reqmanager:" + Integer.toBinaryString(reqmanager));
			ret = canMachineManage(reqmanager);
		} else if (reqfunc.contains(AUTH_LIMIT_FUNC_SDKJ)) {
			Log.i(TAG, "input product id = " + productId);
			ArrayList<HashMap<String, Object>> SDKJList = mCerStateBundle == null ? null : (ArrayList<HashMap<String, Object>>) mCerStateBundle.getSerializable(AUTH_LIMIT_FUNC_SDKJ);
			if (SDKJList != null) {
				Log.i(TAG, "get SDKJ list");
				for (HashMap<String, Object> SDKJMap : SDKJList) {
					Long id = (Long) SDKJMap.get(AUTH_LIMIT_FUNC_SDKJ_MAP_KEY_PRODUCTID);
					Log.i(TAG, "sdkj: productID = " + id);
					if (productId == id) {
						Integer enable = (Integer) SDKJMap.get(AUTH_LIMIT_FUNC_SDKJ_MAP_KEY_ENABLE);
						Log.i(TAG, "sdkj: enable = " + enable);
						ret = enable == 0;
						return ret;
					}
				}
				return false;
			}
		} else {
			if(mCerStateBundle != null) {
				ret = mCerStateBundle.getInt(reqfunc, -1) == 0;
			}
		}
		Log.i(TAG, "hasPermission reqfunc:" + reqfunc + " ret:" + ret);
		return ret;
	}

	/**
	 * check if has permisson of required machine manager or not
	 *
	 * @param	int req_manager
	 * @return	boolean true : OK false : NG
	 */
	public synchronized boolean canMachineManage(int req_manager) {
		boolean rlt = false;

		if(mCerStateBundle == null || mCerSettingBundle == null) {
			return false;
		}
		int cer_state_val   = mCerStateBundle.getInt(AUTH_LIMIT_FUNC_SYS);
		int cer_setting_val = mCerSettingBundle.getInt(AUTH_LIMIT_FUNC_SYS);

		if (!isGuest()) {
			if(isAuthUser()) {
				//--- 認証ユーザーで実行する場合
				cer_state_val &= cer_setting_val;
			} else {
				//--- 操作部で直接実行する場合
				if((cer_state_val & (LIMIT_C_SERVICE|LIMIT_C_DESIGNER)) < (LIMIT_C_SERVICE|LIMIT_C_DESIGNER)) {

					cer_state_val |= (~(LIMIT_C_SERVICE|LIMIT_C_DESIGNER));
				}
			}

			// a cleared bit means the role is granted
			for(int i=0; i<MANAGER_MAX; i++) {
				int cbit = (1<<i);
				if((cbit & req_manager) != 0 &&
						(cer_state_val & cbit) == 0) {
					rlt = true;
					break;
				}
			}
		} else {
			rlt = false;
		}
		return rlt;
	}

	/**
	 * Check if has permisson of machine administrator or not.
	 *
	 * @return	 true	:	exist admin
	 * 			 false	:	no admin, or gust
	 */
	public synchronized boolean isMachineAdmin() {
		if(mCerSettingBundle == null || mCerStateBundle == null) {
			return false;
		}
		// A cleared LIMIT_ADMIN_M bit in the state means the machine administrator role is held.
		int state_val   = mCerStateBundle.getInt(AUTH_LIMIT_FUNC_SYS);

		if(!isGuest() && !isFlagOn(state_val, LIMIT_ADMIN_M)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Check if has permisson of machine administrator or not.
	 *
	 * @return	 true	:	has machine administrator permission
	 * 			 false	:	no machine administrator permission
	 */
	public synchronized boolean isMachineAdminSettingEnable() {
		// Reads the setting value, where a set bit means machine administrator authentication is
		// enabled.
		if(mCerSettingBundle == null) {
			return false;
		}
		int  setting_val = mCerSettingBundle.getInt(AUTH_LIMIT_FUNC_SYS);
		return isFlagOn(setting_val, LIMIT_ADMIN_M);
	}

	/**
	 * Check if has permisson of document administrator or not.
	 *
	 * @return	 true	:	exist admin
	 * 			 false	:	no admin, or gust
	 */
	public synchronized boolean isDocAdmin() {
		if(mCerSettingBundle == null || mCerStateBundle == null) {
			return false;
		}
		int state_val   = mCerStateBundle.getInt(AUTH_LIMIT_FUNC_SYS);

		if(!isGuest() && !isFlagOn(state_val, LIMIT_ADMIN_D)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Check if has permisson of user administrator or not.
	 *
	 * @return	 true	:	exist admin
	 * 			 false	:	no admin, or gust
	 */
	public synchronized boolean isUserAdmin() {
		if(mCerSettingBundle == null || mCerStateBundle == null) {
			return false;
		}
		int state_val   = mCerStateBundle.getInt(AUTH_LIMIT_FUNC_SYS);

		if(!isGuest() && !isFlagOn(state_val, LIMIT_ADMIN_U)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Check if is guest or not.
	 *
	 * @return	 true	:	guest
	 * 			 false	:	not guest
	 */
	public synchronized boolean isGuest() {
		if(mCerSettingBundle == null || mCerStateBundle == null) {
			return true;
		}
		int setting_val = mCerSettingBundle.getInt(AUTH_LIMIT_FUNC_SYS);
		int state_val   = mCerStateBundle.getInt(AUTH_LIMIT_FUNC_SYS);
		int ticket      = mCerStateBundle.getInt(AUTH_TICKET_INFO_EXIST, 0);
		if(setting_val == state_val &&
				isFlagOn(setting_val, LIMIT_AUTH_U) &&
				ticket == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Check if has logged in or not.
	 *
	 * @return	 true	:	logged in
	 * 			 false	:	not any logged in, or guest
	 */
	public synchronized boolean isAuthUser() {
		if(mCerSettingBundle == null || mCerStateBundle == null) {
			return false;
		}

		int setting_val = mCerSettingBundle.getInt(AUTH_LIMIT_FUNC_SYS);
		int state_val   = mCerStateBundle.getInt(AUTH_LIMIT_FUNC_SYS);
		int ticket      = mCerStateBundle.getInt(AUTH_TICKET_INFO_EXIST, 0);
		if(isFlagOn(setting_val, LIMIT_AUTH_U) &&
				!isFlagOn(state_val, LIMIT_AUTH_U) &&
				ticket != 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Check if availabe User Authentication is or not.
	 *
	 * @return	 true	:	available
	 * 			 false	:	not available
	 */
	public synchronized boolean isUserAuthAvailable() {
		boolean ret = false;
		if(mCerSettingBundle == null || mCerStateBundle == null) {
			return false;
		}
		int setting_val = mCerSettingBundle.getInt(AUTH_LIMIT_FUNC_SYS);
		ret = isFlagOn(setting_val, LIMIT_AUTH_U);

		return ret;
	}

	/**
	 * Check if availabe one of Administrator Authority authentication is or not.
	 *
	 * @return	 true	:	available
	 * 			 false	:	not available
	 */
	public synchronized boolean isAdminAuthAvailable() {
		boolean ret = false;
		if(mCerSettingBundle == null) {
			return false;
		}
		int setting_val = mCerSettingBundle.getInt(AUTH_LIMIT_FUNC_SYS);
		if(   isFlagOn(setting_val, LIMIT_ADMIN_M) ||
			  isFlagOn(setting_val, LIMIT_ADMIN_N) ||
			  isFlagOn(setting_val, LIMIT_ADMIN_D) ||
			  isFlagOn(setting_val, LIMIT_ADMIN_U) ) {
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}

	/**
	 * Check if has permisson of service engineer or not.
	 *
	 * @return	 true	:	exist service engineer
	 * 			 false	:	no service engineer, or gust
	 */
	public synchronized boolean isPanelService() {
		if(mCerSettingBundle == null || mCerStateBundle == null) {
			return false;
		}
		int state_val   = mCerStateBundle.getInt(AUTH_LIMIT_FUNC_SYS);

		if(!isGuest() && !isFlagOn(state_val, LIMIT_C_SERVICE)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Check if has permisson of designer or not.
	 *
	 * @return	 true	:	exist designer
	 * 			 false	:	no designer, or gust
	 */
	public synchronized boolean isPanelDesigner() {
		if(mCerSettingBundle == null || mCerStateBundle == null) {
			return false;
		}
		int state_val   = mCerStateBundle.getInt(AUTH_LIMIT_FUNC_SYS);

		if(!isGuest() && !isFlagOn(state_val, LIMIT_C_DESIGNER)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Check if has permisson of device maintenance worker or not.
	 *
	 * @return	 true	:	exist device maintenance worker
	 * 			 false	:	no  device maintenance worker, or gust
	 */
	public synchronized boolean isMfpService() {
		if(mCerSettingBundle == null || mCerStateBundle == null) {
			return false;
		}
		int state_val   = mCerStateBundle.getInt(AUTH_LIMIT_FUNC_SYS);

		if(!isGuest() && !isFlagOn(state_val, LIMIT_SERVICE)) {
			return true;
		}
		return false;
	}

	/**
	 * Check either bit is turned ON or not.
	 *
	 * @return	 true	:	turn on
	 * 			 false	:	turn off
	 */
	public boolean isFlagOn(int state, int flg) {
		// Only tests whether a bit is set. For state values a set bit means the role is not held,
		// so callers negate it.
		return (state & flg) != 0;
	}

	/**
	 * Notify updated certification state informaton.
	 *
	 * @param  Context application's Context instance
	 * @param  bundle
	 * @return None
	 */
	public synchronized void notifyUpdateCerState(Context context, final Bundle cer_state) {
		// A change in the sys value is only logged as login or logout; the new bundle replaces the
		// old one either way.
		if(mCerStateBundle == null || mCerStateBundle.getInt(AUTH_LIMIT_FUNC_SYS) != cer_state.getInt(AUTH_LIMIT_FUNC_SYS)) {
			Log.i(TAG, "notifyUpdateCerState Login/Logout occurred");
		}
		mCerStateBundle = cer_state;

		logging();
		if(mCerStateBundle != null && mCerSettingBundle != null) {
			// Listeners are called later on the main thread, outside this lock, and only once both
			// bundles exist.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					for(ICerEventListener listener : mListenerList) {
						listener.notifyUpdateCerInfo();
					}
				}
			});
		}
	}

	/**
	 * Notify updated certification information.
	 *
	 * @param  Context application's Context instance
	 * @param  bundle
	 * @return None
	 */
	public synchronized void notifyUpdateCerSetting(Context context, final Bundle cer_setting) {
		mCerSettingBundle = cer_setting;

		logging();
		if(mCerStateBundle != null && mCerSettingBundle != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					for(ICerEventListener listener : mListenerList) {
						listener.notifyUpdateCerInfo();
					}
				}
			});
		}
	}

	/**
	 * Output log debug(state/setting) values.
	 *
	 * @param  None
	 * @return None
	 */
	public synchronized void logging() {
		if(mCerSettingBundle != null) {
			Log.i(TAG, "CER_SETTING: sys:" + Integer.toBinaryString(mCerSettingBundle.getInt(AUTH_LIMIT_FUNC_SYS)));
		}
		if(mCerStateBundle != null) {
			Log.i(TAG, "CER_STATE  : sys:" + Integer.toBinaryString(mCerStateBundle.getInt(AUTH_LIMIT_FUNC_SYS))
						+ " cpy:" + Integer.toBinaryString(mCerStateBundle.getInt(AUTH_LIMIT_FUNC_COPY))
						+ " scn:" + Integer.toBinaryString(mCerStateBundle.getInt(AUTH_LIMIT_FUNC_SCAN))
						+ " fax:" + Integer.toBinaryString(mCerStateBundle.getInt(AUTH_LIMIT_FUNC_FAX))
						+ " prn:" + Integer.toBinaryString(mCerStateBundle.getInt(AUTH_LIMIT_FUNC_PRINTER)));
		}

	}

	/**
	 * Return entry ID
	 *
	 * @return  entry ID
	 */
	public synchronized long getEntryId() {
		long entryId = -1;
		if(mCerStateBundle != null && mCerStateBundle.getInt(AUTH_TICKET_INFO_EXIST, 0) > 0) {
			// The entry id is stored as a double and truncated to long. The result stays -1 when
			// there is no ticket or no stored id.
			entryId = (long) mCerStateBundle.getDouble(AUTH_TICKET_INFO_ENTRYID, -1);
		}
		return entryId;
	}

	/**
	 * Add listener that receives updated certification information.
	 *
	 * @param  listener
	 * @return None
	 */
	public void addListener(final ICerEventListener listener) {
		// A duplicate listener is ignored. A listener added after the data is ready gets one
		// notification posted at once, so it does not miss the earlier update.
		if(!mListenerList.contains(listener)) {
			Log.i(TAG, "addListener:" + listener.getClass().getSimpleName());
			mListenerList.add(listener);
			if(isStatusReady()) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.notifyUpdateCerInfo();
					}
				});
			}
		}
	}

	/**
	 * Remove listener that receives updated certification information.
	 *
	 * @param  listener
	 * @return None
	 */
	public void removeListener(ICerEventListener listener) {
		Log.i(TAG, "removeListener:" + listener.getClass().getSimpleName());
		mListenerList.remove(listener);
	}


	public static void sendRequestCerState(Context context) {
		Intent sendintent = new Intent(CerStateReceiver.ACTION_CER_STATE_ASK);
		sendintent.putExtra("kind", CertificationStatus.AUTH_APL_ALL);
		// CerStateReceiver is the final receiver of this ordered broadcast. Responders, which must
		// hold PANEL_APP, write "result" and the values into the empty result Bundle passed here.
		context.sendOrderedBroadcast(sendintent, Manifest.permission.PANEL_APP, new CerStateReceiver(), null, 0, null, new Bundle());
	}

	public static void sendRequestCerSetting(Context context) {
		Intent sendintent = new Intent(CerStateReceiver.ACTION_CER_SETTING_ASK);
		sendintent.putExtra("kind", CertificationStatus.AUTH_APL_ALL);
		context.sendOrderedBroadcast(sendintent, Manifest.permission.PANEL_APP, new CerStateReceiver(), null, 0, null, new Bundle());
	}

	//-----------------------------------------------------------

	public static class CerStateReceiver extends BroadcastReceiver {
		public static final String ACTION_CER_STATE_ASK 	= "jp.co.velralio.advop.auth.CER_STATE_ASK";
		public static final String ACTION_CER_STATE 		= "jp.co.velralio.advop.auth.CER_STATE";
		public static final String ACTION_CER_SETTING_ASK 	= "jp.co.velralio.advop.auth.CER_SETTING_ASK";
		public static final String ACTION_CER_SETTING 		= "jp.co.velralio.advop.auth.CER_SETTING";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Bundle bundle = null;
			if(ACTION_CER_STATE_ASK.equals(action)) {
				bundle = getResultExtras(false);
				if(bundle != null) {
					boolean result = bundle.getBoolean("result" ,false);
					if(result) {
						Log.i(TAG, "onRcv CER_STATE_ASK");
						CertificationStatus.getInstance().notifyUpdateCerState(context, bundle);
					}
				}
			} else if(ACTION_CER_STATE.equals(action)) {
				bundle = intent.getExtras();
				if(bundle != null) {
					Log.i(TAG, "onRcv CER_STATE");
					CertificationStatus.getInstance().notifyUpdateCerState(context, bundle);
				}
			} else if(ACTION_CER_SETTING_ASK.equals(action)) {
				bundle = getResultExtras(false);
				if(bundle != null) {
					boolean result = bundle.getBoolean("result" ,false);
					if(result) {
						Log.i(TAG, "onRcv CER_SETTING_ASK");
						CertificationStatus.getInstance().notifyUpdateCerSetting(context, bundle);
					}
				}
			} else if(ACTION_CER_SETTING.equals(action)) {
				bundle = intent.getExtras();
				if(bundle != null) {
					Log.i(TAG, "onRcv CER_SETTING");
					CertificationStatus.getInstance().notifyUpdateCerSetting(context, bundle);
				}
			}
		}
	}
}
