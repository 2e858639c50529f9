/*
 * Stand-in for the engine's native helper: only getNetworkType, read from the running
 * activity's ConnectivityManager.
 */
package org.cocos2dx.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.cocos2dx.lib.Cocos2dxActivity;

public class PSNative {
	/** "wifi", "3g" for a mobile network, "" for none. */
	public static String getNetworkType() {
		ConnectivityManager cm = (ConnectivityManager) Cocos2dxActivity.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null) {
			return "";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			return "3g";
		}
		return "";
	}
}
