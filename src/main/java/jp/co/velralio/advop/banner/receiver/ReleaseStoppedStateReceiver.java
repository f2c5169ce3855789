/*
 * Accepts its broadcast and does nothing, because onReceive has an empty body.
 */
package jp.co.velralio.advop.banner.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReleaseStoppedStateReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
