/*
 * Forwards each broadcast it receives to BannerService by retargeting the intent and starting the
 * service.
 */
package jp.co.velralio.advop.banner.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.velralio.advop.banner.application.BannerService;

public class ServiceBootReceiver extends BroadcastReceiver { 
	
	@Override 
	public void onReceive(Context context, Intent intent) { 
		// Reuses the incoming intent, so its action and extras reach the service unchanged.
		intent.setClass(context, BannerService.class); 
		context.startService(intent); 
	} 
}
