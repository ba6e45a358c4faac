/*
 * Wraps the default SharedPreferences for the notification switches and the proverb counts, behind
 * a singleton whose static context and ProverbsDB are set by init. init must run before any
 * getter, because getPrefs and fetchDefaultCount depend on them. Counts are stored as strings; a
 * missing one is filled from the database and saved. resetCounts clears both counts so they are
 * fetched again.
 */
package com.tordanor.telugusamethalu.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.tordanor.materialdesign.util.LibPreferences;
import com.tordanor.telugusamethalu.db.ProverbsDB;

public class PreferencesUtil {

	/**
	 * Read with default true, while PREF_PROVERB_NOTIFICATION_ON defaults to false.
	 */
	public final static String PREF_PROVERB_NOTIFICATION = "proverbnotification";

	public final static String PREF_PROVERB_NOTIFICATION_ON = "notificationon";

	public static final String PREF_PROVERB_COUNT = "proverbcount";

	public static final String PREF_WIDGET_PROVERB_COUNT = "widgetproverbcount";

	private static Context mContext;
	private static PreferencesUtil mSingleton = new PreferencesUtil();

	private static ProverbsDB db;

	private PreferencesUtil() {
	}

	public static PreferencesUtil instance() {
		return mSingleton;
	}

	public static void init(Context mContext) {
		PreferencesUtil.mContext = mContext;
		db = ProverbsDB.getInstance(mContext);
		LibPreferences.init(mContext);
	}

	public SharedPreferences getPrefs() {
		return PreferenceManager.getDefaultSharedPreferences(mContext);
	}
	
	public boolean isNotificationOn() {
		return getPrefs().getBoolean(PREF_PROVERB_NOTIFICATION_ON, false);
	}

	public void saveNotificationOn(boolean notificationOn) {
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putBoolean(PREF_PROVERB_NOTIFICATION_ON, notificationOn);
		editor.commit();
	}
	
	public boolean isProverbNotificationOn() {
		return getPrefs().getBoolean(PREF_PROVERB_NOTIFICATION, true);
	}

	public int getProverbsCount() {
		String count = getPrefs().getString(PREF_PROVERB_COUNT, null);
		// Example: nothing is stored and the database reports 250, so fetchDefaultCount saves
		// "250" and this returns 250; later calls read the saved string.
		return Integer.parseInt(count != null ? count : fetchDefaultCount(PREF_PROVERB_COUNT));
	}
	
	public int getWidgetProverbsCount() {
		String count = getPrefs().getString(PREF_WIDGET_PROVERB_COUNT, null);
		return Integer.parseInt(count != null ? count : fetchDefaultCount(PREF_WIDGET_PROVERB_COUNT));
	}

	/**
	 * For any key other than the two count keys, the value stays an empty string and is still
	 * saved under that key.
	 */
	public String fetchDefaultCount(String key) {
		String value = "";
		if (key.equals(PREF_PROVERB_COUNT)) {
			value = String.valueOf(db.getProverbsCount());
		} else if (key.equals(PREF_WIDGET_PROVERB_COUNT)) {
			value = String.valueOf(db.getWidgetProverbsCount());
		}
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putString(key, value);
		editor.commit();
		return value;
	}

	/**
	 * After removal, the next count getter refetches from the database.
	 */
	public void resetCounts() {
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.remove(PREF_PROVERB_COUNT);
		editor.remove(PREF_WIDGET_PROVERB_COUNT);
		editor.commit();
	}

	/**
	 * Returns "true" or "false" for the two notification keys and an empty string for any other
	 * key.
	 */
	public String getValue(String key) {
		String value = "";
		if (key.equals(PREF_PROVERB_NOTIFICATION)) {
			value = String.valueOf(isProverbNotificationOn());
		} else if (key.equals(PREF_PROVERB_NOTIFICATION_ON)) {
			value = String.valueOf(isNotificationOn());
		}
		return value;
	}
	
}
