/*
 * Holds app-wide timing constants and rewrites an integer's digits in another numeral set.
 */
package com.tordanor.telugusamethalu.util;

import com.tordanor.materialdesign.util.LibUtil;

public class AppUtil {

	public static final long BACK_PRESSED_THRESHOLD = 4000;
	public static final long NOTIFICATION_REPEAT_INTERVAL   = 4*LibUtil.ONE_HOUR;
	
	/**
	 * Each ASCII digit i becomes tNums[i]; a minus sign is left unchanged.
	 */
	public static String getFormattedNumber(int number){
		String s = "" + number;
		String [] tNums = new String []{"०", "१", "२", "३", "४", "५", "६", "७", "८", "९"};
		
		for( int i = 0 ; i< tNums.length ; i++)
			s = s.replaceAll("" + i, tNums[i]);
				
		return s;
	}
	
}
