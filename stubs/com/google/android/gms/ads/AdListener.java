package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads listener, which no package registry here serves: the ad
 * events that the library's navigators listen for, each doing nothing unless overridden.
 */
public abstract class AdListener {

	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdLoaded() {
	}
}
