/*
 * Follows the notification path from start to finish. Starting ProverbsActivity broadcasts to
 * AlarmReceiver, which schedules a repeating alarm for NotificationService. Running the service
 * posts a proverb notification with a content intent and a share action. The second test turns the
 * setting off in SettingsActivity while the service's background query is held back, then lets the
 * query finish. It checks that the alarm, the running service, its wake lock and the notifications
 * are all gone.
 */
package com.tordanor.telugusamethalu.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.widget.ListView;

import com.tordanor.telugusamethalu.AppTestCase;
import com.tordanor.telugusamethalu.ProverbsActivity;
import com.tordanor.telugusamethalu.R;
import com.tordanor.telugusamethalu.SettingsActivity;
import com.tordanor.telugusamethalu.appwidget.RandomProverbWidgetProvider;
import com.tordanor.telugusamethalu.appwidget.RandomProverbWidgetProviderTest;
import com.tordanor.telugusamethalu.data.Proverb;
import com.tordanor.telugusamethalu.db.ProverbsDB;
import com.tordanor.telugusamethalu.util.AppUtil;
import com.tordanor.telugusamethalu.util.PreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class NotificationServiceTest extends AppTestCase {

	private final Context context = RuntimeEnvironment.getApplication();
	private final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	private final NotificationManager notificationManager = (NotificationManager) context
			.getSystemService(Context.NOTIFICATION_SERVICE);

	@Before
	public void startApp() {
		// Background data is on on a phone; Robolectric starts with it off.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setBackgroundDataSetting(true);
		// AppTestCase.setUp has already run, so this start uses a fresh database and inline
		// background tasks; its broadcast schedules the alarm that the first test reads.
		start(new Intent(Intent.ACTION_MAIN));
	}

	/** The service controller runs the main looper, so what the start posts is there on return. */
	private NotificationService runService() {
		return Robolectric.buildService(NotificationService.class).create().startCommand(0, 1).get();
	}

	@Test
	@Config(shadows = RandomProverbWidgetProviderTest.ShadowProviderUpdates.class)
	public void startSchedulesTheServiceWhichPostsAProverb() {
		ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
		// The alarm repeats at the app's interval and fires an intent aimed at the service.
		assertEquals(AppUtil.NOTIFICATION_REPEAT_INTERVAL, alarm.getIntervalMs());
		assertEquals(NotificationService.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		runService();

		List<Notification> notifications = shadowOf(notificationManager).getAllNotifications();
		assertEquals(1, notifications.size());
		Notification notification = notifications.get(0);
		String text = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
		// The first line of the notification text is the proverb text. The whole text equals the
		// proverb's toString, so that string starts with the text and then a newline.
		String ptext = text.split("\n")[0];
		List<Proverb> proverbs = ProverbsDB.getInstance(context).filterProverbs(Proverb.SearchCondition.EXACT_MATCH,
				ptext);
		assertEquals(proverbs.get(0).toString(), text);
		assertEquals(ProverbsActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		// The first action holds a chooser whose wrapped send intent carries the share text.
		Intent share = shadowOf(notification.actions[0].actionIntent).getSavedIntent()
				.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(text));

		// A widget update leaves the notification's intents as they were.
		shadowOf(AppWidgetManager.getInstance(context)).createWidget(RandomProverbWidgetProvider.class,
				R.layout.widget_layout);
		assertFalse(shadowOf(notification.contentIntent).isCanceled());
		share = shadowOf(notification.actions[0].actionIntent).getSavedIntent().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(text));
	}

	@Test
	public void turningTheSettingOffCancelsTheAlarmAndTheNotifications() {
		// The service's query waits until the setting has been turned off.
		final List<Runnable> queries = new ArrayList<Runnable>();
		// Replacing the inline executor for this test only collects AsyncTask work instead of
		// running it, so the service's query stays pending in queries.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable command) {
				queries.add(command);
			}
		});
		NotificationService running = runService();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		ListView list = settings.getListView();
		// Clicking the first row unchecks the notification checkbox, which starts checked; its
		// listener then broadcasts to AlarmReceiver.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// Only now does the held query run; running the main looper then delivers its result to
		// the service.
		queries.get(0).run();
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(((CheckBoxPreference) settings.findPreference(PreferencesUtil.PREF_PROVERB_NOTIFICATION))
				.isChecked());
		assertFalse(PreferencesUtil.instance().isProverbNotificationOn());
		assertNull(shadowOf(alarmManager).getNextScheduledAlarm());
		// The service that was running when the setting went off stops and lets go of its lock.
		assertTrue(shadowOf(running).isStoppedBySelf());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		// A service started while the setting is off stops itself at once.
		assertTrue(shadowOf(runService()).isStoppedBySelf());
		assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());
	}
}
