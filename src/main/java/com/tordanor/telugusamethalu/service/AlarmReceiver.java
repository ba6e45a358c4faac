/*
 * Schedules proverb notifications. Each broadcast clears the pending repeating alarm for
 * NotificationService. When proverb notifications are enabled, it registers a new alarm that
 * starts that service every AppUtil.NOTIFICATION_REPEAT_INTERVAL.
 */
package com.tordanor.telugusamethalu.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.tordanor.telugusamethalu.db.ProverbsDB;
import com.tordanor.telugusamethalu.util.AppUtil;
import com.tordanor.telugusamethalu.util.PreferencesUtil;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ProverbsDB.getInstance(context);
		// isProverbNotificationOn reads preferences through the context stored by init, so init
		// must run before it.
		PreferencesUtil.init(context);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(context, NotificationService.class);
		PendingIntent pi = PendingIntent.getService(context, 0, i, 0);
		// Cancelling the identical PendingIntent first means repeated broadcasts never leave two
		// alarms.
		am.cancel(pi);
		if (PreferencesUtil.instance().isProverbNotificationOn()) {
			Log.e("AlarmReceiver","AlarmReceiver - Alarm set");
			am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + AppUtil.NOTIFICATION_REPEAT_INTERVAL, AppUtil.NOTIFICATION_REPEAT_INTERVAL, pi);
		}
	}

}
