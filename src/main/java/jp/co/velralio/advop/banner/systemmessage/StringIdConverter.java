/*
 * Resolves numeric string ids to text by sending an ordered broadcast per id, caching the decoded
 * reply, and notifying listeners as each reply arrives. The first lookup into an empty cache
 * registers a receiver for resource-detail changes. When such a broadcast arrives, the cache is
 * emptied, the receiver is unregistered and listeners are told all strings were cleared, so the
 * next lookup registers again and asks again. convertId2String returns null until a result is
 * cached, and callers rely on the notification to ask again.
 */
package jp.co.velralio.advop.banner.systemmessage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.co.velralio.advop.banner.application.Broadcasts;
import jp.co.velralio.advop.banner.util.Tag;

public class StringIdConverter {

	private static final String TAG = Tag.PREFIX + StringIdConverter.class.getSimpleName();

	/**
	 * Created lazily inside the synchronized getInstance.
	 */
	private static StringIdConverter mInstance = null;

	private static final String GET_STRING = "jp.co.velralio.advop.legacy.GET_STRING";
	private static final String PRM_MESSAGE_ID = "string_id";
	private static final String PRM_STRING_RESULT = "result";
	private static final String PRM_CODE_ID = "code_id";

	private CopyOnWriteArrayList<IStringIdConvertListener> mListenerList = new CopyOnWriteArrayList<IStringIdConvertListener>();
	/**
	 * One entry per requested id, kept until a resource-detail change clears the map.
	 */
	ConcurrentHashMap<Long, IdConvertResult> mIdConvertingMap = new ConcurrentHashMap<Long, IdConvertResult>();

	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Broadcasts.DID_CHANGE_RESOURCE_DETAIL.ACTION)) {
				onReceiveLocaleChanged(context, intent);
			}
		}
	};

	/**
	 * isConverting is true between sending a request and its reply, so repeated lookups do not
	 * send duplicate broadcasts.
	 */
	private static class IdConvertResult {
		public long stringId;
		public volatile boolean isConverting = false;
		public byte[] stringByteArray = null;
		public int codeId = 0;
		public volatile String convertResult = null;
	}

	public interface IStringIdConvertListener {
		public void notifyUpdateString(long updatedStringId, String convertResult);
		public void notifyAllStringsCleared();
	}

	private StringIdConverter() {
	}

	public static synchronized StringIdConverter getInstance() {
		if (null == mInstance)
        {
			mInstance = new StringIdConverter();
        }
		return mInstance;
	}

	public void addListener(IStringIdConvertListener listener) {
		if (!mListenerList.contains(listener)) {
			mListenerList.add(listener);
		}
	}

	public void removeListener(IStringIdConvertListener listener) {
		mListenerList.remove(listener);
	}

	/**
	 * Synchronized with convertId2String, so clearing and re-registering cannot interleave.
	 */
	public synchronized void onReceiveLocaleChanged(Context context, Intent intent) {
		mIdConvertingMap.clear();
		unregistReceiver(context);
		for (IStringIdConvertListener listener: mListenerList) {
			listener.notifyAllStringsCleared();
		}
	}

	public synchronized String convertId2String(final Context context, long stringId) {
		String result = null;
		// An empty map means the receiver is not registered; only onReceiveLocaleChanged empties
		// it after unregistering.
		if (mIdConvertingMap.size() == 0) {
			registReceiver(context);
		}

		mIdConvertingMap.putIfAbsent(stringId, new IdConvertResult());
		final IdConvertResult cnvResult = mIdConvertingMap.get(stringId);

		if (cnvResult != null) {
			// A reply with no extras, no bytes or an unsupported encoding leaves the result null
			// with isConverting false, so the next lookup sends the request again.
			if (cnvResult.convertResult == null && cnvResult.isConverting == false) {
				cnvResult.isConverting = true;
				cnvResult.stringId = stringId;

				Intent intent = new Intent();
				intent.setAction(GET_STRING);
				// The id is narrowed to int, so a long outside int range wraps, e.g. 4294967297L
				// is sent as 1.
				intent.putExtra(PRM_MESSAGE_ID, (int)cnvResult.stringId);
				context.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						cnvResult.isConverting = false;
						// Reads the extras built up by the ordered receivers, starting from the
						// empty Bundle passed as initial extras.
						Bundle result = getResultExtras(false);
						if( result != null ){
							cnvResult.stringByteArray = result.getByteArray(PRM_STRING_RESULT);
							cnvResult.codeId = result.getInt(PRM_CODE_ID);
							if (cnvResult.stringByteArray != null) {
								try {
									cnvResult.convertResult = CharCodeType.convertByteToString(cnvResult.stringByteArray, cnvResult.codeId, true);
									Log.i(TAG,"convertId2String result:" + cnvResult.convertResult + " id:" + cnvResult.stringId + " code:" + CharCodeType.convCharCodeToEnum(cnvResult.codeId));
								} catch (UnsupportedEncodingException e) {
									Log.i(TAG,"convertId2String UnsupportedEncodingException id:" + cnvResult.stringId + " codeId:" + cnvResult.codeId);
								}
								// Listeners are notified even when decoding failed, in which case
								// they receive a null result.
								for (IStringIdConvertListener listener: mListenerList) {
									listener.notifyUpdateString(cnvResult.stringId, cnvResult.convertResult);
								}
							}
						}
					}
				}, null, 0, null, new Bundle());
			} else {
				result = cnvResult.convertResult;
			}
		}
		return result;
	}

	private void registReceiver(Context context) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Broadcasts.DID_CHANGE_RESOURCE_DETAIL.ACTION);
		context.registerReceiver(mReceiver, filter);
	}

	private void unregistReceiver(Context context) {
		context.unregisterReceiver(mReceiver);
	}
}
