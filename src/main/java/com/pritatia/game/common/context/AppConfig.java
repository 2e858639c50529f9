/*
 * A lazily created singleton holding the server base URL and domain, both empty until set. It also
 * holds a log level that stays at Log.DEBUG because nothing changes it. AppContext.getAppConfig
 * returns this same instance.
 */
package com.pritatia.game.common.context;

import android.util.Log;

/**
 * Server settings that Lua hands over at start.
 */
public class AppConfig {
	private static AppConfig instance;

	private String urlBase = "";
	private String urlDomain = "";
	private int logLevel = Log.DEBUG;

	public static AppConfig getInstance() {
		if (instance == null) {
			instance = new AppConfig();
		}
		return instance;
	}

	public String getURLBase() {
		return urlBase;
	}

	public void setURLBase(String urlBase) {
		this.urlBase = urlBase;
	}

	public String getUrlDomain() {
		return urlDomain;
	}

	public void setUrlDomain(String urlDomain) {
		this.urlDomain = urlDomain;
	}

	public int getLogLevel() {
		return logLevel;
	}
}
