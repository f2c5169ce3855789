/*
 * Holds the current banner system messages, page counts and per-package panel messages in one
 * shared instance, fills them from broadcasts, and hands callers copies. The first listener added
 * registers a permission-guarded broadcast receiver and a StringIdConverter listener, and removing
 * the last listener undoes both, so the receivers are active only while someone listens. Each
 * broadcast action replaces or clears part of the state and then calls onUpdateMessage on every
 * listener. String conversions finishing or being cleared in StringIdConverter trigger the same
 * call, and listeners then read the state back through the getters.
 */
package jp.co.velralio.advop.banner.systemmessage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.co.velralio.advop.banner.Manifest;
import jp.co.velralio.advop.banner.util.Tag;
import jp.co.velralio.advop.cats.resources.BannerInfo;

public class ReceivedMessage {
    private static final String TAG = Tag.PREFIX + ReceivedMessage.class.getSimpleName();

    /**
     * Eagerly created, so every caller of getInstance shares the same listeners and message state.
     */
    private static final ReceivedMessage sInstance = new ReceivedMessage();

    public static ReceivedMessage getInstance() {
        return sInstance;
    }

    /**
     * Copy-on-write lists let notifyUpdateMessage iterate while listeners are added or removed
     * without a ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<IReceivedMessageListener> mListeners = new CopyOnWriteArrayList<IReceivedMessageListener>();
    private CopyOnWriteArrayList<Integer> mPageCount = new CopyOnWriteArrayList<Integer>();
    private CopyOnWriteArrayList<SystemMessageItem> mSystemMessages = new CopyOnWriteArrayList<SystemMessageItem>();
    /**
     * A plain LinkedHashMap, so every access below synchronizes on it; iteration follows the order
     * packages were first put, and re-putting a package keeps its place.
     */
    private LinkedHashMap<String, ArrayList<String>> mPanelMessages = new LinkedHashMap<String, ArrayList<String>>();
    /**
     * Returns a snapshot, so later broadcasts do not change a list the caller already holds.
     */
    public CopyOnWriteArrayList<Integer> getPageCount() {
        CopyOnWriteArrayList<Integer> ret = new CopyOnWriteArrayList<Integer>();
        ret.addAll(mPageCount);
        return ret;
    }
    /**
     * Only the outer list is copied; the SystemMessageItem objects inside are the same instances
     * that are stored.
     */
    public CopyOnWriteArrayList<SystemMessageItem> getSystemMessages() {
        CopyOnWriteArrayList<SystemMessageItem> ret = new CopyOnWriteArrayList<ReceivedMessage.SystemMessageItem>();
        ret.addAll(mSystemMessages);
        return ret;
    }
    /**
     * Each message list is copied under the lock, so callers can modify the result without
     * touching the stored lists.
     */
    public LinkedHashMap<String, ArrayList<String>> getPanelMessages() {
        LinkedHashMap<String, ArrayList<String>> ret = new LinkedHashMap<String, ArrayList<String>>();
        synchronized (mPanelMessages) {
            for (Map.Entry<String, ArrayList<String>> entry : mPanelMessages.entrySet()) {
                ArrayList<String> list = new ArrayList<String>();
                list.addAll(entry.getValue());
                ret.put(entry.getKey(), list);
            }
            return ret;
        }
    }

    /**
     * Actions other than the four registered ones are logged and ignored.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, "onReceive action:" + action);
            if (DID_CHANGE_RESOURCE_BANNER_INFO.equals(action)) {
                onDidChangeResource(context, intent);
            } else if (UPDATE_APP_MESSAGE.equals(action)){
                onUpdateAppMessage(context, intent);
            } else if (AUTH_LOGIN_INITIALIZE.equals(action)) {
                onLoginInitialized(context, intent);
            } else if (DEBUG_DID_CHANGE_RESOURCE_BANNER_INFO.equals(action)) {
                onDidChangeResourceDebug(context, intent);
            }
        }
    };

    /**
     * The id and text passed in are ignored; any resolved or cleared string triggers a full
     * update, and listeners re-read everything.
     */
    private StringIdConverter.IStringIdConvertListener mStringIdConvertListener = new StringIdConverter.IStringIdConvertListener() {
        @Override
        public void notifyUpdateString(long updatedStringId, String convertResult) {
            notifyUpdateMessage();
        }

        @Override
        public void notifyAllStringsCleared() {
            notifyUpdateMessage();
        }
    };

