package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Google Mobile Ads interstitial, which no package registry here serves. There is
 * no ad server: each load answers its listener with a failure on the main thread, as the SDK
 * answers, and no ad is ever loaded or shown.
 */
public class InterstitialAd {

	private static final int ERROR_CODE_NETWORK_ERROR = 2;

	private AdListener mAdListener;
	private boolean mLoading;

	public InterstitialAd(Context context) {
	}

	/**
	 * Ignores the ID; the SDK stores it.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		mAdListener = adListener;
	}

	public boolean isLoading() {
		return mLoading;
	}

	public boolean isLoaded() {
		return false;
	}

	/**
	 * Ignores the request, which the SDK sends.
	 */
	public void loadAd(AdRequest adRequest) {
		mLoading = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mLoading = false;
				if (mAdListener != null) {
					mAdListener.onAdFailedToLoad(ERROR_CODE_NETWORK_ERROR);
				}
			}
		});
	}

	public void show() {
	}
}
