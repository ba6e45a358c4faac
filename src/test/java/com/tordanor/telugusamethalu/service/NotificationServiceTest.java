package com.tordanor.telugusamethalu.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.widget.ListView;

import com.tordanor.telugusamethalu.AppTestCase;
import com.tordanor.telugusamethalu.ProverbsActivity;
import com.tordanor.telugusamethalu.SettingsActivity;
import com.tordanor.telugusamethalu.data.Proverb;
import com.tordanor.telugusamethalu.db.ProverbsDB;
import com.tordanor.telugusamethalu.util.AppUtil;
import com.tordanor.telugusamethalu.util.PreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.List;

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
		start(new Intent(Intent.ACTION_MAIN));
	}

	private void runService() {
		Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startSchedulesTheServiceWhichPostsAProverb() {
		ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
		assertEquals(AppUtil.NOTIFICATION_REPEAT_INTERVAL, alarm.getIntervalMs());
		assertEquals(NotificationService.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		runService();

		List<Notification> notifications = shadowOf(notificationManager).getAllNotifications();
		assertEquals(1, notifications.size());
		Notification notification = notifications.get(0);
		String text = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
		String ptext = text.split("\n")[0];
		List<Proverb> proverbs = ProverbsDB.getInstance(context).filterProverbs(Proverb.SearchCondition.EXACT_MATCH,
				ptext);
		assertEquals(proverbs.get(0).toString(), text);
		assertEquals(ProverbsActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		Intent share = shadowOf(notification.actions[0].actionIntent).getSavedIntent()
				.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(text));
	}

	@Test
	public void turningTheSettingOffCancelsTheAlarmAndTheNotifications() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		ListView list = settings.getListView();
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(((CheckBoxPreference) settings.findPreference(PreferencesUtil.PREF_PROVERB_NOTIFICATION))
				.isChecked());
		assertFalse(PreferencesUtil.instance().isProverbNotificationOn());
		assertNull(shadowOf(alarmManager).getNextScheduledAlarm());
		runService();
		assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());
	}
}
