/*
 * Stores the application context in a static field during onCreate and initialises PreferencesUtil
 * with it, so getContext returns null if called before onCreate has run.
 */
package com.tordanor.telugusamethalu;

import android.app.Application;
import android.content.Context;

import com.tordanor.telugusamethalu.util.PreferencesUtil;

/**
 * Holds the application context for the parts that have none of their own.
 */
public class MainApplication extends Application {

	private static Context mContext;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		PreferencesUtil.init(mContext);
	}

	public static Context getContext() {
		return mContext;
	}
}
