/*
 * Static fields shared by the whole process, all starting as empty strings except mobileType. init
 * fills version, sdkType and userAgent from the package. AppActivity sets channel from its config,
 * and host stays empty until setHost is called.
 */
package com.pritatia.game.common.document;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * The facts every request carries: app version, server host, channel, SDK type, mobile type and
 * user agent.
 */
public class LTRepository {
	private static String version = "";
	private static String host = "";
	private static String channel = "";
	private static String sdkType = "";
	private static String mobileType = "android";
	private static String userAgent = "";

	/** version starts as the package versionName and sdkType as the manifest's SDK_TYPE. */
	public static void init(Context context) {
		try {
			// If the package lookup fails, version keeps its previous value and sdkType stays
			// empty, but userAgent is still built below.
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (appInfo.metaData != null && appInfo.metaData.get("SDK_TYPE") != null) {
				sdkType = appInfo.metaData.get("SDK_TYPE").toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Built only here. For example, package pkg, version 1.2, Android 10 and model M1 give
		// "pkg/1.2 (Android 10; M1)". A later setVersion does not rebuild it.
		userAgent = context.getPackageName() + "/" + version + " (Android " + Build.VERSION.RELEASE + "; "
				+ Build.MODEL + ")";
	}

	public static String getVersion() {
		return version;
	}

	public static void setVersion(String version) {
		LTRepository.version = version;
	}

	public static void setHost(String host) {
		LTRepository.host = host;
	}

	public static String getChannel() {
		return channel;
	}

	public static void setChannel(String channel) {
		LTRepository.channel = channel;
	}

	public static String getSdkType() {
		return sdkType;
	}

	public static String getMobileType() {
		return mobileType;
	}

	public static String getUserAgent() {
		return userAgent;
	}
}