    public static final String DID_CHANGE_RESOURCE_BANNER_INFO = "jp.co.velralio.advop.monitorservice.DID_CHANGE_RESOURCE.BannerInfo";
    public static final String UPDATE_APP_MESSAGE = "jp.co.velralio.advop.banner.UPDATE_APP_MESSAGE";
    public static final String AUTH_LOGIN_INITIALIZE = "jp.co.velralio.advop.auth.AUTH_LOGIN_INITIALIZE";
    public static final String INTENT_EXTRA_KEY_RESOURCE_NAME =  "RESOURCE_NAME";
    public static final String INTENT_EXTRA_KEY_RESOURCE_OBJECT =  "RESOURCE_OBJECT";
    public static final String PACKAGE_NAME = "package_name";
    public static final String MESSAGE = "message";
    public static final String DEBUG_DID_CHANGE_RESOURCE_BANNER_INFO = "jp.co.velralio.advop.banner.DEBUG_DID_CHANGE_RESOURCE_BANNER_INFO";

    public class Line {
        public CopyOnWriteArrayList<Integer> mMessageIds = new CopyOnWriteArrayList<Integer>(); // stringID
        public CopyOnWriteArrayList<String> mMessages = new CopyOnWriteArrayList<String>(); // resolved message
    }

    public class SystemMessageItem {
        public CopyOnWriteArrayList<Line> mLines = new CopyOnWriteArrayList<Line>();
    }

    public interface IReceivedMessageListener {
        void onUpdateMessage();
    }

    /**
     * Rebuilds page counts and system messages from the BannerInfo extra; a missing extra leaves
     * the previous state and sends no notification.
     */
    public void onDidChangeResource(Context context, Intent intent) {
        BannerInfo info = (BannerInfo)intent.getSerializableExtra(INTENT_EXTRA_KEY_RESOURCE_OBJECT);
        Log.i(TAG, "onDidChangeResource:" + info);
        if (info == null) {
            return;
        }

        // Keeps only the leading positive counts and stops at the first null or non-positive
        // entry, e.g. counts [3, 2, 0, 4] give [3, 2].
        mPageCount.clear();
        if (info.getItem_count_list() != null && info.getItem_count_list().getArray() != null) {
            List<BannerInfo.BannerInfoItemCount> count_list = info.getItem_count_list().getArray();
            for (BannerInfo.BannerInfoItemCount ite : count_list) {
                if (ite != null && ite.getItemCount() > 0) {
                    mPageCount.add(ite.getItemCount());
                } else {
                    break;
                }
            }
        }

        mSystemMessages.clear();
        // An item count of zero leaves the list empty even when an item list is present.
        if (info.getItemNum() != 0 && info.getItem_list() != null && info.getItem_list().getArray() != null) {
            List<BannerInfo.BannerInfoItem> item_list = info.getItem_list().getArray();
            for (BannerInfo.BannerInfoItem banner_info_item_ite : item_list) {
                SystemMessageItem item = new SystemMessageItem();
                // An item without a line list is still added, with no lines.
                if (banner_info_item_ite.getLine_list() != null && banner_info_item_ite.getLine_list().getArray() != null) {
                    List<BannerInfo.BannerInfoLine> line_list = banner_info_item_ite.getLine_list().getArray();
                    for (BannerInfo.BannerInfoLine banner_info_line : line_list) {
                        Line line = new Line();
                        // A line reaches the item only when it has both an id list and a message
                        // list; otherwise it is dropped.
                        if (banner_info_line.getId_list() != null && banner_info_line.getId_list().getArray() != null) {
                            List<BannerInfo.BannerInfoId> idlist = banner_info_line.getId_list().getArray();
                            for (BannerInfo.BannerInfoId idIte : idlist) {
                                int strId = idIte.getId();
                                line.mMessageIds.add(strId);
                            }
                            if (banner_info_line.getMsg_list() != null && banner_info_line.getMsg_list().getArray() != null) {
                                List<BannerInfo.BannerInfoMsg> strlist = banner_info_line.getMsg_list().getArray();
                                for (BannerInfo.BannerInfoMsg strIte : strlist) {
                                    // An empty string stands in for a null entry, missing bytes or
                                    // an unsupported encoding, so mMessages gets one entry for
                                    // each message entry.
                                    String str = "";
                                    if (strIte != null) {
                                        try {
                                            int codeId = strIte.getCharcode();
                                            if (strIte.getMsg() != null) {
                                                List<BannerInfo.BannerInfoMsgByte> msgByteList = strIte.getMsg().getArray();
                                                if (msgByteList != null) {
                                                    // Each BannerInfoMsgByte contributes one byte in
                                                    // list order before the whole array is decoded with
                                                    // the entry's character code.
                                                    byte[] mesBytes = new byte[msgByteList.size()];
                                                    int index = 0;
                                                    Iterator<BannerInfo.BannerInfoMsgByte> iterator = msgByteList.iterator();
                                                    while (iterator.hasNext()) {
                                                        mesBytes[index] = iterator.next().getByte();
                                                        index++;
                                                    }
                                                    str = CharCodeType.convertByteToString(mesBytes, codeId, false);
                                                }
                                            }
                                        } catch (UnsupportedEncodingException e) {
                                        }
                                    }
                                    line.mMessages.add(str);
                                }
                                item.mLines.add(line);
                            }
                        }
                    }
                }
            mSystemMessages.add(item);
            }
        }

        notifyUpdateMessage();
    }

