/*
 * Reads device facts from the Context it was built with, fresh on every call: the ANDROID_ID, and
 * whether the active connection is mobile data behind the system's default proxy.
 */
package com.pritatia.game.common.context;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings.Secure;

import com.pritatia.game.common.types.Server;
import com.pritatia.game.common.util.Tools;

/**
 * Device facts: the device id and the mobile APN, whose proxy every HTTP request uses on a WAP APN.
 */
public class DeviceInfo {
	private final Context context;

	public DeviceInfo(Context context) {
		this.context = context;
	}

	public String getDeviceId() {
		return Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
	}

	/** A WAP APN is a mobile connection with a proxy. */
	public boolean isWapApn() {
		return getApn().getProxyServer() != null;
	}

	@SuppressWarnings("deprecation")
	public Apn getApn() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		String host = android.net.Proxy.getDefaultHost();
		// No active network, a non-mobile network such as Wi-Fi, or an empty default proxy host
		// each give an Apn with a null proxy, so isWapApn is false. For example, mobile data with
		// a default host and port 80 gives a Server with that host and port 80.
		if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE || Tools.isEmpty(host)) {
			return new Apn(null);
		}
		return new Apn(new Server(host, android.net.Proxy.getDefaultPort()));
	}

	/**
	 * An immutable holder whose constructor is package-private, so only DeviceInfo creates one.
	 */
	public static class Apn {
		private final Server proxyServer;

		Apn(Server proxyServer) {
			this.proxyServer = proxyServer;
		}

		public Server getProxyServer() {
			return proxyServer;
		}
	}
}
