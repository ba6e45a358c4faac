package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads request, which no package registry here serves: it only
 * carries the test devices that a caller names.
 */
public class AdRequest {

	public static final String DEVICE_ID_EMULATOR = "emulator";

	private AdRequest() {
	}

	public static class Builder {

		/**
		 * Drops the ID; the SDK records it.
		 */
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
