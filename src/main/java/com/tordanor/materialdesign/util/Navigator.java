package com.tordanor.materialdesign.util;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This helper class abstracts the logic for loading an ad and waiting for it to
 * load/fail & its associated callbacks.
 * 
 * If the ad is not loaded yet when navigation is requested, the navigation
 * happens once the ad has failed to load, or after the loaded ad has been
 * dismissed.
 * 
 */
public class Navigator {

	private static final long ONE_SECOND = LibUtil.ONE_SECOND;

	private InterstitialAd interstitialAd;
	private String mAdUnitId;
	private Activity mActivity;

	// For listening ad related events
	private AdListener adListener;

	// For enabling this implementation to work w/o ad
	private boolean adLoadCalled = false;
	private boolean isAdFailed = false;
	private boolean isNavigateReady = false;
	private boolean isAdTimedOut = false;
	private boolean waitingForAd = false;

	// For controlling the ad timeout business
	private long timeoutInSeconds;
	private boolean applyTimeout;
	private Timer timer;
	@SuppressWarnings("unused")
	private TimerTask timerTask;

	private OnReadyToNavigateListener mOnReadyToNavigateListener;
	private boolean autoReloadAfterClose;

	public Navigator(String adUnitId, Activity activity) {
		this(adUnitId, activity, 0);
	}

	public Navigator(String adUnitId, Activity activity, long timeoutInSeconds) {
		mAdUnitId = adUnitId;
		mActivity = activity;
		// A timeout of 0, as passed by the two-argument constructor, means none.
		applyTimeout = (timeoutInSeconds > 0) ? true : false;
		this.timeoutInSeconds = timeoutInSeconds;
		adListener = new AdListener() {
			// Called when an ad is dismissed/closed.
			@Override
			public void onAdClosed() {
				// The shown ad is used up, so a new one may be requested.
				adLoadCalled = false;
				if (isAutoReloadAfterClose()) {
					requestNewInterstitial();
				}
				navigate();
			}

			// Called when an ad request failed. Simply navigate
			@Override
			public void onAdFailedToLoad(int errorCode) {
				// Set first so a later navigateToNextScreen navigates at once instead of waiting.
				isAdFailed = true;
				adLoadCalled = false;
				Log.e("Navigator", "Ad Failed & isNavigateReady - " + isNavigateReady);
				// disable the timer
				if (timer != null) {
					timer.cancel();
				}
				// Navigate only if the caller already asked to; otherwise the flag above handles
				// it.
				if (isNavigateReady) {
					if (isAutoReloadAfterClose()) {
						requestNewInterstitial();
					}
					navigate();
				}
			}

			// Called when an ad is received.
			@Override
			public void onAdLoaded() {
				Log.e("Navigator", "Ad Loaded & isNavigateReady - " + isNavigateReady);
				if (timer != null) {
					timer.cancel();
				}
				// Show only when the caller is waiting and the timeout has not fired; otherwise
				// navigate only if the caller is still waiting.
				if (isAdToBeShown() && isNavigateReady && !isAdTimedOut) {
					// Cleared before showing so isAdToBeShown goes back to checking the request
					// threshold.
					waitingForAd = false;
					interstitialAd.show();
				} else if (isNavigateReady) {
					navigate();
				}
			}
		};
		requestNewInterstitial();
		adLoadCalled = true;
		waitingForAd = false;
	}

	public boolean isAutoReloadAfterClose() {
		return autoReloadAfterClose;
	}

	public void navigateToNextScreen(
			OnReadyToNavigateListener onReadyToNavigateListener, boolean autoReloadAfterClose) {
		mOnReadyToNavigateListener = onReadyToNavigateListener;
		this.autoReloadAfterClose = autoReloadAfterClose;
		// As ad show MUST be called from UI thread
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isAdToBeShown()) {
					// save timestamp of last ad request timestamp
					// No matter the ad was shown or not, this is
					// to ensure wait time is applied before requesting next ad.
					LibUtil.updateLastAdRequestTime();
					if ((interstitialAd != null) && interstitialAd.isLoaded()) {
						waitingForAd = false;
						interstitialAd.show();
					} else if (!isAdFailed && !isAdTimedOut) {
						// While waiting, isAdToBeShown skips the threshold; the time just saved
						// would otherwise block the ad in onAdLoaded.
						waitingForAd = true;
						isNavigateReady = true;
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
	
	public void requestNewInterstitial() {
		Log.e("Navigator", "requestNewInterstitial");
		// Clears the outcome of the previous ad so a new request starts from a clean state.
		isNavigateReady = false;
		isAdFailed = false;
		isAdTimedOut = false;
		Log.e("Navigator", "requestNewInterstitial::adLoadCalled = " + adLoadCalled);
		if (!adLoadCalled) {
			// add Ad load
			interstitialAd = new InterstitialAd(mActivity);
			interstitialAd.setAdUnitId(mAdUnitId);
			interstitialAd.setAdListener(adListener);
			if (!interstitialAd.isLoading()) {
				AdRequest adRequest = new AdRequest.Builder()
						.addTestDevice(
								AdRequest.DEVICE_ID_EMULATOR)
						.build();
				// Started before the load, so that the ad's answer cancels it.
				if (applyTimeout) {
					timer = new Timer();
					timerTask = new TimerTask() {
						@Override
						public void run() {
							mActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									onAdTimedOut();
								}
							});
						}
					};
					timer.schedule(timerTask, timeoutInSeconds * ONE_SECOND);
				}
				interstitialAd.loadAd(adRequest);
				Log.e("Navigator", "Ad requested");
			}
	
			adLoadCalled = false;
		}
	}
	
	// While waiting for an ad only the network is checked; otherwise the
	// request threshold has to be passed as well
	private boolean isAdToBeShown() {
		return (waitingForAd) ?
				LibUtil.isConnectedToInternet(mActivity)
				: LibUtil.showInterstitialAd() && LibUtil.isConnectedToInternet(mActivity);
	}

	private void onAdTimedOut() {
		isAdTimedOut = true;
		Log.e("Navigator", "Ad Timed out & isNavigateReady - " + isNavigateReady);
		// Dropping the ad keeps navigateToNextScreen from showing one that loads too late.
		interstitialAd = null;
		adLoadCalled = false;
		if (isNavigateReady) {
			if (isAutoReloadAfterClose()) {
				requestNewInterstitial();
			}
			navigate();
		}
	}

	private void navigate() {
		// Clearing these makes the next isAdToBeShown apply the threshold again, and keeps a late
		// ad answer from navigating again.
		waitingForAd = false;
		isNavigateReady = false;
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
