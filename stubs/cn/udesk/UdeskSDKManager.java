/*
 * Stand-in for the Udesk customer-service SDK, which this machine can't have. It keeps the keys
 * it is given and logs the chat it would open (tag "UdeskSDKManager").
 */
package cn.udesk;

import android.content.Context;
import android.util.Log;

import cn.udesk.config.UdeskConfig;

public class UdeskSDKManager {
	private static final String TAG = "UdeskSDKManager";
	private static final UdeskSDKManager instance = new UdeskSDKManager();

	private String domain;
	private String appId;

	public static UdeskSDKManager getInstance() {
		return instance;
	}

	/**
	 * Only logs where the Udesk SDK opens its chat screen; secretKey is not kept.
	 */
	public void initApiKey(Context context, String domain, String secretKey, String appId) {
		this.domain = domain;
		this.appId = appId;
		Log.i(TAG, "initApiKey domain=" + domain + " appId=" + appId);
	}

	public void entryChat(Context context, UdeskConfig config, String sdkToken) {
		Log.i(TAG, "entryChat domain=" + domain + " appId=" + appId + " sdkToken=" + sdkToken + " " + config);
	}
}
