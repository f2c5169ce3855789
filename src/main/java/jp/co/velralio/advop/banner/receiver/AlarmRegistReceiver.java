/*
 * On every broadcast it receives, it re-arms a repeating alarm that broadcasts the
 * RUN_SERVICE_BANNER action every 30 seconds, with the first firing 30 seconds after receipt.
 */
package jp.co.velralio.advop.banner.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class AlarmRegistReceiver extends BroadcastReceiver{
	
    /**
     * Milliseconds, used as both the first-fire delay and the repeat period.
     */
    long ALARM_INTERVAL = 30000;
    
    @Override
    public void onReceive(Context context, Intent intent) {
    	AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        //write a ACTION name for register information
        Intent i = new Intent("jp.co.velralio.cheetah.action.RUN_SERVICE_BANNER");
        PendingIntent pi = PendingIntent.getBroadcast(context.getApplicationContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(pi);
        // ELAPSED_REALTIME counts time spent asleep but does not wake the device when the alarm is
        // due.
        am.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + ALARM_INTERVAL, ALARM_INTERVAL, pi);
    }

}
