/*
 * Stand-in for the Adjust attribution SDK, whose real AAR reports to Adjust's servers. It logs
 * the session it starts and each event it would send (tag "Adjust").
 */
package com.adjust.sdk;

import android.util.Log;

public class Adjust {
	private static final String TAG = "Adjust";

	/**
	 * Both calls only log; Adjust's SDK reports them.
	 */
	public static void onCreate(AdjustConfig config) {
		Log.i(TAG, "onCreate " + config);
	}

	public static void trackEvent(AdjustEvent event) {
		Log.i(TAG, "trackEvent " + event);
	}
}