    /**
     * A non-empty list replaces the package's messages, and a null or empty list removes them; a
     * null package changes nothing but listeners are still notified.
     */
    private void onUpdateAppMessage(Context context, Intent intent) {
        String pkg = intent.getStringExtra(PACKAGE_NAME);
        ArrayList<String> msgList = intent.getStringArrayListExtra(MESSAGE);

        synchronized (mPanelMessages) {
            if (null != pkg) {
                if (null != msgList
                        && msgList.size() > 0) {
                    // The list from the intent is stored as is; getPanelMessages copies it on the
                    // way out.
                    mPanelMessages.put(pkg, msgList);
                } else {
                    mPanelMessages.remove(pkg);
                }
            }
        }
        notifyUpdateMessage();
    }

    /**
     * Runs on the caller's thread; for broadcasts that is the main thread, because
     * registerReceiver is given no handler.
     */
    private void notifyUpdateMessage() {
        for (IReceivedMessageListener l: mListeners) {
            l.onUpdateMessage();
        }
    }

    /**
     * Duplicates are ignored. The context passed with the first listener registers the receiver,
     * so the call that removes the last listener should pass the same context, since
     * unregisterReceiver throws for a receiver not registered on that context.
     */
    public void addListener(IReceivedMessageListener l, Context context) {
        if (!mListeners.contains(l)) {
            mListeners.add(l);
            if (mListeners.size() == 1) {
                StringIdConverter.getInstance().addListener(mStringIdConvertListener);
                registReceiver(context);
            }
        }
    }

    /**
     * The size check runs even when the listener was not present, so a call with no listeners
     * registered reaches unregisterReceiver for a receiver that was never registered, which
     * throws.
     */
    public void removeListener(IReceivedMessageListener l, Context context) {
        mListeners.remove(l);
        if (mListeners.size() == 0) {
            unregistReceiver(context);
            StringIdConverter.getInstance().removeListener(mStringIdConvertListener);
        }
    }

    /**
     * Only broadcasts from senders holding the PANEL_APP permission are delivered.
     */
    public void registReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DID_CHANGE_RESOURCE_BANNER_INFO);
        filter.addAction(UPDATE_APP_MESSAGE);
        filter.addAction(AUTH_LOGIN_INITIALIZE);
        filter.addAction(DEBUG_DID_CHANGE_RESOURCE_BANNER_INFO);
        context.registerReceiver(mReceiver, filter, Manifest.permission.PANEL_APP, null);
    }

    public void unregistReceiver(Context context) {
        context.unregisterReceiver(mReceiver);
    }

    /**
     * Builds up to two items, each with one line holding the given ids and exactly two strings,
     * which may be null; a missing id array skips its item.
     */
    private void onDidChangeResourceDebug(Context context, Intent intent) {

        Log.i(TAG, "onDidChangeResourceDebug");

        mPageCount.clear();
        mSystemMessages.clear();

        int[] strIdList1 = intent.getIntArrayExtra("strIdList1");
        String str1ofMsg1 = intent.getStringExtra("str1ofMsg1");
        String str2ofMsg1 = intent.getStringExtra("str2ofMsg1");

        int[] strIdList2 = intent.getIntArrayExtra("strIdList2");
        String str1ofMsg2 = intent.getStringExtra("str1ofMsg2");
        String str2ofMsg2 = intent.getStringExtra("str2ofMsg2");

        if (strIdList1 != null) {
            SystemMessageItem item = new SystemMessageItem();
            Line line = new Line();
            for (int id : strIdList1) {
                line.mMessageIds.add(id);
            }
            line.mMessages.add(str1ofMsg1);
            line.mMessages.add(str2ofMsg1);
            item.mLines.add(line);
            mSystemMessages.add(item);
        }

        if (strIdList2 != null) {
            SystemMessageItem item = new SystemMessageItem();
            Line line = new Line();
            for (int id : strIdList2) {
                line.mMessageIds.add(id);
            }
            line.mMessages.add(str1ofMsg2);
            line.mMessages.add(str2ofMsg2);
            item.mLines.add(line);
            mSystemMessages.add(item);
        }

        notifyUpdateMessage();
    }

    /**
     * Clears page counts and system messages but leaves panel messages untouched.
     */
    private void onLoginInitialized(Context context, Intent intent) {

        mPageCount.clear();
        mSystemMessages.clear();

        notifyUpdateMessage();
    }

}
