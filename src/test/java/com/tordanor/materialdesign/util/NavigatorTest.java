/*
 * Tests the library's Navigator, NoWaitNavigator and the LibUtil ad-timing helpers under
 * Robolectric. A shared listener counts onReadyToNavigate calls in navigations. Most tests run the
 * paused main looper with idle() to tell a navigation that runs at once from one that is posted.
 * Two tests reach private members of Navigator by reflection, so renaming adListener or
 * onAdTimedOut breaks them.
 */
package com.tordanor.materialdesign.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class NavigatorTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private int navigations;

	private final Navigator.OnReadyToNavigateListener listener = new Navigator.OnReadyToNavigateListener() {
		@Override
		public void onReadyToNavigate() {
			navigations++;
		}
	};

	@Test
	public void navigatorGoesOnOnceTheAdFailsAndHoldsTheNextAdBack() {
		// Just after the call nothing has navigated; the navigation arrives only when the looper
		// runs, and afterwards showInterstitialAd reports false.
		Navigator navigator = new Navigator("unit", activity, 5);

		navigator.navigateToNextScreen(listener, false);
		assertEquals(0, navigations);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, navigations);
		assertFalse(LibUtil.showInterstitialAd());
	}

	@Test
	public void navigatorRequestsAnotherAdAfterAnAnswerSoALaterNavigationGoesOn() {
		Navigator navigator = new Navigator("unit", activity);
		navigator.navigateToNextScreen(listener, true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, navigations);

		// Setting the stored request time one millisecond past the threshold makes the last
		// request count as old before the second navigation.
		LibPreferences.instance().saveLastAdRequestTime(new Date().getTime() - LibUtil.LAST_AD_REQUEST_THRESHOLD - 1);
		navigator.navigateToNextScreen(listener, true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, navigations);
	}

	@Test
	public void aLateAdAnswerDoesNotNavigateAgain() throws Exception {
		Navigator navigator = new Navigator("unit", activity);
		LibUtil.updateLastAdRequestTime();
		navigator.navigateToNextScreen(listener, false);
		Field adListener = Navigator.class.getDeclaredField("adListener");
		adListener.setAccessible(true);
		((AdListener) adListener.get(navigator)).onAdLoaded();
		assertEquals(1, navigations);

		LibPreferences.instance().saveLastAdRequestTime(0);
		navigator = new Navigator("unit", activity, 5);
		navigator.navigateToNextScreen(listener, false);
		Method onAdTimedOut = Navigator.class.getDeclaredMethod("onAdTimedOut");
		onAdTimedOut.setAccessible(true);
		// Invoking the timeout navigates once; running the looper afterwards must not add a second
		// navigation from anything still posted.
		onAdTimedOut.invoke(navigator);
		assertEquals(2, navigations);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, navigations);
	}

	@Test
	public void noWaitNavigatorGoesOnAtOnce() {
		NoWaitNavigator navigator = new NoWaitNavigator("unit", activity);

		navigator.navigateToNextScreen(new NoWaitNavigator.OnReadyToNavigateListener() {
			@Override
			public void onReadyToNavigate() {
				navigations++;
			}
		});
		// No looper run is needed, because NoWaitNavigator calls the listener during
		// navigateToNextScreen.
		assertEquals(1, navigations);
	}

	@Test
	public void adsAreHeldBackForTheThreshold() {
		assertTrue(LibUtil.showInterstitialAd());
		LibUtil.updateLastAdRequestTime();
		assertFalse(LibUtil.showInterstitialAd());
		// A request made threshold + 1 milliseconds ago counts as old enough, so ads are allowed
		// again.
		LibPreferences.instance().saveLastAdRequestTime(new Date().getTime() - LibUtil.LAST_AD_REQUEST_THRESHOLD - 1);
		assertTrue(LibUtil.showInterstitialAd());
	}

	@Test
	public void randomNumbersAreDistinctAndInRange() {
		Set<String> numbers = new HashSet<String>();
		for (String number : LibUtil.generateRandomNumbers(10, 6)) {
			int value = Integer.parseInt(number);
			assertTrue(value >= 0 && value < 10);
			numbers.add(number);
		}
		assertEquals(6, numbers.size());
		// Asking for 5 numbers from a range of 3 returns only 3.
		assertEquals(3, LibUtil.generateRandomNumbers(3, 5).length);
	}
}
