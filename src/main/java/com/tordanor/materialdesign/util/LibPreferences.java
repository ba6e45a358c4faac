/*
 * Persists the last app version code and the last ad request time in the default shared
 * preferences, storing each as a string and parsing it back to a number on read. One shared
 * instance serves every caller, and init must run with a Context before any getter or saver,
 * because getPrefs reads that static context.
 */
package com.tordanor.materialdesign.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class LibPreferences {
	
	private static LibPreferences mSingleton = new LibPreferences();
	/**
	 * Set only by init; every preference read and write resolves through it.
	 */
	private static Context mContext;

	public static final String PREF_APP_VERSION = "appversion";
	public static final String DEFAULT_APP_VERSION = "0";

	public static final String PREF_LAST_AD_REQUEST_TIME = "lastadrequesttime";
	public static final String DEFAULT_LAST_AD_REQUEST_TIME = "0";

	private LibPreferences() {
	}

	public static LibPreferences instance() {
		return mSingleton;
	}
	
	public static void init(Context context) {
		mContext = context;
	}

	public SharedPreferences getPrefs() {
		return PreferenceManager
				.getDefaultSharedPreferences(mContext);
	}
	
    public int getLastAppVersion() {
    	// Returns 0 until a version has been saved, because the default "0" is parsed.
    	return Integer.parseInt(getPrefs().getString(PREF_APP_VERSION, DEFAULT_APP_VERSION));
    }
    
    public void saveLastAppVersion(int versionCode) {
    	SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(PREF_APP_VERSION, String.valueOf(versionCode));
        editor.commit();
    }

    public long getLastAdRequestTime() {
    	// A result of 0 means no ad request has been stored yet.
    	return Long.parseLong(getPrefs().getString(PREF_LAST_AD_REQUEST_TIME, DEFAULT_LAST_AD_REQUEST_TIME));
	}

	public void saveLastAdRequestTime(long adRequestTime) {
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putString(PREF_LAST_AD_REQUEST_TIME, String.valueOf(adRequestTime));
		// commit writes synchronously, so a following read sees the new time.
		editor.commit();
	}
}
