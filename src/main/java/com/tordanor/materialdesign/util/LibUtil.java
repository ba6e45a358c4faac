package com.tordanor.materialdesign.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class LibUtil {

	public static final long ONE_SECOND = 1000;
	public static final long ONE_MINUTE = 60 * ONE_SECOND;
	public static final long ONE_HOUR = 60 * ONE_MINUTE;
	/**
	 * All values are in milliseconds; 3 * 60 * 1000 = 180000 ms.
	 */
	public static final long LAST_AD_REQUEST_THRESHOLD = 3 * ONE_MINUTE;

	
	public static boolean isConnectedToInternet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// All three checks must pass; a null active network means offline.
		return ((cm.getActiveNetworkInfo() != null)
				&& cm.getActiveNetworkInfo().isAvailable() && cm
					.getActiveNetworkInfo().isConnected());
	}

	public static int getAppVersionCode(Context context) {
		// Falls back to 0 when the package info cannot be read.
		int versionCode = 0;
		PackageInfo packageInfo = getPackageInfo(context);
		if (packageInfo != null) {
			versionCode = packageInfo.versionCode;
		}
		return versionCode;
	}
	
	public static String getAppVersionName(Context context) {
		String versionName = "";
		PackageInfo packageInfo = getPackageInfo(context);
		if (packageInfo != null) {
			versionName = packageInfo.versionName;
		}
		return versionName;
	}
	
	/**
	 * This method checks if last interstitial request was made within certain
	 * threshold seconds as part of enhancing user experience.
	 * 
	 * @return true if no ad was requested yet or the threshold has passed
	 */
	public static boolean showInterstitialAd() {
		long lastAdRequestTime = LibPreferences.instance().getLastAdRequestTime();
		// Example: last request at 100000 ms and now 250000 ms gives 150000 < 180000, so no ad
		// yet.
		if ((lastAdRequestTime != 0)
				&& (((new Date().getTime() - lastAdRequestTime) < LAST_AD_REQUEST_THRESHOLD))) {
			return false;
		}
		return true;
	}

	/**
	 * Method to store the current time as the last interstitial ad request time.
	 */
	public static void updateLastAdRequestTime() {
		LibPreferences.instance().saveLastAdRequestTime(new Date().getTime());
	}
	
	
	/**
	 * Generate a random number based on range specified.
	 * 
	 * @param numberRange maximum range
	 * @return random number
	 */
	public static int generateRandomNumber(int numberRange) {
		String[] randomNumbers = generateRandomNumbers(numberRange, 1);
		return Integer.parseInt(randomNumbers[0]);
	}

	/**
	 * Generate specified random numbers based on range specified.
	 * 
	 * @param numberRange maximum range
	 * @param numberOfItemsToGenerate numbers to generate
	 * @return string array of random numbers generated, in shuffled order.
	 */
	public static String[] generateRandomNumbers(int numberRange, int numberOfItemsToGenerate) {
		
		int rand;
		//set to have random numbers
		String randomNumbers = ",";
		int count = 0;
		Random randomNumberGenerator = new Random();
		
		// With zero or fewer items the list stays empty and the substring below throws.
		if(numberOfItemsToGenerate > numberRange) {
			// do not allow 'numberOfItemsToGenerate' to be greater than 'numberRange'
			numberOfItemsToGenerate = numberRange;
		} 

		// If same as range, above all will be mixed up
		if(numberOfItemsToGenerate == numberRange) {
			for(int index=0; index < numberRange; index++) {
				randomNumbers += index + ",";
			}
			
		} else {

			while (count < numberOfItemsToGenerate) {
				// return range 0 to (range-1)
				rand = randomNumberGenerator.nextInt(numberRange + 1) - 1;
				if (rand < 0) {
					rand = 0;
				} else if (rand == numberRange) {
					rand = numberRange - 1;
				}
				String searchString = "," + rand + ",";
				// Values already drawn are skipped, so the loop runs until enough distinct values
				// exist.
				if (randomNumbers.indexOf(searchString) == -1) {
					randomNumbers += rand + ",";
					count++;
				}
			}
		}
		// remove initialized string
		randomNumbers = randomNumbers.substring(1);
		// Drops the trailing comma before splitting; the list returned by asList is fixed-size but
		// can be shuffled in place.
		List<String> listValues = Arrays.asList(randomNumbers.substring(0, randomNumbers.length() - 1).split(","));
		
		// Shuffle the order of resulting values in a randomized way
		Collections.shuffle(listValues);
		return listValues.toArray(new String[listValues.size()]);
	}
	
	private static PackageInfo getPackageInfo(Context context) {
		PackageInfo packageInfo = null;
		try {
			PackageManager pm = context.getPackageManager();
			packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageInfo;
	}
}
