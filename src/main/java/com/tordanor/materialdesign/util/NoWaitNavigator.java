package com.tordanor.materialdesign.util;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * 
 * This helper class abstracts the logic for loading an ad and navigates off 
 * right away if the ad is not loaded yet.
 * 
 */
public class NoWaitNavigator {

	private InterstitialAd interstitialAd;
	private String mAdUnitId;
	private Activity mActivity;

	// For listening ad related events
	private AdListener adListener;

	private OnReadyToNavigateListener mOnReadyToNavigateListener;

	public NoWaitNavigator(String adUnitId, Activity activity) {
		mAdUnitId = adUnitId;
		mActivity = activity;
		adListener = new AdListener() {
			// Called when an ad is dismissed/closed.
			@Override
			public void onAdClosed() {
				// Only closing is handled; a failed load is never reported, so navigation relies
				// on the isLoaded check.
				navigate();
			}
		};
		// Loading starts at construction so the ad may be ready by the first navigation.
		requestNewInterstitial();
	}

	public void navigateToNextScreen(
			OnReadyToNavigateListener onReadyToNavigateListener) {
		mOnReadyToNavigateListener = onReadyToNavigateListener;
		// As ad show MUST be called from UI thread
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isAdToBeShown()) {
					// When not loaded, navigation happens at once and no time is saved, so the
					// next navigation may try again.
					if ((interstitialAd != null) && interstitialAd.isLoaded()) {
						interstitialAd.show();
						// save timestamp of the shown ad so that the wait
						// time is applied before showing the next ad.
						LibUtil.updateLastAdRequestTime();
					} else {
						// just navigate
						navigate();
					}
				} else {
					// just navigate
					navigate();
				}
			}
		});
	}

	private void requestNewInterstitial() {
		// add Ad load
		interstitialAd = new InterstitialAd(mActivity);
		interstitialAd.setAdUnitId(mAdUnitId);
		interstitialAd.setAdListener(adListener);
		if (!interstitialAd.isLoading()) {
			AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
			interstitialAd.loadAd(adRequest);
			Log.e("Navigator", "Ad requested");
		}
	}

	// Ad is shown only when the request threshold has passed and the
	// network is connected
	private boolean isAdToBeShown() {
		return LibUtil.showInterstitialAd()
				&& LibUtil.isConnectedToInternet(mActivity);
	}

	private void navigate() {
		if (mOnReadyToNavigateListener != null) {
			mOnReadyToNavigateListener.onReadyToNavigate();
		}
	}

	/**
	 * callback to pass on control to subscribers who should go to next screen.
	 * 
	 */
	public static interface OnReadyToNavigateListener {
		public void onReadyToNavigate();
	}
}
