/*
 * Posts a notification showing one random proverb each time the service is started, such as by the
 * alarm AlarmReceiver registers. handleIntent takes a partial wake lock, then stops early if
 * background data or proverb notifications are off. Otherwise it runs a DBVersionCheck with this
 * service as its callback, and onProceed launches PollTask. PollTask reads a random proverb off
 * the main thread, then builds and posts the notification and stops the service. The wake lock
 * field is shared across starts and released in onDestroy.
 */
package com.tordanor.telugusamethalu.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import com.tordanor.telugusamethalu.MainApplication;
import com.tordanor.telugusamethalu.ProverbsActivity;
import com.tordanor.telugusamethalu.R;
import com.tordanor.telugusamethalu.data.Proverb;
import com.tordanor.telugusamethalu.db.DBVersionCheck;
import com.tordanor.telugusamethalu.db.ProverbsDB;
import com.tordanor.telugusamethalu.util.PreferencesUtil;

public class NotificationService extends Service implements DBVersionCheck.Callbacks {

	/**
	 * Held from handleIntent until onDestroy so the CPU stays awake while the check and query run;
	 * a new start replaces it.
	 */
	private PowerManager.WakeLock mWakeLock;
	/**
	 * Action put on the intent that opens ProverbsActivity from the notification.
	 */
	public static String ACTION_WIDGET_VIEW = "WidgetView";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void handleIntent(Intent intent) {
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		// A lock from an earlier start is released before the field takes a new one.
		if (mWakeLock != null && mWakeLock.isHeld())
			mWakeLock.release();
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "keepAlive");
		mWakeLock.acquire();

		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		// A false setting means background data is disallowed, so the service stops without
		// posting.
		if (!cm.getBackgroundDataSetting()) {
			stopSelf();
			return;
		}
		// PreferencesUtil.instance() needs the context set by init before it can read preferences.
		ProverbsDB.getInstance(MainApplication.getContext());
		PreferencesUtil.init(MainApplication.getContext());
		// If notifications are off, the service stops without posting.
		if (PreferencesUtil.instance().isProverbNotificationOn()) {
			DBVersionCheck versionCheck = new DBVersionCheck(this);
			// The check reports back through this object's DBVersionCheck.Callbacks methods, and
			// onProceed is the one that continues to the query.
			versionCheck.performCheck();
		} else {
			stopSelf();
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		handleIntent(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handleIntent(intent);
		// If the process is killed, the system does not restart the service; the next alarm starts
		// it again.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mWakeLock.isHeld())
			mWakeLock.release();
	}

	@Override
	public void onProceed() {
		PollTask pollTask = new PollTask();
		pollTask.execute();
	}

	private class PollTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Written in doInBackground and read in onPostExecute on the main thread; if it stays
		 * null, no notification is posted.
		 */
		private Proverb proverb;

		@Override
		protected Void doInBackground(Void... params) {
			proverb = ProverbsDB.getInstance(MainApplication.getContext()).getRandomProverb("NOTIFICATION");
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			pushNotification();
		}

		private void pushNotification() {
			// Check the setting again, because it may have changed while the query ran. The service
			// stops either way.
			if (PreferencesUtil.instance().isProverbNotificationOn() && proverb != null) {
				NotificationManager mManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
				Intent intent = new Intent(getApplicationContext(), ProverbsActivity.class);
				intent.setAction(ACTION_WIDGET_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

				// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces
				// its extras on each post.
				PendingIntent pendingNotificationIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

				String proverbText = proverb.toString();
				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);
				// Share text is the title, a dash, then the proverb, e.g. "<title> - <proverb>".
				shareIntent.putExtra(Intent.EXTRA_TEXT, String.format("%s - %s", getString(R.string.notification_title), proverbText));
				shareIntent.setType("text/plain");
				// ACTION_SEND is wrapped in a chooser, so the user picks the target app each time.
				PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, Intent.createChooser(shareIntent, getString(R.string.context_menu_share_with)), PendingIntent.FLAG_UPDATE_CURRENT);

				NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext()).setSmallIcon(R.drawable.ic_launcher)
						.setContentTitle(getString(R.string.notification_title)).setAutoCancel(true).setContentText(proverbText).setTicker(proverbText)
						.setContentIntent(pendingNotificationIntent).setSound(Settings.System.DEFAULT_NOTIFICATION_URI).setVibrate(new long[] { 1000, 1000 })
						.setLights(Color.GREEN, 500, 500).setPriority(NotificationCompat.PRIORITY_MAX)
						.addAction(R.drawable.ic_action_social_share, getString(R.string.context_menu_share_with), pendingIntent)
						.setStyle(new NotificationCompat.BigTextStyle().bigText(proverbText));
				Notification notification = builder.build();
				// Lights and auto-cancel are also set directly on flags, on top of the builder's
				// setLights and setAutoCancel.
				notification.flags |= Notification.FLAG_SHOW_LIGHTS;
				notification.flags |= Notification.FLAG_AUTO_CANCEL; // cancel the notification after its selected

				// Fixed id 0, so a new proverb replaces any earlier one still shown instead of
				// stacking.
				mManager.notify(0, notification);
			}
			stopSelf();
			NotificationService.this.onDestroy();
		}
	}
}
